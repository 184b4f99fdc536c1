package com.iflytek.domain.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One text to synthesize with its anchor, speed and background music.
 */
public class SynthInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** slow */
	public static final int RATE__500 = -500;
	/** fast; 0 is normal */
	public static final int RATE_500 = 500;

	public String speaker_no;
	public String bgmusic_no;
	public String speaking_text;
	public String speaking_rate;
	public String speaking_volumn;
	public String speaker_name;
	public String speaker_img_url;
	public String bgmusic_name;

	/** local path of the bg music file */
	public String mBgMusic_path;

	/** same speaker, music, speed and text: an earlier pay order can be reused */
	public boolean isSame(SynthInfo other) {
		if (other == null) {
			return false;
		}
		// TextUtils.equals treats two nulls as equal. Volume, the display names and the image URL
		// are not compared, so infos differing only in those count as the same.
		return TextUtils.equals(speaker_no, other.speaker_no)
				&& TextUtils.equals(bgmusic_no, other.bgmusic_no)
				&& TextUtils.equals(speaking_rate, other.speaking_rate)
				&& TextUtils.equals(speaking_text, other.speaking_text);
	}
}
