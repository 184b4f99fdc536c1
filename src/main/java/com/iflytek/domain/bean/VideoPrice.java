package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * One price level of a video template; level goes to pay_order_gen.
 */
public class VideoPrice implements Serializable {
	private static final long serialVersionUID = 1L;

	public int level;
	public String level_name;
	/**
	 * real_amount is an int here, unlike the string amounts of the pay beans.
	 */
	public int real_amount;
}
