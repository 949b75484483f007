/*
 * File size and deletion helpers that walk directories recursively.
 */
package fore.micro.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileAccess {

	/**
	 * 文件夹大小（字节），不存在时为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory, which then counts as 0 bytes.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += getDirSize(file);
			}
		}
		return size;
	}

	/**
	 * 大小显示为 B / KB / MB
	 */
	public static String GetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// For example, 1536 gives 1.50KB, 1048576 gives 1.00MB, and values under 1024 show no
			// decimals.
			return df.format(size / 1024.0) + "KB";
		}
		return df.format(size / (1024.0 * 1024.0)) + "MB";
	}

	/**
	 * 删除文件或文件夹（连同其中的文件）
	 */
	public static void DeleteFile(String path) {
		File file = new File(path);
		// Children are deleted first because a directory must be empty before delete succeeds. For
		// a plain file, listFiles is null and only that file is deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				DeleteFile(child.getPath());
			}
		}
		file.delete();
	}
}
