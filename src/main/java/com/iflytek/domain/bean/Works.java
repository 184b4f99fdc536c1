/*
 * Gives a sample or case works the BaseWorks interface. Each override returns one public field
 * unchanged, and getType always returns 1, which tells it apart from UserWorks with 2.
 * category_name, img_url, works_type, used_times_int and labels have no BaseWorks getter and are
 * read directly.
 */
package com.iflytek.domain.bean;

import java.util.ArrayList;

/**
 * A sample or case works.
 */
public class Works extends BaseWorks {

	private static final long serialVersionUID = 1L;

	public String works_id;
	public String works_name;
	public String category_name;
	public String img_url;
	public String speaker_img_url;
	/** "2" = sample with its own square cover (img_url) */
	public String works_type;
	public String audio_url;
	public String works_text;
	public String speaker_no;
	public String speaker_name;
	public String bgmusic_no;
	public String bgmusic_name;
	public String bgmusic_url;
	public int speaking_rate;
	public int used_times_int;
	public ArrayList<Label> labels;
	public ArrayList<WorksTextPortion> text_portions;
	public ArrayList<SpeakerSimple> speakers;

	/**
	 * Returns 0 when labels is null, so a works without labels can be counted safely.
	 */
	public int labelSize() {
		return labels == null ? 0 : labels.size();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getWorksId() {
		return works_id;
	}

	@Override
	public String getWorksName() {
		return works_name;
	}

	@Override
	public String getAudioUrl() {
		return audio_url;
	}

	@Override
	public String getWorksText() {
		return works_text;
	}

	@Override
	public String getSpeakerNo() {
		return speaker_no;
	}

	@Override
	public String getSpeakerName() {
		return speaker_name;
	}

	/**
	 * Reads speaker_img_url, whereas UserWorks keeps the avatar in speaker_url.
	 */
	@Override
	public String getSpeakerImgUrl() {
		return speaker_img_url;
	}

	@Override
	public String getBgMusicNo() {
		return bgmusic_no;
	}

	@Override
	public String getBgMusicName() {
		return bgmusic_name;
	}

	@Override
	public String getBgMusicAudioUrl() {
		return bgmusic_url;
	}

	@Override
	public int getSpeakerRate() {
		return speaking_rate;
	}

	@Override
	public ArrayList<WorksTextPortion> getTextPortions() {
		return text_portions;
	}

	@Override
	public ArrayList<SpeakerSimple> getSpeakers() {
		return speakers;
	}
}
