package com.iflytek.domain.bean;

import java.io.Serializable;

public class BgMusic implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "-1" is the pseudo entry "no music" */
	public String music_id;
	public String music_name;
	public String audio_url;
	/**
	 * Fade fields stay 0 when the JSON lacks them, since toBean sets only keys that are present.
	 */
	public int head_fade_down_duration;
	public int end_fade_down_duration;
	public int bgmusic_fade_dest_percent;

	/** local path of the downloaded file */
	public String mFilePath;

	public String getMusicId() {
		return music_id;
	}
}
