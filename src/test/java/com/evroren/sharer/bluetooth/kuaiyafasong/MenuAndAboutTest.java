/*
 * Robolectric tests of the menu screen's rows and the about screen. Most tests reach the menu as a
 * user does, through the main screen's menu button, then tap one row and check the toast,
 * broadcast, log, saved setting or started activity it leaves behind.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ad.AppConnect;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.evroren.sharer.bluetooth.util.MyUtil;
import com.evroren.sharer.bluetooth.util.Shortcut;
import com.feedback.UMFeedbackService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuAndAboutTest {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
	}

	@After
	public void tearDown() {
		// Puts the update status at 2 after every test, since
		// updateRowShowsProgressThenTheStatusToast sets it to 1.
		AppConnect.getInstance(app).setUpdateStatus(2);
	}

	/** The menu as the main screen's menu button opens it. */
	private MenuActivity openMenu() {
		MainActivity main = Phone.launch().get();
		Phone.tap(main, R.id.tv_menu_main);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		// Starts the menu from the very intent the main screen sent, so whatever that intent
		// carries reaches the menu.
		return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
	}

	private int icon(MenuActivity menu) {
		// Reads which resource the row's background was made from, so the test compares ids and
		// not drawables.
		return shadowOf(((ImageView) menu.findViewById(R.id.imgv_auto)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void autoRowFlipsTheSavedSettingAndTheIcon() {
		MenuActivity menu = openMenu();
		// Nothing is saved yet, so the default of true shows the on icon.
		assertEquals(R.drawable.img_state_on, icon(menu));
		Phone.tap(menu, R.id.layout_auto);
		assertFalse(MyUtil.getIsAutoOpen(app));
		assertEquals(R.drawable.img_state_off, icon(menu));
		Phone.tap(menu, R.id.layout_auto);
		assertTrue(MyUtil.getIsAutoOpen(app));
		assertEquals(R.drawable.img_state_on, icon(menu));
	}

	@Test
	public void quickRowAsksTheLauncherForAShortcut() {
		MenuActivity menu = openMenu();
		Phone.tap(menu, R.id.layout_quick);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The shortcut is the last broadcast the app sent, after anything sent during launch.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals(Shortcut.ACTION_INSTALL_SHORTCUT, shortcut.getAction());
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("创建完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackRowReachesTheFeedbackSdk() {
		MenuActivity menu = openMenu();
		Phone.tap(menu, R.id.layout_feedback);
		// Exactly one log line under the feedback SDK's tag shows the row reached it once.
		assertEquals(1, ShadowLog.getLogsForTag(UMFeedbackService.TAG).size());
	}

	@Test
	public void updateRowShowsProgressThenTheStatusToast() {
		MenuActivity menu = openMenu();
		menu.findViewById(R.id.layout_update).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Running the main looper lets the posted check finish, which dismisses the progress
		// dialog and shows the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals("检测更新失败", ShadowToast.getTextOfLatestToast());
		// The update URL is saved even though this check ended in the failure toast.
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), MyUtil.getUpdateUrl(app));

		AppConnect.getInstance(app).setUpdateStatus(1);
		Phone.tap(menu, R.id.layout_update);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentRowOpensTheMarketPage() {
		MenuActivity menu = openMenu();
		Phone.tap(menu, R.id.layout_comment);
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
	}

	@Test
	public void shareRowNeedsTheSavedAddress() {
		// Built without the menu intent and before any update check, so no address is saved yet.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Phone.tap(menu, R.id.layout_share);
		// Sharing without a saved address only shows a toast and starts nothing.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		// Tapping update saves the address, and the share text then ends with it.
		Phone.tap(menu, R.id.layout_update);
		Phone.tap(menu, R.id.layout_share);
		Intent share = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("下载地址是：" + MyUtil.getUpdateUrl(app)));
	}

	@Test
	public void aboutRowOpensTheAboutScreen() {
		MenuActivity menu = openMenu();
		Phone.tap(menu, R.id.layout_about);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		String allName = app.getString(R.string.all_name);
		// Two spaces sit between the full app name and the version.
		assertEquals(allName + "  1.0", Phone.text(about, R.id.tv_version));
		assertTrue(Phone.text(about, R.id.tv_about).contains(allName + "让你爱上蓝牙"));
		// The back label finishes the about screen.
		Phone.tap(about, R.id.tv_back);
		assertTrue(about.isFinishing());
	}
}
