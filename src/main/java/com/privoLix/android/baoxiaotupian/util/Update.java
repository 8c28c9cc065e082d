/*
 * Checks a version list on the update server and, when a newer app build exists, downloads its APK
 * on a worker thread and hands it to the system installer. The same list also versions a database
 * file, which is downloaded when missing or older and otherwise restored from the bundled assets.
 * Worker threads report back only through the handler built in the constructor, which closes the
 * shared waiting dialog and shows the install prompt or a failure toast. A caller runs doUpdate
 * for the app and checkToUpdateDBFile for the database.
 */
package com.privoLix.android.baoxiaotupian.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.privoLix.android.baoxiaotupian.R;
import com.privoLix.android.baoxiaotupian.component.ModelDialog;
import com.privoLix.android.baoxiaotupian.provider.Images;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Update {
	public static final String UPDATE_CACHE_DIR = "update";
	private final String TAG = "Update";
	private Context context;
	private UpdateConfig config;
	private boolean autoUpdate;
	private String packgeName;
	/**
	 * Server values start at 0 or empty and are filled by getServerVersion; the installed values
	 * are read once in the constructor.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	private String newVerDescription = "";
	private int oldVerCode = 0;
	private String oldVerName = "";
	private ModelDialog waitingDialog;

	/**
	 * The three message codes are told apart only by the handler's switch, so each must stay
	 * distinct.
	 */
	private final int MSG_DOWNLOAD_APK_SUCCESS = 0x101;
	private final int MSG_DOWNLOAD_FAIL = 0x102;
	private final int MSG_DOWNLOAD_DBFILE_SUCCESS = 0x103;
	private File update_dir;
	/**
	 * Both database versions are yyyyMMddHHmmss numbers, so a plain numeric comparison orders them
	 * by time.
	 */
	private long newDBVersion;
	private long oldDBVersion;
	private Handler handler;
	private File DB_dir;
	private File DB_lib_file;
	private String DB_LIB_FILE_NAME;
	private String DB_DOWNLOAD_URL;

	public Update(Context context, UpdateConfig config, boolean autoUpdate) {
		this.context = context;
		this.config = config;
		this.autoUpdate = autoUpdate;
		packgeName = context.getPackageName();
		oldVerCode = getCurrentVerCode(context);
		oldVerName = getCurrentVerName(context);

		// The cache directories are created up front so the download threads can open files in
		// them without checking first.
		update_dir = Utils.getDiskCacheDir(context, UPDATE_CACHE_DIR);
		if (!update_dir.exists()) {
			update_dir.mkdirs();
		}

		this.newDBVersion = 0;
		this.oldDBVersion = 0;
		DB_LIB_FILE_NAME = context.getText(R.string.db_lib_file_name).toString();
		DB_DOWNLOAD_URL = context.getText(R.string.update_server).toString() + DB_LIB_FILE_NAME;
		DB_dir = new File(Images.getDBCacheDir(context));
		DB_lib_file = new File(DB_dir, DB_LIB_FILE_NAME);
		if (!DB_dir.exists()) {
			DB_dir.mkdirs();
		}

		// The no-argument Handler attaches to the looper of the thread running this constructor,
		// so messages sent from download threads are handled on that thread, where the dialogs are
		// touched.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DOWNLOAD_APK_SUCCESS:
					ModelDialog dlg = new ModelDialog((Activity) Update.this.context, Update.this.context
							.getString(R.string.update), Update.this.context
							.getString(R.string.updateDownloadDone), Update.this.context
							.getString(R.string.uninstallUpdate), Update.this.context
							.getString(R.string.installUpdate), android.R.drawable.ic_dialog_info);
					ModelDialog.DialogResult dialogResult = dlg.showDialog();
					if (dialogResult == ModelDialog.DialogResult.OK) {
						// The database file is deleted before the installer starts, so after the
						// update needToUpdateDBFile finds it missing and downloads it again
						// without asking.
						if (DB_lib_file.exists()) {
							DB_lib_file.delete();
						}
						setupUpdateFile();
						((Activity) Update.this.context).finish();
						// The activity is finished and the process ended so the installer can
						// replace the running app; endDialog below runs only when the user
						// declines.
						System.exit(0);
					}
					waitingDialog.endDialog(null);
					waitingDialog = null;
					break;
				case MSG_DOWNLOAD_FAIL:
					waitingDialog.endDialog(null);
					waitingDialog = null;
					Toast.makeText(Update.this.context.getApplicationContext(), Update.this.context.getString(R.string.failDownloadUpdate),
							Toast.LENGTH_LONG).show();
					break;
				case MSG_DOWNLOAD_DBFILE_SUCCESS:
					waitingDialog.endDialog(null);
					waitingDialog = null;
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

	/**
	 * Offline, an unreadable version list and the no-update case are reported only when the check
	 * was started by the user; an automatic check stays silent.
	 */
	public void doUpdate() {
		if (checkConnection(context) == -1) {
			if (!autoUpdate) {
				Toast.makeText(context.getApplicationContext(), R.string.no_network_connection_toast,
						Toast.LENGTH_LONG).show();
			}
			return;
		}
		if (!getServerVersion()) {
			if (!autoUpdate) {
				Toast.makeText(context.getApplicationContext(), context.getString(R.string.failGetVersion),
						Toast.LENGTH_LONG).show();
			}
			return;
		}
		if (newVerCode > oldVerCode) {
			doNewVersionUpdate();
		} else {
			if (!autoUpdate) {
				notNewVersionShow();
			}
		}
	}

	/**
	 * Returns the active network's ConnectivityManager type constant, or -1 when there is none or
	 * it is not connected or connecting.
	 */
	public static int checkConnection(Context context) {
		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
			return activeNetInfo.getType();
		}
		return -1;
	}

	/**
	 * Reads only the first array entry; its verCode must parse as an int. An empty array still
	 * returns true and leaves the fields as they were, so with the initial code of 0 doUpdate
	 * finds no newer version for an installed code of 0 or more.
	 */
	private boolean getServerVersion() {
		try {
			String verjson = getContent(config.UPDATE_SERVER + config.UPDATE_VERJSON);
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					newVerDescription = obj.getString("verDescription");
				} catch (Exception e) {
					// A bad entry resets newVerCode to -1, which is never greater than a real
					// installed code.
					newVerCode = -1;
					newVerName = "";
					newVerDescription = "";
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 when the package is not found, so any server code of 0 or more then counts as
	 * newer.
	 */
	private int getCurrentVerCode(Context context) {
		int currentVerCode = -1;
		try {
			currentVerCode = context.getPackageManager().getPackageInfo(packgeName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.getMessage());
		}
		return currentVerCode;
	}

	private String getCurrentVerName(Context context) {
		String currentVerName = "";
		try {
			currentVerName = context.getPackageManager().getPackageInfo(packgeName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.getMessage());
		}
		return currentVerName;
	}

	/**
	 * The body is decoded as GBK, each line is given a trailing newline, and a response with no
	 * entity yields an empty string; connect and read timeouts are 3 and 5 seconds, and failures
	 * propagate to the caller.
	 */
	private String getContent(String path) throws Exception {
		StringBuilder sBuilder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		HttpGet get = new HttpGet(path);
		HttpResponse response = client.execute(get);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader bReader = new BufferedReader(new InputStreamReader(entity.getContent(), "GBK"),
					8192);
			String line = null;
			while ((line = bReader.readLine()) != null) {
				sBuilder.append(line + "\n");
			}
			bReader.close();
		}
		return sBuilder.toString();
	}

	private void notNewVersionShow() {
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.currentVersion));
		sb.append(oldVerName);
		sb.append(context.getString(R.string.noNeedUpdate));
		ModelDialog dlg = new ModelDialog((Activity) context, context.getString(R.string.update), sb.toString(),
				null, context.getString(R.string.confirm), android.R.drawable.ic_dialog_info);
		dlg.showDialog();
	}

	private void doNewVersionUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append(context.getString(R.string.currentVersion));
		sb.append(oldVerName);
		sb.append(context.getString(R.string.haveUpdate));
		sb.append(newVerName);
		sb.append(context.getString(R.string.newUpdateProperty));
		sb.append(newVerDescription);
		sb.append(context.getString(R.string.ifUpdate));
		ModelDialog dlg = new ModelDialog((Activity) context, context.getString(R.string.update), sb.toString(),
				context.getString(R.string.updateLater), context.getString(R.string.updateNow),
				android.R.drawable.ic_dialog_info);
		// The download thread is started before waitingDialog is assigned; the handler ends and
		// clears that dialog when the result arrives.
		if (dlg.showDialog() == ModelDialog.DialogResult.OK) {
			downLoadUpdateFileAsync(config.UPDATE_SERVER + config.UPDATE_APKNAME);
			waitingDialog = new ModelDialog((Activity) context, context.getString(R.string.update),
					context.getString(R.string.downloadingUpdate), null, null,
					android.R.drawable.ic_dialog_info);
			waitingDialog.showDialog();
		}
	}

	/**
	 * Any earlier APK is deleted first, so a failed download cannot leave an old file to be
	 * installed.
	 */
	private void downLoadUpdateFileAsync(final String downLoadURL) {
		new Thread() {
			@Override
			public void run() {
				File update_file = new File(update_dir, config.UPDATE_SAVENAME);
				if (update_file.exists()) {
					update_file.delete();
				}
				// The download counts as a success only if it finishes and the APK carries the
				// same signing certificates as the installed app.
				if (downloadUrlToStream(downLoadURL, update_file) && hasInstalledSignature(update_file)) {
					Message message = new Message();
					message.what = MSG_DOWNLOAD_APK_SUCCESS;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = MSG_DOWNLOAD_FAIL;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Signatures are compared as sets, so order does not matter but every certificate must match;
	 * an unreadable archive or one without signatures gives false.
	 */
	private boolean hasInstalledSignature(File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packgeName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Copies the URL's body into the file one byte at a time through 8 KB buffers. Returns true
	 * only after both streams close without error; the finally block closes whatever is still open
	 * and disconnects.
	 */
	public static boolean downloadUrlToStream(String urlString, File file) {
		Utils.disableConnectionReuseIfNecessary();
		HttpURLConnection urlConnection = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			URL url = new URL(urlString);
			// Opening the connection and its input stream is guarded on its own so that a bad URL
			// or an unreachable server returns false before the output file is created.
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
				in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			} catch (Exception e) {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (in != null) {
					in.close();
				}
				Log.d("downloadUrlToStream", "url is wrong:" + e);
				return false;
			}

			final FileOutputStream new_file = new FileOutputStream(file);
			out = new BufferedOutputStream(new_file, 8192);

			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}

			// a failed close means the file is incomplete, so it counts as a failed download
			out.close();
			// Clearing the references stops the finally block from closing the streams a second
			// time.
			out = null;
			in.close();
			in = null;
			return true;

		} catch (final IOException e) {
			Log.d("downloadUrlToStream", "Error in downloadUrlToStream - " + e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}
		return false;
	}

	/**
	 * Recurses into subdirectories before deleting each entry and stops with false at the first
	 * entry it cannot delete; an unlistable directory also gives false. The directory itself is
	 * kept.
	 */
	public static boolean deleteAllFilesInDir(File dir) {
		boolean ret = false;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFilesInDir(f);
				}
				if (!f.delete()) {
					return ret;
				}
			}
			ret = true;
		}
		return ret;
	}

	@SuppressLint("DefaultLocale")
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();

		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg")
				|| end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
				|| end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (!end.equals("apk")) {
			type += "/*";
		}
		return type;
	}

	private void setupUpdateFile() {
		Intent intent = new Intent();
		// NEW_TASK lets the installer view start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File localFile = new File(update_dir, config.UPDATE_SAVENAME);
		String type = getMIMEType(localFile);
		Uri localUri = Uri.fromFile(localFile);
		intent.setDataAndType(localUri, type);
		context.startActivity(intent);
	}

	/**
	 * The database version is the verCode of the second array entry, parsed as a long in the same
	 * yyyyMMddHHmmss form as the local version; any failure gives false.
	 */
	private boolean getServerDBVersion() {
		try {
			String verjson = getContent(context.getText(R.string.update_server).toString()
					+ context.getText(R.string.update_verjson).toString());
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				// the second entry of the version list describes the database file
				JSONObject obj = array.getJSONObject(1);
				try {
					newDBVersion = Long.parseLong(obj.getString("verCode"));
				} catch (Exception e) {
					newDBVersion = -1;
					return false;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	// The local database version is the file's modification time as yyyyMMddHHmmss.
	private boolean getCurrentDBVersion() {
		// The modification time is broken into local-time fields; the month field is zero-based,
		// hence the +1. Each field is zero-padded so that, for example, the 7th at 09:05:03 in
		// month index 2 contributes "0307090503", and the 14 digits form one number that grows
		// with time.
		Time t = new Time(Time.getCurrentTimezone());
		t.set(DB_lib_file.lastModified());
		String year = String.format("%1$04d", t.year);
		String month = String.format("%1$02d", t.month + 1);
		String day = String.format("%1$02d", t.monthDay);
		String hour = String.format("%1$02d", t.hour);
		String minute = String.format("%1$02d", t.minute);
		String second = String.format("%1$02d", t.second);
		oldDBVersion = Long.parseLong(year + month + day + hour + minute + second);
		return true;
	}

	private boolean isDBFileVersionOld() {
		// The local version is read first; the server is asked only afterwards, and a failed
		// server read counts as not old.
		if (getCurrentDBVersion() && getServerDBVersion() && newDBVersion > oldDBVersion) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Offline never updates; a missing file is downloaded without asking, and an older one only if
	 * the user accepts the prompt.
	 */
	private boolean needToUpdateDBFile() {
		if (checkConnection(context) == -1) {
			return false;
		} else if (!DB_lib_file.exists()) {
			return true;
		} else if (isDBFileVersionOld()) {
			ModelDialog dlg = new ModelDialog((Activity) context, context.getString(R.string.dbUpdate), context
					.getString(R.string.haveNewDb), context.getString(R.string.updateLater), context
					.getString(R.string.updateNow), android.R.drawable.ic_dialog_info);
			if (dlg.showDialog() == ModelDialog.DialogResult.OK) {
				return true;
			}
		}
		return false;
	}

	private void downLoadDBFileAsync() {
		new Thread() {
			@Override
			public void run() {
				if (DB_lib_file.exists()) {
					DB_lib_file.delete();
				}
				Message message = new Message();
				if (downloadUrlToStream(DB_DOWNLOAD_URL, DB_lib_file)) {
					// The modification time is set to now, so the local version becomes the
					// download time and is compared against the server's verCode in the same
					// format on later checks.
					DB_lib_file.setLastModified(System.currentTimeMillis());
					message.what = MSG_DOWNLOAD_DBFILE_SUCCESS;
				} else {
					// A failed download restores the database from the bundled asset of the same
					// name, yet the failure message is still sent, so the user sees the failure
					// toast.
					copyAssetsDBFileToFilesystem();
					message.what = MSG_DOWNLOAD_FAIL;
				}
				handler.sendMessage(message);
			}
		}.start();
	}

	private boolean copyAssetsDBFileToFilesystem() {
		boolean success = false;
		InputStream istream = null;
		OutputStream ostream = null;
		try {
			AssetManager am = context.getAssets();
			istream = am.open(DB_LIB_FILE_NAME);
			ostream = new FileOutputStream(DB_lib_file.getPath());
			// The copy runs in 64 KB chunks until read reports no more bytes; success is set only
			// after both streams close.
			byte[] buffer = new byte[65536];
			int length;
			while ((length = istream.read(buffer)) > 0) {
				ostream.write(buffer, 0, length);
			}
			istream.close();
			ostream.close();
			success = true;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			try {
				if (istream != null)
					istream.close();
				if (ostream != null)
					ostream.close();
			} catch (Exception e2) {
				Log.e(TAG, e.getMessage());
			}
		}
		return success;
	}

	/**
	 * Returns true when a database download has been started and the waiting dialog shown, and
	 * false when no update is needed or the user chose to wait.
	 */
	public boolean checkToUpdateDBFile() {
		if (needToUpdateDBFile()) {
			downLoadDBFileAsync();
			waitingDialog = new ModelDialog((Activity) context, context.getString(R.string.dbUpdate),
					context.getString(R.string.downloadingDb), null, null,
					android.R.drawable.ic_dialog_info);
			waitingDialog.showDialog();
			return true;
		} else {
			return false;
		}
	}
}
