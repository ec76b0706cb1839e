/*
 * Stand-in for the feedback SDK: there is no feedback server here, so it opens nothing and only
 * logs the call.
 */
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	public static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "openUmengFeedbackSDK " + context.getPackageName());
	}
}
