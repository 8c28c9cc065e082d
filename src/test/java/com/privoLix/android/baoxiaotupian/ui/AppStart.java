package com.privoLix.android.baoxiaotupian.ui;

import android.widget.GridView;

import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.component.ImageViewTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Robolectric, its host here, builds the launcher, which talks to the
 * update server on loopback; then the captions of the cells on the screen are printed. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		GridView grid = (GridView) Robolectric.buildActivity(ImageGridActivity.class).setup().get().findViewById(R.id.gridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("cell: " + ((ImageViewTextView) grid.getAdapter().getView(i, null, grid)).getTextView().getText());
		}
	}
}
