/*
 * Subclass that adds no behavior; its onCreate only forwards the saved state upward.
 */
package com.privoLix.android.baoxiaotupian.ui;

import android.os.Bundle;

import com.pkdg.k.KA;

public class Activity02 extends KA {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
