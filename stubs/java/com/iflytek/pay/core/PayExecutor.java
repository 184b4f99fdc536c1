// Stand-in for com.iflytek.pay.core.PayExecutor (the payment module, billing): builds the request, pays it on a
// worker thread and reports the result on the main thread.
package com.iflytek.pay.core;

import android.os.Handler;
import android.os.Looper;

public class PayExecutor<R extends PayRequest> {

	public interface RequestBuilder {
		PayRequest build();
	}

	public interface ResultCallback<T extends PayRequest> {
		void onResult(PayResult<T> result);
	}

	@SuppressWarnings("unchecked")
	public <T extends PayRequest> void execute(final PayClient<T> client, RequestBuilder builder,
			final ResultCallback<T> callback) {
		final T request = (T) builder.build();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PayResult<T> result = client.pay(request);
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}).start();
	}
}
