/*
 * Page where the user picks a price level for a video template and pays through VideoPayTask.
 * createView builds one radio button per price, and onCheckedChanged maps the checked id back to
 * its price. Clicking create starts a task. Its callbacks either send the user to My Works, or for
 * a locally synthesized video they record the uploaded work and the order in the result Intent and
 * finish back to the caller.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BasePage;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.uvoice.ckvideoshow.R;

/**
 * 视频制作：选择价格档位，下单并支付，完成后去“我的作品”；本地合成的视频先上传，支付后带着订单回到详情页
 */
public class VideoCreatePage extends BasePage implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, VideoPayTask.PayTaskListener {
	private VideoTemplate template;
	private Video_price_listResult priceResult;
	/** 本地合成的视频，服务器合成时为 null */
	private String genVideoPath;
	private VideoPrice selectedPrice;
	private TextView createBtn;
	/** 上次下单得到的订单号，再次下单时带上 */
	private String orderNo;
	/** 本地视频上传所建的作品：合成完成页带来的，或本页上传的；有它就不再上传 */
	private String uploadWorksId;
	/** 交回合成完成页的结果：上传的视频和作品，支付后还有订单 */
	private final Intent result = new Intent();

	public VideoCreatePage(Context context, Application application, AnimationActivity activity, VideoTemplate template, Video_price_listResult priceResult, String genVideoPath) {
		super(context, application, activity);
		this.template = template;
		this.priceResult = priceResult;
		this.genVideoPath = genVideoPath;
		// Read from the hosting activity's intent, so a video uploaded on an earlier visit is not
		// uploaded again.
		this.uploadWorksId = activity.getIntent().getStringExtra("name_upload_works_id");
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(context).inflate(R.layout.videocreate_page_layout, null);
		ImageLoader.loadImage((SimpleDraweeView) view.findViewById(R.id.template_thumb), template.thumb_url);
		((TextView) view.findViewById(R.id.template_name)).setText(template.name);
		createBtn = (TextView) view.findViewById(R.id.create_btn);
		createBtn.setOnClickListener(this);

		RadioGroup group = (RadioGroup) view.findViewById(R.id.price_group);
		for (int i = 0; i < priceResult.size(); i++) {
			VideoPrice price = priceResult.videoPrices.get(i);
			RadioButton priceButton = new RadioButton(context);
			// The id is index + 1, and onCheckedChanged subtracts 1 to find the price, so the
			// first price has id 1.
			priceButton.setId(i + 1);
			priceButton.setText(price.level_name + "  " + price.real_amount + "元");
			group.addView(priceButton);
		}
		group.setOnCheckedChangeListener(this);
		if (priceResult.size() > 0) {
			// Checking the first price fires onCheckedChanged, which sets selectedPrice and the
			// button text.
			group.check(1);
		}
		return view;
	}

	@Override
	public CharSequence getTitle() {
		return context.getString(R.string.videocreate_title);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For example, checked id 2 selects videoPrices index 1.
		selectedPrice = priceResult.videoPrices.get(checkedId - 1);
		// An amount of 0 shows as free; otherwise the amount is shown, e.g. 10 gives "支付 10元".
		createBtn.setText(selectedPrice.real_amount == 0 ? "免费制作" : "支付 " + selectedPrice.real_amount + "元");
	}

	@Override
	public void onClick(View v) {
		if (selectedPrice != null) {
			// 本地合成的视频先上传（上传时对话框显示进度），已上传过就为那个作品下单
			boolean upload = genVideoPath != null && uploadWorksId == null;
			VideoPayTask task = new VideoPayTask(context, template, selectedPrice, upload, genVideoPath, this);
			task.worksId = uploadWorksId;
			// Sends the order number from the last onOrderNoReceived, or null on the first
			// attempt.
			task.start(orderNo);
			if (!upload) {
				// Uploading shows its own progress dialog, so the loading view appears here only
				// when ordering directly; onVideoUploaded shows it after the upload.
				showLoading(-1, false, 5);
			}
		}
	}

	/** 下单完成：去“我的”页和视频作品列表 */
	private void openMyWorks() {
		dismissLoading();
		// Opens the home tab on the Mine page, then My Works on its video list, and closes this
		// page.
		Intent intent = new Intent(activity, HometabActivity.class);
		intent.putExtra("key_switch_tab_mine", true);
		activity.startActivity(intent);
		Intent myintent = new Intent(activity, MyWorksActivity.class);
		myintent.putExtra("LOC_VIDEO", 0);
		activity.startActivityWithAnim(myintent);
		activity.finish();
	}

	@Override
	public void openPayOrder(Pay_order_genResult payOrder) {
		// Free orders need no payment and go straight to My Works.
		openMyWorks();
	}

	@Override
	public void onPaySuccess(Pay_order_genResult payOrder) {
		if (genVideoPath == null) {
			openMyWorks();
			return;
		}
		// 本地视频的作品由详情页打开
		dismissLoading();
		// The result already holds any upload extras; adding the order tells the caller payment is
		// done.
		activity.setResult(Activity.RESULT_OK, result.putExtra("payorder", payOrder));
		activity.finish();
	}

	@Override
	public void onPayCancel() {
		dismissLoading();
	}

	@Override
	public void onOrderNoReceived(String orderNo) {
		this.orderNo = orderNo;
	}

	@Override
	public void onWorksCreated(String worksId) {
		if (genVideoPath != null) {
			// Remembered so a later click orders for this work instead of uploading again, and
			// also put in the result for the caller.
			uploadWorksId = worksId;
			activity.setResult(Activity.RESULT_OK, result.putExtra("name_upload_works_id", worksId));
		}
	}

	@Override
	public void onVideoUploaded(String localPath, String uploadUrl) {
		// The loading view covers the order request that VideoPayTask starts right after the
		// upload.
		activity.setResult(Activity.RESULT_OK, result.putExtra("name_upload_video_path", localPath).putExtra("name_upload_video_url", uploadUrl));
		showLoading(-1, false, 5);
	}

	@Override
	public void onUploadFailed() {
		dismissLoading();
		showToast(R.string.video_upload_failed);
	}
}
