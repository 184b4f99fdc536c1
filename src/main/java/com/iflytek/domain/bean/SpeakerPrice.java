/*
 * One price option for a speaker; the amount stays a string as received.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class SpeakerPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	public String speaker_id;
	public String real_amount;
	public String desc_info;

	public String getReal_amount() {
		return real_amount;
	}
}
