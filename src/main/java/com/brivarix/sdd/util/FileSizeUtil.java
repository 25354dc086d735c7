package com.brivarix.sdd.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class FileSizeUtil {
	/**
	 * Size of a file, or of a folder with all it holds, in the given unit (1 B, 2 KB, 3 MB, 4 GB),
	 * rounded to two decimals. A missing path is 0.
	 */
	public static double getFileOrFilesSize(String path, int type) {
		long size = getSize(new File(path));
		double unit = Math.pow(1024, type - 1);
		return new BigDecimal(size / unit).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
