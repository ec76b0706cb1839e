/*
 * Static helpers with no shared state: one hashes a string into a name, one fetches a URL into a
 * folder, one turns a stream into a Bitmap, and one moves a file. The download and the move both
 * go through the private copy, which closes both streams it is given.
 */
package com.evroren.sharer.bluetooth.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers for ImageManager: cache names, downloads, decoding and moving into the cache.
 */
public class ImageTools {

	/**
	 * The MD5 of the string as 32 lower-case hex digits.
	 */
	public static String getMD5Str(String str) {
		try {
			// Both checked exceptions are wrapped as unchecked ones; MD5 and UTF-8 are both
			// required on every Java platform.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a signed byte into 0 to 255, so byte -1 prints as "ff" and not as
				// "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fetches url by HTTP GET into dir/name. True when the server answered 200 and the body was
	 * written.
	 */
	public static boolean downloadFile(Context context, String url, File dir,
			String name) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// Folders are made only after a 200 answer, so a failed request leaves no new
			// directory.
			dir.mkdirs();
			copy(conn.getInputStream(), new FileOutputStream(new File(dir, name)));
			return true;
		} finally {
			// Runs on every path, including the early false return and a thrown IOException.
			conn.disconnect();
		}
	}

	/**
	 * Decodes the stream and closes it. Null when it holds no image.
	 */
	public static Bitmap formBtimap(InputStream inputStream) {
		try {
			return BitmapFactory.decodeStream(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Moves src to dest. Storage and the app's cache may be on different file systems, so the
	 * file is copied when a rename fails.
	 */
	public static boolean moveTo(File dest, File src) {
		if (src.renameTo(dest)) {
			return true;
		}
		try {
			copy(new FileInputStream(src), new FileOutputStream(dest));
			// The result is the delete's, so a copied file whose source stays behind still reports
			// false.
			return src.delete();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
