/*
 * Polls one work's synthesis state and reports it to the listener. A ready audio URL ends with
 * onResult, status 0 ends with onError, and any other state sends a clamped percent with an
 * estimated remaining time. The clock for that estimate starts at the first request built.
 */
package com.iflytek.uvoice.create.works;

import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.uvoice.helper.pay.PollingHelper;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

/**
 * 轮询作品的合成状态
 */
public class SynthesisPoller extends PollingHelper {
	private final String worksId;
	private long startTime;

	public SynthesisPoller(String worksId) {
		this.worksId = worksId;
		// 合成比支付慢：最多 150 次，每次 2 秒
		setMaxRetries(150);
	}

	@Override
	public BaseRequest buildRequest() {
		// Only the first call sets the start, so elapsed time spans every poll, not just the
		// latest interval.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		return new UserWorksQrySingleRequest(this, worksId);
	}

	@Override
	public boolean checkResult(BaseResult result) {
		UserWorks works = ((User_works_qry_singleResult) result).user_works;
		if (works == null) {
			return false;
		}
		if (works.synth_stauts == 1 && works.audio_url != null && works.audio_url.length() > 0) {
			if (listener != null) {
				listener.onResult(result, this);
			}
			return true;
		}
		if (works.synth_stauts == 0) {
			if (listener != null) {
				listener.onError(this);
			}
			return true;
		}
		// 按已用时间和进度估算剩余秒数
		int percent = Math.max(0, Math.min(99, works.percent));
		long elapsed = (System.currentTimeMillis() - startTime) / 1000;
		// Remaining time is elapsed × unfinished / finished: at 25% after 30 s this gives 30*75/25
		// = 90 s. At 0% there is nothing to scale by, so 0 is reported and division by zero is
		// avoided.
		int remaining = percent > 0 ? (int) (elapsed * (100 - percent) / percent) : 0;
		if (listener != null) {
			listener.onStatusChanged(percent, remaining, this);
		}
		return false;
	}
}
