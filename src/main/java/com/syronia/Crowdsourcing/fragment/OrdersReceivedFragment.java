/*
 * Lists received orders five per page with pull-refresh and load-more, and opens a detail screen
 * when an order is tapped. list is created in processLogic, so getData must not run before it.
 * Page 1 is fetched again each time the tab becomes visible. Responses replace or extend the list
 * in the same way as the page counter. When the detail screen returns any result other than
 * cancel, the tapped order is taken out of the list and the total count is lowered, so the
 * load-more check stays correct without a new fetch. The adapter's timer is cancelled when the
 * fragment is destroyed.
 */
package com.syronia.Crowdsourcing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.OrderDetailActivity;
import com.syronia.Crowdsourcing.adapter.OrderListAdapter;
import com.syronia.Crowdsourcing.entity.OrderEntity;
import com.syronia.Crowdsourcing.entity.OrderItem;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.XListView;
import com.syronia.Crowdsourcing.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class OrdersReceivedFragment extends BaseFragment<MainActivity> implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private TextView emptyImg;
	private XListView xListView;
	private OrderListAdapter adapter;
	private XListViewFooter xListViewFooter;
	/**
	 * Set only by setListView; onLoadMore reads it to decide whether to move to the next page.
	 */
	private boolean canLoadMore;

	private long loadMorefirstTime = 0;
	private long refreshFirstTime = 0;

	/**
	 * Page number, starting at 1, sent with COUNT_PER_PAGE; for example, page 2 covers orders 6 to
	 * 10.
	 */
	private int page = 1;
	public final int COUNT_PER_PAGE = 5;
	private int count;

	/**
	 * The order last opened in the detail screen, kept so onActivityResult knows which row to
	 * remove.
	 */
	private OrderItem dealOrder;
	private List<OrderItem> listPerData;
	private List<OrderItem> list;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_orders_received);

		title_translucent = getViewById(R.id.title_translucent);
		xListView = getViewById(R.id.listview);
		emptyImg = getViewById(R.id.empty_received_orders);
		xListViewFooter = xListView.getmFooterViewInstance();
	}

	@Override
	protected void setListener() {
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		// The list is built here, not in its field declaration, so it exists before any fetch uses
		// it.
		list = new ArrayList<>();
		xListView.setAdapter(null);

		xListViewFooter.setVisibility(View.GONE);
	}

	public void getData(){
		// ORDER_RECEIVED is the order status requested here. The same value is passed as "type" to the
		// detail screen, so the two must stay in step.
		ApiClient.getOrders(Constant.ORDER_RECEIVED, String.valueOf(COUNT_PER_PAGE), String.valueOf(page), new BBApiRespHandler<OrderEntity>(mActivity, mActivity, false) {
			@Override
			protected void onSucess(OrderEntity entity) {
				// isAdded() keeps a reply that arrives after the fragment is detached away from
				// getResources() in setListView.
				if (entity != null && TextUtils.equals("0", entity.error) && isAdded()) {
					count = Integer.parseInt(entity.data.count);

					// Page 1 replaces the rows; later pages add to the end.
					if (page == 1) {
						list.clear();
					}
					listPerData = entity.data.list;
					if (listPerData != null) {
						list.addAll(listPerData);
						setListView();
					}
				}
			}

			@Override
			protected void onFailure(int errorCode, String errorDescription) {
				super.onFailure(errorCode, errorDescription);
				// The page that failed is asked for again on the next load.
				if (page > 1) {
					page--;
				}
			}

			@Override
			protected void onNetError(VolleyError error) {
				ToastUtil.show(R.string.get_fail);
				if (page > 1) {
					page--;
				}
			}
		});
	}

	private void setListView(){
		// The adapter is built once with the list view; after that refreshData gives it the
		// updated list.
		if(adapter == null){
			adapter = new OrderListAdapter(mActivity, list, xListView);
			xListView.setAdapter(adapter);
		}else {
			adapter.refreshData(list);
		}
		// The footer is shown only after rows exist, which keeps the load hint off an empty
		// screen.
		if(list.size() > 0) {
			emptyImg.setVisibility(View.INVISIBLE);
			xListViewFooter.setVisibility(View.VISIBLE);
		} else {
			emptyImg.setVisibility(View.VISIBLE);
		}

		// For example, with count 12 and 5 per page, after page 3 the list holds 12 rows, so
		// load-more is switched off.
		if(count <= list.size()) {
			canLoadMore = false;
			xListViewFooter.setMhintViewText(getResources().getString(R.string.no_more_content));
			xListView.setPullLoadEnable(false);
		}else  {
			canLoadMore = true;
			xListViewFooter.setMhintViewText(getResources().getString(R.string.loading_more));
			xListView.setPullLoadEnable(true);
		}

		// With no rows, the hint text is blanked so the footer shows no message under the empty
		// text.
		if(list.size() == 0) {
			xListViewFooter.setMhintViewText("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the adapter that the list view holds, so position is resolved
		// the same way the tapped row was.
		OrderItem order = (OrderItem)parent.getAdapter().getItem(position);
		Intent intent = new Intent(mActivity, OrderDetailActivity.class);
		intent.putExtra("orderId", order.order_id);
		intent.putExtra("type", Constant.ORDER_RECEIVED);
		dealOrder = order;
		forwardForResult(intent, Constant.GETORDERDEALRESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except cancel counts as a handled order; a null dealOrder means no order was
		// opened.
		if (requestCode == Constant.GETORDERDEALRESULT && resultCode != Activity.RESULT_CANCELED && dealOrder != null) {
			// remove(Object) takes out the first element equal to dealOrder.
			list.remove(dealOrder);
			// count is lowered together with the row so the check count <= list.size() still
			// matches the server's total; it never goes below 0.
			if (count > 0) {
				count--;
			}
			setListView();
		}
	}

	@Override
	public void onRefresh() {
		long secondTime = System.currentTimeMillis();
		if (secondTime - refreshFirstTime > 1000) {
			refreshFirstTime = secondTime;
			// page is reset at once, before the delayed fetch, so a load-more during the delay
			// counts up from page 1.
			page = 1;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onLoad();
					getData();
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {
		long secondTime = System.currentTimeMillis();
		if (secondTime - loadMorefirstTime > 1000) {
			loadMorefirstTime = secondTime;
			// With canLoadMore true, page goes up by one; a failed fetch brings it back down.
			if(canLoadMore) {
				page++;
				onLoad();
				getData();
			} else {
				// The indicator is stopped even when no request is made, so the footer spinner
				// does not stay on.
				onLoad();
			}
		} else {
			onLoad();
		}
	}

	private void onLoad(){
		xListView.stopRefresh(true);
		xListView.stopLoadMore();
	}

	Handler handler =new Handler();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This fetches page 1 again each time the tab becomes visible.
		if(isVisibleToUser) {
			page = 1;
			getData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter exists only once a fetch has succeeded, so it may still be null here.
		if (adapter != null) {
			adapter.cancelTimer();
		}
	}

}
