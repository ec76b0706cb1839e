/*
 * Tests the report screen and the image loader against one loopback HttpServer that records the
 * raw query of every request it gets. setUp encodes an 8×8 bitmap as PNG once; the server sends it
 * for every path that does not end in .jsp, and the image tests also write it to storage. Report
 * tests reach the server by setting the JVM-wide http.proxyHost and http.proxyPort properties,
 * while image tests call its port directly. tearDown stops the server and clears the proxy
 * properties. Tests wait for results either by idling the main looper or by polling with
 * Phone.waitUntil.
 */
package com.evroren.sharer.bluetooth.kuaiyafasong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ad.appoffer.ReportActivity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evroren.sharer.bluetooth.service.ImageManager;
import com.evroren.sharer.bluetooth.service.ImageTools;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportAndImagesTest {

	/**
	 * Set by Phone.setUp; its resources turn view names such as "radio1" or "submit" into ids.
	 */
	private Application app;
	private HttpServer server;
	/**
	 * The server's handler fills this in arrival order. The report test reads entry 0, and the
	 * cache test counts the entries to show no second download happened. An image request has no
	 * query and adds null, but it still counts.
	 */
	private final List<String> queries = new ArrayList<String>();
	/**
	 * The PNG is both the server's answer body and the photo written to disk, so the download test
	 * can compare the cached file with it byte for byte.
	 */
	private byte[] png;

	@Before
	public void setUp() throws Exception {
		app = Phone.setUp();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		png = bytes.toByteArray();
		// A loopback server: the report answers 200, /image.png the picture, anything else 404.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context "/" matches every path, so one handler serves the report and all images;
		// port 0 above lets the system choose a free port, which tests read back through
		// getAddress().getPort().
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// A .jsp path gets the two bytes "ok". Any other path gets the PNG, even missing.png,
			// which differs only by its 404 status.
			byte[] body = path.endsWith(".jsp") ? new byte[] { 'o', 'k' } : png;
			// The query is recorded before the answer is sent, so a client that has its answer has
			// already been counted.
			queries.add(exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(path.endsWith("missing.png") ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// System properties outlive the test, so without clearing them every later connection in
		// the JVM would still go through the proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private ReportActivity openReport() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so its
		// views exist and can be clicked.
		return Robolectric.buildActivity(ReportActivity.class).setup().get();
	}

	/**
	 * Plain-HTTP connections made with HttpURLConnection read these properties, which routes the
	 * report's request to whatever listens on port.
	 */
	private void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * Picks the radio button named "radio" plus reason, so reason 1 picks radio1, types the
	 * message and clicks submit. The click must finish the screen at once, but the toast comes
	 * later, so the method polls until any toast exists and returns its text.
	 */
	private String submit(ReportActivity report, int reason, String message) {
		((RadioButton) report.findViewById(app.getResources().getIdentifier("radio" + reason, "id", app.getPackageName()))).setChecked(true);
		((EditText) report.findViewById(app.getResources().getIdentifier("msg", "id", app.getPackageName()))).setText(message);
		report.findViewById(app.getResources().getIdentifier("submit", "id", app.getPackageName())).performClick();
		assertTrue(report.isFinishing());
		Phone.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void reportReachesTheServerAsTypeAndJsonMessage() throws Exception {
		// Sends the report through the live server, so the success toast is expected.
		proxyTo(server.getAddress().getPort());
		assertEquals("感谢您的反馈,我们会尽快处理.", submit(openReport(), 1, "no points"));
		String query = queries.get(0);
		assertTrue(query.startsWith("type=1&message="));
		// "message=" is 8 characters long, so the substring starts at the value. This assumes
		// message is the last parameter; the value is URL-decoded and parsed as JSON.
		JSONObject message = new JSONObject(URLDecoder.decode(query.substring(query.indexOf("message=") + 8), "UTF-8"));
		assertEquals("no points", message.getString("message"));
		assertEquals("1.0", message.getString("appVersion"));
	}

	@Test
	public void reportWithNoServerToastsFailure() {
		// The proxy then points at a port where nothing listens any more, so the connection fails
		// and the failure toast is expected.
		int port = server.getAddress().getPort();
		server.stop(0);
		proxyTo(port);
		assertEquals("提交反馈失败，请稍后重试。", submit(openReport(), 0, "x"));
	}

	@Test
	public void cancelClosesTheReport() {
		ReportActivity report = openReport();
		report.findViewById(app.getResources().getIdentifier("cancel", "id", app.getPackageName())).performClick();
		assertTrue(report.isFinishing());
	}

	/** Records what a load hands to its callback. */
	private static class Callback implements ImageManager.ImageDownloaderCallback {
		/**
		 * Counts calls, so tests can prove the callback ran exactly once.
		 */
		int calls;
		/**
		 * Holds the last bitmap handed over, which is null when the load failed.
		 */
		Bitmap bitmap;

		@Override
		public void imageLoaded(Bitmap bitmap, String imageUrl, int itemIndex) {
			calls++;
			this.bitmap = bitmap;
		}
	}

	@Test
	public void loadPhotoDecodesTheFileThenAnswersFromMemory() throws Exception {
		File photo = new File(Phone.STORAGE, "DCIM/p.png");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		out.write(png);
		out.close();
		ImageManager manager = new ImageManager(app, Phone.STORAGE + "/cache", 10);
		Callback first = new Callback();
		manager.loadPhoto(photo.getPath(), 0, false, first);
		// Runs the main-looper tasks that are queued, after which the first callback has been
		// answered.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(first.bitmap);

		// With the file gone, only memory can answer: loadPhoto returns true and calls back once,
		// with no looper idle, handing over the same bitmap as the first load.
		assertTrue(photo.delete());
		Callback second = new Callback();
		assertTrue(manager.loadPhoto(photo.getPath(), 0, false, second));
		assertEquals(1, second.calls);
		assertEquals(first.bitmap, second.bitmap);
	}

	@Test
	public void loadVideoOfAFileWithNoFrameHandsNull() throws Exception {
		// The file holds no video frame that can be decoded, so the single callback is expected to
		// get null.
		File video = Phone.write(new File(Phone.STORAGE, "v.mp4"), 10);
		Callback callback = new Callback();
		new ImageManager(app, Phone.STORAGE + "/cache", 10).loadVideo(video.getPath(), 0, false, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, callback.calls);
		assertEquals(null, callback.bitmap);
	}

	@Test
	public void loadImageDownloadsIntoTheCacheFolderOrHandsNull() throws Exception {
		// Image URLs go straight to the server's port; no proxy is set in this test.
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		File cache = new File(Phone.STORAGE, "cache");
		ImageManager manager = new ImageManager(app, cache.getPath(), 10);
		final Callback loaded = new Callback();
		manager.loadImage(base + "/image.png", 0, loaded);
		Phone.waitUntil(() -> loaded.calls == 1);
		assertNotNull(loaded.bitmap);
		// The file is named after the MD5 string of the whole URL plus ".jpg", even though it
		// holds PNG bytes. It lands in the folder given to the manager and not in the app's cache
		// dir.
		String name = ImageTools.getMD5Str(base + "/image.png") + ".jpg";
		assertArrayEquals(png, java.nio.file.Files.readAllBytes(new File(cache, name).toPath()));
		assertFalse(new File(app.getCacheDir(), name).exists());

		final Callback failed = new Callback();
		// The 404 answer gives one callback with a null bitmap for item index 1.
		manager.loadImage(base + "/missing.png", 1, failed);
		Phone.waitUntil(() -> failed.calls == 1);
		assertEquals(null, failed.bitmap);

		// Not in a new manager's memory, the image comes from the cache folder without a second download.
		final Callback cached = new Callback();
		new ImageManager(app, cache.getPath(), 10).loadImage(base + "/image.png", 2, cached);
		Phone.waitUntil(() -> cached.calls == 1);
		assertNotNull(cached.bitmap);
		// Two requests were made, image.png and missing.png, so the third load was served from the
		// folder.
		assertEquals(2, queries.size());
	}
}
