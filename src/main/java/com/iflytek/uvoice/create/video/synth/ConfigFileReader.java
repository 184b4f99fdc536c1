/*
 * Reads a whole text file from a material package into a String, returning null on any IO error.
 */
package com.iflytek.uvoice.create.video.synth;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读素材包里的配置文件
 */
public final class ConfigFileReader {

	/**
	 * 整个文本文件（UTF-8），失败返回 null
	 */
	public static String readFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at end of file, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
