/*
 * Stand-in for the ad SDK's Tools. It does the real work: random numbers, the Wi-Fi state and HTTP
 * GETs. There is no ad account, so the app and ad ids are "".
 */
package android.ad;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class Tools {

	private static final Random RANDOM = new Random();

	/** A number from min to max, both included. */
	public static int getRandom(int min, int max) {
		return min + RANDOM.nextInt(max - min + 1);
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	/** HTTP GET of url: the body of a 200 answer, null for any other answer or a failure. */
	public static HttpEntity connectToURL(Context context, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				in.close();
				return new ByteArrayEntity(body.toByteArray());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static String getAPP_ID(Context context) {
		return "";
	}

	public static String getADS_ID(Context context) {
		return "";
	}
}
