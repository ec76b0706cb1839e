/*
 * Holds the common data of one list entry through plain setters and getters with no checks, so
 * every field is null, 0 or false until set. The comparators in MyUtil read name, sizeLong and
 * lastMotified from it, and the tests read getName from every adapter item.
 */
package com.evroren.sharer.bluetooth.domain;

/**
 * The fields every listed item has. The adapters, the sort comparators and MainActivity.doSend
 * work on this type, so each kind of item extends it.
 */
public class AllInfo {

	private String name;
	private String filePath;
	/**
	 * Byte count that MyUtil.sortForSize compares in ascending order.
	 */
	private long sizeLong;
	private String sizeStr;
	private String format;
	/**
	 * Time value that MyUtil.sortForTime compares in ascending order.
	 */
	private long lastMotified;
	private int imgId;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getSizeLong() {
		return sizeLong;
	}

	public void setSizeLong(long sizeLong) {
		this.sizeLong = sizeLong;
	}

	public String getSizeStr() {
		return sizeStr;
	}

	public void setSizeStr(String sizeStr) {
		this.sizeStr = sizeStr;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public long getLastMotified() {
		return lastMotified;
	}

	public void setLastMotified(long lastMotified) {
		this.lastMotified = lastMotified;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
