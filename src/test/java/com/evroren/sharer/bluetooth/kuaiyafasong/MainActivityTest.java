package com.evroren.sharer.bluetooth.kuaiyafasong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
		Phone.installApp("com.example.camera", "Camera", true, 300, 3000L);
		Phone.installApp("com.example.notes", "notes", false, 100, 1000L);
	}

	@Test
	public void launcherOpensMainScreenWithInstalledApps() {
		MainActivity activity = Phone.launch().get();
		int installed = app.getPackageManager().getInstalledApplications(0).size();
		assertEquals("共搜索到 " + installed + " 个文件", Phone.text(activity, R.id.tv_count));
		assertTrue(Phone.names(activity, R.id.lv_soft).containsAll(java.util.Arrays.asList("Camera", "notes")));
		assertEquals("发送", Phone.text(activity, R.id.tv_send));
	}
}
