package com.brivarix.sdd.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Util {

	/**
	 * Asks the system to install the downloaded apk.
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Deletes the folder with everything it holds.
	 */
	public static void deleteDirWihtFile(File dir) {
		if (dir == null || !dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDirWihtFile(f);
			}
		}
		dir.delete();
	}
}
