/*
 * Renders the payment channels as a list with recycled rows. A channel of type "1" becomes a
 * recharge row when recharge is enabled, with a button that reports to PayPlatformListener. Every
 * other channel, and type "1" when recharge is off, gets a selection marker driven by
 * selectedPosition and an optional discount line. The host sets the selected row and whether
 * recharge is available; the adapter only draws them.
 */
package com.iflytek.uvoice.create.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 支付平台列表适配
 */
public class PayPlatformAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PayChannel> platforms;
    private PayPlatformListener listener;
    /**
     * -1 means no row is selected; any position outside the list also marks none.
     */
    private int selectedPosition = -1;  // 选中支付平台在列表中的位置
    private boolean rechargeEnabled; // 充值是否可用

    public PayPlatformAdapter(Context context, ArrayList<PayChannel> platforms, PayPlatformListener listener) {
        this.context = context;
        this.platforms = platforms;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // Redraws only when the selection actually changes.
        if (this.selectedPosition != position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not redraw by itself; the new value shows the next time rows are bound.
     */
    public void setRechargeEnabled(boolean enabled) {
        this.rechargeEnabled = enabled;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return platforms != null ? platforms.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayPlatformHolder holder = null;
        // Rows are recycled: a new row caches its child views in a holder kept as the view's tag,
        // and a reused row reads them back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.payorder_platform_item, null);
            holder = new PayPlatformHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.selectedImg = (ImageView) convertView.findViewById(R.id.selectedimg);
            holder.rechargeBtn = convertView.findViewById(R.id.rechargebtn);
            holder.preferentialLayout = convertView.findViewById(R.id.preferential_layout);
            holder.preferentialText = (TextView) convertView.findViewById(R.id.preferential);
            holder.rechargeTips = (TextView) convertView.findViewById(R.id.rechargetips);
            convertView.setTag(holder);
        } else {
            holder = (PayPlatformHolder) convertView.getTag();
        }

        PayChannel platform = platforms.get(position);
        if (platform != null) {
            holder.icon.setImageResource(platform.iconRes);
            holder.name.setText(platform.name);

            // Example: a type "1" channel with recharge disabled falls into the else branch and is
            // shown as an ordinary selectable channel.
            if ("1".equals(platform.type) && rechargeEnabled) {
                holder.rechargeBtn.setVisibility(View.VISIBLE);
                // A new listener is attached on each bind, replacing whatever the recycled row
                // carried.
                holder.rechargeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRechargeClick();
                        }
                    }
                });
                holder.rechargeTips.setVisibility(View.VISIBLE);

                // Each branch sets the visibility of every child, because a recycled row may still
                // show the other branch's layout.
                holder.selectedImg.setVisibility(View.GONE);
                holder.preferentialLayout.setVisibility(View.GONE);
            } else {
                holder.rechargeBtn.setVisibility(View.GONE);
                // Clearing the listener stops a recycled recharge row from still firing
                // onRechargeClick.
                holder.rechargeBtn.setOnClickListener(null);
                holder.rechargeTips.setVisibility(View.GONE);

                holder.selectedImg.setVisibility(View.VISIBLE);
                // The marker compares list positions, so the selection follows the position, not
                // the channel object.
                if (selectedPosition == position) {
                    holder.selectedImg.setImageResource(R.drawable.pay_platform_sel);
                } else {
                    holder.selectedImg.setImageResource(R.drawable.pay_platform_unsel);
                }
                // The discount line needs both a discount object and a non-empty description.
                if (platform.discount != null && StringUtils.isNotEmpty(platform.discount.desc_info)) {
                    holder.preferentialLayout.setVisibility(View.VISIBLE);
                    holder.preferentialText.setText(platform.discount.desc_info);
                } else {
                    holder.preferentialLayout.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    private class PayPlatformHolder {
        public ImageView icon;
        public TextView name;
        public ImageView selectedImg;
        public View rechargeBtn;
        public View preferentialLayout;
        public TextView preferentialText;
        public TextView rechargeTips;
    }

    public interface PayPlatformListener {
        void onRechargeClick();
    }
}
