/*
 * Stand-in for the ad banner and page-view tracking service, which is not rebuilt here: the banner
 * area stays empty and shows no ad, and each tracked page view is written to the log.
 */
package com.talrira.drunkenpee;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

public class AdManager extends LinearLayout {

	public AdManager(Context aContext) {
		super(aContext);
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public static void trackPageView(String aPage) {
		Log.i("AdManager", "page view: " + aPage);
	}
}
