/*
 * Builds a launch intent for MainActivity and wraps it, with the app name and launcher icon, in an
 * install-shortcut broadcast; the launcher that receives it makes the home-screen icon.
 */
package com.evroren.sharer.bluetooth.util;

import android.content.Context;
import android.content.Intent;

import com.evroren.sharer.bluetooth.kuaiyafasong.MainActivity;
import com.evroren.sharer.bluetooth.kuaiyafasong.R;

/**
 * Asks the launcher for a home-screen shortcut to the main screen.
 */
public class Shortcut {

	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	public static void addShortcut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// MAIN with the LAUNCHER category plus an explicit class is what the shortcut replays when
		// it is tapped.
		launch.setClass(context, MainActivity.class);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context,
						R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}
}
