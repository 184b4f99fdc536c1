/*
 * A user's id, nickname, phone number and avatar, held as plain public fields.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String user_id;
	public String nickname;
	public String phone;
	/** avatar URL */
	public String poster;
}
