/*
 * Settings menu screen. Every row and the back text share one kind of click listener that
 * dispatches on the view id to close, show offers, toggle the auto-open preference, add a
 * shortcut, open feedback, check for updates, rate, share or open AboutActivity. The recommend row
 * is shown only when AppConnect reports that ads are shown. An update check shows a progress
 * dialog that is dismissed either in the update callback or in onDestroy, whichever comes first.
 * Resume and pause are reported to MobclickAgent in pairs.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import android.ad.AppConnect;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.sharer.bluetooth.util.MyUtil;
import com.evroren.sharer.bluetooth.util.Shortcut;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;

public class MenuActivity extends Activity {

	private TextView tvBack;
	private TextView tvAbout;

	private LinearLayout layoutRecommend;
	private LinearLayout layoutAuto;
	private LinearLayout layoutQuick;
	private LinearLayout layoutFeedback;
	private LinearLayout layoutUpdate;
	private LinearLayout layoutComment;
	private LinearLayout layoutShare;
	private LinearLayout layoutAbout;

	private ImageView imgvAuto;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);

		getAllViews();
		initAllDatas();
		initAllViewsListener();
	}

	private void getAllViews() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvAbout = (TextView) findViewById(R.id.tv_about_content);
		layoutRecommend = (LinearLayout) findViewById(R.id.layout_recommend);
		layoutAuto = (LinearLayout) findViewById(R.id.layout_auto);
		layoutQuick = (LinearLayout) findViewById(R.id.layout_quick);
		layoutFeedback = (LinearLayout) findViewById(R.id.layout_feedback);
		layoutUpdate = (LinearLayout) findViewById(R.id.layout_update);
		layoutComment = (LinearLayout) findViewById(R.id.layout_comment);
		layoutShare = (LinearLayout) findViewById(R.id.layout_share);
		layoutAbout = (LinearLayout) findViewById(R.id.layout_about);

		imgvAuto = (ImageView) findViewById(R.id.imgv_auto);

		// Visibility is decided once, when the screen is created.
		if (AppConnect.getInstance(this).isShowAd()) {
			layoutRecommend.setVisibility(View.VISIBLE);
		} else {
			layoutRecommend.setVisibility(View.GONE);
		}
	}

	private void initAllDatas() {

		// The switch image starts out matching the saved auto-open preference.
		if (MyUtil.getIsAutoOpen(this)) {
			imgvAuto.setBackgroundResource(R.drawable.img_state_on);
		} else {
			imgvAuto.setBackgroundResource(R.drawable.img_state_off);
		}

		String version = MyUtil.getVersionName(this);
		String all_name = getString(R.string.all_name);

		// The text is "关于" followed by the name and version, with no separator between them.
		tvAbout.setText("关于" + all_name + version);
	}

	private void initAllViewsListener() {
		// Each view gets its own listener instance; the listener holds no state, so they all
		// behave the same.
		tvBack.setOnClickListener(new ViewsOnClickListener());

		layoutRecommend.setOnClickListener(new ViewsOnClickListener());
		layoutAuto.setOnClickListener(new ViewsOnClickListener());
		layoutQuick.setOnClickListener(new ViewsOnClickListener());
		layoutFeedback.setOnClickListener(new ViewsOnClickListener());
		layoutUpdate.setOnClickListener(new ViewsOnClickListener());
		layoutComment.setOnClickListener(new ViewsOnClickListener());
		layoutShare.setOnClickListener(new ViewsOnClickListener());
		layoutAbout.setOnClickListener(new ViewsOnClickListener());

	}

	class ViewsOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.layout_recommend:
				AppConnect.getInstance(MenuActivity.this).showAppOffers(
						MenuActivity.this);
				break;
			case R.id.layout_auto:
				// Flips the saved flag and then reads it back, so the image shows what was
				// actually stored.
				MyUtil.saveIsAutoOpen(MenuActivity.this,
						!MyUtil.getIsAutoOpen(MenuActivity.this));
				if (MyUtil.getIsAutoOpen(MenuActivity.this)) {
					imgvAuto.setBackgroundResource(R.drawable.img_state_on);
				} else {
					imgvAuto.setBackgroundResource(R.drawable.img_state_off);
				}
				break;
			case R.id.layout_quick:
				Shortcut.addShortcut(MenuActivity.this);
				// The toast appears right after addShortcut returns; no result from it is checked.
				showToast("创建完成", Toast.LENGTH_SHORT);
				break;
			case R.id.layout_feedback:
				UMFeedbackService.openUmengFeedbackSDK(MenuActivity.this);
				break;
			case R.id.layout_update:
				initUpdateInterface();
				break;
			case R.id.layout_comment:
				MyUtil.doComment(MenuActivity.this);
				break;
			case R.id.layout_share:
				String allname = getString(R.string.all_name);
				String url = MyUtil.getUpdateUrl(MenuActivity.this);
				// Sharing needs a saved URL that differs from MyUtil.DEFAULTUPDATEURL; otherwise
				// only a failure toast is shown.
				if (!url.equals(MyUtil.DEFAULTUPDATEURL)) {
					String content = "为您推荐一款给力的软件，" + allname + ",下载地址是："
							+ url;
					MyUtil.shareSoft(MenuActivity.this, content);
				} else {
					showToast("分享失败", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.layout_about:
				Intent intent = new Intent();
				intent.setClass(MenuActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	private void initUpdateInterface() {
		// The dialog is kept in a field so that the callback or onDestroy can dismiss it. Setting
		// the field to null afterwards stops a second dismiss.
		progressDialog = ProgressDialog.show(this, null, "检测更新中");
		AppConnect.getInstance(MenuActivity.this).update(this,
				new AppConnect.IUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						// Status 0 opens the update dialog, 1 shows an already-latest toast, and
						// any other value shows a check-failed toast.
						switch (updateStatus) {
						case 0:
							AppConnect.getInstance(MenuActivity.this)
									.showUpdateDialog(MenuActivity.this);
							break;
						case 1:
							showToast("已经是最新版本", Toast.LENGTH_SHORT);
							break;
						case 2:
							showToast("检测更新失败", Toast.LENGTH_SHORT);
							break;
						case 3:
							showToast("检测更新失败", Toast.LENGTH_SHORT);
							break;
						default:
							showToast("检测更新失败", Toast.LENGTH_SHORT);
							break;
						}
						// Runs after the toast for every status, including failures.
						MyUtil.doSaveSoftUrl(MenuActivity.this);
					}
				});
	}

	private void showToast(String text, int length) {
		Toast.makeText(this, text, length).show();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing when the screen closes before the update
		// callback arrives.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
