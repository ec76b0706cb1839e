/*
 * Shows the app name with its version and a fixed description text; tapping the back text closes
 * the screen. Resume and pause are reported to MobclickAgent as a matched pair.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evroren.sharer.bluetooth.util.MyUtil;
import com.mobclick.android.MobclickAgent;

public class AboutActivity extends Activity {

	private TextView tvBack;
	private TextView tvAbout;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		// Views must be looked up before initAllDatas and the listener setup use them.
		getAllViews();
		initAllDatas();
		initAllViewsListener();
	}

	private void getAllViews() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvAbout = (TextView) findViewById(R.id.tv_about);
		tvVersion = (TextView) findViewById(R.id.tv_version);
	}

	private void initAllDatas() {
		String version = MyUtil.getVersionName(this);
		String all_name = getString(R.string.all_name);
		// The version line is the app name, two spaces, then the version name from MyUtil.
		tvVersion.setText("" + all_name + "  " + version);
		// Fixed description built around the app name, so it follows the all_name string resource.
		String shuoming = "相信大家一般都没用到android手机的蓝牙功能吧！"
				+ "为什么，因为不实用！\n" + all_name + "让你爱上蓝牙，"
				+ "她可以帮你将手机已安装的程序分享给好友，包括系统程序，好友可以接收后直接安装；"
				+ "她还可以将你手机中的视频，音乐，图片，文档和压缩包文件分享给你的好友"
				+ "，让你无时无刻享受分享的快乐！";
		tvAbout.setText("" + shuoming);
	}

	private void initAllViewsListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		// Paired with the onPause call so each visible period of this screen is reported once.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
