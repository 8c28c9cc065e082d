package com.privoLix.android.baoxiaotupian.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.ServerTest;
import com.privoLix.android.baoxiaotupian.component.ModelDialog;
import com.privoLix.android.baoxiaotupian.provider.Images;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs Update on a plain Activity against the loopback server from ServerTest, with ver.json and
 * the downloads replaced per test. Dialog answers are posted with pressOnNextDialog before the
 * call, because doUpdate blocks inside ModelDialog while the main looper runs, and the posted
 * click fires there. Outcomes are read from the dialogs shown, in order, and from the latest
 * toast.
 */
public class UpdateTest extends ServerTest {
	private Activity activity;
	private File dbFile;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dbFile = new File(Images.getDBCacheDir(activity), "images.db");
	}

	private Update update(boolean auto) {
		return new Update(activity, new UpdateConfig(activity), auto);
	}

	private void serveVersions(String appVerCode, String dbVerCode) throws Exception {
		// The array is encoded in GBK; the first entry gives the app's version code, name and
		// description, and the second gives the library's version code.
		served.put("ver.json", ("[{\"verCode\":\"" + appVerCode + "\",\"verName\":\"2.0\",\"verDescription\":\"更快的翻页\"},"
				+ "{\"verCode\":\"" + dbVerCode + "\"}]").getBytes("GBK"));
	}

	private String message(int shown) {
		// Message of the n-th dialog shown in this test, counting from 0.
		return shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(shown)).getMessage().toString();
	}

	private void disconnect() {
		// With no active network, Update reports a missing connection instead of contacting the
		// server.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void newerAppIsOfferedDownloadedAndRefusedForItsSignature() throws Exception {
		serveVersions("2", "20130101000000");
		served.put("baoxiaotupian.apk", "not signed by the maker".getBytes());
		// This press accepts the offer; the second dialog shown is the download's progress dialog.
		pressOnNextDialog(DialogInterface.BUTTON_POSITIVE);
		update(false).doUpdate();
		assertTrue(message(0).contains("2.0") && message(0).contains("更快的翻页"));
		assertEquals(activity.getString(R.string.downloadingUpdate), message(1));
		// The progress dialog is closed and a failure toast is shown, yet the downloaded file
		// stays in the update cache folder.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.failDownloadUpdate), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Utils.getDiskCacheDir(activity, Update.UPDATE_CACHE_DIR), "baoxiaotupian.apk").isFile());
	}

	@Test
	public void appUpdateTellsWhatStopsIt() throws Exception {
		pressOnNextDialog(DialogInterface.BUTTON_POSITIVE);
		update(false).doUpdate();
		// The default ver.json offers nothing new, so a manual check ends with the "no need to
		// update" text.
		assertTrue(message(0).endsWith(activity.getString(R.string.noNeedUpdate)));

		update(true).doUpdate();
		// An automatic check with nothing new adds no dialog and no toast.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A ver.json that is not JSON, and later a stopped server, both give the same "failed to
		// get version" toast.
		served.put("ver.json", "not json".getBytes());
		update(false).doUpdate();
		assertEquals(activity.getString(R.string.failGetVersion), ShadowToast.getTextOfLatestToast());

		// Cleared so the next assertion cannot pass on the earlier toast.
		ShadowToast.reset();
		stopServer();
		update(false).doUpdate();
		assertEquals(activity.getString(R.string.failGetVersion), ShadowToast.getTextOfLatestToast());

		disconnect();
		update(false).doUpdate();
		assertEquals(activity.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerLibraryIsOfferedAndDownloaded() throws Exception {
		// The first check, with no library file yet, gets one and returns true.
		assertTrue(update(true).checkToUpdateDBFile());
		serveVersions("1", "29991231235959");
		served.put("images.db", "the newer library".getBytes());
		pressOnNextDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(update(true).checkToUpdateDBFile());
		// The offer is the second dialog shown in this test; accepting it replaces the file with
		// the served bytes.
		assertEquals(activity.getString(R.string.haveNewDb), message(1));
		assertArrayEquals("the newer library".getBytes(), Files.readAllBytes(dbFile.toPath()));
	}

	@Test
	public void libraryFallsBackToTheBundledCopyAndWaitsForANetwork() throws Exception {
		// Null makes the server answer 404 for images.db, so the bundled copy from the assets is
		// written instead.
		served.put("images.db", null);
		assertTrue(update(true).checkToUpdateDBFile());
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/images.db").toPath()), Files.readAllBytes(dbFile.toPath()));

		dbFile.delete();
		disconnect();
		// With no file and no network, the check returns false and writes nothing.
		assertFalse(update(true).checkToUpdateDBFile());
		assertFalse(dbFile.exists());
	}

	@Test
	public void modelDialogAnswersTheButtonPressed() {
		ModelDialog dialog = new ModelDialog(activity, "title", "text", "no", "yes", 0);
		pressOnNextDialog(DialogInterface.BUTTON_POSITIVE);
		// The same dialog can be shown twice; the positive button gives OK and the negative gives
		// CANCEL.
		assertEquals(ModelDialog.DialogResult.OK, dialog.showDialog());
		pressOnNextDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ModelDialog.DialogResult.CANCEL, dialog.showDialog());
	}
}
