package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * The public field names double as the JSON keys that BaseResultParser.toBean matches.
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;

	/** http/https opens the web page, anything else is an in-app link */
	public String link_url;
	public String banner_title;
	public String img_url;
}
