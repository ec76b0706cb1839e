/*
 * Test helpers standing in for the phone: setUp resets storage and binds the real service, launch
 * opens the main screen and waits for the apps tab, and the rest write files, install fake apps,
 * tap views and read lists. Every tapping helper runs the main looper afterwards, so messages
 * posted by the tap are handled before the caller asserts. setUp must run before launch, which
 * relies on the service binding it makes.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part that Robolectric plays: mounted storage, installed apps, the bound service.
 * Storage lives at one fixed folder, because LocalUtil reads its root once per class loader.
 */
public final class Phone {

	/**
	 * Resolved once, against the working directory when the class loads.
	 */
	public static final File STORAGE = new File("target/sdcard").getAbsoluteFile();

	/** The service that bindService hands to the main screen. */
	public static LoadBackgroundService service;

	private Phone() {
	}

	/** Empties and mounts the storage, and lets bindService reach the real service. */
	public static Application setUp() {
		// Wipes files left by an earlier test, since every test in the run shares STORAGE.
		delete(STORAGE);
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// Bluetooth reads as off in secure settings before any screen starts.
		android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.BLUETOOTH_ON, 0);
		// Created and started once here; the same object goes to bindService and stays in service
		// for the tests to inspect.
		service = Robolectric.setupService(LoadBackgroundService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, LoadBackgroundService.class), service.onBind(null));
		return app;
	}

	/** Opens the main screen through the app's launcher intent and waits for the apps tab. */
	public static ActivityController<MainActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity activity = controller.get();
		// Waits on both the hidden loading tip and a set adapter, so names can read the apps list
		// right after launch.
		waitUntil(() -> activity.findViewById(R.id.tv_tip_loading_soft).getVisibility() == View.GONE
				&& ((ListView) activity.findViewById(R.id.lv_soft)).getAdapter() != null);
		return controller;
	}

	/**
	 * Three apps whose orders by name (Camera, notes, Zip), size (Zip, notes, Camera) and time
	 * (notes, Camera, Zip) all differ; Camera is the system app. The app itself sorts after them.
	 */
	public static void installApps() throws IOException {
		installApp("com.example.camera", "Camera", true, 300, 2000L);
		installApp("com.example.notes", "notes", false, 200, 1000L);
		installApp("com.example.zip", "Zip", false, 100, 3000L);
	}

	public static void installApp(String packageName, String label, boolean system, long size, long time)
			throws IOException {
		// The apks sit beside STORAGE and not in it, so the browser and the document scan never
		// list them and setUp's wipe never removes them.
		File apk = write(new File(STORAGE.getParentFile(), "apps/" + packageName + ".apk"), size);
		apk.setLastModified(time);
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "2.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		// Only the system flag differs, and it is what puts Camera apart from the user apps in the
		// cut popup.
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	public static File write(File file, long size) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Writes size zero bytes from one array, so size must fit an int; write(file, 5) gives a
		// 5-byte file.
		out.write(new byte[(int) size]);
		out.close();
		return file;
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion there.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Runs the main looper until the condition holds, while worker threads finish. */
	public static void waitUntil(BooleanSupplier condition) {
		// Ten seconds in all; each round runs the main looper, checks, then sleeps 10 ms so worker
		// threads get time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// A worker posts its end message right after the change that was seen.
				sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			sleep(10);
		}
		// Checks once more after the deadline, so a condition met during the last sleep still
		// passes before the failure.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Taps row index of a list through its adapter's own row listener. */
	public static void tapRow(android.app.Activity activity, int listId, int index) {
		ListView lv = (ListView) activity.findViewById(listId);
		// A new row view is built with nothing recycled and its layout_item is clicked, so the
		// adapter's row listener runs and not the list's item listener.
		lv.getAdapter().getView(index, null, lv).findViewById(R.id.layout_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view and runs what it posted. */
	public static void tap(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The names shown in a list, in order. */
	public static java.util.List<String> names(android.app.Activity activity, int listId) {
		ListView lv = (ListView) activity.findViewById(listId);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every list read here must hold AllInfo items, or the cast fails.
			names.add(((com.evroren.sharer.bluetooth.domain.AllInfo) lv.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
