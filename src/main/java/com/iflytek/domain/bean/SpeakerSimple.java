/*
 * Minimal anchor details: number, name and avatar image URL.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class SpeakerSimple implements Serializable {

	private static final long serialVersionUID = 1L;

	public String speaker_no;
	public String speaker_name;
	public String img_url;
}
