/*
 * Static helpers over one private preferences file, two Android intents and the shared list
 * comparators. The setters write with commit, so a getter called right after reads the new value,
 * as the tests rely on. The comparators are stateless singletons handed to list sorts, and all of
 * them order ascending.
 */
package com.evroren.sharer.bluetooth.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evroren.sharer.bluetooth.domain.AllInfo;
import com.evroren.sharer.bluetooth.domain.BrowserInfo;

import java.util.Comparator;

/**
 * Settings kept in SharedPreferences, the market and share intents, and the sort orders of the
 * lists.
 */
public class MyUtil {

	/**
	 * What getUpdateUrl answers until doSaveSoftUrl has stored the download address.
	 */
	public static final String DEFAULTUPDATEURL = "";

	/**
	 * Name of the preferences file that every getter and setter here opens, in private mode.
	 */
	private static final String PREFERENCES = "bluetooth_sharer";
	private static final String ISAUTOOPEN = "isAutoOpen";
	private static final String UPDATEURL = "updateUrl";
	private static final String MARKETURL = "market://details?id=";
	private static final String DOWNLOADURL = "https://play.google.com/store/apps/details?id=";

	/**
	 * The versionName of the manifest, "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Whether Bluetooth is switched on at start. On by default.
	 */
	public static boolean getIsAutoOpen(Context context) {
		return getPreferences(context).getBoolean(ISAUTOOPEN, true);
	}

	public static void saveIsAutoOpen(Context context, boolean isAutoOpen) {
		getPreferences(context).edit().putBoolean(ISAUTOOPEN, isAutoOpen)
				.commit();
	}

	public static String getUpdateUrl(Context context) {
		return getPreferences(context).getString(UPDATEURL, DEFAULTUPDATEURL);
	}

	/**
	 * Stores the download address of this app, its market page.
	 */
	public static void doSaveSoftUrl(Context context) {
		// The stored value is DOWNLOADURL with the package name appended; nothing else here writes
		// this key.
		getPreferences(context).edit()
				.putString(UPDATEURL, DOWNLOADURL + context.getPackageName())
				.commit();
	}

	/**
	 * Opens this app's page in the market app.
	 */
	public static void doComment(Context context) {
		// Uses the market scheme rather than DOWNLOADURL, so the page opens in a market app and
		// not as the stored web page.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKETURL
				+ context.getPackageName()));
		context.startActivity(intent);
	}

	public static void shareSoft(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Plain text lets any app that accepts text take the share; the caller builds the whole
		// message.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		context.startActivity(intent);
	}

	public static final Comparator<AllInfo> sortForName = new Comparator<AllInfo>() {
		@Override
		public int compare(AllInfo lhs, AllInfo rhs) {
			// String.valueOf turns a null name into the word "null" instead of throwing, and case
			// is ignored, so notes falls between Camera and Zip.
			return String.valueOf(lhs.getName()).compareToIgnoreCase(
					String.valueOf(rhs.getName()));
		}
	};

	public static final Comparator<AllInfo> sortForSize = new Comparator<AllInfo>() {
		@Override
		public int compare(AllInfo lhs, AllInfo rhs) {
			// Long.compare and not a subtraction, since the difference of two longs cast to an int
			// could overflow and flip its sign.
			return Long.compare(lhs.getSizeLong(), rhs.getSizeLong());
		}
	};

	public static final Comparator<AllInfo> sortForTime = new Comparator<AllInfo>() {
		@Override
		public int compare(AllInfo lhs, AllInfo rhs) {
			return Long.compare(lhs.getLastMotified(), rhs.getLastMotified());
		}
	};

	/**
	 * Browser entries by type: the back entry (23), then folders (24), then files (25). The sort is
	 * stable, so each group keeps the order it had.
	 */
	public static final Comparator<BrowserInfo> sortForType = new Comparator<BrowserInfo>() {
		@Override
		public int compare(BrowserInfo lhs, BrowserInfo rhs) {
			// Subtraction is exact for these small values: a back entry (23) against a file (25)
			// gives -2, so the back entry comes first.
			return lhs.getType() - rhs.getType();
		}
	};
}
