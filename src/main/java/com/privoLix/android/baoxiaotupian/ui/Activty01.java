/*
 * Subclass with no own behavior; its onCreate only forwards the saved state to BA.
 */
package com.privoLix.android.baoxiaotupian.ui;

import android.os.Bundle;

import com.pkdg.k.BA;

public class Activty01 extends BA{

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
