/*
 * Loads bitmaps for images, video thumbnails and downloaded pictures and hands them to an
 * ImageDownloaderCallback. A lookup tries a strong LRU map first, then a static soft-reference
 * map, then a file on disk or a network download on a worker thread. Each cache miss stores the
 * caller's callback under its key in mCallbackMap and posts a LOAD_END message. mMainHandler then
 * caches any non-null bitmap, removes that callback and invokes it, so results reach the thread
 * whose looper created the handler.
 */
package com.evroren.sharer.bluetooth.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载图片
 * 一级缓存文件   二级缓存LinkedHashMap
 */
public class ImageManager {
	/**
	 * Ends with "/" so that appending an MD5 name plus ".jpg" forms a file path directly.
	 */
	private String cacheFileDirs;      //缓存文件的路径
	/**
	 * The app's private cache directory, where DownloadBitmapTask writes a download before moving
	 * it into cacheFileDirs.
	 */
	private File tempFile;             //加载图片临时存放的路径
	
	//缓存
	private  static int HARD_CACHE_CAPACITY = 30;
	/**
	 * Access-ordered LinkedHashMap guarded by synchronizing on itself; entries evicted from it
	 * move into mSoftBitmapCache.
	 */
	private final HashMap<String, Bitmap> mHardBitmapCache;
	/**
	 * Static, so every ImageManager shares it; its initial capacity is fixed at class load from
	 * the default of 30, giving 15.
	 */
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>>
	mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY/2);   
	
	//主线程和后台线程之间的通信
	public final static int LOAD_THREAD_OK = 0;
	/**
	 * The only message type mMainHandler acts on; its obj carries the bitmap or null, and its
	 * Bundle carries "imageUrl" and "itemId".
	 */
	public final static int LOAD_END = 1;
	
	private Context appContext;
	/**
	 * One pending callback per key; a second request for the same key replaces the first, so only
	 * the latest caller is notified.
	 */
	private HashMap<String, ImageDownloaderCallback> mCallbackMap;
	
	/**
	 * 加载图片完成后的处理回调
	 */
	public interface ImageDownloaderCallback{
		public void imageLoaded(Bitmap bitmap, String imageUrl, int itemIndex);
	}
	
	public ImageManager(Context context, String cachePath, int cacheCount){
		//初始化
		cacheFileDirs = cachePath + "/";
		tempFile = context.getCacheDir();
		appContext = context.getApplicationContext();
		mCallbackMap = new HashMap<String, ImageDownloaderCallback>();
		// Each constructor call overwrites this static value, and removeEldestEntry reads it on
		// every insert, so the latest count governs eviction in every instance.
		HARD_CACHE_CAPACITY = cacheCount;
		mHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY/2,
				0.75f, true){
			//map插入新对象后回调过来，判断是否移除最老的一个对象
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Bitmap> eldest) {
				boolean flag = false;
				// With capacity 30, the 31st insert makes size() 31, and the least recently
				// accessed entry is moved to the soft map and dropped here.
				if (size() > HARD_CACHE_CAPACITY){
					//加入到软引用map集合中
					mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
					flag = true;
				}
				return flag;
			}
		};
	}
	
	/**
	 * 加载图片入口
	 * @return 图片已同步加载返回true，否则异步回调返回false
	 */
	public boolean loadPhoto(String url, int itemIndex, boolean isThumbnail, ImageDownloaderCallback cb){
		// Stays true only when the bitmap came from memory and the callback has already run on the
		// caller's thread.
		boolean bRet = true;
		//先从缓存取出
		Bitmap bitmap = getBitmapFromCache(url);  //来自二级缓存   map
		if (bitmap != null){  //判断在map中是否有图片   有直接重显示
			cb.imageLoaded(bitmap, url, itemIndex);  
			//显示图片   本质是利用callback将图片传递出去   
		}
		else{        //缓存中没有这个图片
			String fileName =  url; 
			// A load for this key is already pending, so only the callback is swapped and no
			// second load starts.
			if (mCallbackMap.containsKey(fileName)){
				mCallbackMap.put(fileName, cb);  //装入集合
				bRet = false;
			}
			else {
				mCallbackMap.put(fileName, cb);
				if (isThumbnail){
					// For thumbnails the given path itself is read; tryLoadFromCache deletes the
					// file at that path when decoding yields null.
					Bitmap btmap = tryLoadFromCache(fileName);  //一级缓存中  在dir中存放文件缓存
					if (btmap != null){  //发消息   拿出   不能在这里直接拿出  因为不能在插线程中操作
						Message msg = mMainHandler.obtainMessage(LOAD_END);  //这个消息存放到主线程(UI)消息队列里  
						//这样的他就能自动执行...  
						//不可以再子线程里面去ui上拿
						
						msg.obj = btmap;
						Bundle data = new Bundle();
						data.putString("imageUrl", url);
						data.putInt("itemId", itemIndex);
						msg.setData(data);      //将此消息放在Handler中
						mMainHandler.sendMessage(msg);       //唤醒消息处理队列，并调用handleMessage()方法
						// Returns true here, yet the callback still arrives later through
						// mMainHandler, which also caches the bitmap.
						return bRet;
					}
					else {
						// A null result still posts LOAD_END so the pending callback is removed
						// and called with null.
						Message msg = mMainHandler.obtainMessage(LOAD_END);
						Bundle data = new Bundle();
						data.putString("imageUrl", url);
						data.putInt("itemId", itemIndex);
						msg.setData(data);
						mMainHandler.sendMessage(msg);
					}
				}
				else{
					Bitmap btmap = getSmallBitmap(fileName);  //来自dir缓存
					if (btmap != null){
						Message msg = mMainHandler.obtainMessage(LOAD_END);
						msg.obj = btmap;
						Bundle data = new Bundle();
						data.putString("imageUrl", url);
						data.putInt("itemId", itemIndex);
						msg.setData(data);
						mMainHandler.sendMessage(msg);
						return bRet;
					}
					else {
						Message msg = mMainHandler.obtainMessage(LOAD_END);
						Bundle data = new Bundle();
						data.putString("imageUrl", url);
						data.putInt("itemId", itemIndex);
						msg.setData(data);
						mMainHandler.sendMessage(msg);
					}
				}
				bRet = false;
			}
		}
		return bRet;
	}
	
	//限制图片的大小   降低分辨率
		private Bitmap getSmallBitmap(String filePath){
			long length;
			Bitmap bitmap;
			if(filePath == null||filePath.equals(""))
				return null;
			BitmapFactory.Options op = new BitmapFactory.Options();  //抽象的某些色彩和像素等都包装起来的对象
		    
			File imageFile=new File(filePath);
			length=imageFile.length();
			Log.e("bluetooth", "filePath="+length);
			 //初始化缩放大小 
		    if (length>1000000) {     //如果原始大小超过1M,按1/50缩放后取得图像对象  
		    	op.inSampleSize=50;
			}else if(length>500000){
				op.inSampleSize=8;
			}else{
				op.inSampleSize=2;
			}
            op.inJustDecodeBounds=false;     //设置为false以创建bitmap对象
            op.inPreferredConfig = Bitmap.Config.ARGB_4444;
			op.inPurgeable = true;  //系统可以在为它分配内存时赶走一些bitmap  
			//并将它设置为在拉出屏幕时为bitmap自动释放内存。
			op.inInputShareable = true;   //允许共享输入数据指针
			
			bitmap = BitmapFactory.decodeFile(filePath, op);
			return bitmap;
		}

		
		/**
		 * 加载视频入口
		 * @return 缩略图已同步加载返回true，否则异步回调返回false
		 */
		public boolean loadVideo(String filePath, int itemIndex, boolean isThumbnail, ImageDownloaderCallback cb){
			boolean bRet = true;
			//先从缓存取出
			Bitmap bitmap = getBitmapFromCache(filePath);  //来自二级缓存   map  
			if (bitmap != null){  //判断在map中是否有图片   有直接重显示
				cb.imageLoaded(bitmap, filePath, itemIndex);  
				//显示图片   本质是利用callback将图片传递出去   
			}
			else{        //缓存中没有这个图片
				String fileName =  filePath; 
				if (mCallbackMap.containsKey(fileName)){
					mCallbackMap.put(fileName, cb);  //装入集合
					bRet = false;
				}
				else {
					mCallbackMap.put(fileName, cb);
					if (isThumbnail){
						Bitmap btmap = tryLoadFromCache(fileName);  //一级缓存中  在dir中存放文件缓存
						if (btmap != null){  //发消息   拿出   不能在这里直接拿出  因为不能在插线程中操作
							Message msg = mMainHandler.obtainMessage(LOAD_END);  //这个消息存放到主线程(UI)消息队列里  
							//这样的他就能自动执行...  
							//不可以再子线程里面去ui上拿
							
							msg.obj = btmap;
							Bundle data = new Bundle();
							data.putString("imageUrl", filePath);
							data.putInt("itemId", itemIndex);
							msg.setData(data);      //将此消息放在Handler中
							mMainHandler.sendMessage(msg);       //唤醒消息处理队列，并调用handleMessage()方法
							return bRet;
						}
						else {
							Message msg = mMainHandler.obtainMessage(LOAD_END);
							Bundle data = new Bundle();
							data.putString("imageUrl", filePath);
							data.putInt("itemId", itemIndex);
							msg.setData(data);
							mMainHandler.sendMessage(msg);
						}
					}
					else{
						// Decodes a MINI_KIND frame from the video on the calling thread; a null
						// result still posts LOAD_END.
						Bitmap btmap = getSmallVideo(fileName);  //生成视频缩略图
						if (btmap != null){
							Message msg = mMainHandler.obtainMessage(LOAD_END);
							msg.obj = btmap;
							Bundle data = new Bundle();
							data.putString("imageUrl", filePath);
							data.putInt("itemId", itemIndex);
							msg.setData(data);
							mMainHandler.sendMessage(msg);
							return bRet;
						}
						else {
							Message msg = mMainHandler.obtainMessage(LOAD_END);
							Bundle data = new Bundle();
							data.putString("imageUrl", filePath);
							data.putInt("itemId", itemIndex);
							msg.setData(data);
							mMainHandler.sendMessage(msg);
						}
					}
					bRet = false;
				}
			}
			return bRet;
		}
		

		private Bitmap getSmallVideo(String filePath){
			if (filePath == null||filePath.equals(""))
				return null;
			// Returns null for a null or empty path without touching the file system.
			return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
		}
	
	/**
	 * 加载图片入口
	 * @return 图片已同步加载返回true，否则异步回调返回false
	 */
	public boolean loadImage(String url, int itemIndex, ImageDownloaderCallback cb){
		Log.e("test", "test1");
		boolean bRet = true;
		//先从缓存取出
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null){  //判断在map中是否有图片   有直接重显示
			cb.imageLoaded(bitmap, url, itemIndex); 
			Log.e("test", "test2");
		}
		else{        //缓存中没有这个图片  下载  
			String fileName =  url; 
			Log.e("test", "test3");
			if (mCallbackMap.containsKey(fileName)){
				mCallbackMap.put(fileName, cb);  //装入集合
				bRet = false;
				Log.e("test", "test4");
			}
			else {
				mCallbackMap.put(fileName, cb);
				Log.e("test", "sajdfkljaksldf:"+chackCacheDirs());
				// The disk lookup runs only if the cache directory exists or can be created;
				// otherwise it goes straight to download. It looks for the name a download is
				// cached under.
				if (chackCacheDirs()){
					// Looks for the file under the same MD5-plus-".jpg" name that
					// DownloadBitmapTask moves into cacheFileDirs.
					Bitmap btmap = tryLoadFromCache(cacheFileDirs + ImageTools.getMD5Str(fileName) + ".jpg");
					if (btmap != null){
						Message msg = mMainHandler.obtainMessage(LOAD_END);
						msg.obj = btmap;
						Bundle data = new Bundle();
						data.putString("imageUrl", url);
						data.putInt("itemId", itemIndex);
						msg.setData(data);
						mMainHandler.sendMessage(msg);
						Log.e("test", "test5");
						return bRet;
					}
					else {
						Log.e("test", "tryLoadFromCache    bitmap == null");
						Log.e("test", "test55");
					}
				}
					// Reached on a disk miss or when the cache directory is unavailable; the
					// download runs on its own thread and always answers with a LOAD_END message.
					DownloadBitmapTask task = new DownloadBitmapTask();
					task.init(mMainHandler, tempFile, ImageTools.getMD5Str(fileName) + ".jpg",
								url, itemIndex);
					new Thread(task).start();
					Log.e("test", "test6");
					bRet = false;
			}
		}
		return bRet;
	}
	
	public Bitmap getBitmapFromCache(String url){
		Bitmap bitmap = null;
		
		if (url == null || url.equals("")){    //为空时
			return bitmap;
		}
		
		// 首先尝试硬引用中解析。
		synchronized (mHardBitmapCache) {   //同步的k-v map集合
			bitmap = mHardBitmapCache.get(url);    //获得图片
			// Removing and re-putting the entry places it at the most-recent end, so eviction
			// takes it last.
			if (bitmap != null) {
				// 先删除再存入   把这个对象移到最近使用的位置
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// 软引用中查找
		if (mSoftBitmapCache == null)
			return null;
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);   //在软引用缓存中查找
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();   //用软引用获得对象
			if (bitmap != null) {
				// 找到后转移到硬引用
				synchronized (mHardBitmapCache) {
					mHardBitmapCache.put(url, bitmap);
				}
			}   
			// The soft entry is removed whether or not its bitmap was reclaimed; a cleared
			// reference returns null and leaves no stale entry.
			mSoftBitmapCache.remove(url);  
			return bitmap;
		}
		return null;
	}
	
	public Bitmap getBitmapFromDownload(String url){
		Bitmap bitmap = tryLoadFromCache(cacheFileDirs + ImageTools.getMD5Str(url) + ".jpg");
		if (bitmap != null){
			// Adding to the hard map can push its eldest entry into the soft map.
			addBitmapToCache(url, bitmap);
			return bitmap;
		}
		return null;
	}
	
	private void addBitmapToCache(String url, Bitmap bitmap){
		synchronized (mHardBitmapCache){
			// Removing first makes a re-added key land at the newest end; the put may trigger
			// removeEldestEntry.
			mHardBitmapCache.remove(url);
			mHardBitmapCache.put(url, bitmap);
		}
	}
	
	
	/**
	 * 负责加载文件后更新UI
	 * 让ui在主线程中到消息队列里去拿消息执行
	 * 下载后handle到ui上
	 */
	private final Handler mMainHandler = new Handler(){
		@Override
		public void handleMessage(Message message){
			switch (message.what){
			case LOAD_END:{
				Bundle data = message.getData();
				String imageUrl = data.getString("imageUrl");
				int itemIndex = data.getInt("itemId");
				Bitmap photo = (Bitmap)message.obj;  //ui上拿到得bitmap
				// Only non-null results are cached; the callback still receives null so the caller
				// knows the load ended.
				if (photo != null){
					//加入到缓存
					addBitmapToCache(imageUrl, photo);
				}
				ImageDownloaderCallback callback = mCallbackMap.remove(imageUrl);// 同时删除对应的Callback
				if (callback != null)
					callback.imageLoaded(photo, imageUrl, itemIndex);
				else
					Log.e("mytest", "imageDownloaderCallback====null");
				break;
			}
			default:
				break;
			}
		}
	};
	
	public void release(){
		// Messages still in flight afterwards find no callback and only log.
		mCallbackMap.clear();   //释放资源
	}
	
	
	

	
	/**
	 * Call init before run; run reads the handler, directories and names that init sets.
	 */
	class DownloadBitmapTask implements Runnable{ 
		private String url;
		private File fileDirs;
		private String fileName;
		private int itemId;
		private Handler mHandler;
		
		public DownloadBitmapTask()
		{
		}
		
		public void init(Handler handle, File dir, String name, String imageUrl, int itemId){
			mHandler = handle;
			fileDirs = dir;
			fileName = name;
			url = imageUrl;
			this.itemId = itemId;
		}
		
		public  void run(){
			// The message is built before the download so that it is still sent with a null bitmap
			// when any step throws.
			Message msg = mHandler.obtainMessage(LOAD_END);
			Bundle data = new Bundle();
			data.putString("imageUrl", url);
			data.putInt("itemId", itemId);
			msg.setData(data);
			Bitmap bitmap = null;
			try {
				boolean bRet = ImageTools.downloadFile(appContext, url, fileDirs, fileName);
				if (bRet){
					try {
						File file = new File(fileDirs, fileName);    //下载的临时文件
						FileInputStream inputstream = new FileInputStream(file);
						try {
							bitmap = ImageTools.formBtimap(inputstream); 
						} catch (OutOfMemoryError e) {
							synchronized (mHardBitmapCache) {
								mHardBitmapCache.clear();
							}
							mSoftBitmapCache.clear();
							System.gc();
						}
						
						//缓存文件
						bRet &= (bitmap != null);
						bRet &= chackCacheDirs();
						if (bRet){      //缓存文件
							// The file keeps its MD5-plus-".jpg" name, which is the name loadImage
							// and getBitmapFromDownload later look up in cacheFileDirs.
							File cachefile = new File(cacheFileDirs, fileName);
							ImageTools.moveTo(cachefile, file);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}catch (Exception e){
				// 网络异常时也由下面的消息通知外面，否则外部就一直在等待了
				e.printStackTrace();
				
			}
			msg.obj = bitmap;
			mHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 从缓存中尝试加载文件
	 */
	private Bitmap tryLoadFromCache(String fileName){
		Bitmap bitmap = null;
		// Returns null at once when no file exists at the path.
		if (haveCacheFile(fileName)){
			try {
				FileInputStream inputStream = new FileInputStream(fileName);   //找到缓存文件 
				bitmap = ImageTools.formBtimap(inputStream);
				Log.e("bitmap", "bitmap"+bitmap);
			} catch (FileNotFoundException e) {  //缓存文件没有找到
				e.printStackTrace();
			} catch (OutOfMemoryError e) {//内存溢出  内存装载不下
				// Frees the cached bitmaps so later loads have room; this decode still yields
				// null.
				mHardBitmapCache.clear();
				mSoftBitmapCache.clear();
				System.gc();//回收垃圾  
			}
			if (bitmap == null){  //加载失败的话  将缓存文件删除掉
				// A file that fails to decode is deleted, so the next lookup misses and a download
				// or regeneration happens instead.
				File file = new File(fileName);
				file.delete();
			}
		}
		return bitmap;
	}
	
	private boolean chackCacheDirs(){
		File cacheDirs = new File(cacheFileDirs);   //获取本地缓存文件
		if (!cacheDirs.exists()){
			// Returns false when the directory cannot be created, which makes loadImage skip the
			// disk lookup and makes downloads stay out of the cache.
			return cacheDirs.mkdirs();      //创建缓存目录
		}
		return true;
	}
	
	private boolean haveCacheFile(String fileName){
		File f = new File(fileName);
		return f.exists();
	}
}
