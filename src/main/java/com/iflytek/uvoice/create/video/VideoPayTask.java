package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.iflytek.base.utils.DeviceUtils;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.helper.pay.PayController;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.works.pay.PayOrderGenRequest;
import com.uvoice.ckvideoshow.R;

/**
 * 视频作品下单并支付：pay_order_gen 生成作品和订单，免费订单直接完成，其余用声币支付
 */
public class VideoPayTask implements HttpResponseListener, PayController.PayListener {
	/** 视频作品的 works_type */
	private static final int WORKS_TYPE_VIDEO = 2;

	private final Context context;
	private final VideoTemplate template;
	private final VideoPrice price;
	private final boolean uploadLocalVideo;
	private final PayTaskListener listener;
	private PayOrderGenRequest request;
	private Pay_order_genResult orderResult;

	public VideoPayTask(Context ctx, VideoTemplate template, VideoPrice price, boolean uploadLocalVideo,
			String localVideoPath, PayTaskListener l) {
		this.context = ctx;
		this.template = template;
		this.price = price;
		this.uploadLocalVideo = uploadLocalVideo;
		this.listener = l;
	}

	/**
	 * @param existingOrderNo 上次 onOrderNoReceived 给出的订单号，首次为 null；
	 *                        pay_order_gen 不收订单号，所以每次都生成新订单
	 */
	public void start(String existingOrderNo) {
		if (uploadLocalVideo) {
			// 没有视频上传接口
			listener.onUploadFailed();
			return;
		}
		request = new PayOrderGenRequest(this, template.name, null, DeviceUtils.getDeviceSn(), WORKS_TYPE_VIDEO, null);
		request.videoTplId = template.id;
		request.level = price.level;
		request.execute(context);
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		request = null;
		if (errorCode == 1) {
			fail(R.string.network_exception_retry_later);
			return;
		} else if (errorCode == 2) {
			fail(R.string.network_timeout);
			return;
		}
		Pay_order_genResult r = (Pay_order_genResult) result;
		if (r == null || !r.requestSuccess() || r.payOrder == null) {
			fail(R.string.network_exception_retry_later);
			return;
		}
		orderResult = r;
		listener.onWorksCreated(r.payOrder.works_id);
		listener.onOrderNoReceived(r.payOrder.order_no);
		if (isFree(r.payOrder.getReal_amount())) {
			listener.openPayOrder(r);
		} else {
			Activity activity = context instanceof Activity ? (Activity) context : null;
			new PayController(context, activity, this).startPay("1", r, true);
		}
	}

	private static boolean isFree(String amount) {
		try {
			return amount == null || Double.parseDouble(amount) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void fail(int msgRes) {
		Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
		listener.onPayCancel();
	}

	@Override
	public void onPaid(String payType) {
		listener.onPaySuccess(orderResult);
	}

	@Override
	public void onPayFailed() {
		listener.onPayCancel();
	}

	@Override
	public void onPayProcessing() {
	}

	@Override
	public void onPrepaymentDone() {
	}

	public interface PayTaskListener {
		void onPaySuccess(Pay_order_genResult r);

		void onPayCancel();

		void onWorksCreated(String worksId);

		void onVideoUploaded(String localPath, String uploadUrl);

		void onUploadFailed();

		void openPayOrder(Pay_order_genResult r);

		void onOrderNoReceived(String orderNo);
	}
}
