// A small working replacement for the app's utility library (com.mars.util), written from its callers.
package com.mars.util;

import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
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
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					send(handler, -3, null);
					return;
				}
				total = contentLength(conn);
				in = conn.getInputStream();
			} catch (Exception e) {
				send(handler, -3, null);
				return;
			}

			File folder = file.getAbsoluteFile().getParentFile();
			if (folder != null && !folder.exists()) {
				folder.mkdirs();
			}
			if (total > 0 && folder != null && total > folder.getUsableSpace()) {
				close(in);
				send(handler, -1, null);
				return;
			}

			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						int percent = (int) Math.min(100, done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							send(handler, percent, null);
						}
					}
				}
				out.flush();
			} catch (IOException e) {
				close(out);
				out = null;
				file.delete();
				send(handler, -2, e.toString());
				return;
			} finally {
				close(out);
				close(in);
			}

			String sum = fileMd5(file);
			if (sum == null || md5 == null || !sum.equalsIgnoreCase(md5.trim())) {
				file.delete();
				send(handler, -4, null);
				return;
			}
			send(handler, 200, file);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static long contentLength(HttpURLConnection conn) {
		String value = conn.getHeaderField("Content-Length");
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String fileMd5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
