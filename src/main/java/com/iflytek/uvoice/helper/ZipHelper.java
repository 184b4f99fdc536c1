/*
 * Streams every entry of a zip into a destination directory, creating folders as needed and
 * overwriting existing files.
 */
package com.iflytek.uvoice.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

/**
 * 解压素材包
 */
public final class ZipHelper {

	/**
	 * 把 zipPath 的全部条目解压到 destDir，覆盖已有文件
	 */
	public static void unzip(String zipPath, String destDir) throws IOException {
		File root = new File(destDir);
		// The trailing separator keeps "/data/out" from accepting "/data/out2/x".
		String rootPath = root.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(root, entry.getName());
				// An entry whose canonical path leaves the destination, such as "../x", aborts the
				// whole unzip with an IOException; files written before it remain.
				if (!file.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
