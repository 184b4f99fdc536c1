/*
 * Holds the recharge templates that RechargeTemplateListParser maps from recharge_templates; size
 * reports how many there are.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.http.BaseListResult;

import java.util.ArrayList;

public class Recharge_template_listResult extends BaseListResult {
	private static final long serialVersionUID = 1L;

	public ArrayList<RechargeTemplate> rechargeTemplates = new ArrayList<RechargeTemplate>();

	@Override
	public int size() {
		return rechargeTemplates.size();
	}
}
