package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * The public field names double as JSON keys for BaseResultParser.toBean.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	/** "-1" / "常用" is the local tab of recently used music */
	public String category_id;
	public String category_name;

	public String getCategory_name() {
		return category_name;
	}
}
