/*
 * Drives MainActivity's send button, its Bluetooth broadcasts and its exit path on a phone
 * prepared by Phone.setUp and Phone.installApps. The send tests expect the selected apps' APK
 * files to go to the Bluetooth OPP launcher activity, as ACTION_SEND for one file or
 * ACTION_SEND_MULTIPLE for several. ACL connect and disconnect broadcasts are expected to toast,
 * and the disconnect also deselects only what was sent. Adapter state broadcasts toast the new
 * state. Broadcasts are delivered through the main looper, so each one is followed by an idle
 * before the toast is read.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.evroren.sharer.bluetooth.util.MyUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendAndBluetoothTest {

	/**
	 * The class name every send intent is expected to target.
	 */
	private static final String OPP = "com.android.bluetooth.opp.BluetoothOppLauncherActivity";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
		Phone.installApps();
	}

	/**
	 * The expected stream Uri: for example, com.example.camera maps to apps/com.example.camera.apk
	 * beside the STORAGE folder. It must equal the app's Uri exactly.
	 */
	private Uri apk(String packageName) {
		return Uri.fromFile(new File(Phone.STORAGE.getParentFile(), "apps/" + packageName + ".apk"));
	}

	@Test
	public void sendWithNothingSelectedToasts() {
		final MainActivity activity = Phone.launch().get();
		Phone.tap(activity, R.id.tv_send);
		assertEquals("未选中任何记录", ShadowToast.getTextOfLatestToast());
		// With nothing selected, no activity is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// The documents tab when neither the database nor the scan finds a document.
		Phone.tap(activity, R.id.layout_file);
		// Once the loading tip is gone the scan is done, so send sees the final, empty document
		// list. The toast reset that follows makes the next assertion read a new toast rather than
		// the identical earlier one.
		Phone.waitUntil(() -> activity.findViewById(R.id.tv_tip_loading_file).getVisibility() == android.view.View.GONE);
		ShadowToast.reset();
		Phone.tap(activity, R.id.tv_send);
		assertEquals("未选中任何记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendOneOrSeveralGoesToTheBluetoothApp() {
		MainActivity activity = Phone.launch().get();
		// The first row is expected to be the camera app, so one selected row gives a single-file
		// send.
		Phone.tapRow(activity, R.id.lv_soft, 0);
		Phone.tap(activity, R.id.tv_send);
		Intent one = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, one.getAction());
		assertEquals(OPP, one.getComponent().getClassName());
		assertEquals(apk("com.example.camera"), one.getParcelableExtra(Intent.EXTRA_STREAM));

		// Row 0 stays selected after the first send, so adding row 2 gives two files, listed in
		// row order.
		Phone.tapRow(activity, R.id.lv_soft, 2);
		Phone.tap(activity, R.id.tv_send);
		Intent several = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
		assertEquals(OPP, several.getComponent().getClassName());
		assertEquals(Arrays.asList(apk("com.example.camera"), apk("com.example.zip")),
				several.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aclBroadcastsReportTheTransferAndDeselectWhatWasSent() {
		MainActivity activity = Phone.launch().get();
		app.sendBroadcast(new Intent(MainActivity.BluetoothReciver.connected));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开始传送数据", ShadowToast.getTextOfLatestToast());

		// Rows 0 and 1 are selected and sent; row 2 is selected after the send, so the counter
		// reads 3.
		Phone.tapRow(activity, R.id.lv_soft, 0);
		Phone.tapRow(activity, R.id.lv_soft, 1);
		Phone.tap(activity, R.id.tv_send);
		Phone.tapRow(activity, R.id.lv_soft, 2);
		assertEquals("发送(3)", Phone.text(activity, R.id.tv_send));
		app.sendBroadcast(new Intent(MainActivity.BluetoothReciver.diconnected));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("传送完成", ShadowToast.getTextOfLatestToast());
		// The disconnect deselects only the two rows that were sent, which leaves row 2 and a
		// count of 1.
		assertEquals("发送(1)", Phone.text(activity, R.id.tv_send));
		android.widget.ListAdapter rows = ((android.widget.ListView) activity.findViewById(R.id.lv_soft)).getAdapter();
		for (int i = 0; i < 3; i++) {
			assertEquals(i == 2, ((com.evroren.sharer.bluetooth.domain.AllInfo) rows.getItem(i)).isSelected());
		}
	}

	@Test
	public void adapterStateBroadcastsToast() {
		Phone.launch();
		// The state broadcast carries no extra, so the toast can only follow the adapter's state,
		// which is set before each broadcast.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("蓝牙已开启", ShadowToast.getTextOfLatestToast());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("蓝牙已关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesThePopupThenExitSwitchesBluetoothOffAndStartsTheScan() {
		ActivityController<MainActivity> controller = Phone.launch();
		MainActivity activity = controller.get();
		// Launch with the default settings has switched Bluetooth on, unlike the last test, which
		// saves auto-open as false.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		Phone.tap(activity, R.id.tv_sort);
		// With the sort popup open, the first back is consumed: it returns true, clears popSort
		// and opens no dialog.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(null, activity.popSort);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// With no popup open, back opens the exit confirmation, whose message contains the app's
		// name.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出" + app.getString(R.string.all_name) + "吗？",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		// The system records that Bluetooth is on, which LocalUtil reads before switching it off.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 1);
		// Bluetooth goes off and the scan service starts only once the activity is destroyed,
		// after the setting was written.
		controller.pause().stop().destroy();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		Intent scan = shadowOf(app).getNextStartedService();
		assertEquals(LoadBackgroundService.class.getName(), scan.getComponent().getClassName());
	}

	@Test
	public void startSwitchesBluetoothOnOnlyWhenAutoOpenIsSet() {
		// Saved before launch, because the start is where the activity reads it.
		MyUtil.saveIsAutoOpen(app, false);
		Phone.launch();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}
}
