/*
 * Adds to an entry the folder it sits in and its kind, which decides where the entry lands in a
 * listing.
 */
package com.evroren.sharer.bluetooth.domain;

/**
 * An entry of the folder browser. type is 23 for the back entry, 24 for a folder and 25 for a
 * file.
 */
public class BrowserInfo extends AllInfo {

	private String parentPath;
	/**
	 * MyUtil.sortForType sorts on this value ascending.
	 */
	private int type;

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
