/*
 * An image entry that also keeps where its thumbnail lies, beside the common fields.
 */
package com.evroren.sharer.bluetooth.domain;

/**
 * An image row of the media store. imgPath is the path of its thumbnail, "" when it has none.
 */
public class PhotoInfo extends AllInfo {

	private String imgPath;

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
