/*
 * Lists the background-music tracks of one category, which arrives as the "category" argument,
 * lets the user preview them through the shared player service, and returns the chosen track to
 * the host activity as its result. Loading starts in onLoadData, which reads the cached list on a
 * background thread and posts a message. handleMessage then shows that list and requests page 0
 * from the network, and scrolling to the end asks for later pages through loadNextPage. Choosing a
 * track either finishes at once with a cached file or starts a download. The download callbacks
 * move to the UI thread, update the adapter and, on finish, return the track. downloadTask,
 * selectedMusic and selectedIndex carry the pending selection from selectMusic to those callbacks.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.common.util.NetworkUtils;
import com.iflytek.common.util.HashUtils;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadExtra;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.task.DownloadItem;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Category;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlaybackStates;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.works.BgMusicRequest;
import com.iflytek.uvoice.res.BaseBusinessFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.util.ArrayList;

public class BgMusicFragment extends BaseBusinessFragment implements View.OnClickListener, HttpResponseListener, DownloadListener,
        BgMusicAdapter.OnBgMusicSelectListener {

	private View emptyView;
	private TextView emptyText;
	private ViewStub emptyViewStub;
	private XRecyclerView bgMusicList;
	private RecyclerView.LayoutManager layoutManager;

	private BgMusicAdapter adapter;

	private BgMusicRequest firstPageRequest;
	private BgMusicRequest moreRequest;

	private Bgmusics_qry_by_categResult bgMusicResult;
	private Category category;

	/**
	 * The download in flight, or null when there is none; cancelDownload and onFailed clear it,
	 * and onFinish compares each finished batch against it.
	 */
	private DownloadItem downloadTask;
	private BgMusic selectedMusic;
	private int selectedIndex;
	/**
	 * Counts progress callbacks so only every sixth one reaches the adapter: callbacks 1 to 5 are
	 * skipped, and the 6th resets the counter to 0 and pushes the percentage.
	 */
	private int progressCounter;
	/**
	 * Together with playingPosition and playingCategoryId this identifies what the fragment last
	 * handed to the player; the -1 defaults mean the first preview always takes the new-track
	 * branch of playMusic.
	 */
	private MediaSource currentSource;
	private int playingPosition = -1;
	private int playingCategoryId = -1;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(activity).inflate(
				R.layout.bgmusic_fragment_layout, null);
		initRecyclerView(rootView);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// category stays null when no arguments were set, and loadFirstPage and loadNextPage
			// then return without a request.
			category = (Category) bundle.getSerializable("category");
		}
		return rootView;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			// Posted by onLoadData once the cache read is done; bgMusicResult now holds the cached
			// list or null.
			case 100011:
				// The "-1" category is never fetched from the network and shows only what is
				// cached. When that cache is empty, it is seeded with one entry whose music_id is
				// "-1" and saved back, so the tab always has a row.
				if (category != null && "-1".equals(category.category_id)) {
					if (bgMusicResult == null || bgMusicResult.size() <= 0) {
						bgMusicResult = new Bgmusics_qry_by_categResult();
						bgMusicResult.status = "0";
						BgMusic bgMusic = new BgMusic();
						bgMusic.music_id = "-1";
						bgMusic.music_name = "无音乐";
						bgMusicResult.add(bgMusic);
						SpeakerCache.saveBgMusics(bgMusicResult,
								category.category_id);
					}
					showMusicList(bgMusicResult.bgmusics);
					break;
				}
				// Other categories show the cached rows first and then always refresh page 0.
				// handleFirstPageResponse replaces the list only when nothing is shown yet.
				if (bgMusicResult != null && bgMusicResult.size() > 0) {
					showMusicList(bgMusicResult.bgmusics);
				}
				loadFirstPage();
				break;
		}
	}

	@Override
	public void onResponse(HttpResult httpResult, int errorCode) {
		// Responses are matched by request identity, so a reply to a request that was cancelled
		// and replaced matches neither field and is dropped.
		if (httpResult.getHttpRequest() == firstPageRequest) {
			handleFirstPageResponse(httpResult, errorCode);
			return;
		}
		if (httpResult.getHttpRequest() == moreRequest) {
			handleMoreResponse(httpResult, errorCode);
			return;
		}
	}

	@Override
	public void onFailed(DownloadBatch batch, int errNo, DownloadExtra extra) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Clearing the task lets the next tap start a fresh download; the adapter gets
					// state 0 with index -1.
					downloadTask = null;
					if (adapter != null) {
						adapter.setPlayState(0, -1);
					}
				}
			});
		}
	}

	@Override
	public void onProgress(DownloadBatch batch, final long downloadedSize, final long totalSize, DownloadExtra extra) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressCounter++;
					if (progressCounter > 5) {
						progressCounter = 0;
						if (adapter != null) {
							// The multiplication is done in long before the division, so 300 of
							// 1200 bytes gives 300*100/1200 = 25; dividing first would give 0.
							int progress = (int) (downloadedSize * 100 / totalSize);
							adapter.setProgress(progress);
						}
					}
				}
			});
		}
	}

	@Override
	public void onStart(DownloadBatch batch, DownloadExtra extra) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (adapter != null) {
						// The row at selectedIndex gets state 1 and its progress is reset to 0
						// before any progress callback arrives.
						adapter.setPlayState(1,
								selectedIndex);
						adapter.setProgress(0);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onFinish(DownloadBatch batch, DownloadExtra extra) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// A batch that is no longer downloadTask was cancelled (cancelDownload clears
					// it; onPause and onDestroy call it) and returns nothing.
					if (adapter != null && batch == downloadTask) {
						adapter.setPlayState(2,
								selectedIndex);
						// The downloaded file's path is stored on the track before it is returned,
						// so the caller receives a local file.
						selectedMusic.mFilePath = downloadTask.getFilePath();
						finishWithMusic(selectedMusic);
					}
				}
			});
		}
	}

	/**
	 * An item tap is the selection path; onBgMusicClick only previews. The entry with music_id
	 * "-1" returns at once with no download.
	 */
	@Override
	public void onBgMusicItemClick(BgMusic bgMusic, int index) {
		if (bgMusic == null) {
			return;
		}
		if ("-1".equals(bgMusic.music_id)) {
			finishWithMusic(bgMusic);
			return;
		}
		// Tapping the track that is already downloading cancels that download. Tapping any other
		// track cancels it too and starts a new selection.
		if (DownloadManager.getInstance().hasRunningTasks() && downloadTask != null) {
			// downloadTask's id is the music id it was created with in selectMusic, which is what
			// makes this repeat-tap comparison work.
			if (bgMusic.music_id.equals(downloadTask.getTaskId())) {
				cancelDownload();
			} else {
				cancelDownload();
				selectMusic(bgMusic, index);
			}
		} else {
			selectMusic(bgMusic, index);
		}
	}

	/**
	 * The cache name is a hash of the name joined with the URL, so playMusic and selectMusic both
	 * map the same track to the same file under the cache path.
	 */
	public static String buildCacheFileName(String musicName, String url) {
		return HashUtils.hash(musicName + url);
	}

	/**
	 * 播放音频
	 *
	 * @param music
	 *            音频数据
	 * @param position
	 *            列表中的位置
	 * @param categoryId
	 *            音频分类
	 * @return -1 无音频或播放服务不可用，1 开始播放，0 暂停
	 */
	private int playMusic(BgMusic music, int position, int categoryId) {
		int ret = -1;
		if (music == null) {
			return ret;
		}
		PlayerService playerService = MusicServiceHelper.getPlayerService();
		if (playerService == null) {
			return ret;
		}
		PlaybackStates.PlaybackState state = playerService.getPlaybackState();
		// The same source, category and position means a second tap on the playing row. It pauses
		// while opening, preparing or playing, and otherwise starts again with a fresh source.
		if (playerService.getCurrentItem() == currentSource
				&& categoryId == playingCategoryId
				&& position == playingPosition) {
			if (state == PlaybackStates.PlaybackState.OPENING || state == PlaybackStates.PlaybackState.PREPARE
					|| state == PlaybackStates.PlaybackState.PLAYING) {
				playerService.pause();
				ret = 0;
			} else {
				// A cached file that exists and is not empty is preferred over streaming
				// audio_url.
				String fileName = AppConfigManager.getInstance().getCachePath()
						+ buildCacheFileName(music.music_name, music.audio_url);
				File file = new File(fileName);
				if (file.exists() && file.length() > 0) {
					currentSource = new MediaSource(fileName);
				} else {
					currentSource = new MediaSource(music.audio_url);
				}
				playerService.play(currentSource);
				ret = 1;
			}
		} else {
			String fileName = AppConfigManager.getInstance().getCachePath()
					+ buildCacheFileName(music.music_name, music.audio_url);
			File file = new File(fileName);
			if (file.exists() && file.length() > 0) {
				currentSource = new MediaSource(fileName);
			} else {
				currentSource = new MediaSource(music.audio_url);
			}
			playerService.play(currentSource);
			// Only a new track updates the remembered position and category; the toggle branch
			// keeps them.
			playingPosition = position;
			playingCategoryId = categoryId;
			ret = 1;
		}
		return ret;
	}

	@Override
	public void onBgMusicClick(BgMusic bgMusic, int index) {
		// Rows without an audio_url cannot be previewed.
		if (bgMusic == null || !StringUtils.isNotEmpty(bgMusic.audio_url)) {
			return;
		}
		int ret = playMusic(bgMusic, index,
				NumberUtils.parseInt(category.category_id));
		// The adapter learns the selected row and source only when playback started; a pause (0)
		// or an unavailable player (-1) leaves it unchanged.
		if (ret == 1) {
			if (adapter != null) {
				adapter.setSelectedPosition(index);
				adapter.setCurrentPlayer(currentSource);
			}
		}
	}

	private void initRecyclerView(View view) {
		emptyViewStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
		bgMusicList = (XRecyclerView) view.findViewById(R.id.bgmusic_xrv);

		layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		bgMusicList.setLayoutManager(layoutManager);
		bgMusicList.setHasFixedSize(true);
		bgMusicList.setLoadingMoreEnabled(true);

		// On load-more, loadNextPage is tried; when it issues no request (no category, no list, or
		// no more pages), b() is called on the list.
		bgMusicList.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void q_() {
				if (!loadNextPage()) {
					bgMusicList.b();
				}
			}
		});
	}

	private void handleFirstPageResponse(HttpResult httpResult, int errorCode) {
		// The wait dialog is dismissed first because loadFirstPage may have shown it.
		dismissWaitDialog();
		// Error codes 1 and 2 show the network-error empty view only when no rows are shown, so
		// cached rows survive a failed refresh.
		if (errorCode == 1) {
			if (!hasMusicData()) {
				updateEmptyView(true, true);
			}
			return;
		}
		if (errorCode == 2) {
			if (!hasMusicData()) {
				updateEmptyView(true, true);
			}
			return;
		}
		Bgmusics_qry_by_categResult tempResult = (Bgmusics_qry_by_categResult) httpResult;
		if (tempResult.requestSuccess()) {
			if (tempResult.size() > 0) {
				// Rows already on screen are kept; a fresh first page is shown only when the list
				// was empty, and otherwise it just goes to the cache below.
				if (!hasMusicData()) {
					updateEmptyView(false, false);
					bgMusicList.a();
					this.bgMusicResult = tempResult;
					showMusicList(bgMusicResult.bgmusics);
				}
			} else {
				if (!hasMusicData()) {
					updateEmptyView(true, false);
				}
			}
			// Any successful reply is cached, an empty one included.
			SpeakerCache.saveBgMusics(tempResult, category.category_id);
		} else {
			if (!hasMusicData()) {
				updateEmptyView(true, false);
			}
		}
	}

	private void handleMoreResponse(HttpResult httpResult, int errorCode) {
		if (httpResult.getHttpRequest() != moreRequest) {
			return;
		}
		// Code 1 shows the network-exception toast and code 2 the timeout toast; both pass -1 to
		// the list.
		if (errorCode == 1) {
			showToast(R.string.network_exception_retry_later);
			bgMusicList.a(-1);
			return;
		}
		if (errorCode == 2) {
			showToast(R.string.network_timeout);
			bgMusicList.a(-1);
			return;
		}
		Bgmusics_qry_by_categResult tempResult = (Bgmusics_qry_by_categResult) httpResult;
		if (tempResult.requestSuccess()) {
			if (tempResult.size() > 0) {
				this.bgMusicResult.addList(tempResult.bgmusics);
				// mCurIndex is set from the request just answered, and loadNextPage asks for
				// mCurIndex + 1 next time.
				bgMusicResult.mCurIndex = moreRequest != null ? moreRequest.pageIndex : 0;
				adapter.notifyDataSetChanged();
				if (!bgMusicResult.hasMore()) {
					bgMusicList.b();
				} else {
					bgMusicList.a(1);
				}
			} else {
				bgMusicList.b();
			}
		} else {
			showMessage(tempResult.getMessage());
			bgMusicList.a(0);
		}
	}

	private void selectMusic(BgMusic bgMusic, int index) {
		if (bgMusic == null || !StringUtils.isNotEmpty(bgMusic.audio_url)) {
			return;
		}
		selectedIndex = index;
		selectedMusic = bgMusic;
		String fileName = buildCacheFileName(bgMusic.music_name, bgMusic.audio_url);
		String savePath = AppConfigManager.getInstance().getCachePath();
		File file = new File(savePath + fileName);
		// A cached file that is not empty finishes the selection at once, without using the
		// network.
		if (file.exists() && file.length() > 0) {
			selectedMusic.mFilePath = savePath + fileName;
			finishWithMusic(selectedMusic);
		} else {
			// Without a network, only a toast is shown; selectedIndex and selectedMusic are
			// already set, but no task starts.
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				showToast(R.string.network_exception_retry_later);
				return;
			}
			showMessage("正在下载，请稍等...");
			// The file goes to the cache path under the hashed name, so later taps and previews
			// find it there.
			downloadTask = new DownloadItem(bgMusic.getMusicId(),
					bgMusic.audio_url, fileName, savePath);
			DownloadManager.getInstance().startDownload(activity,
					downloadTask, this, null);
		}
	}

	/**
	 * Swaps the list and the empty view. If the stub yields no view, the list stays as it is.
	 */
	private void updateEmptyView(boolean isShow, boolean isNetError) {
		if (isShow) {
			inflateEmptyView();
			if (emptyText != null && emptyView != null) {
				if (isNetError) {
					emptyText.setText(activity.getString(R.string.net_fail_tip));
				} else {
					emptyText.setText(activity.getString(R.string.no_resource_try_click_again));
				}
				bgMusicList.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			bgMusicList.setVisibility(View.VISIBLE);
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void showMusicList(ArrayList<BgMusic> musics) {
		// Each call builds a new adapter over the given list, replacing the previous one.
		adapter = new BgMusicAdapter(activity, musics, this);
		bgMusicList.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		if (view == emptyView) {
			loadFirstPage();
		}
	}

	private void inflateEmptyView() {
		// A ViewStub can be inflated once, so the stub reference is dropped after use. Clicking
		// the empty view retries through onClick and loadFirstPage.
		if (emptyView == null && emptyViewStub != null) {
			emptyView = emptyViewStub.inflate();
			emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
			emptyView.setOnClickListener(this);
			emptyViewStub = null;
		}
	}

	private void loadFirstPage() {
		if (category == null) {
			return;
		}
		cancelFirstPageRequest();
		// Page 0 with a page size of 20. The earlier first-page request is cancelled so its reply
		// no longer matches firstPageRequest.
		firstPageRequest = new BgMusicRequest(this,
				category.category_id, 0, 20, true);
		firstPageRequest.execute(activity);
		// The wait dialog appears only when the fragment is visible and has no rows to show.
		if (!hasMusicData() && isVisible()) {
			showWaitDialog(true, -1, 0);
		}
	}

	private boolean hasMusicData() {
		return bgMusicResult != null && bgMusicResult.size() > 0;
	}

	private void finishWithMusic(BgMusic bgMusic) {
		Intent intent = new Intent();
		// The result intent carries the track under "bgmusic" and its category under "category";
		// the host activity then finishes.
		intent.putExtra("bgmusic", bgMusic);
		intent.putExtra("category", category);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	private void cancelFirstPageRequest() {
		if (firstPageRequest != null) {
			firstPageRequest.cancel();
			firstPageRequest = null;
		}
	}

	/**
	 * Returns whether a request was issued; false when there is no category or list, or hasMore()
	 * is false.
	 */
	private boolean loadNextPage() {
		if (category == null || bgMusicResult == null) {
			return false;
		}
		if (!bgMusicResult.hasMore()) {
			return false;
		}
		cancelMoreRequest();
		moreRequest = new BgMusicRequest(this,
				category.category_id, this.bgMusicResult.mCurIndex + 1,
				20, false);
		moreRequest.execute(activity);
		return true;
	}

	private void cancelMoreRequest() {
		if (moreRequest != null) {
			moreRequest.cancel();
			moreRequest = null;
		}
	}

	private void cancelDownload() {
		if (downloadTask != null) {
			DownloadManager.getInstance().cancelDownload(downloadTask);
			downloadTask = null;
		}
	}

	@Override
	protected void onLoadData() {
		// The cache is read only while no list is loaded. The runnable assigns bgMusicResult off
		// the main thread, and the message hands control back to handleMessage.
		if (bgMusicResult == null || bgMusicResult.size() <= 0) {
			SpeakerCache.runInBackground(new Runnable() {

				@Override
				public void run() {
					if (category != null) {
						bgMusicResult = SpeakerCache
								.getBgMusics(category.category_id);
					}
					handler.sendEmptyMessage(100011);
				}
			});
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
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelDownload();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any download is cancelled whenever the fragment pauses, so a download-based selection
		// completes only while the fragment stays resumed.
		cancelDownload();
	}

	@Override
	protected void onPlaybackPaused() {
		super.onPlaybackPaused();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		ConfirmDialogWithResult dlg = (ConfirmDialogWithResult) dialog;
		int result = dlg.getDialogId();
		switch (result) {
			// Cancelling the dialog with id 0 drops the pending first-page request.
			case 0:
				cancelFirstPageRequest();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPlaybackStarted() {
		super.onPlaybackStarted();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPlaybackStopped() {
		super.onPlaybackStopped();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			// Once playback stops, the adapter no longer has a current source.
			adapter.setCurrentPlayer(null);
		}
	}
}
