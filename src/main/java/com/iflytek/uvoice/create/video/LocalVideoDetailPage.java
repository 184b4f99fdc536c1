/*
 * Drives the detail page where a user edits a video template's materials and synthesizes the video
 * on the device. Loading starts from a cached template detail read on a background thread, then
 * refreshes the detail and the price list over HTTP, and onResponse routes each result by identity
 * with the request field still held. Pressing the create button makes sure fonts are present, then
 * reuses, extracts or downloads the material package, reads its config.txt and fills the editable
 * material list; handler messages 1520 and 1530 carry package failure and finished extraction back
 * to the handler. Text items are previewed through the shared player service and tracked by a
 * local broadcast receiver, while image items are replaced through crop or replace helpers.
 * Preview and generate both go through startGenerate, which may first wait for prices or a login
 * before the synthesizer runs and the result is handed to the completion screen.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadExtra;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.task.DownloadItem;
import com.iflytek.commonbizhelper.zoom.ImageZoomHelper;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.bean.videocreate.Poi_data;
import com.iflytek.domain.bean.videocreate.VideotmpConfig;
import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.util.NetworkUtils;
import com.iflytek.common.config.StorageState;
import com.iflytek.lib.util.FileNameUtils;
import com.iflytek.common.util.FileUtils;
import com.iflytek.common.util.HashUtils;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.LocalPlaySource;
import com.iflytek.musicplayer.LrcLine;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlaybackStates;
import com.iflytek.musicplayer.PlaySource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsPlaySource;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.create.VideoSynthProgressDialog;
import com.iflytek.uvoice.create.video.synth.ConfigFileReader;
import com.iflytek.uvoice.create.video.synth.FontDownloadHelper;
import com.iflytek.uvoice.create.video.synth.VideoSynthesizer;
import com.iflytek.uvoice.helper.ImagePickHelper;
import com.iflytek.uvoice.helper.ImageReplaceHelper;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.helper.SynthParamBuilder;
import com.iflytek.uvoice.helper.ZipHelper;
import com.iflytek.uvoice.http.works.VideoPriceRequest;
import com.iflytek.uvoice.http.works.VideoTemplateRequest;
import com.iflytek.uvoice.http.works.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.BaseDetailPage;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.LoginActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoDetailPage extends
		BaseDetailPage implements HttpResponseListener, DownloadListener, VideoCreateAdapter.VideoCreateListener, FontDownloadHelper.FontDownloadListener, VideoSynthesizer.VideoSynthesizerListener, VideoPayTask.PayTaskListener, ImagePickHelper.CropResultListener {
	private View descLayout;
	private VideoTemplate template;
	private SimpleDraweeView zoomImageView;
	private View editLayout;
	private View previewBtn;
	private View generateBtn;
	/**
	 * Counts download progress callbacks so the button label is only redrawn on every sixth one;
	 * it is reset to zero after each redraw.
	 */
	private int progressTick;
	/**
	 * When false, loadDetail never sends the detail request, so the page keeps whatever the cached
	 * detail provided.
	 */
	private boolean loadOnStart = true;
	private TextView descText;
	private View dividerLine;
	private VideoTemplateRequest detailRequest;
	private Video_template_detailResult templateDetail;
	private ImageZoomHelper zoomHelper;
	private View createBtnLayout;
	private TextView createBtnText;
	private ProgressBar progressBar;
	private VideoSynthesizer synthesizer;
	private ImageReplaceHelper imageEditor;
	private ImagePickHelper poiEditor;
	private VideotmpConfig videoConfig;
	private PlayItem currentTrack;
	private String tmpAudioFile;
	private VideoSynthProgressDialog synthDialog;
	private ConfirmDialog cancelDialog;
	/**
	 * Download task for the current material package; onFinish extracts the file it names, and
	 * prepareMaterials compares its task id with the template id to spot a repeat press.
	 */
	private DownloadItem materialDownload;
	/**
	 * Set to 50 when fonts must be downloaded first, so the later package download fills the upper
	 * half of the bar.
	 */
	private int baseProgress = 0;
	private RelativeLayout playerLayout;
	/**
	 * Tells the synth dialog's dismiss listener whether a dismiss came from the user (true, ask
	 * about cancelling) or from dismissSynthDialog (false, consumed and reset to true).
	 */
	private boolean showCancelPrompt = true;
	private App_cfg_synth_serverResult synthServerConfig;
	private AppCfgSynthServerRequest synthRequest;
	/**
	 * Speaker, text, rate and volume of the text tap that is waiting for the synth server config;
	 * onSynthServerResult plays it when the config arrives.
	 */
	private SynthInfo pendingSynthInfo;
	private MusicStateReceiver musicReceiver;
	/**
	 * Material indexes (without the list's header offset) of the text now playing and the one
	 * played before it; both rows are redrawn when playback switches, and -1 means none, which
	 * refreshItem ignores.
	 */
	private int pendingMaterialIndex = -1, previousMaterialIndex = -1;
	/**
	 * Raised while a re-edit is in progress so repeated taps do not open a second editor; any
	 * activity result lowers it again.
	 */
	private boolean imageBusy = false;
	/**
	 * Image material and its index that the next crop result is written into.
	 */
	private ImageMaterial pendingImage;
	private int pendingImageIndex = -1;
	private RelativeLayout previewContainer;
	/**
	 * Path of the last synthesized video; once set it lets startGenerate skip the
	 * incomplete-materials prompt and lets onResume play the video.
	 */
	private String genVideoPath;
	/**
	 * True for the generate button and false for preview; only a true value sends a signed-out
	 * user to login before synthesizing.
	 */
	private boolean generateRequested;//是否需要登录
	private VideoPriceRequest priceRequest;
	/**
	 * Set when startGenerate had to fetch prices first; onPriceResult clears it, re-enters
	 * startGenerate, and only shows a server error message while it is set.
	 */
	private boolean pendingLoad;
	private Video_price_listResult priceResult;
	private String worksId;
	private XRecyclerView materialList;
	private LinearLayoutManager layoutManager;
	/**
	 * Upload data returned from the completion screen or the upload callback; it is passed on only
	 * while uploadVideoPath still equals genVideoPath.
	 */
	private String uploadVideoPath;
	private String uploadVideoUrl;
	private VideoCreateAdapter materialAdapter;
	/**
	 * Final cache path of audio being synthesized over the network; the receiver renames the
	 * matching .tmp file to it when the stream ends.
	 */
	private String audioCachePath;

	/**
	 * Views are not built here; the container is kept for the full-screen zoom view, and
	 * loadOnStart decides whether the detail request is ever sent.
	 */
	public LocalVideoDetailPage(Context context, Application app, AnimationActivity parent, VideoTemplate template, RelativeLayout previewContainer, boolean loadOnStart) {
		super(context, app, parent);
		this.template = template;
		this.previewContainer = previewContainer;
		this.loadOnStart = loadOnStart;
	}

	/**
	 * While a playable URL is known, detail request failures stay silent because the page still
	 * has a video to show.
	 */
	private boolean hasVideoUrl() {
		return (this.template != null && StringUtils.isNotEmpty(this.template.video_url));
	}

	/**
	 * Fills price, usage count, cover and description from the template; without a template the
	 * whole description block is hidden, and an empty description hides only its text view.
	 */
	private void bindTemplate() //绑定数据
	{
		if (this.template != null) {
			if (StringUtils.isNotEmpty(this.template.price_desc)) //价格说明
			{
				this.priceText.setText(this.template.price_desc);
			}

			this.usedTimesText.setText(String.format("%s次 使用", NumberFormatUtils.formatCount(this.template.used_times)));

			loadCover(this.template.thumb_url);

			if (StringUtils.isNotEmpty(this.template.description)) { //视频描述
				this.descText.setText(this.template.description);
				this.descText.setVisibility(View.VISIBLE);
			} else {
				this.descText.setVisibility(View.GONE);
			}
		} else {
			this.descLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing the field after cancel also means a late response no longer matches it in
	 * onResponse, so it is dropped.
	 */
	private void cancelDetailRequest() {
		if (this.detailRequest != null) {
			this.detailRequest.cancel();
			this.detailRequest = null;
		}
	}

	/**
	 * Shared entry for preview and generate; the player is paused first so text preview audio does
	 * not overlap synthesis.
	 */
	private void startGenerate() {
		pausePlayer();

		// Without prices the watermark choice cannot be made, so the flow parks itself in
		// pendingLoad and resumes from onPriceResult.
		if (this.priceResult == null) { //先请求价格信息，返回后继续
			this.pendingLoad = true;
			loadPriceInfo(true);
		} else if (this.template != null && this.videoConfig != null) {
			// Text is cleaned before counting so the count sees the filtered values that will
			// actually be synthesized.
			normalizeTextMaterials(this.videoConfig.materials);
			int modifiedCount = countModifiedMaterials(this.videoConfig.materials);
			int materialSize = this.videoConfig.materialSize();

			// Example with 4 materials: 0 edited shows the no-modify toast; 2 edited with no
			// earlier video asks for confirmation; 2 edited after a video already exists, or all 4
			// edited, go straight to synthesis. A template with no materials skips the toast and
			// synthesizes.
			if (modifiedCount <= 0 && materialSize > 0) {
				showToast(R.string.video_create_nomodify);
			} else if (modifiedCount < materialSize && StringUtils.isEmpty(this.genVideoPath)) {
				showAddParamDialog();
			} else {
				doSynthesize();
			}
		}
	}

	/**
	 * Asks whether to synthesize with some materials still at their defaults; only confirm
	 * continues, cancel leaves the page unchanged.
	 */
	private void showAddParamDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this.context, this.context.getString(R.string.video_create_addparam), "", true);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				doSynthesize();
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	/**
	 * Generate needs a signed-in user: the login screen opens with request code 2, and
	 * onActivityResult calls back into this method when login succeeds. Preview skips the check.
	 */
	private void doSynthesize() {
		if (this.generateRequested && !UserSession.getInstance().isLogin()) {
			Intent intent = new Intent(this.activity, LoginActivity.class);
			this.activity.startActivityForResultWithAnim(intent, 2,
					R.anim.push_left_in,
					R.anim.push_right_out);
			return;
		}

		// The synthesizer exists only after loadMaterialConfig read a config with materials;
		// before that this does nothing.
		if (this.synthesizer != null) {
			showSynthDialog();
			this.synthesizer.startSynth(this.videoConfig, needsWatermark());
		}
	}

	/**
	 * Any dismissal not caused by dismissSynthDialog is treated as a cancel request: a confirm
	 * dialog either cancels the synthesizer or shows the same progress dialog again.
	 */
	private void showSynthDialog() {
		this.synthDialog = new VideoSynthProgressDialog(this.context);
		this.synthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (synthesizer != null) {
					// A programmatic dismiss lowered the flag beforehand; resetting it here means
					// the next user dismiss prompts again.
					if (!showCancelPrompt) {
						showCancelPrompt = true;
					} else {
						cancelDialog = new ConfirmDialog(LocalVideoDetailPage.this.context, LocalVideoDetailPage.this.context.getString(R.string.local_video_synth_cancel), "", "确认", "取消", false);
						cancelDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
							@Override
							public void onConfirm() {
								synthesizer.cancel();
							}

							@Override
							public void onCancel() {
								if (synthDialog != null) {
									synthDialog.show();
								}
							}
						});
						cancelDialog.show();
					}
				}
			}
		});

		this.synthDialog.show();
	}

	private void dismissSynthDialog() {
		// Lowering the flag before dismiss keeps the dismiss listener from popping the cancel
		// prompt after success or failure.
		this.showCancelPrompt = false;

		if (this.synthDialog != null) {
			this.synthDialog.dismiss();
			this.synthDialog = null;
		}
	}

	/**
	 * Stale unless both the upload path and URL are set and the uploaded path equals the current
	 * video path; after a new synthesis to another file, the old upload no longer counts and its
	 * data is not sent to the completion screen.
	 */
	private boolean isUploadStale() {
		if (!StringUtils.isNotEmpty(this.uploadVideoPath) || !StringUtils.isNotEmpty(this.uploadVideoUrl) || !this.uploadVideoPath.equals(this.genVideoPath)) {
			return true;
		}

		return false;
	}

	private void cancelPriceRequest() {
		if (this.priceRequest != null) {
			this.priceRequest.cancel();
			this.priceRequest = null;
		}
	}

	/**
	 * Needs the package URL and the template id; without them the detail is requested again and
	 * the user is asked to retry.
	 */
	private void prepareMaterials() {
		if (this.template != null
				&& StringUtils.isNotEmpty(this.template.material_package_url)
				&& StringUtils.isNotEmpty(this.template.id)) {
			DownloadManager dm = DownloadManager.getInstance();

			// A second press while this template's package is downloading cancels it, so the
			// button acts as a start/stop toggle; with no running tasks, no task of its own, or a
			// task for another id, it starts this download.
			if (!dm.hasRunningTasks() || this.materialDownload == null) {
				downloadMaterialPackage();
			} else {
				if (this.template.id.equals(this.materialDownload.getTaskId())) {
					cancelMaterialDownload();
				} else {
					downloadMaterialPackage();
				}
			}
		} else {
			loadDetail(true);
			showToast("正在请求视频，请稍后重试");
		}
	}

	/**
	 * 下载素材包
	 */
	private void downloadMaterialPackage() {
		String materialZipFileName;
		if (this.template != null && StringUtils.isNotEmpty(this.template.material_package_url)) {
			// The zip name joins the template name with a hash of the package URL, so a changed
			// URL gets a new file and directory.
			materialZipFileName = buildZipName(this.template.name, this.template.material_package_url); //构造zip文件名

			String materialDir = AppConfigManager.getInstance().getMaterialDir(this.context);
			this.template.mMaterialZipFilePath = materialDir + materialZipFileName; //模板素材路径
			// The unpacked directory is the zip's base name plus a trailing separator, to which
			// config.txt and material paths are appended.
			this.template.mMaterialFilePath = materialDir + FileNameUtils.getBaseName(materialZipFileName) + File.separator; //模板路径

			if (FileUtils.isDirExists(this.template.mMaterialFilePath) && FileUtils.isFileExists(this.template.mMaterialFilePath + "config.txt")) { //如果本地有素材包则直接加载素材包
				loadMaterialConfig(); //加载配置文件
			} else {
				File materialZip = new File(materialDir + materialZipFileName);//判断本地是否已经下载素材包
				// A non-empty zip already in the material directory is only extracted; an empty
				// file is treated as missing.
				if (materialZip.exists() && materialZip.length() > 0) {
					//解压
					extractMaterialZip(materialDir + materialZipFileName);
				} else {
					String downloadDir = AppConfigManager.getInstance().getTempDir();
					String downloadedZip = downloadDir + materialZipFileName;
					// A copy left in the temp directory is copied into place and extracted, then
					// the temp zip and its temp unpack directory are removed; on an IO error the
					// flow falls through to a fresh download.
					if (FileUtils.isFileExists(downloadedZip)) {
						try {
							FileUtils.copyFile(downloadedZip, this.template.mMaterialZipFilePath);
							extractMaterialZip(this.template.mMaterialZipFilePath);
							String zipTempDir = downloadDir + FileNameUtils.getBaseName(materialZipFileName) + File.separator;
							FileUtils.deleteFile(downloadedZip);
							FileUtils.deleteDirectory(zipTempDir);
							// Returns so no download starts after the temp copy was used.
							return;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (!NetworkUtils.isNetworkAvailable(this.activity)) //网络不可用
					{
						showToast(R.string.network_exception_retry_later);
					} else if (StringUtils.isNotEmpty(this.template.material_package_url)) {
						// The template id becomes the task id, which prepareMaterials compares to
						// detect a repeat press; progress, failure and completion come back
						// through this page's DownloadListener methods.
						this.materialDownload = new DownloadItem(this.template.id, this.template.material_package_url, materialZipFileName, materialDir);
						DownloadManager.getInstance().startDownload(this.activity, this.materialDownload, this, null);
					} else {
						loadDetail(true);
						showToast("正在请求视频，请稍后重试");
					}
				}
			}
		}
	}

	/**
	 * Stops the task and restores the button's idle look; used by the start/stop toggle and by
	 * onDestroy.
	 */
	private void cancelMaterialDownload() {
		if (this.materialDownload != null) {
			DownloadManager.getInstance().cancelDownload(this.materialDownload);
			this.materialDownload = null;
			setDownloadState(false);
		}
	}

	/**
	 * Reached after extraction (message 1530) or directly when the package is already unpacked. An
	 * empty config.txt or a config without materials is handled as a failed download (message
	 * 1520), which deletes the package so the next press starts over.
	 */
	private void loadMaterialConfig() {
		//这个config是从外部config.txt读取的配置
		String fileContent = ConfigFileReader.readFile(this.template.mMaterialFilePath + "/config.txt");
		if (StringUtils.isNotEmpty(fileContent)) {
			this.videoConfig = new VideotmpConfig(fileContent, this.template.mMaterialFilePath);
			if (this.videoConfig.materialSize() > 0) //加载成功
			{
				this.descLayout.setVisibility(View.GONE);
				// Switches from the description block to the edit layout and fills the list before
				// the synthesizer is built.
				enterEditMode();
				this.editLayout.setVisibility(View.VISIBLE);
				updateMaterialList(); //更新素材库

				this.synthesizer = new VideoSynthesizer(this.context, this.template, this);
				this.synthesizer.setConfig(this.videoConfig);

				int playMode = getPlayMode();

				// For play modes 3, 4, 5 and 7 the synthesizer is given the video duration now;
				// onPlayerPrepared sets it again once the video is prepared.
				if (playMode == 3 || playMode == 4 || playMode == 5 || playMode == 7) {
					this.synthesizer.setPlaybackMode(getVideoDuration());
				}
			} else {
				this.handler.obtainMessage(1520).sendToTarget();
			}
		} else {
			this.handler.obtainMessage(1520).sendToTarget();
		}
	}

	/**
	 * Folds materials that share the same source into one visible entry, keeping the removed
	 * copies in template.mSameMaterials, then hands the list to the adapter.
	 */
	private void updateMaterialList() {
		List<Material> materials = null;

		if (this.template != null && this.videoConfig != null) {
			materials = this.videoConfig.materials;
		}

		if (materials != null && !materials.isEmpty()) {
			//处理可重复素材
			if (this.template.mSameMaterials != null) {
				this.template.mSameMaterials.clear();
			}
			// For each material, the first later one with the same source is taken out. If the
			// earlier one is type 3 the later copy is removed; otherwise the earlier one is
			// removed and i is stepped back so the element sliding into its slot is checked.
			// Example: sources A, B, A with the first A not type 3 leave B, A.
			for (int i = 0; i < materials.size(); i++) {
				Material material = materials.get(i);
				if (StringUtils.isNotEmpty(material.source)) {
					Material compareMaterial;
					for (int j = i + 1; j < materials.size(); j++) {
						compareMaterial = materials.get(j);
						if (material.source.equals(compareMaterial.source)) {
							if (this.template.mSameMaterials == null) {
								this.template.mSameMaterials = new ArrayList<>();
							}

							if (material.type == 3) {
								this.template.mSameMaterials.add(compareMaterial);
								materials.remove(compareMaterial);
							} else {
								this.template.mSameMaterials.add(material);
								materials.remove(material);
								i--;
							}
							break;
						}
					}
				}
			}
		}

		// The adapter is created once and afterwards only receives the new list.
		if (this.materialAdapter == null) {
			this.materialAdapter = new VideoCreateAdapter(this.context, materials, this, true);
			this.materialList.setAdapter(this.materialAdapter);
		} else {
			this.materialAdapter.setMaterials(materials);
		}
	}

	private void cancelSynthRequest() {
		if (this.synthRequest != null) {
			this.synthRequest.cancel();
			this.synthRequest = null;
		}
	}

	/**
	 * Decided by the template's watermark_type: "0" never, "3" always, "1" only when the price
	 * list is free, "2" only when it is not free; any other value, or missing prices or template,
	 * gives no watermark.
	 */
	private boolean needsWatermark() {
		if (this.priceResult != null && this.template != null) {
			if ("0".equals(this.template.watermark_type)) {
				return false;
			} else if ("3".equals(this.template.watermark_type)) {
				return true;
			} else if (this.priceResult.isFree() && "1".equals(this.template.watermark_type)) {
				return true;
			} else if (!this.priceResult.isFree() && "2".equals(this.template.watermark_type)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Listens on the local broadcast bus for player service events and configuration changes;
	 * registered from onPageCreated and removed in onDestroy.
	 */
	private void registerMusicReceiver() {
		this.musicReceiver = new MusicStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		filter.addAction("com.iflytek.woting.phone");
		filter.addAction("com.iflytek.somusicbeta.streamdata_end");
		filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
		filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");

		LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.musicReceiver, filter);
	}

	private void unregisterMusicReceiver() {
		if (this.musicReceiver != null) {
			LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.musicReceiver);
		}
	}

	/**
	 * Clears the playing marker and redraws only the row last tapped.
	 */
	private void onTrackStopped() {
		if (this.materialAdapter != null) {
			this.materialAdapter.setCurrentTrack(null);
			refreshItem(this.pendingMaterialIndex);
		}
	}

	private void refreshPlayingItem() {
		if (this.materialAdapter != null) {
			refreshItem(this.pendingMaterialIndex);
		}
	}

	/**
	 * Same reset as a stopped track, plus a playback error toast.
	 */
	private void onTrackError() {
		if (this.materialAdapter != null) {
			this.materialAdapter.setCurrentTrack(null);
			refreshItem(this.pendingMaterialIndex);
		}

		showToast(R.string.playback_error);
	}

	/**
	 * Counts text materials that report a modification plus image materials with a replacement
	 * image path; other types and a null or empty list count zero. Used for the generate check and
	 * for the back-press prompt.
	 */
	public static int countModifiedMaterials(List<Material> materials) {
		int count = 0;

		if (materials != null && !materials.isEmpty()) {
			Material mat;
			int size = materials.size();
			for (int i = 0; i < size; ++i) {
				mat = materials.get(i);
				if (mat instanceof TextMaterial) {
					if (((TextMaterial) mat).hasModify()) {
						++count;
					}
				} else if (mat instanceof ImageMaterial && StringUtils.isNotEmpty(((ImageMaterial) mat).mDesImgPath)) {
					++count;
				}
			}
		}

		return count;
	}

	/**
	 * Output path for a cropped image, inside the synth directory when a synthesizer exists and
	 * the image cache otherwise. Hashing source, edit_ref and the current time gives every edit a
	 * fresh file name, so a crop does not overwrite the previous one.
	 */
	private String buildImagePath(Material material) {
		String cacheDir;

		if (this.synthesizer != null) {
			cacheDir = this.synthesizer.getSynthDir();
		} else {
			cacheDir = AppConfigManager.getInstance().getImageCacheDir();
		}

		return cacheDir + HashUtils.hash(material.source + material.edit_ref + System.currentTimeMillis()) + ".jpg";
	}

	/**
	 * Code 1 shows the network error toast and code 2 the timeout toast. On success the prices are
	 * kept and a parked generate resumes; a server error is only shown while the user is waiting
	 * on it.
	 */
	private void onPriceResult(Video_price_listResult result, int resultCode) {
		dismissLoading();

		if (resultCode == 1) {
			showToast(R.string.network_exception_retry_later);
		} else if (resultCode == 2) {
			showToast(R.string.network_timeout);
		} else if (result.requestSuccess()) {
			this.priceResult = result;
			if (this.pendingLoad) {
				this.pendingLoad = false;
				startGenerate();
			}
		} else if (this.pendingLoad) {
			showToast(result.getMessage());
		}
	}

	/**
	 * Cancels any previous detail request so only the latest response is matched. alertError also
	 * shows a loading dialog with id 1, which onCancel maps back to this request.
	 */
	private void loadDetail(boolean alertError) {
		if (this.template != null
				&& this.loadOnStart) {
			cancelDetailRequest();

			this.detailRequest = new VideoTemplateRequest(this, this.template.id);
			this.detailRequest.execute(this.context);

			if (alertError) {
				showLoading(-1, true, 1);
			}
		}
	}

	/**
	 * Returns true only when a new playback was started; it returns false without a player
	 * service, or when the same source is already opening, preparing or playing, in which case it
	 * pauses, so a second tap on the same text pauses it.
	 */
	private boolean playSynthAudio(SynthInfo synthInfo) { //正常从此进入播放
		boolean playing = false;
		String ttsUrl = resolveServerUrl(synthInfo.speaker_no);
		PlayerService service = MusicServiceHelper.getPlayerService();

		if (service != null) {
			PlaybackStates.PlaybackState curState; //标记服务器当前播放状态
			// The cache key built from text, speaker and rate is used directly as a file path; a
			// non-empty file there means the audio was synthesized before and plays locally
			// without the server.
			String ttsCacheKey = CreateWorkActivity.buildCacheKey(synthInfo.speaking_text, synthInfo.speaker_no, synthInfo.speaking_rate);
			File cacheFile = new File(ttsCacheKey);
			PlaySource source;
			int syncSave = 0; //标识同步

			// The whole text is passed to the TTS source as one segment.
			ArrayList<LrcLine> lrcLines = new ArrayList<LrcLine>();
			LrcLine lrcLine = new LrcLine();
			lrcLine.text = synthInfo.speaking_text;
			lrcLines.add(lrcLine);

			if (cacheFile.exists() && cacheFile.length() > 0) {
				source = new LocalPlaySource(ttsCacheKey, synthInfo.mBgMusic_path); //设置服务器要播放的数据
				syncSave = 1; //标识为同步，不需要从服务器请求数据的地址
			} else //采用异步合成
			{
				source = new TtsPlaySource(ttsUrl, synthInfo.mBgMusic_path); //设置服务器要播放的数据
				((TtsPlaySource) source).setSegments(lrcLines); //播放传入的文字
				SynthParamBuilder builder = new SynthParamBuilder(this.activity);
				builder.setSynthInfo(synthInfo);
				((TtsPlaySource) source).setParamBuilder(builder); //参数设置
			}

			curState = service.getPlaybackState(); //播放服务状态
			PlayItem item = service.getCurrentItem();

			//如果播放源相同且正在播放，则暂停
			if (source.matches(item) && this.currentTrack != null && this.currentTrack.matches(item) &&
					(curState == PlaybackStates.PlaybackState.OPENING || curState == PlaybackStates.PlaybackState.PREPARE || curState == PlaybackStates.PlaybackState.PLAYING)) {
				service.pause();
			} else {
				if (syncSave == 0) //异步处理-需要请求网络数据进行合成
				{
					// Network synthesis writes to key + ".tmp"; the receiver renames it to the key
					// on streamdata_end, so a half-written file is never taken for a valid cache
					// entry.
					this.audioCachePath = ttsCacheKey; //缓存文件路径
					this.tmpAudioFile = ttsCacheKey + ".tmp"; //设置保存路径
					File tmpFile = new File(this.tmpAudioFile); //tmp 文件路径

					if (tmpFile.exists()) //如果已存在tmp文件，就删除这个文件
					{
						tmpFile.delete();
					}

					source.setOutputPath(this.tmpAudioFile);//输出文件
				}

				this.currentTrack = source;
				service.play(this.currentTrack); //请求服务器端播放数据
				playing = true; //是否正在播放
			}
		}

		return playing;
	}

	/**
	 * The URL hash follows the name directly with no separator, and ".zip" is appended.
	 */
	public static String buildZipName(String originName, String url) {
		return originName + HashUtils.hash(url) + ".zip";
	}

	/**
	 * Failures stay silent when a video URL is already known. On success the fresh template
	 * replaces the cached one, title, video and bindings are refreshed, the detail is cached for
	 * the next open, and prices are fetched without a loading dialog.
	 */
	private void onTemplateDetailResult(HttpResult result, int resultCode) {
		dismissLoading();

		if (resultCode == 1) {
			if (!hasVideoUrl()) {
				showToast(R.string.network_exception_retry_later);
			}
		} else if (resultCode == 2) {
			if (!hasVideoUrl()) {
				showToast(R.string.network_timeout);
			}
		} else {
			Video_template_detailResult detailResult = (Video_template_detailResult) result;

			if (detailResult.requestSuccess()) {
				if (detailResult.template != null) {
					this.templateDetail = detailResult;
					this.template = this.templateDetail.template;
					((BaseTitleActivity) this.activity).refreshTitle();
					setVideoUrl(this.template.video_url);
					bindTemplate();
					SpeakerCache.saveTemplateDetail(this.templateDetail, this.template.id);
					loadPriceInfo(false);
				}
			} else if (!hasVideoUrl()) {
				showToast(detailResult.getMessage());
			}
		}
	}

	/**
	 * Runs filterInvalidChars over both text fields of every edited text material; if the
	 * replaceable text ends up empty the destination is dropped too, and a row whose text changed
	 * is redrawn so the user sees what will be used.
	 */
	private void normalizeTextMaterials(List<Material> materials) {
		if (materials != null && !materials.isEmpty()) {
			Material material;
			int size = materials.size();
			for (int i = 0; i < size; ++i) {
				material = materials.get(i);
				if (material != null && material instanceof TextMaterial && StringUtils.isNotEmpty(((TextMaterial) material).destinate)) {
					((TextMaterial) material).destinate = VideoTemplateDetailPage.filterInvalidChars(((TextMaterial) material).destinate);
					String oldString = ((TextMaterial) material).mDesReplaceable;
					((TextMaterial) material).mDesReplaceable = VideoTemplateDetailPage.filterInvalidChars(((TextMaterial) material).mDesReplaceable);

					if (StringUtils.isEmpty(((TextMaterial) material).mDesReplaceable)) //如果mDesReplaceable为空
					{
						((TextMaterial) material).destinate = null; //destinate也为空
					}

					if (oldString != null && !oldString.equals(((TextMaterial) material).mDesReplaceable)) //内容有变化则刷新
					{
						refreshItem(i);
					}
				}
			}
		}
	}

	/**
	 * Dialog id 4 ties the loading dialog to this request for onCancel.
	 */
	private void loadPriceInfo(boolean alertError) //请求价格信息
	{
		if (this.template != null) {
			cancelPriceRequest();
			this.priceRequest = new VideoPriceRequest(this, this.template.id);
			this.priceRequest.execute(this.context);
			if (alertError) {
				showLoading(-1, true, 4);
			}
		}
	}

	/**
	 * The request field is cleared at once because the response is complete. On success the config
	 * is cached and the text tap that triggered the request is replayed through playSynthAudio.
	 */
	private void onSynthServerResult(HttpResult result, int resultCode) {
		dismissLoading();
		cancelSynthRequest();

		if (resultCode == 1) {
			showToast(R.string.network_exception_retry_later);
		} else if (resultCode == 2) {
			showToast(R.string.network_timeout);
		} else {
			App_cfg_synth_serverResult serverResult = (App_cfg_synth_serverResult) result;

			if (serverResult.requestSuccess()) {
				SpeakerCache.saveServerConfig(serverResult);
				synthServerConfig = serverResult;
				// 开始合成并播放：合成且播放此文字的声音
				if (playSynthAudio(this.pendingSynthInfo)) {
					this.materialAdapter.setPlayingPosition(this.pendingMaterialIndex);
					this.materialAdapter.setCurrentTrack(this.currentTrack);
					refreshItem(this.previousMaterialIndex);
					refreshItem(this.pendingMaterialIndex);//更新序列。
				}

			} else {
				showToast(serverResult.getMessage());
			}
		}
	}

	/**
	 * The success toast is skipped when synthesis returns the same path as the previous run.
	 */
	private void onSynthComplete(String videoPath) {
		dismissSynthDialog();

		if (this.genVideoPath == null || !this.genVideoPath.equals(videoPath)) //提示成功
		{
			showToast("视频合成完毕");
		}

		this.genVideoPath = videoPath;

		Intent intent = new Intent(this.context, VideoSynthCompleteActivity.class);
		if (this.videoConfig != null) {
			// Copies the edited materials into the template so the completion screen receives them
			// inside the serialized template.
			this.template.materials = this.videoConfig.materials;
		}

		intent.putExtra("name_videotemplate", this.template); //视频模板
		intent.putExtra("name_genvideo_path", this.genVideoPath); //视频地址
		intent.putExtra("name_video_price_result", this.priceResult);

		if (!isUploadStale()) { //已上传的视频与当前合成结果一致
			intent.putExtra("name_upload_video_path", this.uploadVideoPath);
			intent.putExtra("name_upload_video_url", this.uploadVideoUrl);
			intent.putExtra("name_upload_works_id", this.worksId);
		}

		// Request code 6; its result brings upload data and possibly a paid order back to
		// onActivityResult.
		this.activity.startActivityForResultWithAnim(intent, 6,
				R.anim.push_left_in,
				R.anim.push_right_out);
	}

	/**
	 * Downloading look: dark text on the progress background starting at 0% with the bar shown;
	 * idle look restores the create label in white and hides the bar.
	 */
	private void setDownloadState(boolean downloading) {
		if (downloading) {
			this.createBtnLayout.setBackgroundResource(R.drawable.play_video_create_bg);
			this.createBtnText.setTextColor(this.context.getResources().getColor(R.color.black));
			this.createBtnText.setText(String.format(this.context.getString(R.string.videotmp_download_progress), 0) + "%");
			this.progressBar.setProgress(0);
			this.progressBar.setVisibility(View.VISIBLE);
		} else {
			this.createBtnLayout.setBackgroundResource(R.drawable.play_create_bg);
			this.createBtnText.setTextColor(this.context.getResources().getColor(R.color.white));
			this.createBtnText.setText(R.string.videocreate_title);
			this.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Callers pass material indexes; the list's header count is added to get the adapter position.
	 * Example: with one header, material 2 is adapter item 3. Negative indexes such as the -1
	 * start value are ignored.
	 */
	private void refreshItem(int position) {
		if (this.materialAdapter != null) {
			if (position >= 0) {
				position = this.materialList.getHeadersCount() + position;
				this.materialAdapter.notifyItemChanged(position); //更新某个视图（视图跟传入的位置索引有关）
			}
		}
	}

	/**
	 * 解压素材包
	 */
	private void extractMaterialZip(String zipPath) {
		// An IO error posts 1520 and returns before the completion message; results go through the
		// handler, so the follow-up runs on the handler's thread rather than the caller's.
		try {
			if (StringUtils.isNotEmpty(this.template.mMaterialFilePath)) { //模板的路径不为空
				ZipHelper.unzip(zipPath, this.template.mMaterialFilePath); //解压文件放到模板路径中
			} else {
				this.handler.obtainMessage(1520).sendToTarget();
			}
		} catch (IOException ex) {
			this.handler.obtainMessage(1520).sendToTarget();
			return;
		}

		this.handler.obtainMessage(1530).sendToTarget(); //通知解压完毕
	}

	/**
	 * Looks up the server for the speaker in the in-memory config, loading the cached config when
	 * it is missing or empty; a blank speaker or a speaker without an entry falls back to the
	 * default server URL resource.
	 */
	private String resolveServerUrl(String anchor) {
		String ttsServerUrl = null;

		if (StringUtils.isNotEmpty(anchor)) {
			if (this.synthServerConfig == null || this.synthServerConfig.size() <= 0) {
				this.synthServerConfig = SpeakerCache.getSynthServerConfig();
			}

			if (this.synthServerConfig != null && this.synthServerConfig.size() > 0) //如果服务器不为空
			{
				ttsServerUrl = this.synthServerConfig.getServer(anchor);
			}
		}

		if (StringUtils.isEmpty(ttsServerUrl)) {
			ttsServerUrl = this.context.getString(R.string.default_synth_serverurl);
		}

		return ttsServerUrl;
	}

	/**
	 * Dialog id 3 lets onCancel abort this request.
	 */
	private void requestSynthServer(String anchor) {
		cancelSynthRequest();
		this.synthRequest = new AppCfgSynthServerRequest(this, anchor);
		this.synthRequest.execute(this.context);
		showLoading(-1, true, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result lowers imageBusy; the replace helper takes precedence over the crop helper
		// when both have been created.
		this.imageBusy = false;

		if (this.imageEditor != null) {
			this.imageEditor.onActivityResult(requestCode, resultCode, data);
		} else if (this.poiEditor != null) {
			this.poiEditor.onActivityResult(requestCode, resultCode, data);
		}

		// Request 2 is the login screen; request 6 is the completion screen, which returns upload
		// info, and the order once it is paid.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2) { //登录成功后继续合成
				doSynthesize();
			} else if (requestCode == 6 && data != null) {
				this.uploadVideoPath = data.getStringExtra("name_upload_video_path");
				this.uploadVideoUrl = data.getStringExtra("name_upload_video_url");
				this.worksId = data.getStringExtra("name_upload_works_id");
				// A paid order leads straight to the works detail screen.
				if (data.hasExtra("payorder")) {
					onPaySuccess((Pay_order_genResult) data.getSerializableExtra("payorder"));
				}
			}
		}
	}

	@Override
	public void onFontDownloadProgress(long current, long total) {
		// Fonts fill the lower half of the bar: 3 of 4 MB gives 75 / 2 = 37%. The multiply is done
		// in long so large byte counts do not overflow int.
		int percent = (int) (100L * current / total) / 2; //字体下载占总进度的一半
		this.progressBar.setProgress(percent);
		this.createBtnText.setTextColor(this.context.getResources().getColor(R.color.black));
		this.createBtnText.setText(String.format(this.context.getString(R.string.videotmp_download_progress), percent) + "%");
	}

	/**
	 * 横屏时隐藏传入的视图和创作按钮
	 */
	public void applyOrientation(Configuration newConfig, View view) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view.setVisibility(View.GONE);
			this.createBtnLayout.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			this.createBtnLayout.setVisibility(View.VISIBLE);
		}

		// Passes the change on to the base page after visibility is adjusted.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The code of the waiting dialog says which request to cancel: 1 is the detail request, 3
		// the synth server request and 4 the price request.
		ConfirmDialogWithResult waitDialog = (ConfirmDialogWithResult) dialog;
		int dialogId = waitDialog.getDialogId(); //获取请求类型

		// Any other id is ignored.
		switch (dialogId) {
			case 1:
				cancelDetailRequest();
				break;
			case 3:
				cancelSynthRequest();
				break;
			case 4:
				cancelPriceRequest();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Create checks storage, then fonts: with fonts ready the package is prepared at once;
		// otherwise fonts download first with baseProgress set to 50, and onFontDownloadComplete
		// continues with prepareMaterials.
		if (v == this.createBtnLayout) {
			if (StorageState.isReady()) //如果sd卡可用
			{
				FontDownloadHelper fontHelper = FontDownloadHelper.getInstance();
				if (fontHelper.isReady()) {
					prepareMaterials();
				} else {
					this.baseProgress = 50;
					fontHelper.download(this.activity, this);
				}
			} else //提示，请检查SD卡是否可用
			{
				showToast("请检查SD卡");
			}
		} else if (v == this.previewBtn) //预览按钮
		{
			// Preview and generate differ only in whether login is required.
			this.generateRequested = false;
			startGenerate();
		} else if (v == this.generateBtn) {
			this.generateRequested = true;
			startGenerate();
		}
	}

	/**
	 * 如果正在查看大图则关闭查看界面
	 *
	 * @return 如果处于图片查看模式返回true，否则false
	 */
	public boolean dismissZoomIfShown() {
		if (zoomHelper != null && zoomHelper.getVisibility() == View.VISIBLE) {
			zoomHelper.zoomOut();
			return true;
		}

		return false;
	}

	@Override
	public void onCropResult(Bitmap result, String originPath, String resultPath) {
		// Both paths are kept: the cropped one marks the material as modified, and the original is
		// where a later re-edit starts; replaced_img is cleared.
		if (this.pendingImage != null) {
			this.pendingImage.mSrcImgPath = originPath;
			this.pendingImage.mDesImgPath = resultPath;
			this.pendingImage.replaced_img = null;

			if (this.materialAdapter != null) {
				refreshItem(this.pendingImageIndex);
			}
		}
	}

	@Override
	public void onPlayerPrepared(MediaPlayer mp) {
		super.onPlayerPrepared(mp);

		// Once the video is prepared its duration is known, so the synthesizer is updated
		// regardless of play mode.
		if (this.synthesizer != null) {
			this.synthesizer.setPlaybackMode(getVideoDuration());
		}
	}

	@Override
	protected void handleMessage(Message msg) //msg消息处理
	{
		super.handleMessage(msg);

		// 1510 comes from loadData's background thread with the cached detail, 1520 reports a
		// failed or unreadable package, and 1530 a finished extraction.
		switch (msg.what) {
			case 1510:
				if (this.templateDetail != null && this.templateDetail.template != null) //视频模板不为空
				{
					this.template = this.templateDetail.template;
					((BaseTitleActivity) this.activity).refreshTitle();
				}

				if (this.template != null) {
					bindTemplate();
				}

				// With a cached video URL the page plays it and refreshes quietly; without one it
				// shows loading and errors.
				if (hasVideoUrl()) {
					setVideoUrl(this.template.video_url);
					loadDetail(false);
				} else {
					loadDetail(true);
				}

				break;
			case 1520:
				setDownloadState(false);
				showToast(R.string.download_failed);
				// Deleting both the directory and the zip makes the next press download again
				// instead of reusing a broken package.
				FileUtils.deleteDirectory(this.template.mMaterialFilePath);
				FileUtils.deleteFile(this.template.mMaterialZipFilePath);
				break;
			case 1530: //解压缩完毕，加载素材
				loadMaterialConfig();
				break;
		}
	}

	@Override
	public void onResponse(HttpResult result, int resultCode) {
		// Routes by identity with the request fields; a response from a request that was cancelled
		// or replaced matches none and is dropped.
		if (result != null) {
			if (result.getHttpRequest() == this.detailRequest) {
				onTemplateDetailResult(result, resultCode);
			} else if (result.getHttpRequest() == this.synthRequest) //合成服务器配置请求
			{
				onSynthServerResult(result, resultCode);
			} else if (result.getHttpRequest() == this.priceRequest) {
				onPriceResult((Video_price_listResult) result, resultCode);
			}
		}
	}

	@Override
	public void onFailed(DownloadBatch batch, int reason, DownloadExtra extra) //素材下载失败
	{
		// Download callbacks move to the UI thread before touching views.
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setDownloadState(false);
					showToast(R.string.download_failed);
				}
			});
		}
	}

	@Override
	public void onProgress(DownloadBatch batch, final long current, final long total, DownloadExtra extra) {
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					++progressTick;
					if (progressTick > 5) //每6次回调刷新一次
					{
						int percent;

						progressTick = 0;
						// Example without fonts: 300 of 1000 KB shows 30%; after a font download
						// the same point shows 50 + 30 / 2 = 65%.
						percent = (int) (current * 100 / total);

						if (baseProgress > 0) {
							percent = baseProgress + percent / 2;
						}

						progressBar.setProgress(percent);

						createBtnText.setTextColor(context.getResources().getColor(R.color.black));
						createBtnText.setText(String.format(context.getString(R.string.videotmp_download_progress), percent) + "%"); //构造百分比 如84%
					}
				}
			});
		}
	}

	@Override
	public void onFinish(DownloadBatch batch, DownloadExtra extra) //素材下载完成
	{
		// Extracts from the path the download task reports; the outcome is posted back through the
		// handler.
		if (this.materialDownload != null) {
			extractMaterialZip(this.materialDownload.getFilePath()); //解压文件放到模板路径中
		}
	}

	@Override
	public void onStart(DownloadBatch batch, DownloadExtra extra) //开始下载
	{
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setDownloadState(true);
				}
			});
		}
	}

	@Override
	public void onImageReplace(ImageMaterial material, int position) {
		// With a point map in the synth config, only materials whose poi_data key is in the map
		// open the crop picker with their decoration and point data; without a map the plain
		// replace helper is used at size 0 by 0.
		if (material != null) {
			this.pendingImage = material;
			this.pendingImageIndex = position;

			if (this.synthesizer != null && this.synthesizer.config != null && this.synthesizer.config.poiMap != null) //有坐标
			{
				if (this.synthesizer.config.poiMap.containsKey(material.poi_data)) {
					this.poiEditor = new ImagePickHelper(this);
					Poi_data.Poi poiData = this.synthesizer.config.poiMap.get(material.poi_data);
					this.poiEditor.startPickImage(this.activity, material.decoration, poiData, buildImagePath(material));
				}
			} else {
				this.imageEditor = new ImageReplaceHelper(this);
				this.imageEditor.startReplace(this.activity, 0, 0, buildImagePath(material));
			}
		}
	}

	@Override
	public void onMaterialClick(Material material, SimpleDraweeView materialImage) //点击查看素材
	{
		// Needs an edit_ref to show; the zoom helper and view are created once and reused.
		if (material != null && StringUtils.isNotEmpty(material.edit_ref) && materialImage != null) {
			if (this.zoomHelper == null) {
				this.zoomHelper = new ImageZoomHelper();
			}

			if (this.zoomImageView == null) {
				// One full-size black view is added to the preview container and stays hidden
				// until zoomIn animates it from the tapped thumbnail.
				this.zoomImageView = (SimpleDraweeView) LayoutInflater.from(UVoiceApplication.getInstance()).inflate(R.layout.zoom_image_view, null);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				this.previewContainer.addView(this.zoomImageView, lp);
				this.zoomImageView.setBackgroundColor(Color.BLACK);
				this.zoomImageView.setVisibility(View.GONE);
			}

			//对zoomImageView进行动画
			Uri uri = (Uri) materialImage.getTag(R.id.ic__uri);
			String localUrl = uri != null ? uri.toString() : null;
			this.zoomHelper.zoomIn(this.previewContainer, materialImage, this.zoomImageView, localUrl, material.edit_ref);
		}
	}

	@Override
	public void onTextClick(TextMaterial material, int position) //点击文字播放合成声音
	{
		if (material != null && this.template != null) {
			if (StringUtils.isNotEmpty(material.mDesReplaceable)) //如果mDesReplaceable不为空
			{
				// Cleans the text as normalizeTextMaterials does and redraws the row when cleaning
				// changed it.
				String oldDetinate = material.mDesReplaceable;
				material.mDesReplaceable = VideoTemplateDetailPage.filterInvalidChars(material.mDesReplaceable);
				material.destinate = VideoTemplateDetailPage.filterInvalidChars(material.destinate);
				if (StringUtils.isEmpty(material.mDesReplaceable)) {
					material.destinate = null;
				}

				if (material.mDesReplaceable != null && !material.mDesReplaceable.equals(oldDetinate)) //内容有变化则刷新
				{
					refreshItem(position);
				}
			}

			if (material.mDesReplaceable != null && StringUtils.isEmpty(material.mDesReplaceable)
					&& material.mDesReplaceable.length() > 0) //如果mDesReplaceable为空
			{
				showToast(R.string.video_create_emptytext_tip); //提示语
			} else {
				pausePlayer();

				// The previous index is kept so its row can drop the playing marker.
				this.previousMaterialIndex = this.pendingMaterialIndex;
				this.pendingMaterialIndex = position; //获取编辑索引位置
				this.pendingSynthInfo = new SynthInfo();
				this.pendingSynthInfo.speaker_no = material.anchor; //发音人
				// Speaks the edited text when present, otherwise the template's original text.
				this.pendingSynthInfo.speaking_text = StringUtils.isNotEmpty(material.destinate) ? material.destinate : material.original; //正在说的文字
				this.pendingSynthInfo.speaking_rate = String.valueOf(material.speed);//语速
				this.pendingSynthInfo.speaking_volumn = String.valueOf(material.volumn);//音量

				if (this.synthServerConfig == null || this.synthServerConfig.size() <= 0) //如果SynthServer配置文件为空
				{
					this.synthServerConfig = SpeakerCache.getSynthServerConfig();
				}

				// With a server config available playback starts now; otherwise the config is
				// requested and onSynthServerResult plays pendingSynthInfo when it arrives.
				if (this.synthServerConfig != null && this.synthServerConfig.size() > 0) {
					if (playSynthAudio(this.pendingSynthInfo)) //合成且播放此文字的声音
					{
						materialAdapter.setPlayingPosition(position);
						this.materialAdapter.setCurrentTrack(this.currentTrack);
						refreshItem(this.previousMaterialIndex);
						refreshItem(this.pendingMaterialIndex); //更新序列。
					}
				} else //获取合成服务器配置
				{
					requestSynthServer(null); //请求返回后再播放声音
				}
			}
		}
	}

	@Override
	public void onPaySuccess(Pay_order_genResult resultData) //支付结果
	{
		// Builds a works entry from the uploaded works id plus the template's name, cover and the
		// local video, and opens its detail screen.
		dismissLoading();
		Intent intent = new Intent(this.activity, VideoWorksDetailActivity.class);
		VideoWorks works = new VideoWorks();
		works.id = this.worksId;
		if (this.template != null) {
			works.name = this.template.name;
			works.thumb_url = this.template.thumb_url;
			works.mLocalPath = this.genVideoPath;
		}

		intent.putExtra("vodeo_works_detail", works); //传递整个数据
		this.activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onWorksCreated(String worksId) {
		this.worksId = worksId;
	}

	@Override
	public void onVideoUploaded(String localPath, String uploadUrl) {
		// Recorded so isUploadStale can compare it with the current video; a loading dialog with
		// id 5 follows.
		this.uploadVideoPath = localPath;
		this.uploadVideoUrl = uploadUrl;
		showLoading(-1, false, 5);
	}

	@Override
	public void onImageEdit(ImageMaterial material, int position) {
		// Re-edits an image that already has a result, starting from its stored original path and
		// writing to a fresh output path, through the helper that onImageReplace created.
		if (!this.imageBusy && material != null && StringUtils.isNotEmpty(material.mDesImgPath)) //重复编辑
		{
			this.imageBusy = true;
			this.pendingImage = material;
			this.pendingImageIndex = position;

			if (this.synthesizer != null && this.synthesizer.config != null && this.synthesizer.config.poiMap != null) {
				if (this.synthesizer.config.poiMap.containsKey(material.poi_data)) {
					Poi_data.Poi poiData = this.synthesizer.config.poiMap.get(material.poi_data);
					this.poiEditor.startCropExisting(this.activity, material.decoration, poiData, material.mSrcImgPath, buildImagePath(material));
				}
			} else {
				this.imageEditor.startReplaceExisting(this.activity, 0, 0, material.mSrcImgPath, buildImagePath(material));
			}
		}
	}

	@Override
	public void onSynthFinished(String videoPath) { //合成回调
		// Closes a cancel prompt that may still be open; an empty path leads to no navigation.
		if (this.cancelDialog != null) {
			this.cancelDialog.dismiss();
		}

		if (StringUtils.isNotEmpty(videoPath)) {
			onSynthComplete(videoPath);
		}
	}

	@Override
	protected void loadData() //加载详细数据
	{
		// Reads the cached detail off the UI thread and posts 1510 so binding happens in
		// handleMessage.
		SpeakerCache.runInBackground(new Runnable() {
			@Override
			public void run() {
				templateDetail = SpeakerCache.getTemplateDetail(template.id);
				handler.obtainMessage(1510).sendToTarget();
			}
		});
	}

	@Override
	public void onSynthProgress(int progress) { //合成回调
		if (this.synthDialog != null) {
			this.synthDialog.setProgress(progress);
		}
	}

	@Override
	public void onImageDelete(ImageMaterial material, int position) {
		// Only edited images are reset; clearing mDesImgPath takes the image out of
		// countModifiedMaterials.
		if (material != null && StringUtils.isNotEmpty(material.mDesImgPath)) //已经编辑过的图片
		{
			material.mDesImgPath = null;
			material.replaced_img = null;

			if (this.materialAdapter != null) {
				refreshItem(position);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// After returning from the completion screen the new video plays once; comparing with
		// lastPath keeps it from restarting on every resume.
		if (StringUtils.isNotEmpty(this.genVideoPath) && !this.genVideoPath.equals(this.lastPath)) //播放合成后的视频
		{
			resetPlayer();
			playVideo(this.genVideoPath, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the package download, the broadcast receiver and the synthesizer before the page
		// goes away.
		cancelMaterialDownload();

		unregisterMusicReceiver();

		if (this.synthesizer != null) {
			this.synthesizer.release();
			this.synthesizer = null;
		}
	}

	@Override
	protected View createView() {
		// Inflates the page, wires the create, preview and generate buttons to onClick, sets up a
		// vertical material list without load-more, and adds the player view into its slot.
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View container = inflater.inflate(R.layout.videodetail_locallayout, null);

		this.playerLayout = (RelativeLayout) container.findViewById(R.id.player_layout);

		this.descLayout = container.findViewById(R.id.desc_layout);
		this.createBtnLayout = container.findViewById(R.id.create_btn_layout);
		this.createBtnText = (TextView) container.findViewById(R.id.create_btn);
		this.progressBar = (ProgressBar) container.findViewById(R.id.progressbar);//下载进度
		this.descText = (TextView) container.findViewById(R.id.desc); //视频描述
		this.createBtnLayout.setOnClickListener(this);//点击创作按钮

		this.editLayout = container.findViewById(R.id.edit_layout);

		this.previewBtn = container.findViewById(R.id.preview_btn);
		this.generateBtn = container.findViewById(R.id.generate_btn);
		this.previewBtn.setOnClickListener(this);
		this.generateBtn.setOnClickListener(this);

		this.dividerLine = container.findViewById(R.id.line);

		this.materialList = (XRecyclerView) container.findViewById(R.id.listview); //素材选择框
		this.layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
		this.materialList.setHasFixedSize(false);
		this.materialList.setLayoutManager(this.layoutManager);
		this.materialList.setLoadingMoreEnabled(false);
		this.materialList.c();

		View viewAudioPlay = createPlayerView(inflater); //获取播放器视图
		this.playerLayout.addView(viewAudioPlay); //添加到父视图中

		return container;
	}

	@Override
	public CharSequence getTitle() {
		// Empty until a template is known; refreshTitle is called whenever the template is
		// replaced.
		return this.template != null ? this.template.name : "";
	}

	@Override
	public void onPayCancel() {
		dismissLoading();
	}

	@Override
	public void onUploadFailed() {
		showToast(this.context.getResources().getString(R.string.video_upload_failed));
	}

	@Override
	public void openPayOrder(Pay_order_genResult payOrder) {
	}

	@Override
	public void onOrderNoReceived(String orderNo) {
	}

	@Override
	protected boolean onBackPressed() //返回键处理
	{
		// Back first closes the zoom view, then asks before leaving when any material is edited;
		// only otherwise does the base page handle it.
		if (dismissZoomIfShown()) //如果是缩放模式需要解除缩放模式
		{
			return true;
		} else if (this.videoConfig != null && countModifiedMaterials(this.videoConfig.materials) > 0) {
			ConfirmDialog dialog = new ConfirmDialog(this.context, "确认退出编辑？", "", "确认", "暂不退出", false);
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					LocalVideoDetailPage.this.activity.finish();
					LocalVideoDetailPage.this.onExit();
				}

				@Override
				public void onCancel() {
				}
			});
			dialog.show();
			return true;
		}

		return super.onBackPressed();
	}

	@Override
	public void onRefresh() //重新加载本地视频
	{
		loadDetail(true);
	}

	@Override
	public void onShare() {
		if (this.template != null) {
			new ShareDialog(
					this.context,
					this.template.thumb_url,
					this.template.name,
					this.template.description,
					this.template.id,
					this.template.video_url,
					6,
					6
			).show();
		}
	}

	@Override
	protected void onPageCreated() //监听播放服务的广播
	{
		super.onPageCreated();
		registerMusicReceiver();
	}

	@Override
	public void onSynthFailed() {
		// A programmatic dismiss, so no cancel prompt appears before the failure toast.
		dismissSynthDialog();
		showToast("合成失败");
	}

	@Override
	public void onFontDownloadStart() {
		setDownloadState(true);
	}

	@Override
	public void onFontDownloadComplete() {
		prepareMaterials();
	}

	@Override
	public void onFontDownloadFailed() {
		setDownloadState(false);
		showToast("ttf文件下载失败");
	}

	/**
	 * Reacts only to events about the track this page started; any event while another item or
	 * nothing is current clears the playing row.
	 */
	private class MusicStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) //播放回调
		{
			String action = intent.getAction();
			PlayItem tmpItem;
			PlayerService service = MusicServiceHelper.getPlayerService(); //播放服务
			PlaybackStates.PlaybackState state;

			if (action != null && service != null) {
				state = null;
				tmpItem = service.getCurrentItem(); //当前播放的条目

				// Compared by identity with currentTrack, the object that was passed to play.
				if (currentTrack == null || tmpItem == null //如果currentTrack为空 或 播放的条目为空 或者两个条目不一致则返回
						|| tmpItem != currentTrack) {
					onTrackStopped();
					return;
				}

				if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) { //播放器状态改变
					state = PlaybackStates.PlaybackState.valueOf(intent.getStringExtra("playstate"));

					if (state == null) {
						onTrackStopped(); //更新UI页面的播放状态
					} else {
						// Only PLAYING redraws the row; other states leave it unchanged.
						switch (state) {
							case PLAYING:
								refreshPlayingItem();
								break;
						}
					}
				} else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
				} else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) { //播放完成
					onTrackStopped();
				} else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
				} else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) { //播放错误
					onTrackError();
				} else if ("com.iflytek.somusicbeta.volchenged".equals(action)) { //播放音量改变
					intent.getIntExtra("volumevalue", 0);
				} else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {
				} else if ("com.iflytek.woting.phone".equals(action)) {

				} else if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) //异步合成的音频数据接收完毕
				{
					// Completes a network synthesis: any old cache file is deleted and the .tmp is
					// renamed into its place, so the next tap on the same text plays locally.
					if (audioCachePath != null && tmpAudioFile != null) {
						File realFile = new File(audioCachePath);
						if (realFile.exists()) //文件存在就删除
						{
							realFile.delete();
						}

						File tmpFile = new File(tmpAudioFile);
						if (tmpFile.exists()) //tmp文件存在则改名为缓存文件
						{
							tmpFile.renameTo(realFile);
						}

						audioCachePath = null;
						tmpAudioFile = null; //置空
					}
				}
			}
		}
	}

}
