package com.iflytek.uvoice.create.video;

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
 * 视频制作：选择价格档位，下单并支付，完成后去“我的作品”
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

	public VideoCreatePage(Context context, Application application, AnimationActivity activity, VideoTemplate template, Video_price_listResult priceResult, String genVideoPath) {
		super(context, application, activity);
		this.template = template;
		this.priceResult = priceResult;
		this.genVideoPath = genVideoPath;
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
			RadioButton rb = new RadioButton(context);
			rb.setId(i + 1);
			rb.setText(price.level_name + "  " + price.real_amount + "元");
			group.addView(rb);
		}
		group.setOnCheckedChangeListener(this);
		if (priceResult.size() > 0) {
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
		selectedPrice = priceResult.videoPrices.get(checkedId - 1);
		createBtn.setText(selectedPrice.real_amount == 0 ? "免费制作" : "支付 " + selectedPrice.real_amount + "元");
	}

	@Override
	public void onClick(View v) {
		if (selectedPrice != null) {
			// 没有视频上传接口：作品按模板和档位在服务器上生成，本地视频不上传
			new VideoPayTask(context, template, selectedPrice, false, genVideoPath, this).start(orderNo);
			showLoading(-1, false, 5);
		}
	}

	/** 下单完成：去“我的”页和视频作品列表 */
	private void openMyWorks() {
		dismissLoading();
		Intent intent = new Intent(activity, HometabActivity.class);
		intent.putExtra("key_switch_tab_mine", true);
		activity.startActivity(intent);
		Intent myintent = new Intent(activity, MyWorksActivity.class);
		myintent.putExtra("LOC_VIDEO", 0);
		activity.startActivityWithAnim(myintent);
		activity.finish();
	}

	@Override
	public void openPayOrder(Pay_order_genResult r) {
		openMyWorks();
	}

	@Override
	public void onPaySuccess(Pay_order_genResult r) {
		openMyWorks();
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
	}

	@Override
	public void onVideoUploaded(String localPath, String uploadUrl) {
	}

	@Override
	public void onUploadFailed() {
		dismissLoading();
		showToast(R.string.video_upload_failed);
	}
}
