package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.config.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request body TtsPlaySource posts to the TTS server for each text segment.
 */
public class SynthParamBuilder {

	private SynthInfo synthInfo;
	/** number of segments to synthesize; 0 = all */
	private int segmentCount;

	public SynthParamBuilder(Context context) {
	}

	public void setSynthInfo(SynthInfo synthInfo) {
		this.synthInfo = synthInfo;
	}

	public void setSegmentCount(int count) {
		this.segmentCount = count;
	}

	/**
	 * The JSON body for one segment:
	 * {"appid", "session_id", "speaker", "speed", "volume", "text", "index", "count"}.
	 * Returns null for a segment past the segment count: it is cut.
	 */
	public String buildParams(int segmentIndex, String segmentText) {
		// Example: with segmentCount 3, indexes 0 to 2 are built and index 3 returns null; with 0,
		// every index is built.
		if (segmentCount > 0 && segmentIndex >= segmentCount) {
			return null;
		}
		JSONObject o = new JSONObject();
		try {
			o.put("appid", ApiConfig.appId);
			o.put("session_id", ApiConfig.sessionId);
			// Without synthInfo, the body has no speaker, speed or volume keys.
			if (synthInfo != null) {
				o.put("speaker", synthInfo.speaker_no);
				o.put("speed", synthInfo.speaking_rate);
				o.put("volume", synthInfo.speaking_volumn);
			}
			o.put("text", segmentText);
			o.put("index", segmentIndex);
			// count is sent as set, so the server receives 0 when all segments are wanted.
			o.put("count", segmentCount);
		} catch (JSONException e) {
			// keys are non-null, put does not fail
		}
		return o.toString();
	}
}
