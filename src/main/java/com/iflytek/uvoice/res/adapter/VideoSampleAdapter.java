/*
 * Shows video templates in two columns, with each item's dividers chosen by whether its position
 * is even or odd. Each thumbnail is loaded through the image loader with a listener. When the
 * final image arrives, the listener sets the thumbnail height so the image keeps its aspect ratio
 * at the fixed column width. Name, usage count, price and labels are bound directly, and a tap on
 * an item goes to the listener with the template and position.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.iflytek.common.util.DensityUtil;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.helper.GradientBackgroundFactory;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSampleAdapter
        extends RecyclerView.Adapter
{
    private Context context;

    private List<VideoTemplate> templates;

    private GradientBackgroundFactory labelHelper;

    /**
     * The gap between the two columns: 4dp converted to pixels.
     */
    private final int horizontalSpacing;

    private final int screenWidth;

    private final int itemWidth;

    public interface OnVideoSampleClickListener
    {
        void onItemClick(VideoTemplate template, int position);
    }

    private OnVideoSampleClickListener listener;

    public VideoSampleAdapter(Context context, List<VideoTemplate> templates, OnVideoSampleClickListener listener)
    {
        this.context = context;
        this.templates = templates;
        this.listener = listener;
        labelHelper = new GradientBackgroundFactory(this.context);
        horizontalSpacing = DensityUtil.dip2px(4.0f, context);
        // The width is read once at construction. For example, 1080 px with a 12 px gap gives a
        // column width of (1080 - 12) / 2 = 534. Integer division drops any odd pixel.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // two columns share the screen width
        itemWidth = (screenWidth - horizontalSpacing) / 2;
    }

    public class VideoSampleViewHolder
            extends RecyclerView.ViewHolder
    {
        private SimpleDraweeView thumbnail;

        private TextView nameView;

        private TextView priceView;

        private TextView countView;

        private LinearLayout labelLayout;

        private View leftDivider;

        private View rightDivider;

        public VideoSampleViewHolder(View itemView)
        {
            super(itemView);

            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.sdv_img);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label);
            leftDivider = itemView.findViewById(R.id.left_divider);
            rightDivider = itemView.findViewById(R.id.right_divider);
        }
    }

    /**
     * Same steps as SampleAdapter.bindLabels, but it uses this adapter's own labelHelper. Children
     * are hidden, then one is shown per label up to the child count, and every child must be a
     * TextView.
     */
    private void bindLabels(ArrayList<Label> labels, LinearLayout layout)
    {
        if (labels == null || labels.isEmpty())
        {
            return;
        }

        List<TextView> labelView = new ArrayList<TextView>();
        for (int i = 0; i < layout.getChildCount(); ++i)
        {
            TextView texView = (TextView) layout.getChildAt(i);
            texView.setVisibility(View.GONE);
            labelView.add(texView);
        }

        int labelSize = labels.size();
        for (int i = 0; i < labelSize && i < labelView.size(); ++i)
        {
            Label label = labels.get(i);
            labelView.get(i).setVisibility(View.VISIBLE);
            labelView.get(i).setText(label.text);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                labelView.get(i).setBackground(labelHelper.createDrawable(label.rgb));
            }
            else
            {
                labelView.get(i).setBackgroundColor(Color.parseColor(labelHelper.getDefaultColor()));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createVideoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindVideoHolder((VideoSampleViewHolder) holder, position);
    }

    public VideoSampleViewHolder createVideoHolder(ViewGroup parent, int viewType)
    {
        View view = View.inflate(context, R.layout.item_video_layout, null);
        return new VideoSampleViewHolder(view);
    }

    public void bindVideoHolder(VideoSampleViewHolder holder, int position)
    {
        if (holder == null)
        {
            return;
        }

        final VideoTemplate template = templates.get(position);
        if (template != null)
        {
            // Even positions show only the right divider, odd positions only the left one, so each
            // item of a pair draws its divider on the side facing the other column.
            if (position % 2 == 0)
            {
                holder.leftDivider.setVisibility(View.GONE);
                holder.rightDivider.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.leftDivider.setVisibility(View.VISIBLE);
                holder.rightDivider.setVisibility(View.GONE);
            }
            // Of the loader callbacks, only the final and intermediate image events are passed on,
            // and only the final one changes anything.
            ImageLoader.loadImage(holder.thumbnail, template.thumb_url, new ControllerListener()
            {
                @Override
                public void onSubmit(String id, Object callerContext)
                {

                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable)
                {
                    onFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo)
                {
                    onIntermediateImage(id, (ImageInfo) imageInfo);
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable)
                {

                }

                @Override
                public void onFailure(String id, Throwable throwable)
                {

                }

                @Override
                public void onRelease(String id)
                {

                }

                public void onIntermediateImage(String id, ImageInfo imageInfo)
                {

                }

                // scale the thumbnail height to the column width, keeping the image's aspect ratio
                public void onFinalImage(String id, ImageInfo imageInfo, Animatable animatable)
                {
                    ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
                    int imageWidth = imageInfo.getWidth();
                    int imageHeight = imageInfo.getHeight();
                    // Float division keeps the ratio from truncating to zero. For example, a
                    // 600x400 image in a 534 px column gives 400 / 600 * 534 = 356 px.
                    lp.height = (int) ((float) imageHeight / imageWidth * itemWidth);
                    holder.thumbnail.setLayoutParams(lp);
                }
            });
            holder.nameView.setText(template.name);
            // The formatted usage count is followed by a fixed Chinese suffix.
            holder.countView.setText(String.format("%s次制作", template.formatUsedTimes()));
            holder.priceView.setText(template.price_desc);

            // The listener is recreated on every bind, so a tap reports the template and position
            // of the current binding.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onItemClick(template, position);
                    }
                }
            });

            if (template.labelSize() > 0)
            {
                holder.labelLayout.setVisibility(View.VISIBLE);
                bindLabels(template.labels, holder.labelLayout);
            }
            else
            {
                holder.labelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the list and redraws all items.
     */
    public void setTemplates(ArrayList<VideoTemplate> templates)
    {
        this.templates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // A null or empty list gives zero items.
        return templates == null || templates.isEmpty() ? 0 : templates.size();
    }
}
