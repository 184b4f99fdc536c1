/*
 * Parses a recharge template list answer: the top-level object is bound and read for base fields,
 * and then the recharge_templates array is mapped to RechargeTemplate beans in rechargeTemplates.
 */
package com.iflytek.uvoice.http.parser.pay;

import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.request.BaseResultParser;
import com.iflytek.uvoice.http.result.pay.Recharge_template_listResult;

import org.json.JSONObject;

public class RechargeTemplateListParser extends BaseResultParser {

	@Override
	public Recharge_template_listResult parse(String json) throws Exception {
		JSONObject o = new JSONObject(json);
		Recharge_template_listResult result = toBean(o, Recharge_template_listResult.class);
		parseBase(o, result);
		result.rechargeTemplates = toList(o.optJSONArray("recharge_templates"), RechargeTemplate.class);
		return result;
	}
}
