/*
 * One anchor's part of an order: speaker, content, music, speed, sort and word count, all as
 * strings.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class PayOrderSpeaker implements Serializable {

	private static final long serialVersionUID = 1L;

	public String order_name;
	public String speaker_id;
	public String speaker_name;
	public String speaker_poster;
	public String content;
	public String bg_music_id;
	public String speed;
	public String sort;
	public String total_words;
}
