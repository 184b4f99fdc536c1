package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * mType has no JSON key of its own; until it is copied it stays 0, meaning audio.
 */
public class Prog implements Serializable {

	private static final long serialVersionUID = 1L;

	public String prog_id;
	public String prog_name;

	/** 1 = video programme, anything else = audio; copied from prog_type when loaded */
	public int mType;
}
