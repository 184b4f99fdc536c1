/*
 * File helpers over java.io: moving, copying, deleting single files and whole folder trees, plus
 * existence checks that treat a null path as false.
 */
package com.iflytek.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	/** Moves src to dir/fileName, replacing it; the target, or null on failure. */
	public static File moveFile(File src, String dir, String fileName) {
		File target = new File(dir, fileName);
		// An existing target is removed first so the move replaces it; if it cannot be deleted,
		// nothing is moved.
		if (target.exists() && !target.delete()) {
			return null;
		}
		// renameTo can fail, for example across file systems, so a copy followed by deleting the
		// source is the fallback.
		if (src.renameTo(target)) {
			return target;
		}
		try {
			copyFile(src.getPath(), target.getPath());
		} catch (IOException e) {
			// A half-written copy is removed, so a failed move leaves only the source.
			target.delete();
			return null;
		}
		// The source is removed only after a complete copy.
		src.delete();
		return target;
	}

	public static void copyFile(String src, String dst) throws IOException {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** Deletes the folder with everything in it. */
	public static boolean deleteDirectory(String path) {
		return path != null && delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles is null for a plain file, which ends the recursion. Children are deleted first
		// because a folder must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public static boolean isDirExists(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean isFileExists(String path) {
		return path != null && new File(path).isFile();
	}
}
