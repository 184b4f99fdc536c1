/*
 * Binds the user's works to RecyclerView rows showing name, speaker and synthesis state, and
 * forwards row and button taps to a WorkActionListener. The adapter keeps the list reference it is
 * given, so the owner changes that list and calls setWorksList or a notify method to refresh. In
 * select mode each row shows a checkbox bound to the work's mSelectDelete and hides play, edit and
 * share, and a row tap toggles selection instead of opening the detail.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.domain.bean.UserWorks;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 我的作品列表：合成进度、播放/试听/分享，选择模式下勾选要删除的作品
 */
public class MyWorksAdapter extends RecyclerView.Adapter<MyWorksAdapter.WorksHolder> {
	private ArrayList<UserWorks> works;
	private WorkActionListener listener;
	private boolean selectMode;

	public MyWorksAdapter(ArrayList<UserWorks> works, WorkActionListener listener) {
		this.works = works;
		this.listener = listener;
	}

	public void setWorksList(ArrayList<UserWorks> works) {
		this.works = works;
		notifyDataSetChanged();
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows instead of failing.
		return works == null ? 0 : works.size();
	}

	@Override
	public WorksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new WorksHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.myworks_item, parent, false));
	}

	@Override
	public void onBindViewHolder(WorksHolder holder, int position) {
		UserWorks w = works.get(position);
		// Refreshed on every bind, because holders are reused for other positions and the click
		// handler reads this value.
		holder.index = position;
		holder.name.setText(w.works_name);
		holder.speaker.setText(w.speaker_name);
		holder.select.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		holder.select.setChecked(w.mSelectDelete);
		// Success and error hide the progress bar; any other state shows as in progress, e.g.
		// percent 40 gives "合成中 40%" and a bar at 40.
		if (w.synthSuccess()) {
			holder.state.setText("已合成");
			holder.progress.setVisibility(View.GONE);
		} else if (w.synthError()) {
			holder.state.setText("合成失败");
			holder.progress.setVisibility(View.GONE);
		} else {
			holder.state.setText("合成中 " + w.percent + "%");
			holder.progress.setVisibility(View.VISIBLE);
			holder.progress.setProgress(w.percent);
		}
		// The action buttons and the checkbox never show together: which set is visible depends on
		// selectMode.
		int actions = selectMode ? View.GONE : View.VISIBLE;
		holder.play.setVisibility(actions);
		holder.edit.setVisibility(actions);
		holder.share.setVisibility(actions);
	}

	class WorksHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		/** 绑定时的作品下标（列表头部不计） */
		int index;
		CheckBox select;
		TextView name;
		TextView speaker;
		TextView state;
		ProgressBar progress;
		View play;
		View edit;
		View share;

		WorksHolder(View v) {
			super(v);
			select = (CheckBox) v.findViewById(R.id.works_select);
			name = (TextView) v.findViewById(R.id.works_name);
			speaker = (TextView) v.findViewById(R.id.works_speaker);
			state = (TextView) v.findViewById(R.id.works_state);
			progress = (ProgressBar) v.findViewById(R.id.works_progress);
			play = v.findViewById(R.id.works_play);
			edit = v.findViewById(R.id.works_edit);
			share = v.findViewById(R.id.works_share);
			// The whole row and the three buttons share this handler, which tells them apart by
			// view identity.
			v.setOnClickListener(this);
			play.setOnClickListener(this);
			edit.setOnClickListener(this);
			share.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int pos = index;
			// The index is checked against the current list, so a tap on a row bound before the
			// list shrank does nothing.
			if (listener == null || works == null || pos < 0 || pos >= works.size()) {
				return;
			}
			UserWorks w = works.get(pos);
			// Buttons are tested first; a tap elsewhere on the row toggles selection in select
			// mode, or opens the detail otherwise.
			if (v == play) {
				listener.playWork(w);
			} else if (v == edit) {
				listener.editWork(w, pos);
			} else if (v == share) {
				listener.shareWork(w);
			} else if (selectMode) {
				listener.toggleWorkSelected(w, pos);
			} else {
				listener.openWorkDetail(w, pos);
			}
		}
	}

	public interface WorkActionListener {
		void shareWork(UserWorks w);

		void toggleWorkSelected(UserWorks w, int pos);

		void playWork(UserWorks w);

		void editWork(UserWorks w, int pos);

		void openWorkDetail(UserWorks w, int pos);
	}
}
