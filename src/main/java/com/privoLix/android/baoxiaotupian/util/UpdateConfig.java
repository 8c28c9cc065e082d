package com.privoLix.android.baoxiaotupian.util;

import android.content.Context;

import com.privoLix.android.baoxiaotupian.R;

/**
 * Where Update finds the version list and the new app on the update server.
 */
public class UpdateConfig {
	public String UPDATE_SERVER;
	public String UPDATE_VERJSON;
	public String UPDATE_APKNAME;
	public String UPDATE_SAVENAME;

	public UpdateConfig(Context context) {
		UPDATE_SERVER = context.getString(R.string.update_server);
		UPDATE_VERJSON = context.getString(R.string.update_verjson);
		UPDATE_APKNAME = context.getString(R.string.update_apk_name);
		UPDATE_SAVENAME = context.getString(R.string.update_save_name);
	}
}
