package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * mLocalPath is local state; the other field names match the JSON keys.
 */
public class VideoWorks implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String thumb_url;

	/** local path of the video file */
	public String mLocalPath;
}
