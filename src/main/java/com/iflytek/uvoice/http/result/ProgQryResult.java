/*
 * Holds the programs of a program query; size counts the list, which starts empty.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class ProgQryResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<Prog> progs = new ArrayList<Prog>();

	@Override
	public int size() {
		return progs.size();
	}
}
