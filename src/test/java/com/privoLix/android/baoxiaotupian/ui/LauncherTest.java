package com.privoLix.android.baoxiaotupian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.ServerTest;
import com.privoLix.android.baoxiaotupian.component.ImageViewTextView;
import com.privoLix.android.baoxiaotupian.provider.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends ServerTest {
	private ImageGridActivity launcher;
	private GridView grid;

	private void start() {
		launcher = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		grid = (GridView) launcher.findViewById(R.id.gridView);
	}

	private List<String> captions() {
		ListAdapter adapter = grid.getAdapter();
		List<String> captions = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			captions.add(((ImageViewTextView) adapter.getView(i, null, grid)).getTextView().getText().toString());
		}
		return captions;
	}

	@Test
	public void startDownloadsTheLibraryAndShowsTheClasses() {
		start();
		assertTrue(new File(Images.getDBCacheDir(launcher), "images.db").isFile());
		assertEquals(Arrays.asList("动物", "风景", "浏览记录"), captions());
	}
}
