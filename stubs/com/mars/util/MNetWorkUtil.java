// A small working replacement for the app's utility library (com.mars.util), written from its callers.
package com.mars.util;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads a file on the calling thread, reporting to a Handler by msg.what:
 * 0..100 progress in percent, -1 not enough space, -2 read/write error (obj = its text),
 * -3 fetch failed, -4 MD5 mismatch, 200 done (obj = the File).
 */
public class MNetWorkUtil {
	private static MNetWorkUtil instant;

	private MNetWorkUtil() {
	}

	public static synchronized MNetWorkUtil getInstant() {
		if (instant == null) {
			instant = new MNetWorkUtil();
		}
		return instant;
	}

	public void downLoadFile(String url, Handler handler, String savePath, String md5) {
		File file = new File(savePath);
		HttpURLConnection conn = null;
		try {
			long total;
			InputStream in;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					send(handler, -3, null);
					return;
				}
				total = conn.getContentLengthLong();
				in = conn.getInputStream();
			} catch (Exception e) {
				send(handler, -3, null);
				return;
			}
			File folder = file.getAbsoluteFile().getParentFile();
			folder.mkdirs();
			if (total > folder.getUsableSpace()) {
				in.close();
				send(handler, -1, null);
				return;
			}
			MessageDigest digest = MessageDigest.getInstance("MD5");
			try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = input.read(buf)) != -1) {
					out.write(buf, 0, n);
					digest.update(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : lastPercent;
					if (percent != lastPercent) {
						lastPercent = percent;
						send(handler, percent, null);
					}
				}
			} catch (IOException e) {
				file.delete();
				send(handler, -2, e.toString());
				return;
			}
			StringBuilder sum = new StringBuilder();
			for (byte b : digest.digest()) {
				sum.append(String.format("%02x", b & 0xff));
			}
			if (md5 == null || !sum.toString().equalsIgnoreCase(md5.trim())) {
				file.delete();
				send(handler, -4, null);
				return;
			}
			send(handler, 200, file);
		} catch (Exception e) {
			send(handler, -2, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void send(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
