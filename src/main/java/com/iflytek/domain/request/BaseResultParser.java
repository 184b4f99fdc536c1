/*
 * toBean creates a bean with its no-arg constructor and copies each public, non-static, non-final
 * field from the JSON, choosing the conversion by field type in setField. Nested bean objects and
 * lists recurse through toBean and toList. parseBase is the shared step that reads status and
 * message, plus total for list results. parse() applies only that step to a plain BaseResult.
 */
package com.iflytek.domain.request;

import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.http.BaseListResult;
import com.iflytek.http.base.HttpResultParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads status and message. The endpoint parsers extend it and fill their fields with toBean/toList:
 * JSON keys are the public field names of the bean.
 */
public class BaseResultParser implements HttpResultParser<BaseResult> {

	public BaseResultParser() {
	}

	@Override
	public BaseResult parse(String json) throws Exception {
		BaseResult result = new BaseResult();
		parseBase(new JSONObject(json), result);
		return result;
	}

	public static void parseBase(JSONObject o, BaseResult r) {
		r.status = o.optString("status", null);
		// A missing status stays null, so requestSuccess() is false for it.
		r.message = o.optString("message", "");
		if (r instanceof BaseListResult) {
			((BaseListResult) r).total = o.optInt("total");
		}
	}

	public static <T> T toBean(JSONObject o, Class<T> c) {
		if (o == null) {
			return null;
		}
		try {
			T bean = c.newInstance();
			for (Field f : c.getFields()) {
				// Absent keys and JSON nulls are skipped, so the field keeps whatever the no-arg
				// constructor set.
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
						|| !o.has(f.getName()) || o.isNull(f.getName())) {
					continue;
				}
				setField(bean, f, o);
			}
			return bean;
		} catch (InstantiationException e) {
			// Reflection failures, such as a bean without an accessible no-arg constructor,
			// surface as IllegalArgumentException.
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> ArrayList<T> toList(JSONArray a, Class<T> c) {
		ArrayList<T> list = new ArrayList<T>();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				// Array entries that are not objects are dropped, so the list can be shorter than
				// the array.
				if (o != null) {
					list.add(toBean(o, c));
				}
			}
		}
		return list;
	}

	private static void setField(Object bean, Field f, JSONObject o) throws IllegalAccessException {
		String key = f.getName();
		Class<?> t = f.getType();
		// Mismatched JSON types are coerced by the opt getters; for example, "5" read into an int
		// field gives 5, and "abc" gives 0.
		if (t == String.class) {
			f.set(bean, o.optString(key));
		} else if (t == int.class) {
			f.setInt(bean, o.optInt(key));
		} else if (t == long.class) {
			f.setLong(bean, o.optLong(key));
		} else if (t == double.class) {
			f.setDouble(bean, o.optDouble(key));
		} else if (t == boolean.class) {
			f.setBoolean(bean, o.optBoolean(key));
		} else if (List.class.isAssignableFrom(t) && t.isAssignableFrom(ArrayList.class)) {
			// nested bean list, e.g. Speaker.labels
			Class<?> element = elementClass(f.getGenericType());
			// Raw lists, wildcard element types and lists of non-bean classes such as String are
			// left unset.
			if (element != null && isBean(element)) {
				f.set(bean, toList(o.optJSONArray(key), element));
			}
		} else if (isBean(t) && o.optJSONObject(key) != null) {
			f.set(bean, toBean(o.optJSONObject(key), t));
		}
	}

	private static Class<?> elementClass(Type type) {
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
		}
		return null;
	}

	/**
	 * Only concrete classes under com.iflytek. count as beans, so library types are never built by
	 * reflection.
	 */
	private static boolean isBean(Class<?> c) {
		return !c.isPrimitive() && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
				&& c.getName().startsWith("com.iflytek.");
	}
}
