/*
 * Robolectric tests of the documents tab and the folder browser. Each test fills the fake storage
 * through Phone, launches the main screen, taps a tab and waits on its loading tip or its list
 * before reading rows. The documents tests also count rows in the tables named after each
 * extension.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.evroren.sharer.bluetooth.database.DataBaseAdapter;
import com.evroren.sharer.bluetooth.domain.FileInfo;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsAndBrowserTest {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
	}

	/**
	 * Counts every row of one table through its own short-lived connection.
	 */
	private int rows(String table) {
		DataBaseAdapter db = new DataBaseAdapter(app);
		db.openDB();
		int count = db.getAllDatas(table).getCount();
		db.closeDB();
		return count;
	}

	@Test
	public void documentsTabListsStoredRowsWhoseFileExists() throws Exception {
		DataBaseAdapter db = new DataBaseAdapter(app);
		db.openDB();
		for (String name : new String[] { "b.txt", "gone.txt", "a.zip" }) {
			FileInfo info = new FileInfo();
			info.setName(name);
			info.setFilePath(new File(Phone.STORAGE, name).getPath());
			info.setSizeStr("5");
			// The table is the last three letters of the name, so b.txt goes to txt and a.zip goes
			// to zip.
			db.insertDataToCarriers(name.substring(name.length() - 3), info);
			// gone.txt gets a row but no file, which checks that rows without a file on storage
			// are left out.
			if (!name.startsWith("gone")) {
				Phone.write(new File(Phone.STORAGE, name), 5);
			}
		}
		db.closeDB();
		final MainActivity activity = Phone.launch().get();
		Phone.tap(activity, R.id.layout_file);
		Phone.waitUntil(() -> activity.findViewById(R.id.tv_tip_loading_file).getVisibility() == View.GONE);
		// Two of the three rows survive, and they come back sorted by name, a.zip before b.txt.
		assertEquals(Arrays.asList("a.zip", "b.txt"), Phone.names(activity, R.id.lv_file));
		assertEquals("共搜索到 2 个文件", Phone.text(activity, R.id.tv_count));
	}

	@Test
	public void emptyDatabaseLetsTheServiceScanStoreAndStop() throws Exception {
		Phone.write(new File(Phone.STORAGE, "notes.txt"), 3);
		// Two folders deep, to check that the scan walks into subfolders; photo.jpg is neither txt
		// nor zip and must not be counted.
		Phone.write(new File(Phone.STORAGE, "deep/inner/pack.zip"), 4);
		Phone.write(new File(Phone.STORAGE, "photo.jpg"), 5);
		final MainActivity activity = Phone.launch().get();
		Phone.tap(activity, R.id.layout_file);
		Phone.waitUntil(() -> activity.findViewById(R.id.tv_tip_loading_file).getVisibility() == View.GONE);
		assertEquals("目前搜索到  2 个文档", Phone.text(activity, R.id.tv_percent_loading_file));
		assertEquals(Arrays.asList("notes.txt", "pack.zip"), Phone.names(activity, R.id.lv_file));
		assertTrue(shadowOf(Phone.service).isStoppedBySelf());
		assertEquals(1, rows("txt"));
		assertEquals(1, rows("zip"));

		// A second scan over the same files still leaves one row per table, so scanning again adds
		// no duplicates.
		Phone.service.doSearch();
		Phone.waitUntil(() -> shadowOf(Phone.service).isStoppedBySelf());
		assertEquals(1, rows("txt"));
		assertEquals(1, rows("zip"));
	}

	@Test
	public void browserListsFoldersThenFilesAndNavigates() throws Exception {
		Phone.write(new File(Phone.STORAGE, "music/a.mp3"), 1);
		new File(Phone.STORAGE, "music/zz").mkdirs();
		Phone.write(new File(Phone.STORAGE, "readme.txt"), 1);
		new File(Phone.STORAGE, "docs").mkdirs();
		final MainActivity activity = Phone.launch().get();
		// The browser loads the storage root at launch; waiting for its three entries keeps the
		// tab tap from reading a half-filled list.
		Phone.waitUntil(() -> Phone.names(activity, R.id.lv_browser).size() == 3);
		Phone.tap(activity, R.id.layout_browser);
		// Folders come before files, and names set the order inside each group.
		assertEquals(Arrays.asList("docs", "music", "readme.txt"), Phone.names(activity, R.id.lv_browser));

		// Row 1 is music; its listing starts with the back entry, then the zz folder, then a.mp3.
		Phone.tapRow(activity, R.id.lv_browser, 1);
		Phone.waitUntil(() -> Phone.names(activity, R.id.lv_browser).size() == 3);
		assertEquals(Arrays.asList("返回", "zz", "a.mp3"), Phone.names(activity, R.id.lv_browser));

		Phone.tapRow(activity, R.id.lv_browser, 0);
		Phone.waitUntil(() -> !Phone.names(activity, R.id.lv_browser).contains("返回"));
		assertEquals(Arrays.asList("docs", "music", "readme.txt"), Phone.names(activity, R.id.lv_browser));

		// A folder that is gone by the time it is tapped lists nothing, not the last folder's entries.
		assertTrue(new File(Phone.STORAGE, "docs").delete());
		Phone.tapRow(activity, R.id.lv_browser, 0);
		Phone.waitUntil(() -> Phone.text(activity, R.id.tv_count).equals("共搜索到 0 个文件"));
	}
}
