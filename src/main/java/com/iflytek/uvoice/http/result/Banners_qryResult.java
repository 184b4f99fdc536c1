/*
 * Holds the banners of a banners query; the list starts empty, so size is zero until it is filled.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class Banners_qryResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<Banner> banners = new ArrayList<Banner>();

	@Override
	public int size() {
		return banners.size();
	}
}
