package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playable works: a sample or case works (Works) or one of the user's own works (UserWorks).
 */
public abstract class BaseWorks implements Serializable {

	private static final long serialVersionUID = 1L;

	/** true once the detail (text or portions) is loaded */
	public boolean mHasInfo;

	/** 1 = sample or case works, 2 = the user's own works */
	public abstract int getType();

	public abstract String getWorksId();

	public abstract String getWorksName();

	public abstract String getAudioUrl();

	public abstract String getWorksText();

	public abstract String getSpeakerNo();

	public abstract String getSpeakerName();

	public abstract String getSpeakerImgUrl();

	public abstract String getBgMusicNo();

	public abstract String getBgMusicName();

	public abstract String getBgMusicAudioUrl();

	public abstract int getSpeakerRate();

	/**
	 * This may return null; textPortionSize() is the null-safe count.
	 */
	public abstract ArrayList<WorksTextPortion> getTextPortions();

	public abstract ArrayList<SpeakerSimple> getSpeakers();

	/** multi-anchor works are the ones with text portions */
	public boolean hasMultiSpeaker() {
		// Multi-anchor is decided by a non-empty portion list, not by getSpeakers(); a null list
		// counts as zero.
		return textPortionSize() > 0;
	}

	public int textPortionSize() {
		ArrayList<WorksTextPortion> portions = getTextPortions();
		return portions == null ? 0 : portions.size();
	}
}
