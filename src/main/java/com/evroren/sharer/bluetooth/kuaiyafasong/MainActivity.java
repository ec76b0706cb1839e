/*
 * Main screen of a Bluetooth file sender: it lists installed apps, photos, music, videos,
 * documents and the files of a chosen folder in six tabs, lets the user filter, narrow, sort and
 * tick entries, and hands the ticked files to the system Bluetooth share activity. Each list is
 * built on a worker thread, mostly through LocalUtil, whose results come back as RefreshHandler
 * messages, so lists and views change on the main thread. Every tab keeps a full list (the old…
 * fields) and a shown list bound to its adapter; doSearch rebuilds the shown list from the full
 * list for the visible tab, and changeContent switches tabs, updates the counters and reapplies
 * the sort. A bound LoadBackgroundService takes over the document search when the quick scan finds
 * nothing. BluetoothReciver remembers what was last sent and, on an ACL disconnect broadcast,
 * posts DISCONNECTED so the handler unticks those entries.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import android.ad.AppConnect;
import android.ad.AppConnect.IUpdateListener;
import android.ad.OnExitClickListener;
import android.ad.Tools;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evroren.sharer.bluetooth.adapter.BrowserAdapter;
import com.evroren.sharer.bluetooth.adapter.FileAdapter;
import com.evroren.sharer.bluetooth.adapter.MusicAdapter;
import com.evroren.sharer.bluetooth.adapter.PhotoAdapter;
import com.evroren.sharer.bluetooth.adapter.SoftAdapter;
import com.evroren.sharer.bluetooth.adapter.VideoAdapter;
import com.evroren.sharer.bluetooth.domain.AllInfo;
import com.evroren.sharer.bluetooth.domain.BrowserInfo;
import com.evroren.sharer.bluetooth.domain.FileInfo;
import com.evroren.sharer.bluetooth.domain.MusicInfo;
import com.evroren.sharer.bluetooth.domain.PhotoInfo;
import com.evroren.sharer.bluetooth.domain.SoftInfo;
import com.evroren.sharer.bluetooth.domain.VideoInfo;
import com.evroren.sharer.bluetooth.myinterface.OnLoadBackground;
import com.evroren.sharer.bluetooth.util.LocalUtil;
import com.evroren.sharer.bluetooth.util.MyUtil;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnLoadBackground so the bound service's document search callbacks (loadStart,
 * loading, loadCompleted) are turned into SEARCHFILEBEGIN, SEARCHFILEING and SEARCHFILEEND
 * messages for RefreshHandler.
 */
public class MainActivity extends Activity implements OnLoadBackground {

	/**
	 * Values of Message.what handled by RefreshHandler. Each list tab uses a BEGIN, ING, END
	 * triple: BEGIN starts the load, ING is shown as progress, END carries the finished list in
	 * msg.obj. All codes must stay distinct, since handleMessage dispatches on them in one switch.
	 */
	public static final int GETSOFTBEGIN = 0;// 开始加载软件

	public static final int GETSOFTING = 1;// 加载软件中

	public static final int GETSOFTEND = 2;// 加载软件完成

	public static final int GETPHOTOBEGIN = 3;// 开始加载图片

	public static final int GETPHOTOING = 4;// 加载图片中

	public static final int GETPHOTOEND = 5;// 加载图片完成

	public static final int GETMUSICBEGIN = 6;// 开始加载音乐

	public static final int GETMUSICING = 7;// 加载音乐中

	public static final int GETMUSICEND = 8;// 加载音乐完成

	public static final int GETVIDEOBEGIN = 9;// 开始加载视频

	public static final int GETVIDEOING = 10;// 加载视频中

	public static final int GETVIDEOEND = 11;// 加载视频完成

	public static final int GETFILEBEGIN = 12;// 开始加载文件

	public static final int GETFILEING = 13;// 加载文件中

	public static final int GETFILEEND = 14;// 加载文件完成

	public static final int SEARCHFILEBEGIN = 15;// 开始加载文档

	public static final int SEARCHFILEING = 16;// 加载文档中

	public static final int SEARCHFILEEND = 17;// 加载文档完成

	/**
	 * CONNECTED and DISCONNECTED are posted by BluetoothReciver when ACL connect and disconnect
	 * broadcasts arrive; DISCONNECTED also carries a Bundle keyed by SENDID and PATHES.
	 */
	public static final int CONNECTED = 18;// 开始传送文件

	public static final int DISCONNECTED = 19;// 蓝牙断开连接

	public static final int GETBROWSERBEGIN = 20;// 开始加载浏览列表

	public static final int GETBROWSERING = 21;// 加载浏览列表中

	public static final int GETBROWSEREND = 22;// 加载浏览列表完成

	/**
	 * Handled by relabelling the send button with msg.arg1 as the number of ticked entries.
	 */
	public static final int REFRESHCOUNT = 10001;// 刷新发送按钮

	/**
	 * msg.obj must be a folder path String; the handler reloads the browser tab from that folder.
	 */
	public static final int GETSINGLEPATH = 23;// 浏览指定路径

	/**
	 * Bundle keys written by BluetoothReciver into a DISCONNECTED message and read back by the
	 * handler: the tab's layout id and the file paths that were sent.
	 */
	public static final String SENDID = "SendId";

	public static final String PATHES = "Pathes";

	/**
	 * Toast text used when the cut or sort dialog is asked for while the relevant tab is still
	 * loading.
	 */
	public static final String TIPWAIT = "请等待加载完成再执行此功能";

	/**
	 * Set in onServiceConnected and null until the binding has completed; GETFILEEND calls its
	 * doSearch when the quick document scan returns nothing.
	 */
	private LoadBackgroundService searchService;

	private Intent searchIntent;

	private LoadBackgroundService.MyBinder myBinder;

	/**
	 * Registered in onCreate and unregistered in onDestroy; doSend stores in it the tab and paths
	 * of every send so a later disconnect can untick them.
	 */
	private BluetoothReciver stateReciver;

	/**
	 * Shown in onResume only when AppConnect.isShowTips returns true.
	 */
	private RelativeLayout relay_random;

	private TextView textRandom;

	// 软件相关
	private SoftAdapter softAdapter;

	/**
	 * Shown list bound to softAdapter. null means not loaded yet or loaded empty, and getSoftInfos
	 * uses that null as its cue to start a load.
	 */
	private List<SoftInfo> softInfos;

	/**
	 * Full app list, the source doSearch filters from when currentCutIndex is 0; nulled together
	 * with softInfos when the load returns nothing.
	 */
	private List<SoftInfo> oldSoftInfos;

	/**
	 * Split of the full app list by isSystemed, filled once in GETSOFTEND; doSearch reads it for
	 * cut index 2 and oldSoftInfosUser for cut index 1.
	 */
	private List<SoftInfo> oldSoftInfosSystem = new ArrayList<SoftInfo>();

	private List<SoftInfo> oldSoftInfosUser = new ArrayList<SoftInfo>();

	// 图片相关
	private PhotoAdapter photoAdapter;

	private List<PhotoInfo> photoInfos;

	/**
	 * Full photo list filled in GETPHOTOEND; the music, video and file fields below follow the
	 * same shown-list and full-list pattern.
	 */
	private List<PhotoInfo> oldPhotoInfos = new ArrayList<PhotoInfo>();

	// 音乐相关
	private MusicAdapter musicAdapter;

	private List<MusicInfo> musicInfos;

	private List<MusicInfo> oldMusicInfos = new ArrayList<MusicInfo>();

	// 视频相关
	private VideoAdapter videoAdapter;

	private List<VideoInfo> videoInfos;

	private List<VideoInfo> oldVideoInfos = new ArrayList<VideoInfo>();

	// 文件相关
	private FileAdapter fileAdapter;

	private List<FileInfo> fileInfos;

	private List<FileInfo> oldFileInfos = new ArrayList<FileInfo>();

	// 浏览相关
	private BrowserAdapter browserAdapter;

	private List<BrowserInfo> browserInfos;

	/**
	 * Holds the listing of the current folder only: GETBROWSEREND clears and refills it each time
	 * a folder is loaded.
	 */
	private List<BrowserInfo> oldBrowserInfos = new ArrayList<BrowserInfo>();

	// 搜索栏相关
	private RelativeLayout layoutSoft;

	private RelativeLayout layoutPhoto;

	private RelativeLayout layoutMusic;

	private RelativeLayout layoutVideo;

	private RelativeLayout layoutFile;

	private RelativeLayout layoutBrowser;

	private TextView tvSoft;

	private TextView tvPhoto;

	private TextView tvMusic;

	private TextView tvVideo;

	private TextView tvFile;

	private TextView tvBrowser;

	private ImageView imgvSoft;

	private ImageView imgvPhoto;

	private ImageView imgvMusic;

	private ImageView imgvVideo;

	private ImageView imgvFile;

	private ImageView imgvBrowser;

	/**
	 * Clear icon drawn at the right end of et while it holds text; the touch listener treats taps
	 * near that edge as a tap on it.
	 */
	private Drawable drawable_clear = null;

	private RelativeLayout layoutContentSoft;

	private RelativeLayout layoutContentPhoto;

	private RelativeLayout layoutContentMusic;

	private RelativeLayout layoutContentVideo;

	private RelativeLayout layoutContentFile;

	private RelativeLayout layoutContentBrowser;

	/**
	 * Created in onCreate on the main thread, so messages from worker threads are handled there;
	 * passed to adapters, loaders and BluetoothReciver.
	 */
	private RefreshHandler handler;

	private ListView lvSoft;

	private ListView lvPhoto;

	private ListView lvMusic;

	private ListView lvVideo;

	private ListView lvFile;

	private ListView lvBrowser;

	private ProgressBar pbLoadingSoft;

	private ProgressBar pbLoadingPhoto;

	private ProgressBar pbLoadingMusic;

	private ProgressBar pbLoadingVideo;

	private ProgressBar pbLoadingFile;

	private ProgressBar pbLoadingBrowser;

	private TextView tvTopLoadingSoft;

	private TextView tvBottomLoadingSoft;

	private TextView tvTopLoadingPhoto;

	private TextView tvBottomLoadingPhoto;

	private TextView tvTopLoadingMusic;

	private TextView tvBottomLoadingMusic;

	private TextView tvTopLoadingVideo;

	private TextView tvBottomLoadingVideo;

	private TextView tvTopLoadingFile;

	private TextView tvBottomLoadingFile;

	private TextView tvTopLoadingBrowser;

	private TextView tvBottomLoadingBrowser;

	/**
	 * Each flag is true from the start of its tab's worker thread until the END message
	 * (SEARCHFILEEND for documents when the background search runs); while true the loader returns
	 * early and the cut or sort dialog is refused.
	 */
	private boolean isRefreshingSoft = false;

	private boolean isRefreshingPhoto = false;

	private boolean isRefreshingMusic = false;

	private boolean isRefreshingVideo = false;

	private boolean isRefreshingFile = false;

	private boolean isRefreshingBrowser = false;

	private TextView tvMenu;

	private BluetoothAdapter bluetoothAdapter;

	private MyBluetoothReceiver bluetoothReceiver;

	private ViewFlipper viewFlipper;

	private TextView tvSearch;

	private TextView tvSend;

	private TextView tvCut;

	private TextView tvSort;

	private TextView tvCount;

	private TextView tvRecommend;

	private EditText et;

	/**
	 * The first ACTION_UP on et clears it only if it still shows the hint text; later taps near
	 * the right edge clear it instead.
	 */
	private boolean firstTouch = true;

	/**
	 * Kept so the back key can dismiss an open popup instead of leaving the activity.
	 */
	PopupWindow popCut;

	PopupWindow popSort;

	/**
	 * 0 shows all apps, 1 only user apps, 2 only system apps. It outlives the dialog and tab
	 * switches, and doSearch reads it every time the app tab is rebuilt.
	 */
	private int currentCutIndex = 0;

	/**
	 * 0 sorts by name, 1 by size, any other value by time; changeContent reapplies it on every tab
	 * switch.
	 */
	private int currentSortIndex = 0;

	/**
	 * Padding between the counter and the percentage in progress text, e.g. index 4 of 20 at 25
	 * percent reads "5/20      25%".
	 */
	private static final String SPACEING = "      ";

	private RelativeLayout layoutRecommend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the handler must exist before the receivers and loaders get it and
		// before initAllDatas posts GETSOFTBEGIN, and getAllViews must run before initAllDatas and
		// initAllViewsListener touch the views.
		super.onCreate(savedInstanceState);
		// 使用无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置主界面
		setContentView(R.layout.main);
		// 检测升级
		initUpdateInterface();
		// 初始化消息处理
		handler = new RefreshHandler();
		// 蓝牙状态改变广播注册
		initBluetoothReceiver();
		//初始化蓝牙状态切换广播
		initBluetoothStateReciver();
		// 开启蓝牙
		openBluetooth();
		// 初始化各部件
		getAllViews();
		// 初始化数据
		initAllDatas();
		// 初始化各监听
		initAllViewsListener();
	}

	/**
	 * Looks up the shared header controls, then each tab's views through the getXViews helpers;
	 * all six helpers must run before changeContent or doSearch, which touch every tab's views.
	 */
	private void getAllViews() {

		// 随机推广
		relay_random = (RelativeLayout) this.findViewById(R.id.lianear_random);
		textRandom = (TextView) this.findViewById(R.id.text_random);
		// 裁切
		tvCut = (TextView) this.findViewById(R.id.tv_cut);
		// 菜单
		tvMenu = (TextView) findViewById(R.id.tv_menu_main);
		// 排序
		tvSort = (TextView) this.findViewById(R.id.tv_sort);
		// 搜索按钮
		tvSearch = (TextView) this.findViewById(R.id.tv_search);
		// 发送
		tvSend = (TextView) this.findViewById(R.id.tv_send);

		tvCount = (TextView) this.findViewById(R.id.tv_count);

		// 推广
		tvRecommend = (TextView) this.findViewById(R.id.tv_recommend);

		// 输入框
		et = (EditText) this.findViewById(R.id.et);

		// 推广布局
		layoutRecommend = (RelativeLayout) this
				.findViewById(R.id.layout_recommend);

		// viewFlipper
		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewflipper);

		// 软件
		getSoftViews();

		// 图片
		getPhotoViews();

		// 音乐
		getMusicViews();

		// 视频
		getVideoViews();

		// 文件
		getFileViews();

		// 浏览器
		getBrowserViews();
		
		// The recommend area is shown or hidden once here according to AppConnect.isShowAd.
		if(AppConnect.getInstance(this).isShowAd()){
			layoutRecommend.setVisibility(View.VISIBLE);
		}else{
			layoutRecommend.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the first screen: the app tab is made visible and its load posted, the banner flipper
	 * starts, and the folder browser loads the external storage root in the background.
	 */
	private void initAllDatas() {

		drawable_clear = getResources().getDrawable(R.drawable.img_close_uns);
		// et starts without the clear icon; afterTextChanged adds it once text is typed.
		et.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		// 开始获取应用列表
		changeContent(R.id.layout_soft);

		// Posted rather than called, so getSoftInfos runs after onCreate has returned and every
		// listener is in place.
		handler.sendEmptyMessage(GETSOFTBEGIN);

		// 设置ViewFlipper动画效果
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		// The flipper animates between its children with these in and out animations until the
		// activity goes away.
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		// 开始ViewFlipper动画
		viewFlipper.startFlipping();

		// 文件浏览器
		getBrowserInfos(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
	}

	/**
	 * Each ViewsOnClickListener holds no state and dispatches on the clicked view's id, so a
	 * separate instance per view behaves the same as a shared one.
	 */
	private void initAllViewsListener() {

		layoutSoft.setOnClickListener(new ViewsOnClickListener());

		layoutPhoto.setOnClickListener(new ViewsOnClickListener());

		layoutMusic.setOnClickListener(new ViewsOnClickListener());

		layoutVideo.setOnClickListener(new ViewsOnClickListener());

		layoutFile.setOnClickListener(new ViewsOnClickListener());

		layoutBrowser.setOnClickListener(new ViewsOnClickListener());

		tvCut.setOnClickListener(new ViewsOnClickListener());

		tvSort.setOnClickListener(new ViewsOnClickListener());

		tvSend.setOnClickListener(new ViewsOnClickListener());

		tvSearch.setOnClickListener(new ViewsOnClickListener());

		tvMenu.setOnClickListener(new ViewsOnClickListener());

		TextWatcher tw = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text made only of spaces counts as empty and restores the full list
				// of the visible tab.
				String str = s.toString().trim();
				// The filter runs on every edit of the text, rebuilding the visible tab's shown
				// list.
				doSearch(str);
				// After trim the string is never null; the clear icon is shown only while some
				// text remains.
				if (str != null && !str.equals("")) {
					et.setCompoundDrawablesWithIntrinsicBounds(null, null,
							drawable_clear, null);
				} else {
					et.setCompoundDrawablesWithIntrinsicBounds(null, null,
							null, null);
				}
			}
		};

		et.addTextChangedListener(tw);

		et.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// A tap whose x lies within 38 pixels of the right edge counts as a tap on the
					// clear icon, e.g. a 400 pixel wide field reacts for x above 362. The first
					// tap is excluded because it handles the hint instead.
					if (event.getX() > v.getWidth() - 38 && !firstTouch) {
						// Setting empty text fires afterTextChanged, which restores the full list
						// and removes the icon.
						et.setText("");
					} else if (firstTouch
							&& et.getText().toString().trim()
									.equals(getString(R.string.hint))) {
						// Clears text that still equals the hint string so the user starts typing
						// into an empty field.
						et.setText("");
					}
					firstTouch = false;
					break;
				}
				// Returns false so the EditText still gets the touch and places the cursor and
				// opens the keyboard.
				return false;
			}
		});

		tvRecommend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens AppConnect's offers screen from this activity.
				AppConnect.getInstance(MainActivity.this).showAppOffers(
						MainActivity.this);
			}
		});
	}

	/**
	 * Every tab has the same set of views: a header layout that is the click target, an icon and a
	 * label that changeContent recolours, a content layout whose visibility marks the active tab,
	 * a list, and a tip text, progress bar and counter shown while loading.
	 */
	private void getBrowserViews() {
		layoutBrowser = (RelativeLayout) this
				.findViewById(R.id.layout_browser);
		imgvBrowser = (ImageView) this.findViewById(R.id.imgv_browser);
		tvBrowser = (TextView) this.findViewById(R.id.tv_browser);
		layoutContentBrowser = (RelativeLayout) this
				.findViewById(R.id.layout_content_browser);
		lvBrowser = (ListView) this.findViewById(R.id.lv_browser);
		tvTopLoadingBrowser = (TextView) this
				.findViewById(R.id.tv_tip_loading_browser);
		pbLoadingBrowser = (ProgressBar) this
				.findViewById(R.id.pb_loading_browser);
		tvBottomLoadingBrowser = (TextView) this
				.findViewById(R.id.tv_percent_loading_browser);
	}

	private void getSoftViews() {
		layoutSoft = (RelativeLayout) this.findViewById(R.id.layout_soft);
		tvSoft = (TextView) this.findViewById(R.id.tv_soft);
		imgvSoft = (ImageView) this.findViewById(R.id.imgv_soft);
		layoutContentSoft = (RelativeLayout) this
				.findViewById(R.id.layout_content_soft);
		lvSoft = (ListView) this.findViewById(R.id.lv_soft);
		tvTopLoadingSoft = (TextView) this
				.findViewById(R.id.tv_tip_loading_soft);
		pbLoadingSoft = (ProgressBar) this.findViewById(R.id.pb_loading_soft);
		tvBottomLoadingSoft = (TextView) this
				.findViewById(R.id.tv_percent_loading_soft);

	}

	private void getPhotoViews() {

		layoutPhoto = (RelativeLayout) this.findViewById(R.id.layout_photo);
		tvPhoto = (TextView) this.findViewById(R.id.tv_photo);
		imgvPhoto = (ImageView) this.findViewById(R.id.imgv_photo);
		layoutContentPhoto = (RelativeLayout) this
				.findViewById(R.id.layout_content_photo);
		lvPhoto = (ListView) this.findViewById(R.id.lv_photo);
		tvTopLoadingPhoto = (TextView) this
				.findViewById(R.id.tv_tip_loading_photo);
		pbLoadingPhoto = (ProgressBar) this
				.findViewById(R.id.pb_loading_photo);
		tvBottomLoadingPhoto = (TextView) this
				.findViewById(R.id.tv_percent_loading_photo);
	}

	private void getMusicViews() {
		layoutMusic = (RelativeLayout) this.findViewById(R.id.layout_music);
		tvMusic = (TextView) this.findViewById(R.id.tv_music);
		imgvMusic = (ImageView) this.findViewById(R.id.imgv_music);
		layoutContentMusic = (RelativeLayout) this
				.findViewById(R.id.layout_content_music);
		lvMusic = (ListView) this.findViewById(R.id.lv_music);
		tvTopLoadingMusic = (TextView) this
				.findViewById(R.id.tv_tip_loading_music);
		pbLoadingMusic = (ProgressBar) this.findViewById(R.id.pb_loading_music);
		tvBottomLoadingMusic = (TextView) this
				.findViewById(R.id.tv_percent_loading_music);
	}

	private void getVideoViews() {
		layoutVideo = (RelativeLayout) this.findViewById(R.id.layout_video);
		tvVideo = (TextView) this.findViewById(R.id.tv_video);
		imgvVideo = (ImageView) this.findViewById(R.id.imgv_video);
		layoutContentVideo = (RelativeLayout) this
				.findViewById(R.id.layout_content_video);
		lvVideo = (ListView) this.findViewById(R.id.lv_video);
		tvTopLoadingVideo = (TextView) this
				.findViewById(R.id.tv_tip_loading_video);
		pbLoadingVideo = (ProgressBar) this.findViewById(R.id.pb_loading_video);
		tvBottomLoadingVideo = (TextView) this
				.findViewById(R.id.tv_percent_loading_video);
	}

	private void getFileViews() {
		layoutFile = (RelativeLayout) this.findViewById(R.id.layout_file);
		tvFile = (TextView) this.findViewById(R.id.tv_file);
		imgvFile = (ImageView) this.findViewById(R.id.imgv_file);
		layoutContentFile = (RelativeLayout) this
				.findViewById(R.id.layout_content_file);
		lvFile = (ListView) this.findViewById(R.id.lv_file);
		tvTopLoadingFile = (TextView) this
				.findViewById(R.id.tv_tip_loading_file);
		pbLoadingFile = (ProgressBar) this.findViewById(R.id.pb_loading_file);
		tvBottomLoadingFile = (TextView) this
				.findViewById(R.id.tv_percent_loading_file);
	}

	/**
	 * 消息处理
	 */
	class RefreshHandler extends Handler {

		/**
		 * Runs on the main thread for every message: loaders post BEGIN, progress and END codes,
		 * the bound service posts SEARCHFILE codes, and BluetoothReciver posts CONNECTED and
		 * DISCONNECTED. Lists and adapters are changed only here or in other main-thread code.
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 开始获取软件
			case GETSOFTBEGIN:
				// getSoftInfos does nothing if a load is running or the list already exists, so a
				// repeated BEGIN is harmless.
				getSoftInfos();
				break;
			// 获取软件中
			case GETSOFTING:
				SoftInfo softInfo = (SoftInfo) msg.obj;
				int maxLength = 0;
				int currentIndex = 0;
				int percent = 0;
				// A null obj marks the first progress message, whose arg1 is the total; later
				// messages carry the current index in arg1 and the percent in arg2 and keep the
				// max set before. E.g. null with arg1 20 shows "1/20      0%", then arg1 4 and
				// arg2 25 show "5/20      25%".
				if (softInfo != null) {
					maxLength = pbLoadingSoft.getMax();
					currentIndex = msg.arg1;
					percent = msg.arg2;
				} else {
					maxLength = msg.arg1;
					currentIndex = 0;
					percent = 0;
				}

				pbLoadingSoft.setMax(maxLength);
				pbLoadingSoft.setProgress(currentIndex);
				// The index is shown one-based, so index 0 reads as 1.
				tvBottomLoadingSoft.setText((currentIndex + 1) + "/"
						+ maxLength + SPACEING + percent + "%");
				break;
			// 获取软件成功
			case GETSOFTEND:
				tvTopLoadingSoft.setVisibility(View.GONE);
				tvBottomLoadingSoft.setVisibility(View.GONE);
				pbLoadingSoft.setVisibility(View.GONE);

				// The worker's list is appended into softInfos rather than assigned, because
				// softAdapter was built on that same list object and must keep seeing it.
				List<SoftInfo> ss = (List<SoftInfo>) msg.obj;
				for (int i = 0; ss != null && i < ss.size(); i++) {
					softInfos.add(ss.get(i));
				}
				softAdapter.notifyDataSetChanged();

				// Cleared only after the data is in place, so the cut and sort dialogs become
				// usable once the list is complete.
				isRefreshingSoft = false;

				// An empty result nulls both the shown and the full list, so the next click on the
				// app tab starts a fresh load.
				if (softInfos != null && softInfos.size() <= 0) {
					softInfos = null;
					oldSoftInfos = null;
				} else {
					// A non-empty result becomes the full list and is split by isSystemed into the
					// user and system lists used by the cut filter.
					oldSoftInfos.addAll(softInfos);
					for (int i = 0; i < softInfos.size(); i++) {
						if (softInfos.get(i).isSystemed()) {
							oldSoftInfosSystem.add(softInfos.get(i));
						} else {
							oldSoftInfosUser.add(softInfos.get(i));
						}
					}
				}

				// Only when the app tab is on screen: changeContent updates the count, send label
				// and sort, and doSearch applies the current filter text and cut index. Otherwise
				// doSearch runs when the user next clicks the tab.
				if (layoutContentSoft.getVisibility() == View.VISIBLE) {
					changeContent(R.id.layout_soft);
					doSearch(et.getText().toString().trim());
				}

				break;

			// 开始获取图片
			case GETPHOTOBEGIN:
				getPhotoInfos();
				break;
			// 获取图片中
			case GETPHOTOING:
				PhotoInfo photoInfo = (PhotoInfo) msg.obj;
				maxLength = 0;
				currentIndex = 0;
				percent = 0;
				// Same progress scheme as GETSOFTING, using the photo tab's bar and counter.
				if (photoInfo != null) {
					maxLength = pbLoadingPhoto.getMax();
					currentIndex = msg.arg1;
					percent = msg.arg2;
				} else {
					maxLength = msg.arg1;
					currentIndex = 0;
					percent = 0;
				}
				pbLoadingPhoto.setMax(maxLength);
				pbLoadingPhoto.setProgress(currentIndex);
				tvBottomLoadingPhoto.setText((currentIndex + 1) + "/"
						+ maxLength + SPACEING + percent + "%");
				break;
			// 获取图片成功
			case GETPHOTOEND:
				tvTopLoadingPhoto.setVisibility(View.GONE);
				tvBottomLoadingPhoto.setVisibility(View.GONE);
				pbLoadingPhoto.setVisibility(View.GONE);

				// Appended into the list photoAdapter was built on, as for apps; an empty result
				// nulls only photoInfos, so the next click loads again while oldPhotoInfos stays
				// empty.
				List<PhotoInfo> ps = (List<PhotoInfo>) msg.obj;
				for (int i = 0; ps != null && i < ps.size(); i++) {
					photoInfos.add(ps.get(i));
				}
				photoAdapter.notifyDataSetChanged();

				isRefreshingPhoto = false;

				if (photoInfos != null && photoInfos.size() <= 0) {
					photoInfos = null;
				} else {
					oldPhotoInfos.addAll(photoInfos);
				}

				if (layoutContentPhoto.getVisibility() == View.VISIBLE) {
					changeContent(R.id.layout_photo);
					doSearch(et.getText().toString().trim());
				}

				break;

			// 开始获取音乐
			case GETMUSICBEGIN:
				getMusicInfos();
				break;
			// 获取音乐中
			case GETMUSICING:
				MusicInfo musicInfo = (MusicInfo) msg.obj;
				maxLength = 0;
				currentIndex = 0;
				percent = 0;
				// Same progress scheme as GETSOFTING for the music tab.
				if (musicInfo != null) {
					maxLength = pbLoadingMusic.getMax();
					currentIndex = msg.arg1;
					percent = msg.arg2;
				} else {
					maxLength = msg.arg1;
					currentIndex = 0;
					percent = 0;
				}
				pbLoadingMusic.setMax(maxLength);
				pbLoadingMusic.setProgress(currentIndex);
				tvBottomLoadingMusic.setText((currentIndex + 1) + "/"
						+ maxLength + SPACEING + percent + "%");
				break;
			// 获取音乐成功
			case GETMUSICEND:
				tvTopLoadingMusic.setVisibility(View.GONE);
				tvBottomLoadingMusic.setVisibility(View.GONE);
				pbLoadingMusic.setVisibility(View.GONE);

				// Same merge as GETPHOTOEND: the list bound to musicAdapter is filled in place,
				// and an empty result nulls it so the tab loads again later.
				List<MusicInfo> ms = (List<MusicInfo>) msg.obj;
				for (int i = 0; ms != null && i < ms.size(); i++) {
					musicInfos.add(ms.get(i));
				}
				musicAdapter.notifyDataSetChanged();

				isRefreshingMusic = false;

				if (musicInfos != null && musicInfos.size() <= 0) {
					musicInfos = null;
				} else {
					oldMusicInfos.addAll(musicInfos);
				}

				if (layoutContentMusic.getVisibility() == View.VISIBLE) {
					changeContent(R.id.layout_music);
					doSearch(et.getText().toString().trim());
				}

				break;

			// 开始获取视频
			case GETVIDEOBEGIN:
				getVideoInfos();
				break;
			// 获取视频中
			case GETVIDEOING:
				VideoInfo videoInfo = (VideoInfo) msg.obj;
				maxLength = 0;
				currentIndex = 0;
				percent = 0;
				// Same progress scheme as GETSOFTING for the video tab.
				if (videoInfo != null) {
					maxLength = pbLoadingVideo.getMax();
					currentIndex = msg.arg1;
					percent = msg.arg2;
				} else {
					maxLength = msg.arg1;
					currentIndex = 0;
					percent = 0;
				}
				pbLoadingVideo.setMax(maxLength);
				pbLoadingVideo.setProgress(currentIndex);
				tvBottomLoadingVideo.setText((currentIndex + 1) + "/"
						+ maxLength + SPACEING + percent + "%");
				break;
			// 获取视频成功
			case GETVIDEOEND:
				tvTopLoadingVideo.setVisibility(View.GONE);
				tvBottomLoadingVideo.setVisibility(View.GONE);
				pbLoadingVideo.setVisibility(View.GONE);
				// Same merge as GETPHOTOEND for the video list and its full copy.
				List<VideoInfo> vs = (List<VideoInfo>) msg.obj;
				for (int i = 0; vs != null && i < vs.size(); i++) {
					videoInfos.add(vs.get(i));
				}
				videoAdapter.notifyDataSetChanged();

				isRefreshingVideo = false;

				if (videoInfos != null && videoInfos.size() <= 0) {
					videoInfos = null;
				} else {
					oldVideoInfos.addAll(videoInfos);
				}

				if (layoutContentVideo.getVisibility() == View.VISIBLE) {
					changeContent(R.id.layout_video);
					doSearch(et.getText().toString().trim());
				}

				break;

			// 开始获取文件
			case GETFILEBEGIN:
				getFileInfos();
				break;
			// 获取文件中
			case GETFILEING:
				FileInfo fileInfo = (FileInfo) msg.obj;
				maxLength = 0;
				currentIndex = 0;
				percent = 0;
				// Same progress scheme as GETSOFTING for the document tab.
				if (fileInfo != null) {
					maxLength = pbLoadingFile.getMax();
					currentIndex = msg.arg1;
					percent = msg.arg2;
				} else {
					maxLength = msg.arg1;
					currentIndex = 0;
					percent = 0;
				}
				pbLoadingFile.setMax(maxLength);
				pbLoadingFile.setProgress(currentIndex);
				tvBottomLoadingFile.setText((currentIndex + 1) + "/"
						+ maxLength + SPACEING + percent + "%");
				break;
			// 获取文件成功
			case GETFILEEND:
				// Unlike the other tabs, the loading views are not hidden yet, since an empty
				// quick scan hands over to the background search.
				List<FileInfo> fs = (List<FileInfo>) msg.obj;
				for (int i = 0; fs != null && i < fs.size(); i++) {
					fileInfos.add(fs.get(i));
				}
				fileAdapter.notifyDataSetChanged();
				// Nothing found: fileInfos is nulled and the bound service is asked to search;
				// isRefreshingFile stays true and the progress views stay up until SEARCHFILEEND.
				if (fileInfos == null
						|| (fileInfos != null && fileInfos.size() <= 0)) {
					fileInfos = null;
					searchService.doSearch();
					Log.e("bluetooth", "doSearch");
				} else {
					tvTopLoadingFile.setVisibility(View.GONE);
					tvBottomLoadingFile.setVisibility(View.GONE);
					pbLoadingFile.setVisibility(View.GONE);
					// Found something: the tab finishes like the others, with the list copied into
					// the full list and filtered if the tab is on screen.
					isRefreshingFile = false;

					// 对旧的列表进行处理
					oldFileInfos.addAll(fileInfos);
					if (layoutContentFile.getVisibility() == View.VISIBLE) {
						changeContent(R.id.layout_file);
						doSearch(et.getText().toString().trim());
					}
				}
				break;

			// 搜索文档
			case SEARCHFILEBEGIN:
				// 隐藏掉中心进度条
				pbLoadingFile.setVisibility(View.INVISIBLE);
				// For SEARCHFILEBEGIN only the progress bar is hidden; the tip and counter stay up
				// to show the running count posted by SEARCHFILEING.
				break;
			// Each document found by the service is appended; because GETFILEEND nulled fileInfos,
			// the first result starts a new list that fileAdapter gets only at SEARCHFILEEND.
			case SEARCHFILEING:
				FileInfo info = (FileInfo) msg.obj;
				if (fileInfos == null) {
					fileInfos = new ArrayList<FileInfo>();
				}
				// A null entry is skipped; otherwise the counter shows the running total, e.g.
				// after the third document it reads 3.
				if (info != null) {
					fileInfos.add(info);
					tvBottomLoadingFile.setText("目前搜索到  " + fileInfos.size()
							+ " 个文档");
				}
				break;
			case SEARCHFILEEND:
				isRefreshingFile = false;
				// A new adapter is built because fileInfos is now a different list object from the
				// one the old adapter holds.
				fileAdapter = new FileAdapter(MainActivity.this, fileInfos,
						handler);
				lvFile.setAdapter(fileAdapter);

				tvTopLoadingFile.setVisibility(View.GONE);
				tvBottomLoadingFile.setVisibility(View.GONE);
				pbLoadingFile.setVisibility(View.GONE);
				// When the search found nothing, fileInfos stays null and the full list is left as
				// it was.
				if (fileInfos != null) {
					oldFileInfos.addAll(fileInfos);
					doSearch(et.getText().toString().trim());
				}
				break;

			// 蓝牙连接成功
			case CONNECTED:
				showToast("开始传送数据");
				break;

			// 蓝牙断开连接
			case DISCONNECTED:
				// The Bundle holds the tab id and paths of the last send. For that tab, each entry
				// whose path is in the list is unticked, then the still ticked entries are counted
				// to reset the adapter's selected count. E.g. A and B sent and C ticked during the
				// transfer: A and B are unticked and the count becomes 1.
				Bundle bundle = msg.getData();
				if (bundle != null) {
					int id = bundle.getInt(SENDID);
					ArrayList<String> pathes = bundle
							.getStringArrayList(PATHES);
					int selectedCount = 0;
					// Before any send the id is 0, which matches no tab, so only the filter
					// refresh and the toast below run.
					switch (id) {
					case R.id.layout_soft:
						for (int i = 0; softInfos != null
								&& i < softInfos.size(); i++) {
							for (int j = 0; pathes != null
									&& j < pathes.size(); j++) {
								// Compares each entry with every sent path and stops at the first
								// match, so the cost grows as entries times paths.
								if (softInfos.get(i).getFilePath()
										.equals(pathes.get(j))) {
									softInfos.get(i).setSelected(false);
									break;
								}
							}
							if (softInfos.get(i).isSelected()) {
								selectedCount++;
							}
						}
						if (softAdapter != null) {
							softAdapter.setSelectedCount(selectedCount);
							softAdapter.notifyDataSetChanged();
						}
						break;
					case R.id.layout_photo:
						for (int i = 0; photoInfos != null
								&& i < photoInfos.size(); i++) {
							for (int j = 0; pathes != null
									&& j < pathes.size(); j++) {
								if (photoInfos.get(i).getFilePath()
										.equals(pathes.get(j))) {
									photoInfos.get(i).setSelected(false);
									break;
								}
							}
							if (photoInfos.get(i).isSelected()) {
								selectedCount++;
							}
						}
						if (photoAdapter != null) {
							photoAdapter.setSelectedCount(selectedCount);
							photoAdapter.notifyDataSetChanged();
						}
						break;
					case R.id.layout_music:
						for (int i = 0; musicInfos != null
								&& i < musicInfos.size(); i++) {
							for (int j = 0; pathes != null
									&& j < pathes.size(); j++) {
								if (musicInfos.get(i).getFilePath()
										.equals(pathes.get(j))) {
									musicInfos.get(i).setSelected(false);
									break;
								}
							}
							if (musicInfos.get(i).isSelected()) {
								selectedCount++;
							}
						}
						if (musicAdapter != null) {
							musicAdapter.setSelectedCount(selectedCount);
							musicAdapter.notifyDataSetChanged();
						}
						break;
					case R.id.layout_video:
						for (int i = 0; videoInfos != null
								&& i < videoInfos.size(); i++) {
							for (int j = 0; pathes != null
									&& j < pathes.size(); j++) {
								if (videoInfos.get(i).getFilePath()
										.equals(pathes.get(j))) {
									videoInfos.get(i).setSelected(false);
									break;
								}
							}
							if (videoInfos.get(i).isSelected()) {
								selectedCount++;
							}
						}
						if (videoAdapter != null) {
							videoAdapter.setSelectedCount(selectedCount);
							videoAdapter.notifyDataSetChanged();
						}
						break;
					case R.id.layout_file:
						for (int i = 0; fileInfos != null
								&& i < fileInfos.size(); i++) {
							for (int j = 0; pathes != null
									&& j < pathes.size(); j++) {
								if (fileInfos.get(i).getFilePath()
										.equals(pathes.get(j))) {
									fileInfos.get(i).setSelected(false);
									break;
								}
							}
							if (fileInfos.get(i).isSelected()) {
								selectedCount++;
							}
						}
						if (fileAdapter != null) {
							fileAdapter.setSelectedCount(selectedCount);
							fileAdapter.notifyDataSetChanged();
						}
						break;
					// Browser entries are left ticked after a send.
					case R.id.layout_browser:
						break;
					}
				}

				// Rebuilds the visible tab's list from its full list; its changeContent call then
				// reads the adapter's new selected count into the send label.
				doSearch(et.getText().toString().trim());
				showToast("传送完成");
				break;

			// 开始获取浏览列表
			case GETBROWSERBEGIN:
				// Reloads the browser from the external storage root; getBrowserInfos ignores this
				// while a listing is still loading.
				getBrowserInfos(Environment.getExternalStorageDirectory()
						.getPath());
				break;
			// 获取浏览列表中
			case GETBROWSERING:
				BrowserInfo browserInfo = (BrowserInfo) msg.obj;
				maxLength = 0;
				currentIndex = 0;
				percent = 0;
				// Same progress scheme as GETSOFTING for the browser tab.
				if (browserInfo != null) {
					maxLength = pbLoadingBrowser.getMax();
					currentIndex = msg.arg1;
					percent = msg.arg2;
				} else {
					maxLength = msg.arg1;
					currentIndex = 0;
					percent = 0;
				}
				pbLoadingBrowser.setMax(maxLength);
				pbLoadingBrowser.setProgress(currentIndex);
				tvBottomLoadingBrowser.setText((currentIndex + 1) + "/"
						+ maxLength + SPACEING + percent + "%");
				break;
			// 获取浏览列表成功
			case GETBROWSEREND:

				tvTopLoadingBrowser.setVisibility(View.GONE);
				tvBottomLoadingBrowser.setVisibility(View.GONE);
				pbLoadingBrowser.setVisibility(View.GONE);
				// Appended into the list that getBrowserInfos bound to the current browserAdapter.
				List<BrowserInfo> bs = (List<BrowserInfo>) msg.obj;
				for (int i = 0; bs != null && i < bs.size(); i++) {
					browserInfos.add(bs.get(i));
				}
				browserAdapter.notifyDataSetChanged();

				isRefreshingBrowser = false;

				// An empty folder nulls the shown list and empties the full list, so filtering
				// shows nothing.
				if (browserInfos != null && browserInfos.size() <= 0) {
					browserInfos = null;
					oldBrowserInfos.clear();
				} else {
					if (oldBrowserInfos != null) {
						oldBrowserInfos.clear();
					}
					// The full list is replaced, not extended, so it always holds the entries of
					// the folder just loaded.
					oldBrowserInfos.addAll(browserInfos);
				}

				if (layoutContentBrowser.getVisibility() == View.VISIBLE) {
					changeContent(R.id.layout_browser);
					doSearch(et.getText().toString().trim());
				}

				break;

			// 浏览指定路径，刷新数据
			case GETSINGLEPATH:

				// obj must be a folder path String; it is logged and the browser reloads from that
				// folder unless a listing is still in progress.
				String path = (String) msg.obj;
				Log.e("bluetooth", "path11=" + path);
				getBrowserInfos(path);
				break;

			case REFRESHCOUNT:
				int count = msg.arg1;
				// A count of 0 shows the plain send label; e.g. arg1 3 shows the label with (3)
				// appended.
				if (count == 0) {
					tvSend.setText("发送");
				} else {
					tvSend.setText("发送(" + count + ")");
				}
				break;

			}
		}
	}

	// 根据关键字搜索
	private void doSearch(String str) {

		// 如果不是搜索
		if (str == null || str.equals("")) {
			// Rebuilds the visible tab's shown list from its full list: an empty query copies
			// everything, any other text keeps only entries whose name contains it. Tabs are
			// tested in the order apps, photos, music, videos, documents, and the last branch is
			// taken for the browser or when no content layout is visible.
			if (layoutContentSoft.getVisibility() == View.VISIBLE) {

				// Cleared in place so the adapter built on this list object keeps seeing it; a new
				// list is made only when the field is null.
				if (softInfos != null) {
					softInfos.clear();
				} else {
					softInfos = new ArrayList<SoftInfo>();
				}

				// 最新数据
				if (currentCutIndex == 0) {
					// The cut index picks the source: 0 the full app list, 1 the user apps, any
					// other value the system apps.
					if (oldSoftInfos != null) {
						softInfos.addAll(oldSoftInfos);
					}
				} else if (currentCutIndex == 1) {
					if (oldSoftInfosUser != null) {
						softInfos.addAll(oldSoftInfosUser);
					}
				} else {
					if (oldSoftInfosSystem != null) {
						softInfos.addAll(oldSoftInfosSystem);
					}
				}

				// Adapters are null-checked because a tab may be filtered before its first load
				// has built one.
				if (softAdapter != null) {
					softAdapter.notifyDataSetChanged();
				}

				// Called after the list is rebuilt so the count reflects the new size and the
				// chosen sort is applied to it.
				changeContent(R.id.layout_soft);
			} else if (layoutContentPhoto.getVisibility() == View.VISIBLE) {
				if (photoInfos != null) {
					photoInfos.clear();
				} else {
					photoInfos = new ArrayList<PhotoInfo>();
				}

				if (oldPhotoInfos != null) {
					photoInfos.addAll(oldPhotoInfos);
				}

				if (photoAdapter != null) {
					photoAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_photo);
			} else if (layoutContentMusic.getVisibility() == View.VISIBLE) {
				if (musicInfos != null) {
					musicInfos.clear();
				} else {
					musicInfos = new ArrayList<MusicInfo>();
				}

				if (oldMusicInfos != null) {
					musicInfos.addAll(oldMusicInfos);
				}

				if (musicAdapter != null) {
					musicAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_music);
			} else if (layoutContentVideo.getVisibility() == View.VISIBLE) {
				if (videoInfos != null) {
					videoInfos.clear();
				} else {
					videoInfos = new ArrayList<VideoInfo>();
				}

				if (oldVideoInfos != null) {
					videoInfos.addAll(oldVideoInfos);
				}

				if (videoAdapter != null) {
					videoAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_video);
			} else if (layoutContentFile.getVisibility() == View.VISIBLE) {
				if (fileInfos != null) {
					fileInfos.clear();
				} else {
					fileInfos = new ArrayList<FileInfo>();
				}

				if (oldFileInfos != null) {
					fileInfos.addAll(oldFileInfos);
				}

				if (fileAdapter != null) {
					fileAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_file);
			} else {
				if (browserInfos != null) {
					browserInfos.clear();
				} else {
					browserInfos = new ArrayList<BrowserInfo>();
				}

				if (oldBrowserInfos != null) {
					browserInfos.addAll(oldBrowserInfos);
				}

				if (browserAdapter != null) {
					browserAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_browser);
			}
		} else {
			// A non-empty query keeps entries whose name contains it in any case, using lower-case
			// forms in the default locale; e.g. "cam" keeps both "Camera" and "webcam.apk". The
			// cut index picks the source list as in the empty case.
			if (layoutContentSoft.getVisibility() == View.VISIBLE) {

				if (softInfos != null) {
					softInfos.clear();
				} else {
					softInfos = new ArrayList<SoftInfo>();
				}

				if (currentCutIndex == 0) {
					for (int i = 0; oldSoftInfos != null
							&& i < oldSoftInfos.size(); i++) {
						if (oldSoftInfos.get(i).getName().toLowerCase()
								.contains(str.toLowerCase())) {
							softInfos.add(oldSoftInfos.get(i));
						}
					}
				} else if (currentCutIndex == 1) {
					for (int i = 0; oldSoftInfosUser != null
							&& i < oldSoftInfosUser.size(); i++) {
						if (oldSoftInfosUser.get(i).getName().toLowerCase()
								.contains(str.toLowerCase())) {
							softInfos.add(oldSoftInfosUser.get(i));
						}
					}
				} else {
					for (int i = 0; oldSoftInfosSystem != null
							&& i < oldSoftInfosSystem.size(); i++) {
						if (oldSoftInfosSystem.get(i).getName().toLowerCase()
								.contains(str.toLowerCase())) {
							softInfos.add(oldSoftInfosSystem.get(i));
						}
					}
				}

				if (softAdapter != null) {
					softAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_soft);
			} else if (layoutContentPhoto.getVisibility() == View.VISIBLE) {
				if (photoInfos != null) {
					photoInfos.clear();
				} else {
					photoInfos = new ArrayList<PhotoInfo>();
				}

				for (int i = 0; oldPhotoInfos != null
						&& i < oldPhotoInfos.size(); i++) {
					// Same case-insensitive match on names; entries keep the order of the full
					// list until changeContent sorts them.
					if (oldPhotoInfos.get(i).getName().toLowerCase()
							.contains(str.toLowerCase())) {
						photoInfos.add(oldPhotoInfos.get(i));
					}
				}

				if (photoAdapter != null) {
					photoAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_photo);
			} else if (layoutContentMusic.getVisibility() == View.VISIBLE) {
				if (musicInfos != null) {
					musicInfos.clear();
				} else {
					musicInfos = new ArrayList<MusicInfo>();
				}

				for (int i = 0; oldMusicInfos != null
						&& i < oldMusicInfos.size(); i++) {
					if (oldMusicInfos.get(i).getName().toLowerCase()
							.contains(str.toLowerCase())) {
						musicInfos.add(oldMusicInfos.get(i));
					}
				}

				if (musicAdapter != null) {
					musicAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_music);
			} else if (layoutContentVideo.getVisibility() == View.VISIBLE) {
				if (videoInfos != null) {
					videoInfos.clear();
				} else {
					videoInfos = new ArrayList<VideoInfo>();
				}

				for (int i = 0; oldVideoInfos != null
						&& i < oldVideoInfos.size(); i++) {
					if (oldVideoInfos.get(i).getName().toLowerCase()
							.contains(str.toLowerCase())) {
						videoInfos.add(oldVideoInfos.get(i));
					}
				}

				if (videoAdapter != null) {
					videoAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_video);
			} else if (layoutContentFile.getVisibility() == View.VISIBLE) {
				if (fileInfos != null) {
					fileInfos.clear();
				} else {
					fileInfos = new ArrayList<FileInfo>();
				}

				for (int i = 0; oldFileInfos != null
						&& i < oldFileInfos.size(); i++) {
					// Documents are matched by name only, not by path.
					if (oldFileInfos.get(i).getName().toLowerCase()
							.contains(str.toLowerCase())) {
						fileInfos.add(oldFileInfos.get(i));
					}
				}

				if (fileAdapter != null) {
					fileAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_file);
			} else {
				if (browserInfos != null) {
					browserInfos.clear();
				} else {
					browserInfos = new ArrayList<BrowserInfo>();
				}

				for (int i = 0; oldBrowserInfos != null
						&& i < oldBrowserInfos.size(); i++) {
					// Only the current folder's entries are searched; subfolders are not.
					if (oldBrowserInfos.get(i).getName().toLowerCase()
							.contains(str.toLowerCase())) {
						browserInfos.add(oldBrowserInfos.get(i));
					}
				}

				if (browserAdapter != null) {
					browserAdapter.notifyDataSetChanged();
				}

				changeContent(R.id.layout_browser);
			}
		}
	}

	/**
	 * 显示提示Toast
	 */
	private void showToast(String content) {
		Toast.makeText(MainActivity.this, content, Toast.LENGTH_SHORT).show();
	}

	// 获取软件
	private void getSoftInfos() {
		if (isRefreshingSoft)
			return;

		// Each of these tabs loads once. Later clicks reuse the list until an empty result resets
		// it to null. The adapter is bound to the same list object, which the END message fills
		// on the main thread with the worker thread's result and then notifies.
		if (softInfos == null) {
			// The flag is set before the thread starts so a second click during the load returns
			// at the check above.
			isRefreshingSoft = true;
			softInfos = new ArrayList<SoftInfo>();
			oldSoftInfos = new ArrayList<SoftInfo>();
			// The adapter is bound to the empty list now; GETSOFTEND fills that same list and
			// notifies it.
			softAdapter = new SoftAdapter(MainActivity.this, softInfos, handler);
			lvSoft.setAdapter(softAdapter);

			// 显示进度
			tvTopLoadingSoft.setVisibility(View.VISIBLE);
			tvBottomLoadingSoft.setVisibility(View.VISIBLE);
			pbLoadingSoft.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the main thread; LocalUtil gets the handler so it can post
					// progress, and the finished list goes back as GETSOFTEND with the list in
					// obj.
					List<SoftInfo> ss = LocalUtil.getAllSoftInfos(
							MainActivity.this, handler);
					handler.obtainMessage(GETSOFTEND, ss).sendToTarget();
				}
			}).start();
		}
	}

	// 获取图片
	private void getPhotoInfos() {
		// Same gate as getSoftInfos: a running load or an existing list makes this a no-op.
		if (isRefreshingPhoto)
			return;

		if (photoInfos == null) {

			isRefreshingPhoto = true;

			photoInfos = new ArrayList<PhotoInfo>();
			// Unlike the app adapter, the photo adapter also gets the ListView it serves.
			photoAdapter = new PhotoAdapter(MainActivity.this, photoInfos,
					handler, lvPhoto);
			lvPhoto.setAdapter(photoAdapter);

			// 显示进度
			tvTopLoadingPhoto.setVisibility(View.VISIBLE);
			tvBottomLoadingPhoto.setVisibility(View.VISIBLE);
			pbLoadingPhoto.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {

				@Override
				public void run() {
					List<PhotoInfo> ps = LocalUtil.getAllPhotoInfos(
							MainActivity.this, handler);
					// The result reaches the main thread as GETPHOTOEND, which fills the list
					// bound above.
					handler.obtainMessage(GETPHOTOEND, ps).sendToTarget();
				}
			}).start();
		}
	}

	// 获取音乐
	private void getMusicInfos() {

		if (isRefreshingMusic)
			return;

		// Loads only when the list is null, i.e. never loaded or last loaded empty.
		if (musicInfos == null) {

			isRefreshingMusic = true;

			musicInfos = new ArrayList<MusicInfo>();
			musicAdapter = new MusicAdapter(MainActivity.this, musicInfos,
					handler);
			lvMusic.setAdapter(musicAdapter);

			// 显示进度
			tvTopLoadingMusic.setVisibility(View.VISIBLE);
			tvBottomLoadingMusic.setVisibility(View.VISIBLE);
			pbLoadingMusic.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {

				@Override
				public void run() {
					List<MusicInfo> ms = LocalUtil.getAllMusicInfos(
							MainActivity.this, handler);
					// GETMUSICEND appends this result into the list bound to musicAdapter.
					handler.obtainMessage(GETMUSICEND, ms).sendToTarget();
				}

			}).start();
		}

	}

	// 获取视频
	private void getVideoInfos() {
		if (isRefreshingVideo)
			return;

		if (videoInfos == null) {

			isRefreshingVideo = true;

			videoInfos = new ArrayList<VideoInfo>();
			// Like photos, the video adapter gets its ListView as well.
			videoAdapter = new VideoAdapter(MainActivity.this, videoInfos,
					handler, lvVideo);
			lvVideo.setAdapter(videoAdapter);

			// 显示进度
			tvTopLoadingVideo.setVisibility(View.VISIBLE);
			tvBottomLoadingVideo.setVisibility(View.VISIBLE);
			pbLoadingVideo.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {

				@Override
				public void run() {
					List<VideoInfo> ms = LocalUtil.getAllVideoInfos(
							MainActivity.this, handler);
					handler.obtainMessage(GETVIDEOEND, ms).sendToTarget();
				}

			}).start();
		}
	}

	// 获取文件
	private void getFileInfos() {
		if (isRefreshingFile)
			return;

		// A new load begins with the quick scan below; an empty result then hands over to the
		// bound service's search.
		if (fileInfos == null) {
			isRefreshingFile = true;

			fileInfos = new ArrayList<FileInfo>();
			fileAdapter = new FileAdapter(MainActivity.this, fileInfos, handler);
			lvFile.setAdapter(fileAdapter);

			// 显示进度
			tvTopLoadingFile.setVisibility(View.VISIBLE);
			tvBottomLoadingFile.setVisibility(View.VISIBLE);
			pbLoadingFile.setVisibility(View.VISIBLE);

			new Thread(new Runnable() {

				@Override
				public void run() {
					List<FileInfo> fs = LocalUtil.getAllFileInfos(
							MainActivity.this, handler);
					// Delivered as GETFILEEND, which either finishes the tab or starts the
					// background search.
					handler.obtainMessage(GETFILEEND, fs).sendToTarget();
				}

			}).start();
		}
	}

	// 获取浏览器
	private void getBrowserInfos(final String path) {
		// Only a running listing blocks this; unlike the other loaders it reloads every time, so
		// each call replaces the browser contents with the given folder's.
		if (isRefreshingBrowser)
			return;
		isRefreshingBrowser = true;
		if (browserInfos == null) {
			browserInfos = new ArrayList<BrowserInfo>();
		} else {
			// Emptied in place so the list on screen goes blank while the new folder loads.
			browserInfos.clear();
		}
		// A new adapter is bound on every call, so the list view restarts from the top of the new
		// folder.
		browserAdapter = new BrowserAdapter(MainActivity.this, browserInfos,
				handler);
		lvBrowser.setAdapter(browserAdapter);

		// 隐藏进度
		tvTopLoadingBrowser.setVisibility(View.GONE);
		tvBottomLoadingBrowser.setVisibility(View.GONE);
		pbLoadingBrowser.setVisibility(View.GONE);
		// Shows the emptied list at once, before the worker's GETBROWSEREND fills it.
		browserAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {

			@Override
			public void run() {

				// path is final so the worker thread can read it; the listing comes back as
				// GETBROWSEREND.
				List<BrowserInfo> bs = LocalUtil.getAllBrowserInfos(
						MainActivity.this, path, handler);
				handler.obtainMessage(GETBROWSEREND, bs).sendToTarget();
			}
		}).start();
	}

	/*
	 * 切换不同部分
	 */
	private void changeContent(int selectId) {

		// count, selectedCount and visity are set per tab and applied after the switch; count
		// stays 0 when the tab's list is null.
		int count = 0;
		int selectedCount = 0;
		// Decides tvCut's visibility: only the app tab shows it, since cutting splits apps into
		// user and system ones.
		int visity = View.VISIBLE;

		switch (selectId) {
		case R.id.layout_soft:

			// Every case marks its own header selected, greys the other five, and shows only its
			// own content layout. That visibility is the state doSearch, updateSort, doSend and
			// the sort click read to find the active tab.
			layoutSoft.setBackgroundResource(R.drawable.bg_title_s);
			layoutPhoto.setBackgroundResource(R.drawable.bg_title_uns);
			layoutMusic.setBackgroundResource(R.drawable.bg_title_uns);
			layoutVideo.setBackgroundResource(R.drawable.bg_title_uns);
			layoutFile.setBackgroundResource(R.drawable.bg_title_uns);

			imgvSoft.setImageResource(R.drawable.icon_soft_s);
			imgvPhoto.setImageResource(R.drawable.icon_photo_uns);
			imgvMusic.setImageResource(R.drawable.icon_music_uns);
			imgvVideo.setImageResource(R.drawable.icon_video_uns);
			imgvFile.setImageResource(R.drawable.icon_file_uns);

			tvSoft.setTextColor(getResources().getColor(R.color.blue));
			tvPhoto.setTextColor(getResources().getColor(R.color.black));
			tvMusic.setTextColor(getResources().getColor(R.color.black));
			tvVideo.setTextColor(getResources().getColor(R.color.black));
			tvFile.setTextColor(getResources().getColor(R.color.black));

			layoutContentSoft.setVisibility(View.VISIBLE);
			layoutContentPhoto.setVisibility(View.GONE);
			layoutContentMusic.setVisibility(View.GONE);
			layoutContentVideo.setVisibility(View.GONE);
			layoutContentFile.setVisibility(View.GONE);

			layoutBrowser.setBackgroundResource(R.drawable.bg_title_uns);
			tvBrowser.setTextColor(getResources().getColor(R.color.black));
			imgvBrowser.setImageResource(R.drawable.icon_browser_uns);

			layoutContentBrowser.setVisibility(View.GONE);

			visity = View.VISIBLE;

			// The count is the size of the shown, possibly filtered, list, not of the full list.
			if (softInfos != null) {
				count = softInfos.size();
			}

			// The send label reads the selected count from the adapter, which may have been reset
			// by DISCONNECTED.
			if (softAdapter != null) {
				selectedCount = softAdapter.getSelectedCount();
			}

			break;
		case R.id.layout_photo:

			layoutSoft.setBackgroundResource(R.drawable.bg_title_uns);
			layoutPhoto.setBackgroundResource(R.drawable.bg_title_s);
			layoutMusic.setBackgroundResource(R.drawable.bg_title_uns);
			layoutVideo.setBackgroundResource(R.drawable.bg_title_uns);
			layoutFile.setBackgroundResource(R.drawable.bg_title_uns);

			imgvSoft.setImageResource(R.drawable.icon_soft_uns);
			imgvPhoto.setImageResource(R.drawable.icon_photo_s);
			imgvMusic.setImageResource(R.drawable.icon_music_uns);
			imgvVideo.setImageResource(R.drawable.icon_video_uns);
			imgvFile.setImageResource(R.drawable.icon_file_uns);

			tvSoft.setTextColor(getResources().getColor(R.color.black));
			tvPhoto.setTextColor(getResources().getColor(R.color.blue));
			tvMusic.setTextColor(getResources().getColor(R.color.black));
			tvVideo.setTextColor(getResources().getColor(R.color.black));
			tvFile.setTextColor(getResources().getColor(R.color.black));

			layoutContentSoft.setVisibility(View.GONE);
			layoutContentPhoto.setVisibility(View.VISIBLE);
			layoutContentMusic.setVisibility(View.GONE);
			layoutContentVideo.setVisibility(View.GONE);
			layoutContentFile.setVisibility(View.GONE);

			layoutBrowser.setBackgroundResource(R.drawable.bg_title_uns);
			tvBrowser.setTextColor(getResources().getColor(R.color.black));
			imgvBrowser.setImageResource(R.drawable.icon_browser_uns);

			layoutContentBrowser.setVisibility(View.GONE);

			visity = View.GONE;

			if (photoInfos != null) {
				count = photoInfos.size();
			}

			if (photoAdapter != null) {
				selectedCount = photoAdapter.getSelectedCount();
			}

			break;
		case R.id.layout_music:

			layoutSoft.setBackgroundResource(R.drawable.bg_title_uns);
			layoutPhoto.setBackgroundResource(R.drawable.bg_title_uns);
			layoutMusic.setBackgroundResource(R.drawable.bg_title_s);
			layoutVideo.setBackgroundResource(R.drawable.bg_title_uns);
			layoutFile.setBackgroundResource(R.drawable.bg_title_uns);

			imgvSoft.setImageResource(R.drawable.icon_soft_uns);
			imgvPhoto.setImageResource(R.drawable.icon_photo_uns);
			imgvMusic.setImageResource(R.drawable.icon_music_s);
			imgvVideo.setImageResource(R.drawable.icon_video_uns);
			imgvFile.setImageResource(R.drawable.icon_file_uns);

			tvSoft.setTextColor(getResources().getColor(R.color.black));
			tvPhoto.setTextColor(getResources().getColor(R.color.black));
			tvMusic.setTextColor(getResources().getColor(R.color.blue));
			tvVideo.setTextColor(getResources().getColor(R.color.black));
			tvFile.setTextColor(getResources().getColor(R.color.black));

			layoutContentSoft.setVisibility(View.GONE);
			layoutContentPhoto.setVisibility(View.GONE);
			layoutContentMusic.setVisibility(View.VISIBLE);
			layoutContentVideo.setVisibility(View.GONE);
			layoutContentFile.setVisibility(View.GONE);

			layoutBrowser.setBackgroundResource(R.drawable.bg_title_uns);
			tvBrowser.setTextColor(getResources().getColor(R.color.black));
			imgvBrowser.setImageResource(R.drawable.icon_browser_uns);

			layoutContentBrowser.setVisibility(View.GONE);

			visity = View.GONE;

			if (musicInfos != null) {
				count = musicInfos.size();
			}

			if (musicAdapter != null) {
				selectedCount = musicAdapter.getSelectedCount();
			}

			break;
		case R.id.layout_video:

			layoutSoft.setBackgroundResource(R.drawable.bg_title_uns);
			layoutPhoto.setBackgroundResource(R.drawable.bg_title_uns);
			layoutMusic.setBackgroundResource(R.drawable.bg_title_uns);
			layoutVideo.setBackgroundResource(R.drawable.bg_title_s);
			layoutFile.setBackgroundResource(R.drawable.bg_title_uns);

			imgvSoft.setImageResource(R.drawable.icon_soft_uns);
			imgvPhoto.setImageResource(R.drawable.icon_photo_uns);
			imgvMusic.setImageResource(R.drawable.icon_music_uns);
			imgvVideo.setImageResource(R.drawable.icon_video_s);
			imgvFile.setImageResource(R.drawable.icon_file_uns);

			tvSoft.setTextColor(getResources().getColor(R.color.black));
			tvPhoto.setTextColor(getResources().getColor(R.color.black));
			tvMusic.setTextColor(getResources().getColor(R.color.black));
			tvVideo.setTextColor(getResources().getColor(R.color.blue));
			tvFile.setTextColor(getResources().getColor(R.color.black));

			layoutContentSoft.setVisibility(View.GONE);
			layoutContentPhoto.setVisibility(View.GONE);
			layoutContentMusic.setVisibility(View.GONE);
			layoutContentVideo.setVisibility(View.VISIBLE);
			layoutContentFile.setVisibility(View.GONE);

			layoutBrowser.setBackgroundResource(R.drawable.bg_title_uns);
			tvBrowser.setTextColor(getResources().getColor(R.color.black));
			imgvBrowser.setImageResource(R.drawable.icon_browser_uns);

			layoutContentBrowser.setVisibility(View.GONE);

			visity = View.GONE;

			if (videoInfos != null) {
				count = videoInfos.size();
			}

			if (videoAdapter != null) {
				selectedCount = videoAdapter.getSelectedCount();
			}

			break;
		case R.id.layout_file:

			layoutSoft.setBackgroundResource(R.drawable.bg_title_uns);
			layoutPhoto.setBackgroundResource(R.drawable.bg_title_uns);
			layoutMusic.setBackgroundResource(R.drawable.bg_title_uns);
			layoutVideo.setBackgroundResource(R.drawable.bg_title_uns);
			layoutFile.setBackgroundResource(R.drawable.bg_title_s);

			imgvSoft.setImageResource(R.drawable.icon_soft_uns);
			imgvPhoto.setImageResource(R.drawable.icon_photo_uns);
			imgvMusic.setImageResource(R.drawable.icon_music_uns);
			imgvVideo.setImageResource(R.drawable.icon_video_uns);
			imgvFile.setImageResource(R.drawable.icon_file_s);

			tvSoft.setTextColor(getResources().getColor(R.color.black));
			tvPhoto.setTextColor(getResources().getColor(R.color.black));
			tvMusic.setTextColor(getResources().getColor(R.color.black));
			tvVideo.setTextColor(getResources().getColor(R.color.black));
			tvFile.setTextColor(getResources().getColor(R.color.blue));

			layoutContentSoft.setVisibility(View.GONE);
			layoutContentPhoto.setVisibility(View.GONE);
			layoutContentMusic.setVisibility(View.GONE);
			layoutContentVideo.setVisibility(View.GONE);
			layoutContentFile.setVisibility(View.VISIBLE);

			layoutBrowser.setBackgroundResource(R.drawable.bg_title_uns);
			tvBrowser.setTextColor(getResources().getColor(R.color.black));
			imgvBrowser.setImageResource(R.drawable.icon_browser_uns);

			layoutContentBrowser.setVisibility(View.GONE);

			visity = View.GONE;

			if (fileInfos != null) {
				count = fileInfos.size();
			}

			if (fileAdapter != null) {
				selectedCount = fileAdapter.getSelectedCount();
			}

			break;

		case R.id.layout_browser:

			layoutSoft.setBackgroundResource(R.drawable.bg_title_uns);
			layoutPhoto.setBackgroundResource(R.drawable.bg_title_uns);
			layoutMusic.setBackgroundResource(R.drawable.bg_title_uns);
			layoutVideo.setBackgroundResource(R.drawable.bg_title_uns);
			layoutFile.setBackgroundResource(R.drawable.bg_title_uns);

			imgvSoft.setImageResource(R.drawable.icon_soft_uns);
			imgvPhoto.setImageResource(R.drawable.icon_photo_uns);
			imgvMusic.setImageResource(R.drawable.icon_music_uns);
			imgvVideo.setImageResource(R.drawable.icon_video_uns);
			imgvFile.setImageResource(R.drawable.icon_file_uns);

			tvSoft.setTextColor(getResources().getColor(R.color.black));
			tvPhoto.setTextColor(getResources().getColor(R.color.black));
			tvMusic.setTextColor(getResources().getColor(R.color.black));
			tvVideo.setTextColor(getResources().getColor(R.color.black));
			tvFile.setTextColor(getResources().getColor(R.color.black));

			layoutContentSoft.setVisibility(View.GONE);
			layoutContentPhoto.setVisibility(View.GONE);
			layoutContentMusic.setVisibility(View.GONE);
			layoutContentVideo.setVisibility(View.GONE);
			layoutContentFile.setVisibility(View.GONE);

			layoutBrowser.setBackgroundResource(R.drawable.bg_title_s);
			tvBrowser.setTextColor(getResources().getColor(R.color.blue));
			imgvBrowser.setImageResource(R.drawable.icon_browser_s);

			layoutContentBrowser.setVisibility(View.VISIBLE);

			visity = View.GONE;

			if (browserInfos != null) {
				count = browserInfos.size();
			} else {
				count = 0;
			}

			if (browserAdapter != null) {
				selectedCount = browserAdapter.getSelectedCount();
			}

			break;
		}

		// Updated on every switch or filter, e.g. 12 entries gives the text with 12 in it.
		tvCount.setText("共搜索到 " + count + " 个文件");

		if (selectedCount <= 0) {
			tvSend.setText("发送");
		} else {
			tvSend.setText("发送(" + selectedCount + ")");
		}

		// Applied after the switch so the cut button only appears on the app tab.
		tvCut.setVisibility(visity);

		// Sorts the newly shown list with the last chosen order, so a filter or reload does not
		// lose it.
		updateSort(currentSortIndex);
	}

	/**
	 * Builds a popup with three radio-like rows for all, user and system apps. The rows only
	 * change currentCutIndex and the tick icons; the confirm button rebuilds the app list and
	 * closes the popup.
	 */
	private void showCutDialog(View parentView) {
		View v = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.pop_cut, null);

		LinearLayout layoutAll = (LinearLayout) v.findViewById(R.id.layout_all);
		LinearLayout layoutUser = (LinearLayout) v
				.findViewById(R.id.layout_user);
		LinearLayout layoutSystem = (LinearLayout) v
				.findViewById(R.id.layout_system);

		final ImageView imgvAll = (ImageView) v.findViewById(R.id.imgv_all_cut);
		final ImageView imgvUser = (ImageView) v
				.findViewById(R.id.imgv_user_cut);
		final ImageView imgvSystem = (ImageView) v
				.findViewById(R.id.imgv_system_cut);

		TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

		popCut = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Shown centred on the window that holds parentView before the flags below are set.
		popCut.showAtLocation(parentView, Gravity.CENTER, 0, 0);

		// PopoWindows弹出后背景变暗效果
		changeWindowAlpha(0.5f);
		// show出来之后根据需要设置
		popCut.setOutsideTouchable(true); // 设置是否允许在外点击使其消失
		// update makes the outside-touchable setting take effect on the popup that is already
		// shown.
		popCut.update();
		popCut.setTouchable(true); // 设置窗口可触摸
		popCut.setFocusable(true);
		// A touch outside the popup closes it, which also restores the window alpha through the
		// dismiss listener.
		popCut.getContentView().setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popCut.dismiss();
					return true;
				}
				return false;
			}
		});

		// 窗口关闭后改回来
		popCut.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full opacity whichever way the popup closed.
				changeWindowAlpha(1f);
			}
		});

		// Ticks the row that matches the current index when the popup opens.
		if (currentCutIndex == 0) {
			imgvAll.setImageResource(R.drawable.img_s);
			imgvUser.setImageResource(R.drawable.img_uns);
			imgvSystem.setImageResource(R.drawable.img_uns);
		} else if (currentCutIndex == 1) {
			imgvAll.setImageResource(R.drawable.img_uns);
			imgvUser.setImageResource(R.drawable.img_s);
			imgvSystem.setImageResource(R.drawable.img_uns);
		} else {
			imgvAll.setImageResource(R.drawable.img_uns);
			imgvUser.setImageResource(R.drawable.img_uns);
			imgvSystem.setImageResource(R.drawable.img_s);
		}

		layoutAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the index and icons change here; if the popup is dismissed without confirm
				// the new index still stays, and the next doSearch on the app tab uses it.
				currentCutIndex = 0;
				imgvAll.setImageResource(R.drawable.img_s);
				imgvUser.setImageResource(R.drawable.img_uns);
				imgvSystem.setImageResource(R.drawable.img_uns);
			}
		});

		layoutUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentCutIndex = 1;
				imgvAll.setImageResource(R.drawable.img_uns);
				imgvUser.setImageResource(R.drawable.img_s);
				imgvSystem.setImageResource(R.drawable.img_uns);
			}
		});

		layoutSystem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentCutIndex = 2;
				imgvAll.setImageResource(R.drawable.img_uns);
				imgvUser.setImageResource(R.drawable.img_uns);
				imgvSystem.setImageResource(R.drawable.img_s);
			}
		});

		tvConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch first fills softInfos from oldSoftInfos filtered by isSystemed, then
				// doSearch rebuilds it again from the split lists with the current text, so the
				// list finally shown comes from doSearch.
				if (currentCutIndex == 0) {
					if (softInfos != null) {
						softInfos.clear();
					} else {
						softInfos = new ArrayList<SoftInfo>();
					}
					// 最新数据
					softInfos.addAll(oldSoftInfos);

					softAdapter.notifyDataSetChanged();
					changeContent(R.id.layout_soft);
					doSearch(et.getText().toString().trim());
				} else if (currentCutIndex == 1) {
					if (softInfos != null) {
						softInfos.clear();
					} else {
						softInfos = new ArrayList<SoftInfo>();
					}

					// With an empty or null full list the shown list is only cleared and nothing
					// else is refreshed.
					if (oldSoftInfos != null && oldSoftInfos.size() > 0) {
						for (int i = 0; i < oldSoftInfos.size(); i++) {
							if (!oldSoftInfos.get(i).isSystemed()) {
								softInfos.add(oldSoftInfos.get(i));
							}
						}

						softAdapter.notifyDataSetChanged();
						changeContent(R.id.layout_soft);
						doSearch(et.getText().toString().trim());
					}
				} else {
					if (softInfos != null) {
						softInfos.clear();
					} else {
						softInfos = new ArrayList<SoftInfo>();
					}

					if (oldSoftInfos != null && oldSoftInfos.size() > 0) {
						for (int i = 0; i < oldSoftInfos.size(); i++) {
							if (oldSoftInfos.get(i).isSystemed()) {
								softInfos.add(oldSoftInfos.get(i));
							}
						}

						softAdapter.notifyDataSetChanged();
						changeContent(R.id.layout_soft);
						doSearch(et.getText().toString().trim());
					}
				}
				// Closing triggers the dismiss listener, which brings the window alpha back to 1.
				popCut.dismiss();
			}
		});
	}

	/**
	 * Same popup pattern as showCutDialog, with rows for name, size and time; the rows set
	 * currentSortIndex and confirm sorts the visible tab.
	 */
	private void showSortDialog(View parentView) {
		View v = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.pop_sort, null);

		LinearLayout layoutName = (LinearLayout) v
				.findViewById(R.id.layout_name);
		LinearLayout layoutSize = (LinearLayout) v
				.findViewById(R.id.layout_size);
		LinearLayout layoutDate = (LinearLayout) v
				.findViewById(R.id.layout_date);

		final ImageView imgvName = (ImageView) v.findViewById(R.id.imgv_name);
		final ImageView imgvSize = (ImageView) v.findViewById(R.id.imgv_size);
		final ImageView imgvDate = (ImageView) v.findViewById(R.id.imgv_date);

		TextView tvConfirm = (TextView) v.findViewById(R.id.tv_confirm);

		popSort = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popSort.showAtLocation(parentView, Gravity.CENTER, 0, 0);

		// PopoWindows弹出后背景变暗效果
		changeWindowAlpha(0.5f);
		// show出来之后根据需要设置
		popSort.setOutsideTouchable(true); // 设置是否允许在外点击使其消失
		popSort.update();
		popSort.setTouchable(true); // 设置窗口可触摸
		popSort.setFocusable(true);
		popSort.getContentView().setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popSort.dismiss();
					// Unlike the cut popup, the outside touch is dismissed but not reported as
					// consumed.
					return false;
				}
				return false;
			}
		});

		// 窗口关闭后改回来
		popSort.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				changeWindowAlpha(1f);
			}
		});

		// Ticks the row for the current sort order when the popup opens.
		if (currentSortIndex == 0) {
			imgvName.setImageResource(R.drawable.img_s);
			imgvSize.setImageResource(R.drawable.img_uns);
			imgvDate.setImageResource(R.drawable.img_uns);
		} else if (currentSortIndex == 1) {
			imgvName.setImageResource(R.drawable.img_uns);
			imgvSize.setImageResource(R.drawable.img_s);
			imgvDate.setImageResource(R.drawable.img_uns);
		} else {
			imgvName.setImageResource(R.drawable.img_uns);
			imgvSize.setImageResource(R.drawable.img_uns);
			imgvDate.setImageResource(R.drawable.img_s);
		}

		layoutName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the index and icons change; the order is applied on confirm or on the next
				// changeContent.
				currentSortIndex = 0;
				imgvName.setImageResource(R.drawable.img_s);
				imgvSize.setImageResource(R.drawable.img_uns);
				imgvDate.setImageResource(R.drawable.img_uns);
			}
		});

		layoutSize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSortIndex = 1;
				imgvName.setImageResource(R.drawable.img_uns);
				imgvSize.setImageResource(R.drawable.img_s);
				imgvDate.setImageResource(R.drawable.img_uns);
			}
		});

		layoutDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				currentSortIndex = 2;
				imgvName.setImageResource(R.drawable.img_uns);
				imgvSize.setImageResource(R.drawable.img_uns);
				imgvDate.setImageResource(R.drawable.img_s);
			}
		});

		tvConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sorts only the tab that is visible; other tabs get the order on their next
				// changeContent.
				updateSort(currentSortIndex);
				popSort.dismiss();
			}
		});
	}

	/**
	 * 自定义的OnClickListener
	 */
	class ViewsOnClickListener implements OnClickListener {

		/**
		 * For a tab header the steps are load if needed, switch, then filter; the loader runs
		 * first so changeContent and doSearch see the list and adapter it creates.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_soft:
				getSoftInfos();
				changeContent(v.getId());
				doSearch(et.getText().toString().trim());
				break;
			case R.id.layout_photo:
				getPhotoInfos();
				changeContent(v.getId());
				doSearch(et.getText().toString().trim());
				break;
			case R.id.layout_music:
				getMusicInfos();
				changeContent(v.getId());
				doSearch(et.getText().toString().trim());
				break;
			case R.id.layout_video:
				getVideoInfos();
				changeContent(v.getId());
				doSearch(et.getText().toString().trim());
				break;
			case R.id.layout_file:
				getFileInfos();
				changeContent(v.getId());
				doSearch(et.getText().toString().trim());
				break;
			// The browser has no loader call here because initAllDatas already listed the storage
			// root.
			case R.id.layout_browser:
				changeContent(v.getId());
				doSearch(et.getText().toString().trim());
				break;
			case R.id.tv_cut:
				// The cut popup needs the full and split app lists, so it is refused while apps
				// are loading.
				if (!isRefreshingSoft) {
					showCutDialog(tvCut);
				} else {
					showToast(TIPWAIT);
				}
				break;
			case R.id.tv_sort:
				// Takes the loading flag of the visible tab; the browser tab falls into the last
				// branch and uses the document flag.
				boolean isRefresing = false;
				if (layoutContentSoft.getVisibility() == View.VISIBLE) {
					isRefresing = isRefreshingSoft;
				} else if (layoutContentPhoto.getVisibility() == View.VISIBLE) {
					isRefresing = isRefreshingPhoto;
				} else if (layoutContentMusic.getVisibility() == View.VISIBLE) {
					isRefresing = isRefreshingMusic;
				} else if (layoutContentVideo.getVisibility() == View.VISIBLE) {
					isRefresing = isRefreshingVideo;
				} else {
					isRefresing = isRefreshingFile;
				}

				if (!isRefresing) {
					showSortDialog(tvSort);
				} else {
					showToast(TIPWAIT);
				}
				break;
			case R.id.tv_search:
				// Toggles the search box; hiding it keeps the typed text, so the filter stays in
				// force.
				if (et.getVisibility() == View.GONE) {
					tvSearch.setBackgroundResource(R.drawable.bg_button_s);
					et.setVisibility(View.VISIBLE);
				} else {
					tvSearch.setBackgroundResource(R.drawable.bg_button_uns);
					et.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_menu_main:
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MenuActivity.class);
				// 启动目标Activity
				startActivity(intent);
				break;
			case R.id.tv_send:
				// 执行发送动作
				doSend();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps the sort index to a comparator from MyUtil, 0 name, 1 size, anything else time, and
	 * sorts only the visible tab's adapter.
	 */
	private void updateSort(int index) {

		Comparator<AllInfo> cn;
		if (index == 0) {
			cn = MyUtil.sortForName;
		} else if (index == 1) {
			cn = MyUtil.sortForSize;
		} else {
			cn = MyUtil.sortForTime;
		}

		// Each tab is skipped while its adapter has not been built yet.
		if (layoutContentSoft.getVisibility() == View.VISIBLE
				&& softAdapter != null) {
			softAdapter.sort(cn);
		}
		if (layoutContentPhoto.getVisibility() == View.VISIBLE
				&& photoAdapter != null) {
			photoAdapter.sort(cn);
		}
		if (layoutContentMusic.getVisibility() == View.VISIBLE
				&& musicAdapter != null) {
			musicAdapter.sort(cn);
		}
		if (layoutContentVideo.getVisibility() == View.VISIBLE
				&& videoAdapter != null) {
			videoAdapter.sort(cn);
		}
		if (layoutContentFile.getVisibility() == View.VISIBLE
				&& fileAdapter != null) {
			fileAdapter.sort(cn);
		}
		// The browser is sorted only when the folder has entries, first by the chosen order and
		// then by type; if the adapter's sort is stable, the chosen order holds within each type
		// group.
		if (layoutContentBrowser.getVisibility() == View.VISIBLE
				&& browserAdapter != null && browserInfos != null
				&& browserInfos.size() > 0) {
			browserAdapter.sort(cn);
			browserAdapter.sort(MyUtil.sortForType);
		}

	}

	// 设置窗口透明度
	private void changeWindowAlpha(float alpha) {
		// Changes the alpha of the whole activity window: 0.5 dims it while a popup is open and 1
		// restores it.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.alpha = alpha;
		getWindow().setAttributes(wl);
	}

	@Override
	protected void onResume() {
		// Bound again on every resume and unbound in onPause, so the service is held only while
		// the screen is in front.
		MobclickAgent.onResume(this);
		super.onResume();
		// Recreated only if missing; onCreate normally sets it already.
		if (handler == null) {
			handler = new RefreshHandler();
		}

		// The random area is shown with a number from Tools.getRandom(1, 10) only when
		// AppConnect.isShowTips returns true.
		if (AppConnect.getInstance(this).isShowTips()) {
			relay_random.setVisibility(View.VISIBLE);
			textRandom.setText(Tools.getRandom(1, 10) + "");
		} else {
			relay_random.setVisibility(View.GONE);
		}

		searchIntent = new Intent();
		// The action is built from the package name; setClass makes the intent explicit for
		// LoadBackgroundService.
		searchIntent.setAction(getPackageName() + ".searchinbackground");
		searchIntent.setClass(this, LoadBackgroundService.class);

		// BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later, so
		// searchService may still be null right after this call.
		bindService(searchIntent, searchServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		// Undoes the bind from onResume; the connection field is set at construction, so the check
		// always passes.
		if (searchServiceConnection != null) {
			unbindService(searchServiceConnection);
		}
	}

	private ServiceConnection searchServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast needs the service to return its MyBinder, which holds for a local service
			// in the same process.
			myBinder = (LoadBackgroundService.MyBinder) service;
			searchService = myBinder.getDownloadService();
			// Registers this activity so the service's search progress reaches the handler as
			// SEARCHFILE messages.
			searchService.setOnLoadBackground(MainActivity.this);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup, the cut popup before the sort popup, and forgets it;
		// with no popup open it leaves through AppConnect's exit screen when enabled, or else
		// through the confirm dialog. Back is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if ((popCut != null && popCut.isShowing())
					|| (popSort != null && popSort.isShowing())) {
				if (popCut != null && popCut.isShowing()) {
					popCut.dismiss();
					popCut = null;
				} else if (popSort != null && popSort.isShowing()) {
					popSort.dismiss();
					popSort = null;
				}
			} else {
				if (AppConnect.getInstance(getApplicationContext())
						.isScrAdEnable()) {
					// The exit screen reports a flag; the cases below finish, close the screen or
					// open the offers according to it.
					AppConnect.getInstance(this).getNewExitScrAd(this, null,
							new OnExitClickListener() {
								public void onExit(int flag) {
									switch (flag) {
									// 关闭
									case 0:
										finish();
										break;
									// 关闭广告弹窗
									case 1:
										AppConnect.getInstance(MainActivity.this)
												.dismissScrDlg();
										break;
									// 更多应用
									case 2:
										AppConnect
												.getInstance(
														getApplicationContext())
												.showAppOffers(MainActivity.this);
										break;
									// 退出应用
									case 3:
										finish();
										break;
									default:
										break;
									}
								}
							});
				} else {
					showExitDialog();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void loading(FileInfo fileInfo) {
		// May be called from the service's worker thread; wrapping the entry in a Message moves
		// the list update onto the handler's main thread.
		Message msg = new Message();
		msg.what = SEARCHFILEING;
		msg.obj = fileInfo;
		handler.sendMessage(msg);
	}

	@Override
	public void loadStart() {
		// Turned into SEARCHFILEBEGIN, which hides the centre progress bar.
		handler.sendEmptyMessage(SEARCHFILEBEGIN);
	}

	@Override
	public void loadCompleted() {
		// Turned into SEARCHFILEEND, which binds the found documents and clears isRefreshingFile.
		handler.sendEmptyMessage(SEARCHFILEEND);
	}

	@Override
	protected void onDestroy() {
		// Bluetooth is switched off on destroy regardless of whether openBluetooth switched it on.
		closeBluetooth();
		super.onDestroy();
		// Once the document load has finished, the search service is started, not bound, so it can
		// keep running after this activity is gone.
		if (!isRefreshingFile) {
			Intent intent = new Intent();
			intent.setAction("com.evroren.sharer.bluetooth.searchinbackground");
			intent.setClass(this, LoadBackgroundService.class);
			startService(intent);
		}

		// Both receivers were registered in onCreate and must be unregistered here, or the
		// activity leaks them.
		if (stateReciver != null) {
			unregisterReceiver(stateReciver);
		}
		if (bluetoothReceiver != null) {
			unregisterReceiver(bluetoothReceiver);
		}
	}

	/**
	 * Collects the shown list of the visible tab, so ticked entries hidden by the current filter
	 * are not sent, turns ticked entries into file Uris and paths, and launches a Bluetooth share
	 * activity.
	 */
	private void doSend() {

		List<AllInfo> allInfos = new ArrayList<AllInfo>();
		int id = 0;

		if (layoutContentSoft.getVisibility() == View.VISIBLE) {
			allInfos.addAll(softInfos);
			id = R.id.layout_soft;
		} else if (layoutContentPhoto.getVisibility() == View.VISIBLE) {
			allInfos.addAll(photoInfos);
			id = R.id.layout_photo;
		} else if (layoutContentMusic.getVisibility() == View.VISIBLE) {
			allInfos.addAll(musicInfos);
			id = R.id.layout_music;
		} else if (layoutContentVideo.getVisibility() == View.VISIBLE) {
			allInfos.addAll(videoInfos);
			id = R.id.layout_video;
		} else if (layoutContentFile.getVisibility() == View.VISIBLE) {
			if (fileInfos != null) {
				allInfos.addAll(fileInfos);
			}
			id = R.id.layout_file;
		} else {
			allInfos.addAll(browserInfos);
			id = R.id.layout_browser;
		}

		ArrayList<Uri> uris = new ArrayList<Uri>();
		ArrayList<String> paths = new ArrayList<String>();

		// Each ticked entry gives one file Uri and one path; the paths later let DISCONNECTED
		// untick exactly these entries.
		for (int i = 0; allInfos != null && i < allInfos.size(); i++) {
			if (allInfos.get(i).isSelected()) {
				Uri uri = Uri.fromFile(new File(allInfos.get(i).getFilePath()));
				if (uri != null) {
					uris.add(uri);
				}
				paths.add(allInfos.get(i).getFilePath());
			}
		}

		// Stored before any activity starts, and even when nothing is ticked, so the next ACL
		// disconnect refers to this send.
		stateReciver.setInfo(id, paths, handler);
		// No ticked entry: only a toast, no intent.
		if (uris.size() <= 0) {
			showToast("未选中任何记录");
		} else if (uris.size() == 1) {
			showToast("传送进度请查看通知栏");
			try {
				Intent it = new Intent(Intent.ACTION_SEND);
				// The wildcard type lets any file kind through to the Bluetooth sender.
				it.setType("*/*");
				it.setClassName("com.android.bluetooth",
						"com.android.bluetooth.opp.BluetoothOppLauncherActivity");
				it.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				startActivity(it);

			} catch (Exception e) {

				try {

					Intent it = new Intent(Intent.ACTION_SEND);
					it.setType("*/*");
					it.setClassName("com.android.bluetooth",
							"com.broadcom.bt.app.opp.OppLauncherActivity");
					it.putExtra(Intent.EXTRA_STREAM, uris.get(0));
					startActivity(it);

				} catch (Exception e1) {

					e1.printStackTrace();

					try {

						Intent it = new Intent(Intent.ACTION_SEND);
						it.setType("*/*");
						it.setClassName("com.mediatek.bluetooth",
								"com.mediatek.bluetooth.BluetoothShareGatewayActivity");
						it.putExtra(Intent.EXTRA_STREAM, uris.get(0));
						startActivity(it);

					} catch (Exception e2) {
						e2.printStackTrace();
						showToast("软件不兼容该手机蓝牙");
					}

				}

			}
		} else {
			// Several files go as ACTION_SEND_MULTIPLE with the Uri list as a parcelable array
			// extra, trying the same three components in the same order.
			try {
				Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
				it.setType("*/*");
				it.setClassName("com.android.bluetooth",
						"com.android.bluetooth.opp.BluetoothOppLauncherActivity");
				it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				startActivity(it);
			} catch (Exception e) {
				try {
					Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
					it.setType("*/*");
					it.setClassName("com.android.bluetooth",
							"com.broadcom.bt.app.opp.OppLauncherActivity");
					it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					startActivity(it);
				} catch (Exception e1) {
					e1.printStackTrace();
					try {

						Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
						it.setType("*/*");
						it.setClassName("com.mediatek.bluetooth",
								"com.mediatek.bluetooth.BluetoothShareGatewayActivity");
						it.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
								uris);
						startActivity(it);

					} catch (Exception e2) {
						e2.printStackTrace();
						showToast("软件不兼容该手机蓝牙");
					}

				}
			}
		}
	}

	private void openBluetooth() {

		// Bluetooth is switched on at start only when the saved auto-open setting allows it.
		if (MyUtil.getIsAutoOpen(this)) {
			LocalUtil.changeBluetoothState(this, true);
		}
	}

	private void closeBluetooth() {
		LocalUtil.changeBluetoothState(this, false);
	}

	class MyBluetoothReceiver extends BroadcastReceiver {

		/**
		 * Reads the adapter's state at receive time instead of the intent's extra; the turning-on
		 * and turning-off states show no toast, and nothing happens when the device has no
		 * adapter.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							BluetoothAdapter.ACTION_STATE_CHANGED)) {
				if (bluetoothAdapter != null
						&& bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					showToast("蓝牙已开启");
				} else if (bluetoothAdapter != null
						&& bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					showToast("蓝牙已关闭");
				}
			}
		}
	}

	private void showExitDialog() {
		// Asks before leaving; the positive button finishes the activity and the negative one only
		// closes the dialog.
		String title = "温馨提示";
		// 获取应用名称
		String allName = getString(R.string.all_name);
		String message = "确定要退出" + allName + "吗？";
		String left = "确定";
		String right = "取消";

		// 创建一个AlertDialog对象
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(left, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton(right,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
		// Lets a touch outside the dialog cancel it, the same as the negative button.
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 注册蓝牙状态改变广播
	 */
	private void initBluetoothReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// getDefaultAdapter returns null on devices without Bluetooth, which MyBluetoothReceiver
		// checks before reading the state.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bluetoothReceiver = new MyBluetoothReceiver();
		registerReceiver(bluetoothReceiver, intentFilter);
	}

	/**
	 * 更新
	 */
	private void initUpdateInterface() {
		// A status of 0 shows AppConnect's update dialog; every status, 0 or not, then saves the
		// app URL through MyUtil.doSaveSoftUrl.
		AppConnect.getInstance(this).update(this, new IUpdateListener() {
			@Override
			public void onUpdateReturned(int status) {
				switch (status) {
				case 0:
					AppConnect.getInstance(MainActivity.this).showUpdateDialog(
							MainActivity.this);
					break;
				}
				MyUtil.doSaveSoftUrl(MainActivity.this);
			}
		});
	}
	
	private void initBluetoothStateReciver() {
		IntentFilter filter = new IntentFilter();
		// The filter takes nine actions, but onReceive acts only on the ACL connect and disconnect
		// ones and logs a few others.
		filter.addAction(BluetoothReciver.statechange1);
		filter.addAction(BluetoothReciver.statechange2);
		filter.addAction(BluetoothReciver.updatenotification1);
		filter.addAction(BluetoothReciver.updatenotification2);
		filter.addAction(BluetoothReciver.diconnected);
		filter.addAction(BluetoothReciver.connected);
		filter.addAction(BluetoothReciver.deviceselected);
		filter.addAction(BluetoothReciver.a2dpstatechanged);
		filter.addAction(BluetoothReciver.launch);
		// Priority matters only for ordered broadcasts, where higher values receive first.
		filter.setPriority(100000);
		stateReciver = new BluetoothReciver();
		registerReceiver(stateReciver, filter);
	}
	
	/**
	 * Inner, not static, so it can create a RefreshHandler and use this activity's constants. It
	 * keeps the tab id and paths of the last send and turns ACL connect and disconnect broadcasts
	 * into CONNECTED and DISCONNECTED messages.
	 */
	public class BluetoothReciver extends BroadcastReceiver {

		public static final String statechange1 = "android.bluetooth.profilemanager.action.STATE_CHANGED";
		public static final String statechange2 = "android.bluetooth.adapter.action.STATE_CHANGED";
		public static final String updatenotification1 = "android.bluetooth.profilemanager.action.UPDATE_NOTIFICATION";
		public static final String updatenotification2 = "android.bluetooth.adapter.action.UPDATE_NOTIFICATION";
		public static final String diconnected = "android.bluetooth.device.action.ACL_DISCONNECTED";
		public static final String connected = "android.bluetooth.device.action.ACL_CONNECTED";
		public static final String deviceselected = "android.bluetooth.devicepicker.action.DEVICE_SELECTED";
		public static final String a2dpstatechanged = "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";
		public static final String launch = "android.bluetooth.devicepicker.action.LAUNCH";

		/**
		 * 0 until the first send; 0 matches no tab case in DISCONNECTED.
		 */
		private int id;

		private ArrayList<String> paths;
		/**
		 * Set by setInfo from doSend; when a broadcast comes first, onReceive creates a
		 * RefreshHandler on the receiving thread.
		 */
		private Handler handler = null;

		/**
		 * Called by doSend before every send, overwriting the previous send's id and paths.
		 */
		private void setInfo(int id, ArrayList<String> paths, Handler handler) {
			this.id = id;
			this.paths = paths;
			this.handler = handler;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler == null) {
				handler = new RefreshHandler();
			}
			if (intent != null) {
				String action = intent.getAction();
				// The state and notification actions are registered but need nothing here.
				if (action.equals(statechange1)) {
				} else if (action.equals(statechange2)) {
				} else if (action.equals(updatenotification1)) {
				} else if (action.equals(updatenotification2)) {
				} else if (action.equals(diconnected)) {
					// Packs the last send's id and paths so the handler can untick the sent
					// entries; this runs for every ACL disconnect, sent or not.
					Bundle bundle = new Bundle();
					bundle.putInt(SENDID, id);
					bundle.putStringArrayList(PATHES, paths);

					Message msg = new Message();
					msg.what = DISCONNECTED;
					msg.setData(bundle);
					handler.sendMessage(msg);

					// Extras are only logged; the message uses the stored id and paths, not the
					// intent's data.
					Bundle extras = intent.getExtras();
					if (extras != null) {
						Log.e("bluetooth", "extras ====" + extras.toString());
					} else {
						Log.e("bluetooth", "extras ===== null");
					}
					Log.e("bluetooth",
							"diconnected =====android.bluetooth.device.action.ACL_DISCONNECTED");
				} else if (action.equals(connected)) {
					// A new ACL connection only triggers the start toast through CONNECTED.
					handler.sendEmptyMessage(CONNECTED);
					Log.e("bluetooth",
							"connected =====android.bluetooth.device.action.ACL_CONNECTED");
				} else if (action.equals(deviceselected)) {
					Log.e("bluetooth",
							"deviceselected =====android.bluetooth.devicepicker.action.DEVICE_SELECTED");
				} else if (action.equals(a2dpstatechanged)) {
				} else if (action.equals(launch)) {
					Log.e("bluetooth",
							"launch =====android.bluetooth.devicepicker.action.LAUNCH");
				}
			}
		}

	}

}
