/*
 * Shows the signed-in user's audio works in a paged refresh list, keeps each row's synthesis state
 * in step with local broadcasts, and lets the user select works and delete them. The list lives in
 * the inherited listResult, cast to Qry_user_works_listResult, and is written back to SpeakerCache
 * under the current user id when a list is loaded, when synthesis succeeds or fails, and after a
 * successful delete. A receiver registered in onCreate and unregistered in onDestroy patches the
 * matching entry, while WorksPercentHelper calls advancePercent repeatedly to raise the shown
 * percent one step at a time. Deleting takes two calls: toggleSelectMode first turns select mode
 * on, and the next call collects the flagged works, asks for confirmation and sends a
 * DeleteWorksRequest whose response is matched by identity in onResponse.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResult;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.session.UserSession;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.http.BaseListResult;
import com.iflytek.domain.base.BaseRequest;
import com.iflytek.domain.base.BaseResult;
import com.iflytek.uvoice.create.player.SpeakerAudioPlayer;
import com.iflytek.uvoice.create.player.WorksPlayer;
import com.iflytek.uvoice.helper.AppFlags;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.helper.WorksPercentHelper;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.works.user.DeleteWorksRequest;
import com.iflytek.uvoice.http.works.user.WorksListRequest;
import com.iflytek.uvoice.res.BaseRefreshListFragment;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.share.WorkShareDialog;
import com.iflytek.uvoice.user.adapter.MyWorksAdapter;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;
import java.util.List;

public class AudioWorksFragment extends BaseRefreshListFragment implements
		WorksPercentHelper.PercentListener, MyWorksAdapter.WorkActionListener {

	/**
	 * True while select mode is on; toggleSelectMode sets it, exitSelectMode and
	 * exitSelectModeIfActive clear it, and each of them also updates MyWorksAdapter and the
	 * MyWorksActivity title.
	 */
	private boolean selectMode;
	private DeleteWorksRequest deleteRequest;
	/**
	 * Reused across deletes: deleteSelectedWorks clears and refills it from the mSelectDelete
	 * flags, and the same list is handed to DeleteWorksRequest.
	 */
	private List<String> selectedWorkIds;
	/**
	 * Starts true and is cleared by any broadcast with a non-empty action, so onPause resets
	 * AppFlags.newAudioWorks only after a synthesis broadcast has reached this fragment.
	 */
	private boolean synthUpdated = true;

	private WorksSynthReceiver synthReceiver;

	/**
	 * Nulling the field after unregistering lets registerSynthReceiver create and register a new
	 * receiver later.
	 */
	private void unregisterSynthReceiver() {
		if (synthReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					synthReceiver);
			synthReceiver = null;
		}
	}

	/**
	 * Nothing is sent unless at least one work is flagged and the user confirms; cancelling the
	 * dialog leaves the flags and the list unchanged.
	 */
	private void deleteSelectedWorks() {
		// 获取需要删除的作品
		if (selectedWorkIds == null) {
			selectedWorkIds = new ArrayList<String>();
		} else {
			selectedWorkIds.clear();
		}
		// Assumes listResult is non-null; toggleSelectMode only reaches this when
		// listResult.size() > 0.
		for (UserWorks work : ((Qry_user_works_listResult) listResult).userWorksList) {
			if (work.mSelectDelete) {
				selectedWorkIds.add(work.id);
			}
		}
		if (selectedWorkIds.size() <= 0) {
			// 没有选择需要删除的作品
			showToast(R.string.select_deleteworks);
		} else {
			ConfirmDialog dialog = new ConfirmDialog(activity, "确定删除？", null, false);
			dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onConfirm() {
					sendDeleteRequest();
				}

				@Override
				public void onCancel() {

				}
			});
			dialog.show();
		}
	}

	private void sendDeleteRequest() {
		// Any delete still in flight is cancelled first, so onResponse only ever matches the
		// latest request.
		cancelDeleteRequest();
		deleteRequest = new DeleteWorksRequest(this, selectedWorkIds);
		deleteRequest.execute(activity);
		// The wait dialog is dismissed in onResponse when the result for deleteRequest
		// arrives, on success or on failure.
		showWaitDialog(true, -1, 0);
	}

	/**
	 * Nulling deleteRequest means a later response from the cancelled request no longer matches it
	 * in onResponse.
	 */
	private void cancelDeleteRequest() {
		if (deleteRequest != null) {
			deleteRequest.cancel();
			deleteRequest = null;
		}
	}

	/**
	 * Created by editWork and freed by releasePlayer before each new edit preview, before sharing
	 * and in onDestroy.
	 */
	private SpeakerAudioPlayer sharePlayer;
	/**
	 * Replaced by a new WorksPlayer on each playWork call.
	 */
	private WorksPlayer synthPlayer;

	private void releasePlayer() {
		if (sharePlayer != null) {
			sharePlayer.release();
			sharePlayer = null;
		}
	}

	/**
	 * Removes every work still flagged mSelectDelete, the same flags deleteSelectedWorks used to
	 * build the request.
	 */
	private void removeDeletedWorks() {
		// 从列表中移除已成功删除的作品
		Qry_user_works_listResult result = (Qry_user_works_listResult) listResult;
		for (int index = 0; index < result.size(); index++) {
			UserWorks work = result.userWorksList.get(index);
			if (work.mSelectDelete) {
				result.userWorksList.remove(work);
				// Stepping the index back re-checks the element that shifted into this slot; with
				// flags [x, x, y], removing index 0 moves the second x to 0, the index goes to -1
				// and then 0, so that work is removed as well.
				index -= 1;
			}
		}
		if (result.size() <= 0) {
			// 作品列表为空
			showEmptyView();
		}
		// A full refresh is needed because removals shift the positions of every later row.
		adapter.notifyDataSetChanged();
		// 更新本地列表
		SpeakerCache.saveWorksList(result, UserSession.getInstance().getUserId());
	}

	/**
	 * Each call starts a new helper for this position, which keeps calling advancePercent until
	 * advancePercent stops it.
	 */
	private void refreshWorkPercent(int position) {
		new WorksPercentHelper(this).start(position);
	}

	private void notifyWorkChanged(int position) {
		if (adapter != null) {
			// Adapter positions count header rows first; with one header, list index 3 is adapter
			// item 4.
			adapter.notifyItemChanged(recyclerView.getHeadersCount() + position);
		}
	}

	private class WorksSynthReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (StringUtils.isNotEmpty(action)) {
					// Cleared for any non-empty action, including one none of the branches below
					// handles.
					synthUpdated = false;
					// Success marks the work 100% with synth_stauts 1 and copies audio_url and
					// works_text from the broadcast result; only the first work with that id is
					// changed, because the loop breaks.
					if (action.equals("action_audio_synth_success")) {
						// 语音合成成功
						Bundle bundle = intent.getExtras();
						User_works_qry_singleResult singleResult = (User_works_qry_singleResult) bundle
								.getSerializable("key_audio_synth_result");
						if (singleResult != null
								&& singleResult.user_works != null
								&& listResult != null
								&& !((Qry_user_works_listResult) listResult).userWorksList
										.isEmpty()) {
							String workId = singleResult.user_works.id;
							if (StringUtils.isNotEmpty(workId)) {
								int size = ((Qry_user_works_listResult) listResult).userWorksList
										.size();
								for (int index = 0; index < size; index++) {
									if (workId
											.equals(((Qry_user_works_listResult) listResult).userWorksList
													.get(index).id)) {
										// 定位到需要更新的音频作品
										// 更新指定作品
										((Qry_user_works_listResult) listResult).userWorksList
												.get(index).percent = 100;
										((Qry_user_works_listResult) listResult).userWorksList
												.get(index).synth_stauts = 1;
										((Qry_user_works_listResult) listResult).userWorksList
												.get(index).audio_url = singleResult.user_works.audio_url;
										((Qry_user_works_listResult) listResult).userWorksList
												.get(index).works_text = singleResult.user_works.works_text;
										// 刷新列表显示
										notifyWorkChanged(index);
										// 更新合成成功的作品
										SpeakerCache
												.saveWorksList((Qry_user_works_listResult) listResult,
														UserSession.getInstance().getUserId());
										break;
									}
								}
							}
						}
					} else if (action.equals("action_audio_synth_percent")) {
						// 语音合成百分比
						if (listResult != null
								&& !((Qry_user_works_listResult) listResult).userWorksList
										.isEmpty()) {
							String workId = intent
									.getStringExtra("key_audio_synth_result_workid");
							// A missing percent extra gives -1, so advancePercent stops right away
							// for a work whose percent is already -1 or more.
							int percent = intent.getIntExtra(
									"key_audio_synth_percent", -1);
							if (StringUtils.isNotEmpty(workId)) {
								int size = ((Qry_user_works_listResult) listResult).userWorksList
										.size();
								for (int index = 0; index < size; index++) {
									if (workId
											.equals(((Qry_user_works_listResult) listResult).userWorksList
													.get(index).id)) {
										((Qry_user_works_listResult) listResult).userWorksList
												.get(index).toPercent = percent;
										// Percent broadcasts only set the target and start the
										// step-up; they are not written to SpeakerCache.
										refreshWorkPercent(index);
										break;
									}
								}
							}
						}
					} else if (action.equals("action_audio_synth_error")) {
						// 语音合成失败
						if (listResult != null
								&& !((Qry_user_works_listResult) listResult).userWorksList
										.isEmpty()) {
							String workId = intent
									.getStringExtra("key_audio_synth_result_workid");
							if (StringUtils.isNotEmpty(workId)) {
								int size = ((Qry_user_works_listResult) listResult).userWorksList
										.size();
								for (int index = 0; index < size; index++) {
									if (workId
											.equals(((Qry_user_works_listResult) listResult).userWorksList
													.get(index).id)) {
										// 定位到需要更新的音频作品
										((Qry_user_works_listResult) listResult).userWorksList
												.get(index).synth_stauts = 0;
										// 更新合成失败的作品
										SpeakerCache
												.saveWorksList((Qry_user_works_listResult) listResult,
														UserSession.getInstance().getUserId());
										// 刷新列表显示
										notifyWorkChanged(index);
										break;
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * The null check keeps repeated calls from registering a second receiver.
	 */
	private void registerSynthReceiver() {
		if (synthReceiver == null) {
			synthReceiver = new WorksSynthReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_audio_synth_success");
			filter.addAction("action_audio_synth_error");
			filter.addAction("action_audio_synth_percent");
			LocalBroadcastManager.getInstance(activity).registerReceiver(synthReceiver,
					filter);
		}
	}

	/**
	 * Stops the helper when the list is gone, the position is past its end, or percent has reached
	 * toPercent; otherwise it adds one and redraws. With percent 40 and toPercent 43, three calls
	 * raise it to 43 and the fourth stops the helper.
	 */
	@Override
	public void advancePercent(int position, WorksPercentHelper helper) {
		if (listResult == null || ((Qry_user_works_listResult) listResult).userWorksList.isEmpty()
				|| position >= ((Qry_user_works_listResult) listResult).userWorksList
						.size()
				|| ((Qry_user_works_listResult) listResult).userWorksList.get(position).percent >= ((Qry_user_works_listResult) listResult).userWorksList
						.get(position).toPercent) {
			helper.stop();
		} else {
			((Qry_user_works_listResult) listResult).userWorksList.get(position).percent++;
			notifyWorkChanged(position);
		}
	}

	@Override
	public void onResponse(HttpResult result, int errorCode) {
		// List-page responses are handled by the base class; only the delete response is handled
		// here.
		super.onResponse(result, errorCode);

		// Compared by reference, so only the response to the current deleteRequest closes the wait
		// dialog.
		if (result.getHttpRequest() == deleteRequest) {
			// 删除
			dismissWaitDialog();
			// Error codes 1 and 2 show network-error and timeout toasts; any other code is read as
			// a BaseResult.
			if (errorCode == 1) {
				showToast(R.string.network_exception_retry_later);
			} else if (errorCode == 2) {
				showToast(R.string.network_timeout);
			} else {
				BaseResult bresult = (BaseResult) result;
				// On failure the server message is shown and the works stay flagged, so the user
				// can confirm again.
				if (bresult.requestSuccess()) {
					removeDeletedWorks();
				} else {
					showMessage(bresult.getMessage());
				}
			}
		}
	}

	@Override
	public void onDialogClicked(ConfirmDialogWithResult dialog, int resultId) {
	}

	@Override
	public void shareWork(UserWorks work) {
		if (work != null) {
			// The edit preview player is stopped before the share dialog opens.
			releasePlayer();
			new WorkShareDialog(activity, work).show();
		}
	}

	@Override
	public void toggleWorkSelected(UserWorks work, int position) {
		if (work != null) {
			// Only the flag changes here; the selection is read later by deleteSelectedWorks.
			work.mSelectDelete = !work.mSelectDelete;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onWorksListLoaded(BaseListResult result) {
		if (result != null && result instanceof Qry_user_works_listResult) {
			// 更新本地列表
			SpeakerCache.saveWorksList((Qry_user_works_listResult) result, UserSession.getInstance()
					.getUserId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In select mode, Back only leaves select mode and consumes the key; otherwise the default
		// handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (exitSelectModeIfActive()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void playWork(UserWorks work) {
		if (work != null) {
			// A work that is not yet synthesized only shows a toast; a synthesized work without an
			// audio_url does nothing.
			if (!work.synthSuccess()) {
				showToast(R.string.works_synthing);
			} else if (StringUtils.isNotEmpty(work.audio_url)) {
				synthPlayer = new WorksPlayer(activity);
				synthPlayer.play(work.works_name, work.audio_url,
						0);
			}
		}
	}

	@Override
	public void editWork(UserWorks work, int position) {
		if (work != null) {
			if (!work.synthSuccess()) {
				showToast(R.string.works_synthing);
			} else if (StringUtils.isNotEmpty(work.audio_url)) {
				// The previous preview player is released before it is replaced.
				releasePlayer();
				sharePlayer = new SpeakerAudioPlayer(activity,
						0);
				sharePlayer.worksName = work.works_name;
				sharePlayer.speakerName = work.speaker_name;
				sharePlayer.speakerUrl = work.speaker_url;
				sharePlayer.play(work.audio_url, null);
			}
		}
	}

	@Override
	public void onMoreWorksLoaded(BaseListResult result) {
		// Appends the page and stores the page index of the last request in mCurIndex, or 0 when
		// there is none, so createLoadMoreRequest asks for mCurIndex + 1; listResult must already
		// hold the first page.
		if (result != null && result instanceof Qry_user_works_listResult) {
			((Qry_user_works_listResult) listResult).addList(((Qry_user_works_listResult) result).userWorksList);
			((Qry_user_works_listResult) listResult).mCurIndex = lastRequest != null ? lastRequest.pageIndex : 0;
		}
	}

	@Override
	public void showWorksList(boolean fromRemote) {
		// An empty or missing list leaves the view untouched; the first call creates and attaches
		// the adapter, and later calls only swap in the list.
		if (listResult != null && !(((Qry_user_works_listResult) listResult).userWorksList.isEmpty())) {
			ArrayList<UserWorks> worklist = ((Qry_user_works_listResult) listResult).userWorksList;
			if (adapter == null) {
				adapter = new MyWorksAdapter(worklist, this);
				recyclerView.setAdapter(adapter);
			} else {
				((MyWorksAdapter) adapter).setWorksList(worklist);
			}
			if (activity != null) {
				// Runs after each non-empty display while the fragment is attached.
				UVoiceService.checkSynthingWorks(activity);
			}
		}
	}

	@Override
	public void openWorkDetail(UserWorks work, int position) {
		if (work != null) {
			// Works still synthesizing or failed show a toast; all others open WorksPlayActivity
			// with request code 10, which onActivityResult checks.
			if (work.synthIng()) {
				showToast(R.string.works_synthing);
			} else if (work.synthError()) {
				showToast(R.string.works_synth_error);
			} else {
				Intent intent = new Intent(activity, WorksPlayActivity.class);
				intent.putExtra("works", work);
				activity.startActivityForResult(intent, 10);
			}
		}
	}

	@Override
	public void loadLocalWorks() {
		// Replaces listResult with whatever SpeakerCache holds for the current user id.
		listResult = SpeakerCache.loadWorksList(UserSession.getInstance().getUserId());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity is finished only for request 10 with RESULT_OK and a true gohomepage
		// extra.
		if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					boolean result = data.getBooleanExtra("gohomepage", false);
					if (result) {
						activity.finish();
					}
				}
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The cast assumes every dialog reaching here is a ConfirmDialogWithResult; dialog id 0
		// cancels the pending delete.
		switch (((ConfirmDialogWithResult) dialog).getDialogId()) {
		case 0:
			cancelDeleteRequest();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy keeps updates arriving while the
		// fragment is paused.
		registerSynthReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
		unregisterSynthReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!synthUpdated) {
			AppFlags.getInstance().newAudioWorks = false;
		}
	}

	@Override
	public BaseRequest createLoadMoreRequest() {
		// Pages are numbered from 0 and hold 20 works each, so load-more continues from the page
		// stored in mCurIndex.
		return new WorksListRequest(this, ((Qry_user_works_listResult) listResult).mCurIndex + 1, 20,
				"1");
	}

	@Override
	public BaseRequest createFirstPageRequest() {
		return new WorksListRequest(this, 0, 20, "1");
	}

	/**
	 * Acts only on a non-empty list: the first call turns select mode on, and a call while it is
	 * on starts the delete; the cast requires the host to be MyWorksActivity.
	 */
	public void toggleSelectMode() {
		if (listResult != null && listResult.size() > 0) {
			if (selectMode) {
				deleteSelectedWorks();
			} else {
				selectMode = true;
				// 进入选择模式
				if (adapter != null) {
					((MyWorksAdapter) adapter).setSelectMode(true);
				}
				((MyWorksActivity) activity).setSelectMode(true);
			}
		}
	}

	/**
	 * Turning select mode off does not clear the mSelectDelete flags, so earlier picks are still
	 * set the next time select mode is used.
	 */
	public void exitSelectMode() {
		if (selectMode) {
			selectMode = false;
			if (adapter != null) {
				((MyWorksAdapter) adapter).setSelectMode(false);
			}
			((MyWorksActivity) activity).setSelectMode(false);
		}
	}

	/**
	 * @return true：当前选择模式，取消选择模式<br>
	 *         false: 当前非选择模式，什么也不做
	 */
	public boolean exitSelectModeIfActive() {
		// onKeyDown relies on the return value to decide whether Back was consumed.
		if (selectMode) {
			selectMode = false;
			if (adapter != null) {
				((MyWorksAdapter) adapter).setSelectMode(false);
			}
			((MyWorksActivity) activity).setSelectMode(false);
			return true;
		}
		return false;
	}
}
