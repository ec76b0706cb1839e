/*
 * When started, this service scans external storage on an AsyncTask, walking into every
 * subdirectory, for files ending in .txt or .zip. It stores each one in the table of the same name
 * through DataBaseAdapter and passes each newly inserted record to the OnLoadBackground listener.
 * When the scan ends it stops itself. A bound client gets the instance through MyBinder and must
 * set the listener before the scan starts, because doSearch copies it into the task. loadStart and
 * loadCompleted run on the main thread, but loading is called from the background thread.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import com.evroren.sharer.bluetooth.database.DataBaseAdapter;
import com.evroren.sharer.bluetooth.domain.FileInfo;
import com.evroren.sharer.bluetooth.myinterface.OnLoadBackground;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadBackgroundService extends Service {

	private MyBinder binder = new MyBinder();
	private OnLoadBackground onLoadBackground;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("mytest", "service onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyBinder extends Binder {

		public LoadBackgroundService getDownloadService() {

			// Returns the running service itself, so a bound client can call setOnLoadBackground
			// and doSearch on it directly.
			return LoadBackgroundService.this;

		}

	}

	public void setOnLoadBackground(OnLoadBackground onLoadBackground) {
		this.onLoadBackground = onLoadBackground;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("mytest", "service destroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("mytest", "service onStart");
		// The default onStartCommand calls onStart, so every startService call launches a new
		// scan.
		doSearch();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("mytest", "service onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	public void doSearch() {
		// The listener is captured here, so setting a new one later does not reach a scan that is
		// already running.
		SearchFileAsync searchFileAsync = new SearchFileAsync(onLoadBackground);
		searchFileAsync.execute("");
	}

	// 搜索txt和zip格式的文件
	private List<FileInfo> getFileInfos(OnLoadBackground onLoadBackground) {
		return getAllFiles(onLoadBackground);
	}

	public List<FileInfo> getAllFiles(OnLoadBackground onLoadBackground) {
		List<FileInfo> cList = new ArrayList<FileInfo>();
		File file = Environment.getExternalStorageDirectory();
		// When storage is not mounted the result is null rather than an empty list; doInBackground
		// ignores the list either way.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cList = doSearchAllFiles(onLoadBackground, file);
		} else {
			cList = null;
		}
		return cList;
	}

	private List<FileInfo> doSearchAllFiles(OnLoadBackground onLoadBackground,
			File file) {
		// Every recursive call opens its own adapter, so nested folders hold several connections
		// open at once until each level returns.
		DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(
				LoadBackgroundService.this);
		dataBaseAdapter.openDB();
		List<FileInfo> cList = new ArrayList<FileInfo>();
		String key1 = ".txt";
		String key2 = ".zip";
		File[] all_file = file.listFiles();
		// listFiles gives null for folders that cannot be read, and the guard skips them.
		for (int i = 0; (all_file != null) && (i < all_file.length); i++) {
			File tempf = all_file[i];
			// 如果扫描到文件为目录
			if (tempf.isDirectory()) {
				cList.addAll(doSearchAllFiles(onLoadBackground, tempf));
				continue;
			} else {
				// 如果是txt文件
				if (tempf.getName().toLowerCase().endsWith(key1)) {
					FileInfo fileInfo = new FileInfo();
					fileInfo.setName(tempf.getName());
					fileInfo.setFilePath(tempf.getPath());
					fileInfo.setSizeStr(formateFileSize(tempf.length()));
					fileInfo.setSizeLong(tempf.length());
					fileInfo.setLastMotified(tempf.lastModified());
					fileInfo.setFormat(getTypeString(key1));
					fileInfo.setImgId(R.drawable.icon_txt);
					cList.add(fileInfo);
					// Known paths return -1 here; they still go into cList but are not reported
					// again.
					if (dataBaseAdapter.insertDataToCarriers("txt", fileInfo) != -1) {
						if (onLoadBackground != null) {
							onLoadBackground.loading(fileInfo);
						}
					}
					continue;
					// 如果是zip文件
				} else if (tempf.getName().toLowerCase().endsWith(key2)) {
					FileInfo fileInfo = new FileInfo();
					fileInfo.setName(tempf.getName());
					fileInfo.setFilePath(tempf.getPath());
					fileInfo.setSizeStr(formateFileSize(tempf.length()));
					fileInfo.setSizeLong(tempf.length());
					fileInfo.setLastMotified(tempf.lastModified());
					fileInfo.setFormat(getTypeString(key2));
					fileInfo.setImgId(R.drawable.icon_zip);
					cList.add(fileInfo);
					if (dataBaseAdapter.insertDataToCarriers("zip", fileInfo) != -1) {
						if (onLoadBackground != null) {
							onLoadBackground.loading(fileInfo);
						}
					}
					continue;
				} else {
					continue;
				}
			}
		}
		dataBaseAdapter.closeDB();
		return cList;
	}

	public String formateFileSize(long size) {
		// Formats the byte count in units suited to its size for display, using the service as the
		// Context.
		return Formatter.formatFileSize(this, size);
	}

	private String getTypeString(String string) {
		// Drops the leading dot, so ".zip" becomes "zip", the same text as the table name.
		return string.substring(1);
	}

	// 异步加载搜索文件，并显示到界面
	class SearchFileAsync extends AsyncTask<String, String, String> {

		private OnLoadBackground onLoadBackground;

		public SearchFileAsync(OnLoadBackground onLoadBackground) {
			this.onLoadBackground = onLoadBackground;
		}

		@Override
		protected void onPreExecute() {
			if (onLoadBackground != null) {
				onLoadBackground.loadStart();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			getFileInfos(onLoadBackground);
			return "";
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected void onPostExecute(String v) {
			if (onLoadBackground != null) {
				onLoadBackground.loadCompleted();
			}
			// The binder always points back to this service, so the service ends itself once the
			// scan finishes.
			if (binder != null) {
				if (binder.getDownloadService() != null) {
					binder.getDownloadService().stopSelf();
				}
			}
			Log.e("mytest", "搞定");
		}

	}

}
