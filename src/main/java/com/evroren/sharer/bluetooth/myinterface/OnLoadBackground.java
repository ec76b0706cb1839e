/*
 * Callbacks for background loading of video or image files: loading starts, each file is reported,
 * and loading completes.
 */
package com.evroren.sharer.bluetooth.myinterface;

import com.evroren.sharer.bluetooth.domain.FileInfo;

/**
 * 后台加载视频或者图片的状态回调
 */
public interface OnLoadBackground {
	public void loadCompleted();

	public void loadStart();

	public void loading(FileInfo fileInfo);
}
