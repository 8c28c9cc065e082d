// Stand-in for the ad SDK's MActivity screen, which can't be had: a plain Activity that shows no ads.
package com.zsdog.diaosifun;

import android.app.Activity;

public class MActivity extends Activity {
}
