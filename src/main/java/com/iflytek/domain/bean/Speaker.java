/*
 * An anchor's profile: sample voice, language, specialty, labels and two separate lists of price
 * options.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Speaker implements Serializable {

	private static final long serialVersionUID = 1L;

	public String speaker_no;
	public String speaker_name;
	public String img_url;
	/** the sample voice */
	public String audio_url;
	public String speaker_language;
	public String speaker_specialty;
	public String speaker_desc;
	public String calc_amount;
	/** 1 = virtual anchor (prices in 声币), 2 = real anchor (prices in 元) */
	public int speaker_type;
	public int used_times;
	public ArrayList<Label> labels;
	public ArrayList<SpeakerPrice> realPrices;
	public ArrayList<SpeakerPrice> realAnchorPrices;

	/**
	 * Returns 0 for a null list, as realAnchorPriceSize does, so callers can count either list
	 * without a null check.
	 */
	public int realPriceSize() {
		return realPrices == null ? 0 : realPrices.size();
	}

	public int realAnchorPriceSize() {
		return realAnchorPrices == null ? 0 : realAnchorPrices.size();
	}
}
