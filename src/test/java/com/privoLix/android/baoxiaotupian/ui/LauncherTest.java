package com.privoLix.android.baoxiaotupian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.ServerTest;
import com.privoLix.android.baoxiaotupian.component.ImageViewTextView;
import com.privoLix.android.baoxiaotupian.provider.Images;
import com.privoLix.android.baoxiaotupian.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives ImageGridActivity against the loopback update server from ServerTest: browsing classes
 * and sets, going back, opening the viewer, history, and clearing the cache. start builds a fully
 * set-up launcher, so the library download in onCreate has finished before any assertion. captions
 * asks the adapter for a fresh cell per position and reads its text.
 */
public class LauncherTest extends ServerTest {
	private ImageGridActivity launcher;
	private GridView grid;

	private void start() {
		// setup runs onCreate, so the update step and the library download happen here.
		launcher = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
		grid = (GridView) launcher.findViewById(R.id.gridView);
	}

	private List<String> captions() {
		ListAdapter adapter = grid.getAdapter();
		List<String> captions = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a new cell, so the text shows the
			// adapter's data for that position.
			captions.add(((ImageViewTextView) adapter.getView(i, null, grid)).getTextView().getText().toString());
		}
		return captions;
	}

	@Test
	public void startDownloadsTheLibraryAndShowsTheClasses() {
		start();
		assertTrue(new File(Images.getDBCacheDir(launcher), "images.db").isFile());
		// The library's two classes, then the history cell last.
		assertEquals(Arrays.asList("动物", "风景", "浏览记录"), captions());
	}

	@Test
	public void pickingAClassShowsItsSets() {
		start();
		// The view argument can be null because the launcher only uses the position.
		grid.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("猫咪", "狗狗"), captions());
		launcher.onBackPressed();
		assertEquals(Arrays.asList("动物", "风景", "浏览记录"), captions());
	}

	@Test
	public void pickingASetRecordsItAndOpensTheViewer() {
		start();
		grid.performItemClick(null, 0, 0);
		// The second set of the first class; its three pictures arrive in order, with infos at
		// matching indexes.
		grid.performItemClick(null, 1, 1);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), started.getComponent().getClassName());
		Bundle bundle = started.getBundleExtra("EXTRA_DATA");
		assertEquals(0, bundle.getInt("EXTRA_ID"));
		assertEquals("狗狗", bundle.getString("EXTRA_SET_NAME"));
		assertEquals(Arrays.asList("http://localhost:8765/pics/1.png", "http://localhost:8765/pics/2.png",
				"http://localhost:8765/pics/3.png"), bundle.getStringArrayList("EXTRA_IMAGE"));
		assertEquals(Arrays.asList("狗狗第1张", "狗狗第2张", "狗狗第3张"), bundle.getStringArrayList("EXTRA_GROUP_INFO"));
		assertEquals("狗狗", new Images(launcher).getImagesHistoryInfos().get(0).Name);
	}

	@Test
	public void historyListsTheSetsSeenBefore() {
		start();
		// Position 2 is history; with nothing seen yet, the grid stays on the three class cells.
		grid.performItemClick(null, 2, 2);
		assertEquals(launcher.getString(R.string.noHistory), ShadowToast.getTextOfLatestToast());
		assertEquals(3, captions().size());
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		// Opening the viewer leaves the launcher in set mode, so back is needed before history can
		// be picked.
		launcher.onBackPressed();
		grid.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("海边"), captions());
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		start();
		// "http" is BaoxiaoApplication.IMAGE_CACHE_DIR.
		File cache = Utils.getDiskCacheDir(launcher, "http");
		cache.mkdirs();
		new File(cache, "picture").createNewFile();
		shadowOf(launcher).clickMenuItem(R.id.clear_cache);
		// The folder survives with no files left in it.
		assertEquals(0, cache.list().length);
		assertEquals(launcher.getString(R.string.clear_cache_complete_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adScreensStartOnTheStandIns() {
		for (Class<? extends Activity> screen : Arrays.asList(Activty01.class, Activity02.class, Activitya.class)) {
			// Each of the three screens must get through setup without finishing itself.
			assertFalse(Robolectric.buildActivity(screen).setup().get().isFinishing());
		}
	}
}
