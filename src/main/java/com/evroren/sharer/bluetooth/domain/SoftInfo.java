/*
 * An installed app as a list entry, adding its package data, icon and a system flag to the common
 * fields.
 */
package com.evroren.sharer.bluetooth.domain;

import android.graphics.drawable.Drawable;

/**
 * An installed app. filePath is its apk, systemed is true for a system app.
 */
public class SoftInfo extends AllInfo {

	private String packageName;
	private int versionCode;
	/**
	 * Holds the Drawable object itself, so an entry keeps its icon in memory for as long as the
	 * entry lives.
	 */
	private Drawable icon;
	private boolean systemed;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isSystemed() {
		return systemed;
	}

	public void setSystemed(boolean systemed) {
		this.systemed = systemed;
	}
}
