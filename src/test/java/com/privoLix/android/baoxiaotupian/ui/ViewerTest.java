package com.privoLix.android.baoxiaotupian.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.ServerTest;
import com.privoLix.android.baoxiaotupian.util.Utils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens ImageDetailActivity on the second of three pictures, with the same bundle layout the
 * launcher sends, and tests paging with wrap-around, showing and hiding the bars, the slideshow
 * across recreation, wallpaper, collecting, and up navigation. page, text and shownPicture all
 * read from the fragment at the pager's current item. controller is kept so a test can recreate
 * the activity.
 */
public class ViewerTest extends ServerTest {
	private ActivityController<ImageDetailActivity> controller;
	private ImageDetailActivity viewer;
	private ViewPager pager;

	@Before
	public void openViewer() {
		Bundle bundle = new Bundle();
		// Index 1 makes the viewer start on the second page, whose caption is "2/3".
		bundle.putInt("EXTRA_ID", 1);
		bundle.putStringArrayList("EXTRA_IMAGE", new ArrayList<>(Arrays.asList(
				"http://localhost:8765/pics/1.png", "http://localhost:8765/pics/2.png", "http://localhost:8765/pics/3.png")));
		bundle.putString("EXTRA_SET_NAME", "猫咪");
		bundle.putStringArrayList("EXTRA_GROUP_INFO", new ArrayList<>(Arrays.asList("one", "two", "three")));
		Intent intent = new Intent().putExtra("EXTRA_DATA", bundle);
		controller = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup();
		viewer = controller.get();
		pager = (ViewPager) viewer.findViewById(R.id.pager);
	}

	private ImageDetailFragment page() {
		// Gets the fragment at the current position from the pager's adapter, so helpers follow
		// the page now shown.
		return (ImageDetailFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	private String text(int id) {
		return ((TextView) page().getView().findViewById(id)).getText().toString();
	}

	/** Waits for the shown page's picture (64 pixels wide) to replace the placeholder. */
	private Bitmap shownPicture() throws InterruptedException {
		// The width test tells the 64-pixel picture apart from the loading placeholder, which can
		// also be a BitmapDrawable.
		idleUntil(() -> page().mImageView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page().mImageView.getDrawable()).getBitmap().getWidth() == 64);
		return ((BitmapDrawable) page().mImageView.getDrawable()).getBitmap();
	}

	@Test
	public void pagesShowPictureCaptionAndInfoAndWrap() throws Exception {
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(R.id.textView));
		assertEquals("two", text(R.id.textViewInfo));
		// pics/2.png is green
		assertEquals(0xff28a028, shownPicture().getPixel(1, 1));

		// From page 0, left wraps to the last page, 2; from 2, right wraps back to 0.
		pager.setCurrentItem(0);
		viewer.findViewById(R.id.buttonLeft).performClick();
		assertEquals(2, pager.getCurrentItem());
		viewer.findViewById(R.id.buttonRight).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void tapShowsAndHidesTheBars() {
		View shareBar = viewer.findViewById(R.id.actionBarView);
		// The bars start hidden; each tap on the picture flips the action bar and the share bar
		// together, and idling lets posted work run before checking.
		assertFalse(viewer.getActionBar().isShowing());
		page().mImageView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.getActionBar().isShowing());
		assertEquals(View.VISIBLE, shareBar.getVisibility());
		page().mImageView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(viewer.getActionBar().isShowing());
		assertEquals(View.GONE, shareBar.getVisibility());
	}

	@Test
	public void slideshowAdvancesWrapsSurvivesRecreationAndStops() {
		// Starting on the last page makes the first slideshow step wrap: 2 becomes 0 after one
		// second with the first interval choice.
		pager.setCurrentItem(2);
		shadowOf(viewer).clickMenuItem(R.id.auto_display);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(0, pager.getCurrentItem());

		viewer = controller.recreate().get();
		pager = (ViewPager) viewer.findViewById(R.id.pager);
		// The page is read after recreation, and one more second must move it on by one, modulo
		// the 3 pages.
		int shown = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals((shown + 1) % 3, pager.getCurrentItem());

		// A second press of the same item stops the slideshow; five more seconds leave the page
		// unchanged.
		shadowOf(viewer).clickMenuItem(R.id.auto_display);
		assertEquals(viewer.getString(R.string.closeAutoPlay), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals((shown + 1) % 3, pager.getCurrentItem());
	}

	@Test
	public void useAsDesktopSetsTheWallpaper() throws Exception {
		// Waits for the loaded picture first, because the activity takes the bitmap from the image
		// view's drawing cache.
		shownPicture();
		shadowOf(viewer).clickMenuItem(R.id.use_to_desktop);
		// The work finishes asynchronously, so the toast marks when it is done.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(viewer.getString(R.string.successToDesktop), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void collectSavesTheShownPicture() throws Exception {
		shownPicture();
		shadowOf(viewer).clickMenuItem(R.id.collect);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// Named after the set, followed by (2), the one-based number of the page shown, in the
		// collection folder of the disk cache.
		File saved = new File(Utils.getDiskCacheDir(viewer, "collection"), "猫咪(2).jpg");
		assertEquals(viewer.getString(R.string.successToCollect) + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void upGoesBackToTheLauncher() {
		shadowOf(viewer).clickMenuItem(android.R.id.home);
		assertEquals(ImageGridActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		// Up starts the launcher and also finishes the viewer.
		assertTrue(viewer.isFinishing());
	}
}
