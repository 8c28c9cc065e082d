// Stand-in for Umeng's share bar, which can't be had: a plain, empty view.
package com.umeng.socialize.view;

import android.content.Context;
import android.view.View;

public class ActionBarView extends View {
	public ActionBarView(Context context, String descriptor) {
		super(context);
	}
}
