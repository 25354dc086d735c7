// A small working replacement for the app's utility library (com.mars.util), written from its callers.
package com.mars.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Keeps bitmaps in memory under generated keys, and fetches bitmaps from the network on the
 * calling thread.
 */
public class MBitmapCacheManager {
	private static MBitmapCacheManager intant;

	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private long nextKey = 0;

	private MBitmapCacheManager() {
	}

	public static synchronized MBitmapCacheManager getIntant(Context context) {
		if (intant == null) {
			intant = new MBitmapCacheManager();
		}
		return intant;
	}

	/** Keeps bitmap in memory and returns its new key; "" for null. */
	public synchronized String addLocalBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		String key = "mbitmap_" + (++nextKey);
		bitmaps.put(key, bitmap);
		return key;
	}

	/** The bitmap kept under key, or null. */
	public synchronized Bitmap getBitmap(String key) {
		if (key == null || key.length() == 0) {
			return null;
		}
		return bitmaps.get(key);
	}

	/**
	 * Fetches and decodes the image at url on the calling thread. When width and height are both
	 * above 0 it is scaled down (never up) to fit them, keeping its aspect ratio. Null on failure.
	 */
	public Bitmap downLoadBitmapNoThread(String url, int width, int height) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			return scaleToFit(bitmap, width, height);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0) {
			return bitmap;
		}
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw <= width && bh <= height) {
			return bitmap;
		}
		float scale = Math.min((float) width / bw, (float) height / bh);
		int nw = Math.max(1, Math.round(bw * scale));
		int nh = Math.max(1, Math.round(bh * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
