/*
 * Requests the first 20 speakers of a category. Successful, non-empty results for categories "1"
 * and "2" are cached in SpeakerCache, and each response from the live request is passed to the
 * listener. load cancels any previous request, and responses from other requests are ignored.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.works.SpeakerQryRequest;

/**
 * Loads the first page of a speaker category and caches it.
 */
public class ProgramLoader implements HttpResponseListener {

	public interface ProgramLoadListener {
		/** errorCode: 0 = ok, 1 = network error, 2 = timeout (result may be null for 1 and 2) */
		void onSpeakersLoaded(SpeakersQryByCategResult result, int errorCode);
	}

	private final ProgramLoadListener listener;
	private SpeakerQryRequest request;
	private String categoryId;

	public ProgramLoader(ProgramLoadListener l) {
		this.listener = l;
	}

	public void load(Context ctx, String categoryId, String extra) {
		cancel();
		this.categoryId = categoryId;
		request = new SpeakerQryRequest(this, categoryId, extra, 0, 20, true);
		request.execute(ctx);
	}

	public void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		if (request == null || result.getHttpRequest() != request) {
			return;
		}
		// Cleared before the callbacks run, so a later cancel does nothing and a repeated response
		// is ignored.
		request = null;
		SpeakersQryByCategResult speakers = result instanceof SpeakersQryByCategResult
				? (SpeakersQryByCategResult) result : null;
		if (errorCode == 0 && speakers != null && speakers.requestSuccess() && speakers.size() > 0) {
			// Other categories are reported to the listener but not cached.
			if ("1".equals(categoryId)) {
				SpeakerCache.save(speakers);
			} else if ("2".equals(categoryId)) {
				SpeakerCache.saveSecondCategorySpeakers(speakers);
			}
		}
		if (listener != null) {
			listener.onSpeakersLoaded(speakers, errorCode);
		}
	}
}
