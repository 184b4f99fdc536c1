package com.iflytek.uvoice.helper;

import com.iflytek.uvoice.UVoiceApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The API session of this install: {"id": ...}, stored through SessionStore.
 */
public class SessionInfo {

	public String id;

	/** null when data is null, empty or invalid */
	public static SessionInfo fromData(String data) {
		// Unreadable data yields null rather than an exception.
		if (data == null || data.length() == 0) {
			return null;
		}
		try {
			// With a null fallback, optString gives null when "id" is absent; an empty id is
			// treated the same way.
			String id = new JSONObject(data).optString("id", null);
			if (id == null || id.length() == 0) {
				return null;
			}
			SessionInfo info = new SessionInfo();
			info.id = id;
			return info;
		} catch (JSONException e) {
			return null;
		}
	}

	/** a new random session, persisted so the id stays the same across launches */
	public static SessionInfo createDefault() {
		SessionInfo info = new SessionInfo();
		info.id = UUID.randomUUID().toString();
		try {
			SessionStore.save(UVoiceApplication.getInstance(), new JSONObject().put("id", info.id).toString());
		} catch (JSONException e) {
			// a non-null id always serialises
		}
		return info;
	}
}
