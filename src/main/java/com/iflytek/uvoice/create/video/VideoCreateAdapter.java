/*
 * Lists a template's materials in a RecyclerView and picks each row's layout from the material's
 * type: 2 gives an image row, any other value a text row. An image row either invites adding a
 * picture or previews the chosen one with edit, replace and delete actions. A text row holds an
 * EditText whose watcher writes the typed text back into the material and updates a length
 * counter. User actions go to VideoCreateListener with the material and its bind-time position,
 * and the owner must refresh rows after changing the playing position or track.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.base.utils.EditTextLimitFilter;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.musicplayer.PlayItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.PlayButton;
import com.uvoice.ckvideoshow.R;

import java.util.List;

public class VideoCreateAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Material> materials;
    /**
     * Index of the row whose text is being previewed; -1 means none. Only updatePlayButton reads
     * it.
     */
    private int playingPosition = -1;   // 正在播放文字位置
    /**
     * Row drawn with the empty-input background; the text watcher resets it to -1 once that row
     * gets text.
     */
    private int editingPosition = -1;   // 选中编辑位置
    private VideoCreateListener listener;
    /**
     * Chooses local image loading and the local input limit instead of the remote ones.
     */
    private boolean localMode;  // 是否本地生成、文字编辑框区别
    /**
     * Compared by reference with the player's current item, to tell whether the preview started
     * here is the one the player holds.
     */
    private PlayItem currentTrack;  // 当前播放音乐

    public VideoCreateAdapter(Context context, List<Material> materials, VideoCreateListener listener, boolean localMode) {
        this.context = context;
        this.materials = materials;
        this.listener = listener;
        this.localMode = localMode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * In local mode the limit comes from getLocalInputMax, otherwise from getInputMax; the input
     * filter and the counter both use this value.
     */
    private int getInputLimit(TextMaterial textMaterial) {
        if (localMode) {
            return textMaterial.getLocalInputMax();
        } else {
            return textMaterial.getInputMax();
        }
    }

    /**
     * Every click listener is either wired or cleared on each call, because the holder may come
     * from another row.
     */
    private void bindImageHolder(final VideoCreateImgHolder holder, final ImageMaterial material, final int position) {
        // In local mode edit_ref is loaded as a local file; otherwise it goes through the remote
        // loader.
        if (StringUtils.isNotEmpty(material.edit_ref)) {
            if (localMode) {
                ImageLoader.loadLocalImage(holder.srcImg, material.edit_ref);
            } else {
                ImageLoader.loadImage(holder.srcImg, material.edit_ref);
            }
        } else {
            ImageLoader.loadImage(holder.srcImg, null);
        }

        // A non-empty mDesImgPath means a picture has been chosen, so the preview replaces the add
        // prompt. Tapping the preview and tapping the edit button both request editing.
        if (StringUtils.isNotEmpty(material.mDesImgPath)) {
            holder.addLayout.setVisibility(View.GONE);
            holder.cameraImgLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadLocalImage(holder.cameraImg, material.mDesImgPath);

            holder.addLayout.setOnClickListener(null);
            holder.cameraImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageEdit(material, position);
                    }
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageEdit(material, position);
                    }
                }
            });
            holder.replaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageReplace(material, position);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageDelete(material, position);
                    }
                }
            });
        } else {
            // No picture yet: only the add area is clickable, and it sends a replace request.
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.cameraImgLayout.setVisibility(View.GONE);

            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageReplace(material, position);
                    }
                }
            });
            holder.cameraImg.setOnClickListener(null);
            holder.editButton.setOnClickListener(null);
            holder.replaceButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
        }
    }

    private void bindTextHolder(VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        if (StringUtils.isNotEmpty(material.edit_ref)) {
            if (localMode) {
                ImageLoader.loadLocalImage(holder.srcImg, material.edit_ref);
            } else {
                ImageLoader.loadImage(holder.srcImg, material.edit_ref);
            }
        } else {
            ImageLoader.loadImage(holder.srcImg, null);
        }
        bindTextWatcher(holder, material, position);

        // Only type 3 materials can be previewed. Other rows hide the button with INVISIBLE, which
        // keeps its space.
        if (material.type == 3) {
            holder.listenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTextClick(material, position);
                    }
                }
            });
            updatePlayButton(holder.listenButton, position);

            holder.listenButton.setVisibility(View.VISIBLE);
        } else {
            holder.listenButton.setVisibility(View.INVISIBLE);
        }

        // The row at editingPosition gets the empty-input background; all other rows get the
        // normal one.
        if (position == editingPosition) {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_empty_bg);
        } else {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
        }
    }

    /**
     * 更新试听列表控件的播放/暂停按钮状态
     *
     * @param button 试听列表控件的播放/暂停按钮
     * @param itemIdx 试听列表控件对应的索引，与当前播放索引相等才是正在播放的选项
     */
    private void updatePlayButton(PlayButton button, int itemIdx) {
        if (button == null) {
            return;
        }

        button.setPauseBgImg(R.drawable.list_play_pause);

        // A row shows playing only when its index equals playingPosition, currentTrack is set, the
        // player service exists, the service's current item is the same object as currentTrack and
        // the state is PLAYING. OPENING or PREPARE show the loading state instead. Example: row 2
        // with playingPosition 2 and state PREPARE shows loading; once the state turns PLAYING it
        // shows progress; if the service now holds another item it shows the start icon.
        boolean playing = itemIdx == playingPosition;
        boolean preparing = false;
        if (playing && currentTrack != null) {
            PlayerService playerService = MusicServiceHelper.getPlayerService();
            if (playerService != null) {
                PlayItem curItem = playerService.getCurrentItem();
                PlaybackState state = playerService.getPlaybackState();

                playing = currentTrack == curItem;
                if (playing) {
                    if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
                        playing = false;
                        preparing = true;
                    } else {
                        playing = state == PlaybackState.PLAYING;
                    }
                }
            } else {
                playing = false;
            }
        } else {
            playing = false;
        }

        if (playing) {
            // playing can only be true here if the service was non-null in the check above.
            button.showPlaying(MusicServiceHelper.getPlayerService().getPlayProgress());
        } else if (preparing) {
            button.showLoading();
        } else {
            button.setPlayStatusIcon(R.drawable.list_play_start); // 默认非播放状态
        }
    }

    private void bindTextWatcher(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        String text = material.mDesReplaceable;
        // A new length filter is built on every bind, since the limit depends on the material and
        // the mode.
        EditTextLimitFilter inputFilter = new EditTextLimitFilter(holder.editText, context, 3, getInputLimit(material));
        inputFilter.setShowTips(false);
        holder.editText.setFilters(new InputFilter[] { inputFilter });
        // The previous watcher, kept in the EditText's tag, is removed before the text is
        // replaced. Otherwise setting this row's text would fire a watcher bound to another
        // material and overwrite that material's text.
        Object tag = holder.editText.getTag();
        if (tag != null && tag instanceof TextWatcher) {
            TextWatcher textWatcher = (TextWatcher) tag;
            holder.editText.removeTextChangedListener(textWatcher);
        }

        holder.editText.setHint(material.getShowText());
        holder.editText.setText("");
        holder.editText.setText(text);
        // Runs after each edit: it refreshes the counter, copies the text into the material and,
        // when the text is non-empty, removes the empty-input highlight from this row.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String text = s.toString();
                    String numberText = String.format("%1$s/%2$s", text.length(), getInputLimit(material));
                    holder.numberText.setText(numberText);
                    material.setDestinate(text);
                    if (StringUtils.isNotEmpty(text)) {
                        holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);

                        if (position == editingPosition) {
                            editingPosition = -1;
                        }
                    }
                }
            }
        };
        // Kept in the tag so the next bind of this holder can find it and remove it.
        holder.editText.setTag(textWatcher);
        holder.editText.addTextChangedListener(textWatcher);
        // Sets the initial counter, counting null text as 0. Example: "Hello" with a limit of 20
        // shows "5/20".
        String numberText = String.format("%1$s/%2$s", text != null ? text.length() : 0, getInputLimit(material));
        holder.numberText.setText(numberText);
    }

    public VideoCreateHolder createHolder(ViewGroup parent, int viewType) {
        // View type 2 builds an image row and any other type builds a text row, which matches the
        // casts in bindHolder.
        if (viewType == 2) {
            return new VideoCreateImgHolder(inflater.inflate(R.layout.videocreate_image_item, parent, false));
        } else {
            return new VideoCreateTextHolder(inflater.inflate(R.layout.videocreate_text_item, parent, false));
        }
    }

    /**
     * Neither this setter nor setCurrentTrack refreshes rows; the owner must notify the adapter
     * for the play buttons to change.
     */
    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    public void setCurrentTrack(PlayItem item) {
        currentTrack = item;
    }

    public void bindHolder(final VideoCreateHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        // Sizes come from the screen width. Example: a 1080px screen, with 10dp as 30px and 42dp
        // as 126px, gives a 360px column and a 300x180 thumbnail. On image rows it also gives a
        // 594px-wide add area that is 594*112.7/198 = 338px tall.
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int columnWidth = screenWidth / 3;
        int viewWidth = screenWidth * 2 / 3;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.srcImg.getLayoutParams();
        lp.width = columnWidth - DensityUtil.dip2px(10f, context) * 2;
        lp.height = lp.width * 3 / 5;

        final Material material = materials.get(position);
        if (material != null) {
            // The view type here is the material's own type, so the casts below match the holder
            // that createHolder made.
            int type = getItemViewType(position);
            holder.srcImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMaterialClick(material, holder.srcImg);
                    }
                }
            });

            if (type == 2) {
                VideoCreateImgHolder imgHolder = (VideoCreateImgHolder) holder;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgHolder.addImgLayout.getLayoutParams();
                layoutParams.width = viewWidth - DensityUtil.dip2px(42f, context);
                layoutParams.height = (int) (layoutParams.width * 112.7 / 198);
                bindImageHolder(imgHolder, (ImageMaterial) material, position);
            } else {
                bindTextHolder((VideoCreateTextHolder) holder, (TextMaterial) material, position);
            }

            // The index label counts from 1.
            holder.indexText.setText(String.valueOf(position + 1));
        }
    }

    /**
     * Only a different list instance triggers a refresh; changes made inside the current list need
     * their own notify call.
     */
    public void setMaterials(List<Material> materials) {
        if (materials != this.materials) {
            this.materials = materials;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The material's type field also serves as the view type.
        return materials.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoCreateHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Parts shared by both row types: the source thumbnail and the index label.
     */
    public static class VideoCreateHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView srcImg;
        public TextView indexText;

        public VideoCreateHolder(View rootView) {
            super(rootView);
            srcImg = (SimpleDraweeView) rootView.findViewById(R.id.src_img);
            indexText = (TextView) rootView.findViewById(R.id.index);
        }
    }

    /**
     * Image row: the add prompt, the chosen-picture preview and its edit, replace and delete
     * buttons.
     */
    public static class VideoCreateImgHolder extends VideoCreateHolder {
        public View addImgLayout;
        public View addLayout;
        public View cameraImgLayout;
        public SimpleDraweeView cameraImg;
        public View editButton;
        public View replaceButton;
        public View deleteButton;

        public VideoCreateImgHolder(View rootView) {
            super(rootView);
            addImgLayout = rootView.findViewById(R.id.add_img_layout);
            addLayout = rootView.findViewById(R.id.add_layout);
            cameraImgLayout = rootView.findViewById(R.id.cameraimg_layout);
            cameraImg = (SimpleDraweeView) rootView.findViewById(R.id.cameraimg);
            editButton = rootView.findViewById(R.id.edit);
            replaceButton = rootView.findViewById(R.id.replace);
            deleteButton = rootView.findViewById(R.id.delete);
        }
    }

    /**
     * Text row: the input box and its frame, a length counter and the preview play button.
     */
    public static class VideoCreateTextHolder extends VideoCreateHolder {
        public View editLayout;
        public EditText editText;
        public TextView numberText;
        public PlayButton listenButton;

        public VideoCreateTextHolder(View rootView) {
            super(rootView);
            editLayout = rootView.findViewById(R.id.edit_layout);
            editText = (EditText) rootView.findViewById(R.id.edit_text);
            numberText = (TextView) rootView.findViewById(R.id.text_number);
            listenButton = (PlayButton) rootView.findViewById(R.id.listen);
        }
    }

    /**
     * Implemented by the screen to handle taps; position callbacks get the position the row had
     * when it was bound.
     */
    public interface VideoCreateListener {
        void onMaterialClick(Material material, SimpleDraweeView sourceView);
        void onTextClick(TextMaterial material, int position);
        void onImageEdit(ImageMaterial material, int position);
        void onImageReplace(ImageMaterial material, int position);
        void onImageDelete(ImageMaterial material, int position);
    }
}
