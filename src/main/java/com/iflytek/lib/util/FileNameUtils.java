package com.iflytek.lib.util;

import java.io.File;

public final class FileNameUtils {

	/** File name without directory and last extension ("dir/abc123.zip" → "abc123"). */
	public static String getBaseName(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}
}
