// Stand-in for the AdsMogo ad SDK, which can't be had: no ads are shown, so there is nothing to clear.
package com.adsmogo.adview;

public class AdsMogoLayout {
	public static void clear() {
	}
}
