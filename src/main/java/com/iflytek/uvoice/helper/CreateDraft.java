package com.iflytek.uvoice.helper;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;

import java.io.Serializable;

/**
 * An unsaved creation, offered again on the next visit.
 */
public class CreateDraft implements Serializable {

	/**
	 * Drafts are stored with Java serialisation by SpeakerCache; changing this UID makes saved
	 * drafts unreadable, and getDraft then returns null.
	 */
	private static final long serialVersionUID = 1L;

	public Speaker speaker;
	public BgMusic bgMusic;
	/** null means no draft text */
	public SynthInfo synthInfo;
	public int speakingRate;

	public CreateDraft(Speaker speaker, BgMusic bgMusic, SynthInfo synthInfo, int speakingRate) {
		this.speaker = speaker;
		this.bgMusic = bgMusic;
		this.synthInfo = synthInfo;
		this.speakingRate = speakingRate;
	}
}
