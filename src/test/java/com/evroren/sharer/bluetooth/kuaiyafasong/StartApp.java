/*
 * Prints and saves the main screen rather than asserting anything; the two installed apps differ
 * in size and in the third argument of installApp.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the main screen on a Robolectric phone, prints it and saves a screenshot.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Phone.installApp("com.example.camera", "Camera", true, 3000000, 3000L);
		Phone.installApp("com.example.notes", "Notes", false, 120000, 1000L);
		MainActivity activity = Phone.launch().get();

		System.out.println(Phone.text(activity, R.id.tv_count) + " | " + Phone.text(activity, R.id.tv_send));
		for (String name : Phone.names(activity, R.id.lv_soft)) {
			System.out.println("  " + name);
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap throws when width or height is 0, so this step needs the decor view to have
		// been laid out by launch. NATIVE graphics mode makes draw produce real pixels for the
		// saved file.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/main-screen.png");
	}
}
