/*
 * Turns RequestParams, optionally with a list of items, into a JSON request body string. Both
 * builders copy the params into a new ordered map, and buildWithList then adds the list under its
 * key, converting each bean field by field.
 */
package com.iflytek.domain.request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the JSON body of a POST request. Beans in a list are written from their public fields;
 * null fields and client-only fields (mXxx) are left out.
 */
public class RequestBodyBuilder {

	public RequestBodyBuilder() {
	}

	public String build(RequestParams params) {
		return new JSONObject(toMap(params)).toString();
	}

	public String buildWithList(RequestParams params, List<?> list, String listKey) {
		Map<String, Object> body = toMap(params);
		List<Object> items = new ArrayList<Object>();
		if (list != null) {
			for (Object item : list) {
				// Strings go in unchanged; any other item becomes an object of its non-null public
				// fields.
				items.add(item instanceof String ? item : new JSONObject(beanToMap(item)));
			}
		}
		// A null list still yields an empty array, and the key replaces any param of the same
		// name. For example, params {a:1}, list ["x"] and key items give {"a":1,"items":["x"]}.
		body.put(listKey, new JSONArray(items));
		return new JSONObject(body).toString();
	}

	private static Map<String, Object> toMap(RequestParams params) {
		// This is a copy, so adding the list key never changes the params' own map; null params
		// give {}.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (params != null) {
			map.putAll(params.getParams());
		}
		return map;
	}

	private static Map<String, Object> beanToMap(Object bean) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Field f : bean.getClass().getFields()) {
			int mod = f.getModifiers();
			// getFields includes inherited public fields, and the pattern drops names like mId but
			// keeps mode.
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.getName().matches("^m[A-Z].*")) {
				continue;
			}
			try {
				Object v = f.get(bean);
				if (v != null) {
					map.put(f.getName(), v);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return map;
	}
}
