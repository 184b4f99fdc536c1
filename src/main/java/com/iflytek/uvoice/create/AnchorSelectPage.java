/*
 * Lists speakers for the user to pick one, then returns the choice to the calling activity as a
 * result. loadData reads a cached SpeakersQryByCategResult on a background thread and posts
 * message 1510. handleMessage then shows the cached list, or it starts a fresh ProgramLoader
 * query, whose callback onSpeakersLoaded fills the list or shows the empty view. Scrolling to the
 * end asks for the next page through SpeakerQryRequest, and onResponse appends that page to
 * speakersResult and saves the result back to the cache. A pick ends the page directly, or it ends
 * the page after VirtualAnchorDetailActivity returns with request code 1.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.uvoice.helper.ProgramLoader;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.works.PriceCalcRequest;
import com.iflytek.uvoice.http.works.SpeakerQryRequest;
import com.iflytek.uvoice.http.result.Speaker_price_batch_calcResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.BaseSpeakerPage;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class AnchorSelectPage extends BaseSpeakerPage implements
		View.OnClickListener, HttpResponseListener,
		AnchorSelectAdapter.OnAnchorSelectListener, ProgramLoader.ProgramLoadListener {

	private ViewStub emptyViewStub;
	private View emptyView;
	private TextView emptyTextView;

	private XRecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private AnchorSelectAdapter adapter;
	/**
	 * Holds every page loaded so far. It is assigned on the background thread in loadData and
	 * again in onSpeakersLoaded, and it is read by paging, by the price merge and by
	 * onSpeakerClick. Its mCurIndex is the number of the last page loaded, and a fresh query sets
	 * it to 0.
	 */
	private SpeakersQryByCategResult speakersResult;
	private ProgramLoader speakerQueryHelper;

	private PriceCalcRequest priceRequest;
	private SpeakerQryRequest pageRequest;

	private String content;
	/**
	 * List position to scroll to when the list is first shown. A value of 0 or less leaves the
	 * list at the top.
	 */
	private int selectedIndex;

	public AnchorSelectPage(Context context, Application app,
			AnimationActivity activity, String content, int selectedIndex) {
		super(context, app, activity);

		this.content = content;
		this.selectedIndex = selectedIndex;
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.anchor_select_layout, null);
		initViews(view);
		return view;
	}

	@Override
	public CharSequence getTitle() {
		return "主播";
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// cached speakers have been read
		case 1510:
			// A null or empty cache starts a network query instead of showing an empty list.
			if (speakersResult != null && speakersResult.size() > 0) {
				showSpeakers(speakersResult.speakers);
			} else {
				reloadSpeakers();
			}
			break;
		}
	}

	@Override
	protected void onShow() {
		super.onShow();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onHide() {
		super.onHide();
		if (adapter != null) {
			// The adapter drops its current player before it redraws, as it also does in onResume.
			adapter.setCurrentPlayer(null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void loadData() {
		// The cache read happens off the calling thread. Showing the list is left to handleMessage
		// through message 1510.
		SpeakerCache.runInBackground(new Runnable() {
			@Override
			public void run() {
				speakersResult = SpeakerCache.getSpeakers();
				handler.sendEmptyMessage(1510);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.setCurrentPlayer(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (speakersResult != null && speakersResult.size() <= 0) {
		}
		// Each cancel also nulls its field, so a later response no longer matches pageRequest or
		// priceRequest in onResponse.
		cancelReload();
		cancelPageRequest();
		cancelPriceRequest();
	}

	private void initViews(View containerView) {
		emptyViewStub = (ViewStub) containerView
				.findViewById(R.id.emptyview_stub);

		recyclerView = (XRecyclerView) containerView
				.findViewById(R.id.anchor_select_xrv);
		layoutManager = new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLoadingMoreEnabled(true);
		// When more pages exist, loadNextPage starts a request and onResponse settles the footer
		// later. Otherwise recyclerView.b() is called at once.
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void q_() {
				boolean hasNext = loadNextPage();
				if (!hasNext) {
					recyclerView.b();
				}
			}

		});
	}

	private void reloadSpeakers() {
		// The previous loader is cancelled before it is replaced, so at most one ProgramLoader is
		// held.
		cancelReload();

		speakerQueryHelper = new ProgramLoader(this);
		// Uses the same "1" and null arguments that loadNextPage passes to SpeakerQryRequest, so
		// later pages continue this list.
		speakerQueryHelper.load(application, "1", null);
		showLoading(-1, true, 0);
	}

	private void cancelReload() {
		if (speakerQueryHelper != null) {
			speakerQueryHelper.cancel();
			speakerQueryHelper = null;
		}
	}

	private void showSpeakers(ArrayList<Speaker> list) {
		// Each call replaces the adapter. The list scrolls only when selectedIndex is above 0; for
		// example, 3 brings the fourth row into view.
		adapter = new AnchorSelectAdapter(activity, list, this);
		recyclerView.setAdapter(adapter);

		if (selectedIndex > 0) {
			layoutManager.scrollToPosition(selectedIndex);
		}
	}

	@Override
	public void onSpeakersLoaded(SpeakersQryByCategResult result, int errorCode) {
		dismissLoading();

		// Codes 1 and 2 both show the network-failure text. Code 0 with a failed request or with
		// zero speakers shows the no-resource text. A successful result replaces speakersResult
		// and resets mCurIndex to 0, so the next page requested is 1.
		if (errorCode == 1) {
			updateEmptyState(true, true);
		} else if (errorCode == 2) {
			updateEmptyState(true, true);
		} else if (errorCode == 0) {
			if (result.requestSuccess()) {
				if (result.size() > 0) {
					updateEmptyState(false, true);

					speakersResult = result;
					speakersResult.mCurIndex = 0;
					showSpeakers(speakersResult.speakers);
				} else {
					updateEmptyState(true, false);
				}
			} else {
				updateEmptyState(true, false);
			}
		}
	}

	/**
	 * When show is true, the list is hidden behind the empty view, which is inflated on first use,
	 * and isNetworkError picks the text. If the stub was never found, the list stays visible. When
	 * show is false, isNetworkError is ignored.
	 */
	private void updateEmptyState(boolean show, boolean isNetworkError) {
		if (show) {
			ensureEmptyView();
			if (emptyTextView != null && emptyView != null) {
				if (isNetworkError) {
					emptyTextView
							.setText(activity.getString(R.string.net_fail_tip));
				} else {
					emptyTextView
							.setText(activity
									.getString(R.string.no_resource_try_click_again));
				}

				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void ensureEmptyView() {
		// Inflates the stub only once. emptyViewStub is nulled afterwards because a ViewStub
		// cannot be inflated a second time. The click listener sends taps on the empty view to
		// onClick, which reloads.
		if (emptyView == null && emptyViewStub != null) {
			emptyView = emptyViewStub.inflate();
			emptyTextView = (TextView) emptyView
					.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);

			emptyViewStub = null;
		}
	}

	@Override
	public void onSpeakerPlayClick(Speaker speaker, int index) {
		// Only a speaker with a non-empty audio_url is played. The adapter marks the row and
		// player only when playAudio returns 1.
		if (speaker != null && StringUtils.isNotEmpty(speaker.audio_url)) {
			if (playAudio(speaker.audio_url, index, 0) == 1) {
				adapter.setSelectedPosition(index);
				adapter.setCurrentPlayer(playItem);
			}
		}
	}

	@Override
	public void onSpeakerClick(Speaker speaker, int position) {
		if (speaker != null && activity != null) {
			// The whole speakers list and the tapped position go to the detail screen with request
			// code 1, which onActivityResult matches. closePage runs right after the launch.
			Intent intent = new Intent(activity,
					VirtualAnchorDetailActivity.class);
			intent.putExtra("speakers", speakersResult.speakers);
			intent.putExtra("index", position);
			intent.putExtra("forselectanchor", true);
			activity.startActivityForResultWithAnim(intent, 1, R.anim.push_left_in,
					R.anim.push_right_out);

			closePage();
		}
	}

	@Override
	public void onSpeakerItemClick(Speaker speaker, int position) {
		// Returns the speaker straight to the calling activity without opening the detail screen.
		if (speaker != null) {
			finishWithSpeaker(speaker);
			closePage();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		ConfirmDialogWithResult loadingDialog = (ConfirmDialogWithResult) dialog;
		// Only cancelling the dialog with id 0 stops the reload; other dialogs are ignored.
		if (loadingDialog.getDialogId() == 0) {
			cancelReload();
		}
	}

	@Override
	public void onDialogResult(ConfirmDialogWithResult dialog, int requestId) {
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		// Responses are routed by identity against pageRequest and priceRequest, so a response
		// from a request that was already cancelled and nulled matches neither.
		if (result != null) {
			if (result.getHttpRequest() == pageRequest) {
				// Codes 1 and 2 show a toast and call a(-1). Any other code is handled as a page
				// result.
				if (errorCode == 1) {
					showToast(R.string.network_exception_retry_later);
					recyclerView.a(-1);
				} else if (errorCode == 2) {
					showToast(R.string.network_timeout);
					recyclerView.a(-1);
				} else {
					SpeakersQryByCategResult qresult = (SpeakersQryByCategResult) result;
					if (qresult.requestSuccess()) {
						if (qresult.size() > 0) {
							// mCurIndex is set to the page number the request carried. For
							// example, after page 2 arrives, the next scroll asks for page 3. The
							// grown list is then saved to SpeakerCache, so the next loadData
							// starts from it.
							speakersResult.addList(qresult.speakers);
							speakersResult.mCurIndex = pageRequest != null ? pageRequest.pageIndex
									: 0;
							adapter.notifyDataSetChanged();

							if (!speakersResult.hasMore()) {
								recyclerView.b();
							} else {
								recyclerView.a(1);
							}

							SpeakerCache.save(speakersResult);
						} else {
							recyclerView.b();
						}
					} else {
						showToast(qresult.getMessage());
						recyclerView.a(0);
					}
				}
			} else if (result.getHttpRequest() == priceRequest) {
				// priceRequest is cleared before the result is checked, whatever the outcome.
				cancelPriceRequest();
				if (errorCode == 0) {
					Speaker_price_batch_calcResult priceResult = (Speaker_price_batch_calcResult) result;
					if (priceResult.requestSuccess() && priceResult.size() > 0) {
						// Matches each speaker to a price where speaker_no equals speaker_id, then
						// copies real_amount into calc_amount. A matched price is removed and the
						// inner for-each breaks at once, before its iterator is used again, so
						// each price serves at most one speaker and later scans get shorter.
						for (Speaker speaker : speakersResult.speakers) {
							for (SpeakerPrice speakerPrice : priceResult.speakerPrices) {
								if (speaker != null && speaker.speaker_no != null 
										&& speaker.speaker_no.equals(speakerPrice.speaker_id)) {
									speaker.calc_amount = speakerPrice.real_amount;
									priceResult.speakerPrices.remove(speakerPrice);
									break;
								}
							}
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false without sending a request when nothing is loaded or hasMore() is false.
	 * Otherwise it replaces any pending page request with one for page mCurIndex + 1, with 20
	 * items per page.
	 */
	private boolean loadNextPage() {
		boolean hasNext = false;
		if (speakersResult != null && speakersResult.hasMore()) {
			cancelPageRequest();

			pageRequest = new SpeakerQryRequest(this, "1", null,
					speakersResult.mCurIndex + 1,
					20, false);
			pageRequest.execute(application);

			hasNext = true;
		}

		return hasNext;
	}

	private void cancelPageRequest() {
		if (pageRequest != null) {
			pageRequest.cancel();
			pageRequest = null;
		}
	}

	private void cancelPriceRequest() {
		if (priceRequest != null) {
			priceRequest.cancel();
			priceRequest = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			reloadSpeakers();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the launch in onSpeakerClick. The chosen Speaker comes back under
		// the "speakers" key, the same key used to send the list.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			Speaker selectedSpeaker = (Speaker) data
					.getSerializableExtra("speakers");
			finishWithSpeaker(selectedSpeaker);
		}
	}

	private void finishWithSpeaker(Speaker selectedSpeaker) {
		// The caller receives the speaker under "speaker" and the value of recyclerView.d() under
		// "position", and then the host activity finishes.
		Intent data = new Intent();
		data.putExtra("speaker", selectedSpeaker);
		data.putExtra("position", recyclerView.d());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
