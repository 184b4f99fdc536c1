/*
 * Runs one video purchase: an optional upload of a local video file, then an order request, then
 * payment. start() either uploads first and orders once the upload returns a work id, or orders
 * straight away for worksId. The upload runs on a background thread and posts its progress and
 * answer back to the main thread. onResponse reports the work and order number to the listener,
 * then completes free orders at once and hands the others to PayController with type "1".
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.base.utils.DeviceUtils;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.config.ApiConfig;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.create.UploadVideoProgressDialog;
import com.iflytek.uvoice.helper.pay.PayController;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.works.pay.PayOrderGenRequest;
import com.uvoice.ckvideoshow.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频作品下单并支付：本地合成的视频先上传（video_works_upload 建作品），pay_order_gen 为作品生成订单
 * （没有作品时连作品一起生成），免费订单直接完成，其余用声币支付
 */
public class VideoPayTask implements HttpResponseListener, PayController.PayListener {
	/** 视频作品的 works_type */
	private static final int WORKS_TYPE_VIDEO = 2;

	private final Context context;
	private final VideoTemplate template;
	private final VideoPrice price;
	private final boolean uploadLocalVideo;
	private final String localVideoPath;
	private final PayTaskListener listener;
	/** 上传的视频所建作品的 id：上传后得到，或由调用方带入已上传的 */
	public String worksId;
	private UploadVideoProgressDialog uploadDialog;
	private PayOrderGenRequest request;
	private Pay_order_genResult orderResult;

	public VideoPayTask(Context context, VideoTemplate template, VideoPrice price, boolean uploadLocalVideo,
			String localVideoPath, PayTaskListener listener) {
		this.context = context;
		this.template = template;
		this.price = price;
		this.uploadLocalVideo = uploadLocalVideo;
		this.localVideoPath = localVideoPath;
		this.listener = listener;
	}

	/**
	 * @param existingOrderNo 上次 onOrderNoReceived 给出的订单号，首次为 null；
	 *                        pay_order_gen 不收订单号，所以每次都生成新订单
	 */
	public void start(String existingOrderNo) {
		if (uploadLocalVideo) {
			upload();
			return;
		}
		genOrder();
	}

	private void genOrder() {
		request = new PayOrderGenRequest(this, template.name, worksId, DeviceUtils.getDeviceSn(), WORKS_TYPE_VIDEO, null);
		// Set after construction but before execute so that they go out with this request.
		request.videoTplId = template.id;
		request.level = price.level;
		request.execute(context);
	}

	/** 在后台把视频文件的字节 POST 给 video_works_upload，对话框显示进度；回答作品 id 和视频地址 */
	private void upload() {
		uploadDialog = new UploadVideoProgressDialog(context);
		uploadDialog.show();
		// Main-looper handler that carries progress and the final answer off the upload thread,
		// because the dialog and listener are used only there.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = null;
				try {
					// Any exception, from file, network or JSON parsing, leaves answer null, which
					// onUploaded reports as an upload failure.
					answer = post(handler);
				} catch (Exception e) {
					// 没有回答即上传失败
				}
				final JSONObject uploadAnswer = answer;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onUploaded(uploadAnswer);
					}
				});
			}
		}).start();
	}

	private JSONObject post(Handler handler) throws Exception {
		File file = new File(localVideoPath);
		InputStream in = new FileInputStream(file);
		HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.baseUrl + "video_works_upload").openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("X-Session-Id", ApiConfig.sessionId);
			conn.setRequestProperty("Content-Type", "video/mp4");
			conn.setDoOutput(true);
			// Fixed-length streaming sends the body without buffering the whole file in memory and
			// takes Content-Length from the file size.
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream out = conn.getOutputStream();
			byte[] b = new byte[8192];
			long sent = 0;
			for (int n; (n = in.read(b)) > 0; ) {
				out.write(b, 0, n);
				sent += n;
				// Percent of bytes sent, e.g. 4 MB of 10 MB gives 40; one progress post per read
				// of at most 8 KB.
				final int percent = (int) (sent * 100 / file.length());
				handler.post(new Runnable() {
					@Override
					public void run() {
						uploadDialog.setProgress(percent);
					}
				});
			}
			out.close();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream answer = conn.getInputStream();
			for (int n; (n = answer.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			answer.close();
			// The whole response is read and parsed as one JSON object; a non-JSON answer throws
			// and counts as a failure.
			return new JSONObject(buf.toString("UTF-8"));
		} finally {
			// Closed in finally so the file and the connection are released on failure as well.
			in.close();
			conn.disconnect();
		}
	}

	private void onUploaded(JSONObject answer) {
		uploadDialog.dismiss();
		// Only status "0" counts as success; a missing status reads as a non-matching default and
		// fails.
		if (answer == null || !"0".equals(answer.optString("status"))) {
			listener.onUploadFailed();
			return;
		}
		// Stored so that genOrder sends the new work's id.
		worksId = answer.optString("works_id");
		listener.onVideoUploaded(localVideoPath, answer.optString("video_url"));
		genOrder();
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		request = null;
		// Codes 1 and 2 get their own messages; any other code falls through and is judged by the
		// result.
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
		// The work id and order number are reported before payment, so the caller keeps them even
		// if payment is then cancelled.
		listener.onWorksCreated(r.payOrder.works_id);
		listener.onOrderNoReceived(r.payOrder.order_no);
		if (isFree(r.payOrder.getReal_amount())) {
			listener.openPayOrder(r);
		} else {
			Activity activity = context instanceof Activity ? (Activity) context : null;
			// The Activity is passed only when context is one; otherwise PayController gets null.
			new PayController(context, activity, this).startPay("1", r, true);
		}
	}

	/**
	 * Null, or any number equal to zero such as "0" or "0.00", is free; unparsable text such as
	 * "abc" counts as paid.
	 */
	private static boolean isFree(String amount) {
		try {
			return amount == null || Double.parseDouble(amount) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Shows the message and reports the outcome as a cancel, so the caller only hides its loading
	 * view.
	 */
	private void fail(int msgRes) {
		Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
		listener.onPayCancel();
	}

	@Override
	public void onPaid(String payType) {
		// Reports the order saved in onResponse.
		listener.onPaySuccess(orderResult);
	}

	@Override
	public void onPayFailed() {
		listener.onPayCancel();
	}

	/**
	 * Intermediate payment states need no action here.
	 */
	@Override
	public void onPayProcessing() {
	}

	@Override
	public void onPrepaymentDone() {
	}

	public interface PayTaskListener {
		void onPaySuccess(Pay_order_genResult payOrder);

		void onPayCancel();

		void onWorksCreated(String worksId);

		void onVideoUploaded(String localPath, String uploadUrl);

		void onUploadFailed();

		void openPayOrder(Pay_order_genResult payOrder);

		void onOrderNoReceived(String orderNo);
	}
}
