// Stand-in for the ad SDK's KA screen, which can't be had: a plain Activity that shows no ads.
package com.pkdg.k;

import android.app.Activity;

public class KA extends Activity {
}
