/*
 * Shows the user's paid orders as a paged list. The inner page requests page 0 from loadData, and
 * each scroll to the bottom asks for the next page of 20. At most one request is in flight: the
 * request field is both the busy flag and the key for matching responses. Results are appended to
 * the list the adapter shows, and hasMore stops paging once a short or final page arrives.
 */
package com.iflytek.uvoice.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.commonactivity.ActivityPresenter;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseViewEntity;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;
import com.iflytek.uvoice.http.works.pay.PayOrderListRequest;
import com.uvoice.ckvideoshow.R;

import java.util.ArrayList;

/**
 * 消费记录：已支付的订单，滑到底部加载下一页
 */
public class ConsumptionRecordActivity extends BaseTitleActivity {

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	protected ActivityPresenter createViewEntity() {
		return new RecordPage();
	}

	private class RecordPage extends BaseViewEntity implements HttpResponseListener, AbsListView.OnScrollListener {
		private static final int PAGE_SIZE = 20;
		/**
		 * Backing list of the adapter; it is only appended to, so rows already shown keep their
		 * positions.
		 */
		private final ArrayList<PayOrder> orders = new ArrayList<PayOrder>();
		private ArrayAdapter<PayOrder> adapter;
		private TextView emptyText;
		private PayOrderListRequest request;
		/**
		 * Index of the last page loaded; starting at -1 makes the first request ask for page 0.
		 */
		private int pageIndex = -1;
		private boolean hasMore = true;

		RecordPage() {
			super(ConsumptionRecordActivity.this, ConsumptionRecordActivity.this.getApplication(),
					ConsumptionRecordActivity.this);
		}

		@Override
		protected View createView() {
			View view = LayoutInflater.from(context).inflate(R.layout.consumption_layout, null);
			emptyText = (TextView) view.findViewById(R.id.consumption_empty);
			ListView list = (ListView) view.findViewById(R.id.consumption_list);
			// simple_list_item_2 rows: order name in text1, and real amount prefixed with ¥ in
			// text2.
			adapter = new ArrayAdapter<PayOrder>(context, android.R.layout.simple_list_item_2, android.R.id.text1, orders) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row = super.getView(position, convertView, parent);
					PayOrder o = getItem(position);
					((TextView) row.findViewById(android.R.id.text1)).setText(o.order_name);
					((TextView) row.findViewById(android.R.id.text2)).setText("¥" + o.real_amount);
					return row;
				}
			};
			list.setAdapter(adapter);
			list.setOnScrollListener(this);
			return view;
		}

		@Override
		public CharSequence getTitle() {
			return getString(R.string.minetab_comsumption);
		}

		@Override
		protected void loadData() {
			loadNextPage();
		}

		private void loadNextPage() {
			// The null check keeps onScroll, which fires many times while the bottom is visible,
			// from starting a second request for the same page.
			if (request == null && hasMore) {
				request = new PayOrderListRequest(this, pageIndex + 1, PAGE_SIZE);
				request.execute(context);
			}
		}

		@Override
		public void onResponse(HttpResult result, int errorCode) {
			// Drops responses that do not belong to the current request.
			if (result.getHttpRequest() != request) {
				return;
			}
			// Cleared before handling so the next scroll can load again; on failure pageIndex and
			// hasMore stay unchanged, so the same page is asked for next time.
			request = null;
			if (errorCode == 1) {
				showToast(R.string.network_exception_retry_later);
			} else if (errorCode == 2) {
				showToast(R.string.network_timeout);
			} else {
				Pay_order_listResult r = (Pay_order_listResult) result;
				if (r.requestSuccess()) {
					pageIndex++;
					orders.addAll(r.payOrders);
					// Paging stops on a short page or once the total is reached. With total 40,
					// the second page of 20 brings orders to 40, so no empty third page is
					// requested. With total 45, the third page of 5 is short and ends paging.
					hasMore = r.size() == PAGE_SIZE && orders.size() < r.total;
					adapter.notifyDataSetChanged();
				} else {
					showToast(r.getMessage());
				}
			}
			// Shown whenever no orders are loaded, including after a failed first page.
			emptyText.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
			// Fires when the last row is visible; totalCount 0 means the adapter is empty, and the
			// first page is left to loadData.
			if (totalCount > 0 && firstVisible + visibleCount >= totalCount) {
				loadNextPage();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onDestroy() {
			if (request != null) {
				request.cancel();
			}
			super.onDestroy();
		}
	}
}
