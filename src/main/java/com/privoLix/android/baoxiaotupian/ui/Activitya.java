/*
 * Activity that adds nothing of its own; onCreate just passes the saved state to MActivity.
 */
package com.privoLix.android.baoxiaotupian.ui;

import android.os.Bundle;

import com.zsdog.diaosifun.MActivity;

public class Activitya extends MActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
