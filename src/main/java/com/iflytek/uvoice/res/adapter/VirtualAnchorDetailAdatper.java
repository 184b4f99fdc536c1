/*
 * Drives a RecyclerView detail page for one speaker. Row 0 is a header with a gallery of all
 * speakers, followed by headings, an intro row, a price block whose length depends on
 * speaker_type, and the works samples. getItemViewType maps rows to five view types (0 header, 1
 * title, 2 intro, 3 price, 4 sample), and each bind method recomputes the same offsets to find its
 * data. Picking a speaker in the gallery swaps speaker and clears works. After a 100 ms debounce
 * through the Handler it updates the gallery highlight and calls onSpeakerPlay, so the host can
 * load works and pass them to setWorks.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.NumberFormatUtils;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.ItemList;
import com.iflytek.controlview.MyGallery;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.Works;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

public class VirtualAnchorDetailAdatper extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Callbacks to the host screen. The position argument is the adapter row, except for
	 * onSpeakerPlay, which receives the gallery index.
	 */
	public interface ItemActionListener {
		
		public void onSpeakerPlay(Speaker speaker, int position);
		
		public void onSpeakerClick(Speaker speaker, int position);
		
		public void onWorksPlay(Works works, int position);
		
		public void onWorksClick(Works works, int position);
	}
	
	private LayoutInflater inflater;

	private Context context;

	private ItemActionListener listener;
	
	private SpeakerGalleryAdapter galleryAdapter;
	
	private GradientBackgroundFactory labelRenderer;
	
	private PlayItem playingItem;
	
	/**
	 * Together with playingItem this marks which row's play button may show playback state; -1
	 * means no row.
	 */
	private int playingPosition = -1;
	
	private MyGallery headerGallery;

	private ArrayList<Speaker> speakers;

	private ArrayList<Works> works;

	/**
	 * Index of the current speaker inside speakers, which is also the selected gallery item.
	 */
	private int position;

	private Speaker speaker;

	public VirtualAnchorDetailAdatper(Context context,
			ArrayList<Speaker> speakers, ArrayList<Works> works, int position, Speaker speaker,
			ItemActionListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		this.speakers = speakers;
		this.works = works;
		this.position = position;
		this.speaker = speaker;
		this.listener = listener;
		
		labelRenderer = new GradientBackgroundFactory(this.context);
	}
	
	/**
	 * Only the row at playingPosition, with a playingItem set, asks the player service for its
	 * state. It shows progress when the service is PLAYING that item, a spinner while OPENING or
	 * PREPARE, and the start icon otherwise, including when there is no service.
	 */
	private void bindPlayButton(PlayButton playbutton, int position) {
		if (playbutton != null) {
			playbutton.setPauseBgImg(R.drawable.list_play_pause);
			boolean show_play_item_status = (position == playingPosition && playingItem != null);
			if(show_play_item_status){
				PlayerService service = MusicServiceHelper.getPlayerService();
				PlayItem currentItem = null;
				PlaybackState state = null;
				if (service != null) {
					currentItem = service.getCurrentItem();
					state = service.getPlaybackState();
				}
				
				boolean isCurPlaying = false;
				boolean isCurOpening = false;

				// Identity comparison, so the service must hold the exact PlayItem instance passed
				// to setPlayingItem.
				if (playingItem == currentItem) {
					if (state == PlaybackState.OPENING
							|| state == PlaybackState.PREPARE) {
						isCurOpening = true;
					} else {
						isCurPlaying = state == PlaybackState.PLAYING;
					}
				} 

				if (isCurPlaying) {
					// The service is fetched again here. This is reached only when currentItem matched,
					// which means the service was non-null above.
					playbutton.showPlaying(
							MusicServiceHelper.getPlayerService().getPlayProgress());
				} else if (isCurOpening) {
					playbutton.showLoading();
				} else {
					playbutton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
				}
			}else{
				playbutton.setPlayStatusIcon(R.drawable.anchor_list_play_start);
			}
		}
	}
	
	private void bindSampleHolder(SampleAdapter.SampleHolder holder, final int position) {
		if (speaker == null || works == null)
			return;
		
		// The shared sample layout's cover is hidden and the info block is moved to the left edge,
		// so these rows take no artwork space.
		holder.cover.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.infoLayout.getLayoutParams();
		params.leftMargin = 0;
		holder.infoLayout.setLayoutParams(params);
		
		// Example: a type 1 speaker with 2 prices puts prices at rows 4 and 5, the works heading
		// at 6 and the first work at 7, and 7 - (2 + 5) gives index 0. Other speaker types have no
		// price block, so their works start at row 4.
		int index = -1;
		if (speaker.speaker_type == 1) {
			index = position - (speaker.realPriceSize() + 5);
		} else if (speaker.speaker_type == 2) {
			index = position - (speaker.realAnchorPriceSize() + 5);
		} else {
			index = position - 4;
		}
		// works may have been cleared or replaced by a shorter list, so rows outside it keep
		// whatever the recycled holder last showed.
		if (index < 0 || index >= works.size())
			return;
		
		final Works work = works.get(index);
		if (work == null)
			return;

		String name = work.works_name;
		if (StringUtils.isNotEmpty(work.category_name)) {
			name = String.format("[%1$s] - %2$s", work.category_name, name);
		}

		holder.nameView.setText(name);

		// Type 2 speakers show neither labels nor use counts.
		if (speaker.speaker_type == 2) {
			holder.labelLayout.setVisibility(View.GONE);
			holder.useTimesView.setVisibility(View.GONE);
		} else {
			if (work.labelSize() > 0) {
				holder.labelLayout.setVisibility(View.VISIBLE);
				SampleAdapter.bindLabels(
						work.labels, holder.labelLayout, labelRenderer);
			} else {
				holder.labelLayout.setVisibility(View.GONE);
			}
			
			if (work.used_times_int > 0) {
				holder.useTimesView.setText(
						NumberFormatUtils.formatCount(work.used_times_int) + "次使用");
				holder.useTimesView.setVisibility(View.VISIBLE);
			} else {
				holder.useTimesView.setVisibility(View.GONE);
			}
		}

		if (StringUtils.isNotEmpty(work.img_url)) {
			ImageLoader.loadImage(holder.cover, work.img_url);
		}
		
		bindPlayButton(holder.playButton, position);
		
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onWorksClick(work, position);
				}
			}
		});

		holder.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onWorksPlay(work, position);
				}
			}
		});
	}

	/**
	 * The gallery is wired up only on the first header bind. Later binds reuse galleryAdapter and
	 * refresh only the text fields and the play button.
	 */
	private void bindHeaderHolder(HeaderHolder holder, final int position) {
		if (galleryAdapter == null) {
			headerGallery = holder.gallery;
			galleryAdapter = new SpeakerGalleryAdapter(
					this.context, this.speakers, this.position);
			holder.gallery.setAdapter(galleryAdapter);
			holder.gallery
					.setOnItemClickListener(new GalleryItemClickListener());
			holder.gallery
					.setOnItemSelectedListener(new GallerySelectedListener());

			holder.gallery.setSelection(this.position);

			// The spacing fits a selected and a normal item across the screen. Example: if dip2px
			// yields 300 and 240 on a 1080 px screen, gap is (1080 - 300 - 240) / 2 = 270 and the
			// spacing is 270 - 48 = 222.
			int gap = (ScreenUtils.getScreenWidth(this.context)
					- galleryAdapter.getSelectedSize() - galleryAdapter.getNormalSize()) / 2;

			holder.gallery.setSpacing(gap - galleryAdapter.getNormalSize() / 5);
		}

		holder.nameText.setText(speaker.speaker_name);
		if (speaker.labels != null && speaker.labels.size() > 0){
			holder.labelText.setVisibility(View.VISIBLE);
			Label label = speaker.labels.get(0);
			VirtualAnchorAdapter.bindLabel(labelRenderer, label, holder.labelText);
		}else{
			holder.labelText.setVisibility(View.GONE);
		}
		
		holder.languageText.setText(speaker.speaker_language);
		holder.descText.setText(speaker.speaker_specialty);
		// The header play button reports onSpeakerClick with row 0; onSpeakerPlay comes only from
		// the debounced gallery selection.
		holder.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSpeakerClick(speaker, position);
				}
			}
		});
		
		bindPlayButton(holder.playButton, position);
	}

	private void bindIntroHolder(IntroHolder holder, int position) {
		if (speaker != null)
			holder.introText.setText(speaker.speaker_desc);
	}

	private void bindPriceHolder(PriceHolder holder, int position) {

		// Price rows start at row 4, so row 4 maps to price 0. A type 1 speaker reads realPrices;
		// otherwise realAnchorPrices are used only when speaker_type is 2. Each amount gets its
		// type's own unit suffix.
		if (speaker != null && speaker.speaker_type == 1 && speaker.realPriceSize() > 0) {
			int i = position - 4;
			if (speaker.speaker_type == 1 && i >= 0
					&& i < speaker.realPriceSize()) {
				SpeakerPrice price = speaker.realPrices.get(i);
				holder.numberText.setText(price.desc_info);
				holder.priceText.setText(price.getReal_amount() + "声币");
			}
		}else if (speaker != null && speaker.realAnchorPriceSize() > 0) {
			int i = position - 4;
			if (speaker.speaker_type == 2 && i >= 0
					&& i < speaker.realAnchorPriceSize()) {
				SpeakerPrice price = speaker.realAnchorPrices.get(i);
				holder.numberText.setText(price.desc_info);
				holder.priceText.setText(price.getReal_amount() + "元");
			}
		}
	}

	private void bindTitleHolder(TitleHolder holder, int position) {
		String name;
		// Headings sit at rows 1 and 3; any other title row is the works heading after the price
		// block.
		if (position == 1) {
			name = "主播介绍";
		} else if (position == 3) {
			name = "配音价格";
		} else {
			name = "作品详情";
		}

		holder.titleText.setText(name);
	}

	private class GallerySelectedListener implements ItemList.OnItemSelectedListener {

		@Override
		public void onItemSelected(ItemList<?> parent, View view,
				int position, long id) {
			selectPosition(position);
		}

		@Override
		public void onNothingSelected(ItemList<?> parent) {
		}

	}

	private class GalleryItemClickListener implements
			ItemList.OnItemClickListener {

		@Override
		public void onItemClick(ItemList<?> parent, View view, int position,
				long id) {
			selectPosition(position);

			if (headerGallery != null) {
				headerGallery.setSelection(position);
			}
		}

	}

	/**
	 * Switching speakers clears works, which shrinks the list to the new speaker's fixed and price
	 * rows until setWorks supplies samples. Removing the pending message 12 first means several
	 * selections within 100 ms produce one callback, for the last selection.
	 */
	private void selectPosition(int position) {
		this.position = position;
		speaker = speakers.get(position);
		works = null;
		notifyDataSetChanged();
		handler.removeMessages(12);
		handler.sendEmptyMessageDelayed(12, 100);
	}

	/**
	 * The handler is bound to the thread that created the adapter. Message 12 reads position and
	 * speaker when it fires, not when it was sent.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:

				galleryAdapter.setSelectedPosition(position);
				if (listener != null) {
					listener.onSpeakerPlay(speaker, position);
				}

				break;
			}

		}

	};

	/**
	 * Neither playing setter redraws anything. The new state shows on the next bind, so callers
	 * must refresh the affected row themselves.
	 */
	public void setPlayingPosition(int playingPosition) {
		this.playingPosition = playingPosition;
	}
	
	/**
	 * The gallery adapter is notified too, so its avatar views rebind.
	 */
	public void setSpeaker(Speaker speaker) {
		this.speaker = speaker;
		notifyDataSetChanged();
		if (galleryAdapter != null) {
			galleryAdapter.notifyDataSetChanged();
		}
	}
	
	public void setPlayingItem(PlayItem playingItem) {
		this.playingItem = playingItem;
	}

	public void setWorks(ArrayList<Works> works) {
		this.works = works;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		// speaker must be non-null here. Types 1 and 2 have 5 fixed rows (header, intro heading,
		// intro, price heading, works heading) plus their prices and works. Other types have 4
		// fixed rows and works, with no price block.
		if (speaker.speaker_type == 1) {
			return 5 + speaker.realPriceSize()
					+ (works == null ? 0 : works.size());
		} else if (speaker.speaker_type == 2) {
			return 5 + speaker.realAnchorPriceSize()
					+ (works == null ? 0 : works.size());
		} else {
			return 4 + (works == null ? 0 : works.size());
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return 0;
		if (position == 1)
			return 1;
		if (position == 2) {
			return 2;
		}
		if (position == 3)
			return 1;

		// Rows after 3 fall into the price block, then one works heading, then samples. For other
		// speaker types every row from 4 on is a sample.
		if (speaker.speaker_type == 1) {
			if (position > 3 && position <= 3 + speaker.realPriceSize())
				return 3;
			if (position == 4 + speaker.realPriceSize())
				return 1;
		} else if (speaker.speaker_type == 2) {
			if (position > 3 && position <= 3 + speaker.realAnchorPriceSize())
				return 3;
			if (position == 4 + speaker.realAnchorPriceSize())
				return 1;
		}

		return 4;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			bindHeaderHolder((HeaderHolder) holder, position);
			break;
		case 1:
			bindTitleHolder((TitleHolder) holder, position);
			break;
		case 2:
			bindIntroHolder((IntroHolder) holder, position);
			break;
		case 3:
			bindPriceHolder((PriceHolder) holder, position);
			break;
		case 4:
			bindSampleHolder((SampleAdapter.SampleHolder) holder, position);
			break;
		default:
			break;
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case 0:
			return new HeaderHolder(inflater.inflate(
					R.layout.virtualanchor_detail_header_layout, parent, false), context);
		case 1:
			return new TitleHolder(inflater.inflate(
					R.layout.virtualanchor_detail_title_layout, parent, false));
		case 2:
			return new IntroHolder(inflater.inflate(
					R.layout.virtualanchor_detail_intro_layout, parent, false));
		case 3:
			return new PriceHolder(inflater.inflate(
					R.layout.virtualanchor_detail_price_layout, parent, false));
		case 4:
			return new SampleAdapter.SampleHolder(inflater.inflate(R.layout.sample_item_layout,
					parent, false), context);
		// Unknown view types fall back to a title row.
		default:
			return new TitleHolder(inflater.inflate(
					R.layout.virtualanchor_detail_title_layout, parent, false));
		}

	}

	public static class HeaderHolder extends RecyclerView.ViewHolder {
		public MyGallery gallery;

		public TextView nameText;
		
		public TextView labelText;

		public TextView languageText;

		public TextView descText;

		public PlayButton playButton;

		public HeaderHolder(View itemView, Context context) {
			super(itemView);

			gallery = (MyGallery) itemView.findViewById(R.id.gallery);

			nameText = (TextView) itemView.findViewById(R.id.name);

			languageText = (TextView) itemView.findViewById(R.id.language);

			descText = (TextView) itemView.findViewById(R.id.desc);

			playButton = (PlayButton) itemView
					.findViewById(R.id.play);
			// The play button's content size is fixed at 53 dp.
			playButton.setContentSize(DensityUtil.dip2px(53f, context));
			
			labelText = (TextView) itemView.findViewById(R.id.label);
		}

	}

	public static class TitleHolder extends RecyclerView.ViewHolder {
		public TextView titleText;

		public TitleHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title);
		}

	}

	public static class IntroHolder extends RecyclerView.ViewHolder {

		public TextView introText;

		public IntroHolder(View itemView) {
			super(itemView);
			introText = (TextView) itemView.findViewById(R.id.intro);
		}

	}

	public static class PriceHolder extends RecyclerView.ViewHolder {
		public TextView numberText;

		public TextView priceText;

		public PriceHolder(View itemView) {
			super(itemView);
			numberText = (TextView) itemView.findViewById(R.id.number);

			priceText = (TextView) itemView.findViewById(R.id.price);
		}

	}

}
