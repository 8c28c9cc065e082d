package com.privoLix.android.baoxiaotupian.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class Utils {
	private Utils() {
	}

	/**
	 * The external cache dir when external storage is mounted, else the internal cache dir, with
	 * uniqueName as its subfolder.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * HttpURLConnection reused pooled connections wrongly before Froyo, so reuse is turned off
	 * there.
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
