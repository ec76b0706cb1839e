/*
 * Robolectric tests of the main screen's apps tab, row selection, search, the cut and sort popups,
 * and the media tabs. setUp installs the three apps of Phone.installApps, so the first three rows
 * of the apps tab are always Camera, notes and Zip in an order each test checks. Media rows go
 * into the host's content resolver and are read back by the photo, music and video tabs.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
		Phone.installApps();
	}

	@Test
	public void launcherOpensMainScreenWithInstalledApps() {
		MainActivity activity = Phone.launch().get();
		int installed = app.getPackageManager().getInstalledApplications(0).size();
		// The count covers every application the package manager reports, the test apps and the
		// app itself included.
		assertEquals("共搜索到 " + installed + " 个文件", Phone.text(activity, R.id.tv_count));
		assertEquals(Arrays.asList("Camera", "notes", "Zip"), Phone.names(activity, R.id.lv_soft).subList(0, 3));
		// Worked for four apps: "4/4", six spaces, then (4 - 1) * 100 / 4, which is 75, and a
		// percent sign.
		assertEquals(installed + "/" + installed + "      " + (installed - 1) * 100 / installed + "%",
				Phone.text(activity, R.id.tv_percent_loading_soft));
		assertEquals("发送", Phone.text(activity, R.id.tv_send));
	}

	@Test
	public void rowTapsMoveTheSendLabelBothWays() {
		MainActivity activity = Phone.launch().get();
		// Each tap toggles one row, so a second tap on row 0 brings the count back from two to
		// one.
		Phone.tapRow(activity, R.id.lv_soft, 0);
		assertEquals("发送(1)", Phone.text(activity, R.id.tv_send));
		Phone.tapRow(activity, R.id.lv_soft, 1);
		assertEquals("发送(2)", Phone.text(activity, R.id.tv_send));
		Phone.tapRow(activity, R.id.lv_soft, 0);
		assertEquals("发送(1)", Phone.text(activity, R.id.tv_send));
	}

	@Test
	public void searchFiltersTheVisibleTabIgnoringCaseAndEmptyRestores() {
		final MainActivity activity = Phone.launch().get();
		int all = Phone.names(activity, R.id.lv_soft).size();
		Phone.tap(activity, R.id.tv_search);
		EditText et = (EditText) activity.findViewById(R.id.et);
		assertEquals(View.VISIBLE, et.getVisibility());
		// CAM matches Camera only because case is ignored.
		et.setText("CAM");
		assertEquals(Arrays.asList("Camera"), Phone.names(activity, R.id.lv_soft));
		assertEquals("共搜索到 1 个文件", Phone.text(activity, R.id.tv_count));
		// Clearing the text brings back every row that was there before the search.
		et.setText("");
		assertEquals(all, Phone.names(activity, R.id.lv_soft).size());

		// Typing while the photo worker has its rows but the tab has not ended loading.
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "apple", 10L, "image/png");
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "berry", 20L, "image/png");
		// Threads alive before the tap, so the ones the photo tab starts can be picked out and
		// joined.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		activity.findViewById(R.id.layout_photo).performClick();
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(worker)) {
				try {
					// Joining without running the main looper lets the worker finish its query
					// while its end message still waits, so the text typed next meets a tab that
					// is still loading.
					worker.join(5000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		et.setText("A");
		Phone.waitUntil(() -> activity.findViewById(R.id.tv_tip_loading_photo).getVisibility() == View.GONE);
		// The filter typed during loading still holds after loading ends: berry has no a, so only
		// apple is left.
		assertEquals(Arrays.asList("apple"), Phone.names(activity, R.id.lv_photo));
	}

	@Test
	public void cutPopupListsUserOrSystemApps() {
		MainActivity activity = Phone.launch().get();
		cut(activity, R.id.layout_user);
		List<String> user = Phone.names(activity, R.id.lv_soft);
		assertTrue(user.containsAll(Arrays.asList("notes", "Zip")));
		assertTrue(!user.contains("Camera"));
		cut(activity, R.id.layout_system);
		assertEquals(Arrays.asList("Camera"), Phone.names(activity, R.id.lv_soft));
	}

	/**
	 * Opens the cut popup, picks a choice, confirms and runs what the confirm posted; sort below
	 * works the same way for its popup.
	 */
	private void cut(MainActivity activity, int choice) {
		Phone.tap(activity, R.id.tv_cut);
		activity.popCut.getContentView().findViewById(choice).performClick();
		activity.popCut.getContentView().findViewById(R.id.tv_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sortPopupOrdersByNameSizeAndTime() {
		MainActivity activity = Phone.launch().get();
		sort(activity, R.id.layout_size);
		// Sizes of 100, 200 and 300 bytes put Zip, notes and Camera in ascending order.
		assertEquals(Arrays.asList("Zip", "notes", "Camera"), Phone.names(activity, R.id.lv_soft).subList(0, 3));
		sort(activity, R.id.layout_date);
		// Times of 1000, 2000 and 3000 put notes, Camera and Zip in that order.
		assertEquals(Arrays.asList("notes", "Camera", "Zip"), Phone.names(activity, R.id.lv_soft).subList(0, 3));
		sort(activity, R.id.layout_name);
		assertEquals(Arrays.asList("Camera", "notes", "Zip"), Phone.names(activity, R.id.lv_soft).subList(0, 3));
	}

	private void sort(MainActivity activity, int choice) {
		Phone.tap(activity, R.id.tv_sort);
		activity.popSort.getContentView().findViewById(choice).performClick();
		activity.popSort.getContentView().findViewById(R.id.tv_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private android.net.Uri insert(android.net.Uri uri, String title, long size, String mime) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		// The display name takes the part after the slash, so image/png with the title apple gives
		// apple.png.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + "." + mime.substring(mime.indexOf('/') + 1));
		values.put(MediaStore.MediaColumns.SIZE, size);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		return app.getContentResolver().insert(uri, values);
	}

	@Test
	public void mediaTabsListTheirRowsAndDropEmptyOnes() {
		Object[][] tabs = {
				{ MediaStore.Images.Media.EXTERNAL_CONTENT_URI, R.id.layout_photo, R.id.lv_photo, "image/png", R.id.tv_tip_loading_photo },
				{ MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, R.id.layout_music, R.id.lv_music, "audio/mpeg", R.id.tv_tip_loading_music },
				{ MediaStore.Video.Media.EXTERNAL_CONTENT_URI, R.id.layout_video, R.id.lv_video, "video/mp4", R.id.tv_tip_loading_video } };
		final MainActivity activity = Phone.launch().get();
		for (final Object[] tab : tabs) {
			android.net.Uri uri = (android.net.Uri) tab[0];
			// The host's media provider keeps every kind in one table, so each tab gets its rows alone.
			List<android.net.Uri> rows = Arrays.asList(insert(uri, "b", 20L, (String) tab[3]),
					insert(uri, "a", 10L, (String) tab[3]), insert(uri, "empty", 0L, (String) tab[3]));
			Phone.tap(activity, (Integer) tab[1]);
			Phone.waitUntil(() -> activity.findViewById((Integer) tab[4]).getVisibility() == View.GONE);
			// b (20) and a (10) come back by name as a, b, and empty has size 0 and is dropped;
			// the MIME type names the failing tab.
			assertEquals(tab[3].toString(), Arrays.asList("a", "b"), Phone.names(activity, (Integer) tab[2]));
			assertEquals("共搜索到 2 个文件", Phone.text(activity, R.id.tv_count));
			for (android.net.Uri row : rows) {
				app.getContentResolver().delete(row, null, null);
			}
		}
	}
}
