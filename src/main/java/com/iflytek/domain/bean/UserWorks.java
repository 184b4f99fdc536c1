/*
 * Gives a user's own works the BaseWorks interface. Each getter returns one public field as is,
 * and getType always returns 2. Three predicates turn synth_stauts into a state. A status outside
 * 1, 0, 2 and -1 makes all three false. percent, toPercent and mSelectDelete are plain fields with
 * no logic here.
 */
package com.iflytek.domain.bean;

import java.util.ArrayList;

/**
 * One of the user's own works.
 */
public class UserWorks extends BaseWorks {

	private static final long serialVersionUID = 1L;

	public String id;
	public String works_name;
	public String audio_url;
	public String works_text;
	public String speaker_no;
	public String speaker_name;
	/** speaker avatar URL */
	public String speaker_url;
	public String bgmusic_no;
	public String bgmusic_name;
	public String bgmusic_url;
	public int speaking_rate;
	/** 1 = synthesized, 0 = failed, 2 or -1 = still synthesizing */
	public int synth_stauts;
	public int percent;
	public int toPercent;
	/** set for works made of several anchors' parts */
	public ArrayList<WorksTextPortion> text_portions;
	public ArrayList<SpeakerSimple> speakers;

	public boolean mSelectDelete;

	public boolean synthSuccess() {
		return synth_stauts == 1;
	}

	public boolean synthError() {
		return synth_stauts == 0;
	}

	/**
	 * -1 and 2 are treated alike; for example, synth_stauts = -1 makes synthIng() true and
	 * synthSuccess() and synthError() false.
	 */
	public boolean synthIng() {
		return synth_stauts == 2 || synth_stauts == -1;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getWorksId() {
		return id;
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
	 * The avatar field is named speaker_url here, unlike speaker_img_url in Works.
	 */
	@Override
	public String getSpeakerImgUrl() {
		return speaker_url;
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
