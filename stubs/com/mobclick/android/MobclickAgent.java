/*
 * Stand-in for the analytics SDK: there is no analytics server here, so sessions are not recorded.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
