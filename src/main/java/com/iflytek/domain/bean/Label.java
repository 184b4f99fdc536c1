/*
 * A tag: its text and the colour it is shown in.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class Label implements Serializable {

	private static final long serialVersionUID = 1L;

	public String text;
	/** "#RGB" or "#RRGGBB" */
	public String rgb;
}
