/*
 * Gathers lists of installed apps, images, audio, videos, stored file records and directory
 * entries, and can switch Bluetooth on or off. Each list method first posts one Handler message
 * whose arg1 is the expected total. It then posts one message for each kept item, with a running
 * count in arg1, a percent from getPercent in arg2 and the item in obj, all tagged with the same
 * MainActivity code. Media lists come from MediaStore cursors, with a thumbnail path looked up for
 * each row. File lists come from a DataBaseAdapter and are filtered by checkFile, and browser
 * lists read the file system below the root held in lastPath.
 */
package com.evroren.sharer.bluetooth.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;

import com.evroren.sharer.bluetooth.database.DataBaseAdapter;
import com.evroren.sharer.bluetooth.domain.BrowserInfo;
import com.evroren.sharer.bluetooth.domain.FileInfo;
import com.evroren.sharer.bluetooth.domain.MusicInfo;
import com.evroren.sharer.bluetooth.domain.PhotoInfo;
import com.evroren.sharer.bluetooth.domain.SoftInfo;
import com.evroren.sharer.bluetooth.domain.VideoInfo;
import com.evroren.sharer.bluetooth.kuaiyafasong.MainActivity;
import com.evroren.sharer.bluetooth.kuaiyafasong.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that collect apps, media, stored files and folder listings, reporting progress to a
 * Handler with MainActivity's progress code of each kind (GETSOFTING, GETPHOTOING, GETMUSICING,
 * GETVIDEOING, GETFILEING and GETBROWSERING).
 */
public class LocalUtil {

	/**
	 * Absolute path of the external storage root, captured once when the class loads; the browser
	 * treats it as the top level, adds no back entry there, and falls back to it when a parent
	 * folder is missing.
	 */
	private static final String lastPath=Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * 获取当前手机所有已安装的应用程序
	 * @param context
	 * @return
	 */
	public static List<SoftInfo> getAllSoftInfos(Context context, Handler handler){
		List<SoftInfo> infos = new ArrayList<SoftInfo>();
		PackageManager pManager = context.getPackageManager();
		//获取所有已安装程序的包信息
		List<ApplicationInfo> ais = pManager.getInstalledApplications(0);
		// Returns null rather than an empty list when PackageManager yields no list, so callers
		// must handle both null and empty results.
		if (ais==null) {
			return null;
		}
		else {
			int size = ais.size();
			//向handler发送消息，获取到应用的总数量并显示到界面
			Message message = new Message();
			message.what=MainActivity.GETSOFTING;
			// Unlike the per-app messages that follow, this first message carries only the total
			// in arg1 and no obj.
			message.arg1 = size;
			handler.sendMessage(message);
			
			for (int i = 0; i < ais.size(); i++) {
				ApplicationInfo applicationInfo = ais.get(i);
				SoftInfo info = new SoftInfo();
				//设置软件名称
				info.setName(applicationInfo.loadLabel(pManager).toString());
				//设置软件包名
				info.setPackageName(applicationInfo.packageName);
				//设置软件版本号
				info.setVersionCode(applicationInfo.targetSdkVersion);
				//设置软件图标
				info.setIcon(applicationInfo.loadIcon(pManager));
				//设置软件源
				info.setFilePath(applicationInfo.sourceDir);
				//获取应用文件大小
				File file = new File(applicationInfo.sourceDir);
				// When the APK path does not exist, the size, size text and modification time stay
				// unset on the info.
				if (file.exists()) {
					info.setSizeLong(file.length());
					info.setSizeStr(formateFileSize(context, file.length()));
					info.setLastMotified(file.lastModified());
				}
				//设置软件的版本名（format）
				
				try {
					// If a package disappears between listing and this lookup, the whole method
					// returns null and drops the apps already collected, although their progress
					// messages have already been posted.
					PackageInfo pinfo = pManager.getPackageInfo(applicationInfo.packageName, 0);
					info.setFormat(pinfo.versionName);
					
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
				
				//判断是否是系统应用：FLAG_SYSTEM
				if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					info.setSystemed(true);
				}
				else {
					info.setSystemed(false);
				}
				infos.add(info);
				
				//向handler发送消息，更新界面中的进度条和文字显示
				Message m = new Message();
				m.what=MainActivity.GETSOFTING;
				// arg1 is the zero-based index here, so with 10 apps the last message reports arg1
				// 9 and arg2 90, never 100.
				m.arg1=i;
				m.arg2 =getPercent(size, i);
				m.obj = info;
				handler.sendMessage(m);
			}
			return infos;
		}
	}
	
	/**
	 * 获取当前手机上的所有图片资源
	 * @param context
	 * @return
	 */
	public static List<PhotoInfo> getAllPhotoInfos(Context context, Handler handler){
		List<PhotoInfo> infos = new ArrayList<PhotoInfo>();
		ContentResolver resolver = context.getContentResolver();
		//从媒体管理器中获取指定的图片资源
		Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.TITLE);
		// An empty result is treated like a failed query: the cursor is closed and null is
		// returned.
		if (cur==null ||cur.getCount()==0) {
			if (cur!=null) {
				cur.close();
			}
			return null;
		}
		else {
			int size = cur.getCount();
			
			//向handler发送消息，获取到图片的总数量并显示到界面
			Message message = new Message();
			message.what=MainActivity.GETPHOTOING;
			message.arg1 = size;
			handler.sendMessage(message);
			
			// i counts every row visited, including rows skipped below for zero size, so progress
			// follows position in the cursor.
			int i=0;
			while (cur.moveToNext()) {
				//获取图片所在表格中的id
				int imgid = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
				
				//获取图片的标题
				String name = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.TITLE));
				
				//获取图片的路径(文件所在全路径)
				String filePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
				
				//获取图片的大小（long型）
				long size_long = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.SIZE));
				
				//获取图片的大小（字符串型）
				String size_str = formateFileSize(context, cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.SIZE)));
				
				//获取图片的格式（后缀）
				String format =cur.getString(cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
				
				//获取图片的最后修改时间
				long lastmodified = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				
				// From here the values read above are copied into the info; lastmodified holds the
				// MediaStore date_modified value in seconds, whereas app and browser entries use
				// File.lastModified milliseconds.
				PhotoInfo info = new PhotoInfo();
				//设置info中的name
				info.setName(name);
				
				//设置info中的filePath
				info.setFilePath(filePath);
				
				//设置info中的size
				info.setSizeLong(size_long);
				info.setSizeStr(size_str);
				
				//设置info中的lastmodified
				info.setLastMotified(lastmodified);
				
				//设置info中的格式format
				if (format!=null && format.endsWith("png")) {
					format = "png";
				}
				else if (format!=null && format.endsWith("gif")) {
					format = "gif";
				}
				else {
					format = "jpg";
				}
				info.setFormat(format);
				
				//获取图片的缩略图的路径
				String imgPath = getImagePath(context,imgid);
				info.setImgPath(imgPath);
				
				//设置info中的默认图片资源
				info.setImgId(R.drawable.img_defaultphoto);
				
				i++;
				// Only rows with a positive size are kept and reported. Example: with 4 rows where
				// the second has size 0, messages go out with arg1 1, 3, 4 and arg2 25, 75, 100.
				if (info.getSizeLong()>0) {
					
					infos.add(info);
					
					//向handler发送消息，更新界面中的进度条和文字显示
					Message m = new Message();
					m.what=MainActivity.GETPHOTOING;
					m.arg1=i;
					m.arg2 =getPercent(size, i);
					m.obj = info;
					handler.sendMessage(m);
				}
			}
			//关闭cursor
			cur.close();
			return infos;
		}
	}
	
	/**
	 * 获取当前手机上的所有音乐资源
	 * @param context
	 * @return
	 */
	public static List<MusicInfo> getAllMusicInfos(Context context, Handler handler){
		List<MusicInfo> infos=new ArrayList<MusicInfo>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE);
		// As with images, no rows means null rather than an empty list, and the cursor is closed
		// first.
		if (cur==null || cur.getCount()==0) {
			if (cur!=null) {
				cur.close();
			}
			return null;
		}
		else {
			int size = cur.getCount();
			
			//向handler发送消息，获取到音乐的总数量并显示到界面
			Message message = new Message();
			message.what=MainActivity.GETMUSICING;
			message.arg1 = size;
			handler.sendMessage(message);
			
			int j=0;
			while (cur.moveToNext()) {
				
				//获取音乐的名称
				String name=cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
				
				//获取音乐的路径
				String filePath=cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
				
				//获取音乐的大小（字符串型）
				String size_str=formateFileSize(context, cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.SIZE)));
				
				//获取音乐的大小（long型）
				long size_long = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.SIZE));
				
				//获取音乐的格式（后缀）
				String format =cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				
				//获取音乐的最后修改时间
				long lastmodify= cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				//把查到的数据设置到info中
				MusicInfo info=new MusicInfo();
				
				//把查询到的音乐名设置到info
				info.setName(name);
				
				//把查询到的路径设置到info
				info.setFilePath(filePath);
				
				//把查询到的大小设置到info
				info.setSizeStr(size_str);
				info.setSizeLong(size_long);
				
				//把查询到的最后修改时间设置到info
				info.setLastMotified(lastmodify);
				
				//把info的图标设置为默认图标
				info.setImgId(R.drawable.img_defaultmusic);
				
				//把查询到的格式设置到info
				if ("audio/mpeg".equals(format)) {
					format="mp3";
				}
				info.setFormat(format);
				
				j++;
				// Zero-size tracks are dropped without a message, but j has already counted them,
				// so the next kept track's percent still reflects its cursor position.
				if (size_long>0) {
					infos.add(info);
					
					//向handler发送消息，更新界面中的进度条和文字显示
					Message m = new Message();
					m.what=MainActivity.GETMUSICING;
					m.arg1=j;
					m.arg2 =getPercent(size, j);
					m.obj = info;
					handler.sendMessage(m);
				}
			}
			cur.close();
			return infos;
		}
	}
	
	/**
	 * 获取当前手机上的所有的视频资源
	 * @param context
	 * @return
	 */
	public static List<VideoInfo> getAllVideoInfos(Context context, Handler handler){
		List<VideoInfo> infos = new ArrayList<VideoInfo>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
		if (cur==null || cur.getCount()==0) {
			if (cur!=null) {
				cur.close();
			}
			return null;
		}
		else {
			int size = cur.getCount();
			
			//向handler发送消息，获取到视频的总数量并显示到界面
			Message message = new Message();
			message.what=MainActivity.GETVIDEOING;
			message.arg1 = size;
			handler.sendMessage(message);
			
			int j=0;
			while (cur.moveToNext()) {
				
				// The row id is needed to find the matching entry in the video thumbnails table.
				int imgid= cur.getInt(cur.getColumnIndex(MediaStore.Video.Media._ID));
				
				//获取当前视频的名称
				String name=cur.getString(cur.getColumnIndex(MediaStore.Video.Media.TITLE));
				
				//获取当前视频的路径
				String filePath=cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
				
				//获取当前视频的大小(long型)
				long size_long=cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.SIZE));
				
				//获取当前视频的大小（String型）
				String size_str=formateFileSize(context, cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.SIZE)));
				
				//获取当前视频的格式
				String format=cur.getString(cur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
				
				//获取当前视频的最后修改时间
				long lastmodify=cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				
				//根据视频的id获取到缩略图的路径
				String imgPath = getVideoPath(context, imgid);
				
				VideoInfo info = new VideoInfo();
				
				//将以上获得的字段设置到info中
				//将名字设置到info
				info.setName(name);
				
				//将路径设置到info
				info.setFilePath(filePath);
				
				//将大小设置到info（long和string两种）
				info.setSizeLong(size_long);
				info.setSizeStr(size_str);
				
				//将格式设置到info
				info.setFormat(format);
				
				//将最后修改时间设置到info
				info.setLastMotified(lastmodify);
				
				//将图片本地路径设置到info
				info.setImgPath(imgPath);
				
				//将默认图标设置到info
				info.setImgId(R.drawable.img_defaultvideo);
				
				j++;
				// As for images and music, rows with no positive size are skipped silently while j
				// still advances.
				if (info.getSizeLong()>0) {
					
					infos.add(info);
					
					//向handler发送消息，更新界面中的进度条和文字显示
					Message m = new Message();
					m.what=MainActivity.GETVIDEOING;
					m.arg1=j;
					m.arg2 =getPercent(size, j);
					m.obj = info;
					handler.sendMessage(m);
				}
				
				
			}
			cur.close();
			return infos;
		}
	}
	
	
	/**
	 * 根据图片的id获取图片的缩略图的路径
	 * @param context
	 * @param imgid
	 * @return
	 */
	private static String getImagePath(Context context, int imgid) {
		
		
		String imagePath="";
		
		ContentResolver resolver = context.getContentResolver();
		
		// Asks the thumbnails table for rows whose IMAGE_ID equals this image's id, selecting only
		// the thumbnail file path, with the id passed as a bound argument.
		Cursor cur = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Thumbnails.DATA}, MediaStore.Images.Thumbnails.IMAGE_ID+"=?", new String[]{String.valueOf(imgid)}, null);
		
		if (cur!=null) {
			//判断是否能够移动到第一个字段上
			 if (cur.moveToNext()) {
				 //将缩略图的路径赋值
				imagePath = cur.getString(cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
			}
			 else {
				 // No thumbnail row exists for this image, so the empty default is returned.
				 Log.e("mytest", "imagePath"+imgid+"=null");
			}
			 cur.close();
		}else {
			 imagePath="";
		}
		
		return imagePath;
	}
	
	/**
	 * 根据视频的id获取视频对应的图片路径
	 * @param context
	 * @param id
	 * @return
	 */
	private static String getVideoPath(Context context, int id) {
		// Performs the same lookup as getImagePath for video thumbnails, but any exception is
		// caught so that a thumbnail failure yields an empty string instead of stopping the video
		// scan.
		try {
			String imagePath="";
			ContentResolver resolver=context.getContentResolver();
			Cursor cur= resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID+"=?", new String[]{String.valueOf(id)}, null);
			
			if (cur!=null) {
				// Only the first matching row is used if several thumbnails share the id.
				if (cur.moveToNext()) {
					imagePath=cur.getString(cur.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
				}
				cur.close();
			}else {
				imagePath="";
			}
			
			return imagePath;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}		
	}
	
	
	/**
	 * 获取当前手机上的所有文件
	 * @param context
	 * @return
	 */
	public static List<FileInfo> getAllFileInfos(Context context, Handler handler){
		
		List<FileInfo> allInfos = getFileInfosFromDatabase(context,handler);
		
		// An empty list is collapsed to null, so callers see null both when there is no data and
		// when no stored file still exists.
		if (allInfos!=null && allInfos.size()>0) {
			return allInfos;
		}
		return null;
	}
	
	
	
	/**
	 * 从数据库中检索文件
	 * @param context
	 * @return
	 */
	private static List<FileInfo> getFileInfosFromDatabase(Context context, Handler handler){
		// The adapter is opened here and closed at the end; every cursor read happens in between,
		// so closeDB must stay after all the loops.
		DataBaseAdapter adapter = new DataBaseAdapter(context);
		adapter.openDB();
		List<FileInfo> allInfos=new ArrayList<>();
		Cursor cur_txt = adapter.getAllDatas("txt");
		Cursor cur_zip = adapter.getAllDatas("zip");
		// There are four cases, depending on which cursors are null: neither present gives null,
		// one present gives only its rows, and both present give txt rows followed by zip rows.
		if (cur_txt==null) {
			if (cur_zip==null) {
				allInfos=null;
			}
			else {
				int size = cur_zip.getCount();
				//向handler发送消息，获取到文件的总数量并显示到界面
				Message message = new Message();
				message.what=MainActivity.GETFILEING;
				message.arg1 = size;
				handler.sendMessage(message);
				int i=0;
				
				while (cur_zip.moveToNext()) {
					FileInfo info =new FileInfo();
					int imgid=cur_zip.getInt(cur_zip.getColumnIndex("imgid"));
					String name = cur_zip.getString(cur_zip.getColumnIndex("name"));
					String filepath = cur_zip.getString(cur_zip.getColumnIndex("filepath"));
					long size_long = cur_zip.getLong(cur_zip.getColumnIndex("size_long"));
					// The size text is built from the size_str column read as a number, not from
					// size_long.
					String size_str =formateFileSize(context, cur_zip.getLong(cur_zip.getColumnIndex("size_str")));
					String format = cur_zip.getString(cur_zip.getColumnIndex("format"));
					long lastmodified = cur_zip.getLong(cur_zip.getColumnIndex("lastmodified"));
					
					info.setName(name);
					info.setFilePath(filepath);
					info.setSizeLong(size_long);
					info.setSizeStr(size_str);
					info.setLastMotified(lastmodified);
					info.setImgId(imgid);
					info.setFormat(format);
					
					i++;
					// Rows whose file no longer exists on disk are skipped, but i still counts
					// them, so arg1 and arg2 follow position in the cursor.
					if (checkFile(info.getFilePath())) {
						
						allInfos.add(info);
						
						//向handler发送消息，更新界面中的进度条和文字显示
						Message m = new Message();
						m.what=MainActivity.GETFILEING;
						m.arg1=i;
						m.arg2 =getPercent(size, i);
						m.obj = info;
						handler.sendMessage(m);
					}
				}
				cur_zip.close();
			}
		}
		else {
			if (cur_zip!=null) {
				// The total spans both cursors, and i keeps running from the txt loop into the zip
				// loop. Example: 3 txt rows and 1 zip row give size 4, and the zip row reports
				// arg1 4 and arg2 100.
				int size=cur_txt.getCount()+cur_zip.getCount();
				
				//向handler发送消息，获取到文件的总数量并显示到界面
				Message message = new Message();
				message.what=MainActivity.GETFILEING;
				message.arg1 = size;
				handler.sendMessage(message);
				
				int i=0;
				
				while (cur_txt.moveToNext()) {
					FileInfo info =new FileInfo();
					int imgid=cur_txt.getInt(cur_txt.getColumnIndex("imgid"));
					String name = cur_txt.getString(cur_txt.getColumnIndex("name"));
					String filepath = cur_txt.getString(cur_txt.getColumnIndex("filepath"));
					long size_long = cur_txt.getLong(cur_txt.getColumnIndex("size_long"));
					String size_str =formateFileSize(context, cur_txt.getLong(cur_txt.getColumnIndex("size_str")));
					String format = cur_txt.getString(cur_txt.getColumnIndex("format"));
					long lastmodified = cur_txt.getLong(cur_txt.getColumnIndex("lastmodified"));
					
					info.setName(name);
					info.setFilePath(filepath);
					info.setSizeLong(size_long);
					info.setSizeStr(size_str);
					info.setLastMotified(lastmodified);
					info.setImgId(imgid);
					info.setFormat(format);
					

					i++;
					if (checkFile(info.getFilePath())) {
						
						allInfos.add(info);
						
						//向handler发送消息，更新界面中的进度条和文字显示
						Message m = new Message();
						m.what=MainActivity.GETFILEING;
						m.arg1=i;
						m.arg2 =getPercent(size, i);
						m.obj = info;
						handler.sendMessage(m);
					}
					
				}
				// This loop starts from wherever the txt loop left i, so percentages continue
				// rather than restart.
				while (cur_zip.moveToNext()) {
					FileInfo info =new FileInfo();
					int imgid=cur_zip.getInt(cur_zip.getColumnIndex("imgid"));
					String name = cur_zip.getString(cur_zip.getColumnIndex("name"));
					String filepath = cur_zip.getString(cur_zip.getColumnIndex("filepath"));
					long size_long = cur_zip.getLong(cur_zip.getColumnIndex("size_long"));
					String size_str =formateFileSize(context, cur_zip.getLong(cur_zip.getColumnIndex("size_str")));
					String format = cur_zip.getString(cur_zip.getColumnIndex("format"));
					long lastmodified = cur_zip.getLong(cur_zip.getColumnIndex("lastmodified"));
					
					info.setName(name);
					info.setFilePath(filepath);
					info.setSizeLong(size_long);
					info.setSizeStr(size_str);
					info.setLastMotified(lastmodified);
					info.setImgId(imgid);
					info.setFormat(format);
					
					i++;
					if (checkFile(info.getFilePath())) {
						
						allInfos.add(info);

						//向handler发送消息，更新界面中的进度条和文字显示
						Message m = new Message();
						m.what=MainActivity.GETFILEING;
						m.arg1=i;
						m.arg2 =getPercent(size, i);
						m.obj = info;
						handler.sendMessage(m);
					}
				}
				cur_zip.close();
			}
			else {
				int size = cur_txt.getCount();
				
				//向handler发送消息，获取到文件的总数量并显示到界面
				Message message = new Message();
				message.what=MainActivity.GETFILEING;
				message.arg1 = size;
				handler.sendMessage(message);
				
				int i =0;
				
				while (cur_txt.moveToNext()) {
					FileInfo info =new FileInfo();
					int imgid=cur_txt.getInt(cur_txt.getColumnIndex("imgid"));
					String name = cur_txt.getString(cur_txt.getColumnIndex("name"));
					String filepath = cur_txt.getString(cur_txt.getColumnIndex("filepath"));
					long size_long = cur_txt.getLong(cur_txt.getColumnIndex("size_long"));
					String size_str =formateFileSize(context, cur_txt.getLong(cur_txt.getColumnIndex("size_str")));
					String format = cur_txt.getString(cur_txt.getColumnIndex("format"));
					long lastmodified = cur_txt.getLong(cur_txt.getColumnIndex("lastmodified"));
					
					info.setName(name);
					info.setFilePath(filepath);
					info.setSizeLong(size_long);
					info.setSizeStr(size_str);
					info.setLastMotified(lastmodified);
					info.setImgId(imgid);
					info.setFormat(format);
					
					i++;
					if (checkFile(info.getFilePath())) {
						
						allInfos.add(info);
						
						//向handler发送消息，更新界面中的进度条和文字显示
						Message m = new Message();
						m.what=MainActivity.GETFILEING;
						m.arg1=i;
						m.arg2 =getPercent(size, i);
						m.obj = info;
						handler.sendMessage(m);
					}
					
				}
			}
			// cur_txt is closed here for both inner branches, while each zip cursor is closed
			// inside its own branch.
			cur_txt.close();
			}
		
		adapter.closeDB();
		return allInfos;
	}
	
	
	/**
	 * 根据两个参数获取百分比进度
	 * @param size 		总长度
	 * @param current 	当前长度
	 * @return
	 */
	private static int getPercent(int size, int current){
		// The result truncates toward zero: 3 of 8 gives 300.0/8 = 37.5, returned as 37. Every
		// caller reaches it only inside a loop with at least one row, so size is never zero here.
		return (int) (current*100.0/size);
	}
	
	/**
	 * 获取一个文件的大小值(bytes)，转化成相应的单位数值(带单位的String类型)
	 * @param size
	 * @return
	 */
	private static String formateFileSize(Context context, long size){
		// Formats the byte count with units chosen by the platform for the context's locale, such
		// as KB or MB.
		return Formatter.formatFileSize(context, size);
	}
	
	/**
	 * 根据传过来的文件路径检查文件是否存在
	 * @param filepath
	 * @return
	 */
	private static boolean checkFile(String filepath){
		// Used to drop database rows whose file no longer exists on disk.
		File file = new File(filepath);
		return file.exists();
	}
	
	/**
	 * 根据传入的值改变蓝牙开关的状态
	 * @param open
	 */
	public static void changeBluetoothState(Context context,boolean open){
		try {
			// BluetoothAdapter is reached through reflection; getDefaultAdapter is static, so the
			// class object passed to invoke is not used as a receiver.
			Class adapterClass = Class.forName("android.bluetooth.BluetoothAdapter");
			Method getDefaultAdapterMethod = adapterClass.getMethod("getDefaultAdapter");
			Object bluetoothAdapter = getDefaultAdapterMethod.invoke(adapterClass);
			// enable or disable is called only when isBluetoothOn reports the opposite state, so
			// requesting the current state does nothing.
			if (open) {
				if (!isBluetoothOn(context)) {
					Method enableMethod = bluetoothAdapter.getClass().getMethod("enable");
					enableMethod.invoke(bluetoothAdapter);
				}
			}
			else {
				if (isBluetoothOn(context)) {
					Method disableMethod = bluetoothAdapter.getClass().getMethod("disable");
					disableMethod.invoke(bluetoothAdapter);
				}
			}
		} catch (Exception e) {
			// Any reflection or adapter failure, including a null default adapter, is only
			// printed, and the caller receives no signal.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 检查蓝牙是否是打开的
	 * @param context
	 * @return
	 */
	public static boolean isBluetoothOn(Context context){
		// The initial true is always replaced: a stored 1 gives true, any other value gives false,
		// and any exception, such as a missing setting, also gives false.
		boolean isOn = true;
		try {
			if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.BLUETOOTH_ON  )==1) {
				isOn = true;
			}
			else {
				isOn = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOn = false;
		}
		return isOn;
	}
	
	
	/**
	 * 浏览本地内部存储(SD卡)资源,获取所有文件和文件夹的信息
	 * @param context
	 * @return
	 */
	public static List<BrowserInfo> getAllBrowserInfos(Context context, String pathString, Handler handler){
		ArrayList<BrowserInfo> allInfos=null;
		// Returns null for a null or empty path, for unmounted external storage, or for a path
		// that does not exist.
		if (pathString!=null  && !pathString.equals("")) {
			//	获取当前SD卡的状态
				String state = Environment.getExternalStorageState();
				//	如果SD卡不可用的话返回null
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					return null;
				}
			//	如果有传入有效路径的话会获取到当前传入路径下的内容
			File parentFile = new File(pathString);
			if (parentFile.exists()) {
				allInfos=new ArrayList<BrowserInfo>();
				// listFiles gives null when the path is not a directory or cannot be read; the
				// list then holds at most the back entry.
				File[] children = parentFile.listFiles();
				
				int size=0;
				if (children!=null) {
					// The total counts one extra slot for the back entry, even at the root where
					// none is added. Example: 5 children give size 6.
					size=children.length+1;
				}
				
				//向handler发送消息，获取到文件的总数量并显示到界面
				Message message = new Message();
				message.what=MainActivity.GETBROWSERING;
				message.arg1 = size;
				handler.sendMessage(message);
				
				
				// The back entry points to the parent folder if it exists, otherwise to the
				// storage root; type 23 marks it, while children get 24 for folders and 25 for
				// files.
				if (!pathString.equals(lastPath)) {
					BrowserInfo backInfo = new BrowserInfo();
					backInfo.setName("返回");
					String lastPlace=null;
					File fileSe = new File(pathString);
					File fileFa = fileSe.getParentFile();
					if (fileFa.exists() && !fileFa.equals(lastPath)) {
						lastPlace=fileFa.getAbsolutePath();
					}
					else {
						lastPlace=lastPath;
					}
					backInfo.setFilePath(lastPlace);
					backInfo.setFormat("返回上一目录");
					backInfo.setParentPath(lastPlace);
					backInfo.setLastMotified(0);
					backInfo.setSizeLong(0);
					backInfo.setSizeStr(formateFileSize(context, 0));
					backInfo.setType(23);
					backInfo.setImgId(R.drawable.img_backto_browser);
					allInfos.add(backInfo);
				}
				
				if (children!=null) {
					for (int i = 0; i < children.length; i++) {
						BrowserInfo info = new BrowserInfo();
						info.setName(children[i].getName());
						info.setFilePath(children[i].getAbsolutePath());
						// Every child gets the same fixed format label; only the back entry's
						// label differs.
						info.setFormat("格式");
						info.setParentPath(pathString);
						info.setLastMotified(children[i].lastModified());
						info.setSizeLong(children[i].length());
						info.setSizeStr(formateFileSize(context, children[i].length()));
						if (children[i].isDirectory()) {
							info.setType(24);
							info.setImgId(R.drawable.img_directory_browser);
						}
						else {
							info.setType(25);
							info.setImgId(R.drawable.img_file_browser);
						}
						allInfos.add(info);
						
						//向handler发送消息，更新界面中的进度条和文字显示
						Message m = new Message();
						m.what=MainActivity.GETBROWSERING;
						// arg1 is the zero-based child index, so with 5 children and size 6 the
						// messages report arg2 0, 16, 33, 50, 66.
						m.arg1=i;
						m.arg2 =getPercent(size, i);
						m.obj = info;
						handler.sendMessage(m);
					}
				}
				
			}
		}
		
		return allInfos;
	}
	
	
	
}
