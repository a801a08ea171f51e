/*
 * Pages through the "online" income records of IncomeActivity and shows the total income above
 * them. processLogic asks for page 1. A pull-refresh resets page to 1, and a load-more increments
 * it. Each successful response either replaces the shared list (page 1) or adds to its end, and
 * then setListView decides from the server's total count whether more pages remain. A failed
 * request lowers page again, so the next load-more asks for the same page.
 */
package com.syronia.Crowdsourcing.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.activity.IncomeActivity;
import com.syronia.Crowdsourcing.adapter.IncomeAdapter;
import com.syronia.Crowdsourcing.entity.IncomeEntity;
import com.syronia.Crowdsourcing.entity.IncomeItem;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.XListView;
import com.syronia.Crowdsourcing.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class OnlineFragment extends BaseFragment<IncomeActivity> implements XListView.IXListViewListener {

	private TextView amount_text;
	private IncomeAdapter adapter;
	private XListView xListView;
	private XListViewFooter xListViewFooter;
	/**
	 * Written by setListView and read by onLoadMore to choose between fetching the next page and
	 * only stopping the footer.
	 */
	private boolean canLoadMore;

	/**
	 * Refresh and load-more keep separate timestamps, so each gesture is throttled to one per 1000
	 * ms without blocking the other.
	 */
	private long loadMorefirstTime = 0;
	private long refreshFirstTime = 0;

	/**
	 * Page number, starting at 1; with 10 rows per page, page 3 asks for rows 21 to 30.
	 */
	private int page = 1;
	public final int COUNT_PER_PAGE = 10;
	/**
	 * Total number of records as reported by the server, compared with list.size() to find the
	 * last page.
	 */
	private int count;

	/**
	 * Sent as the income category in every request.
	 */
	private String type = "online";

	private List<IncomeItem> listPerData;
	private List<IncomeItem> list = new ArrayList<IncomeItem>();

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_online);

		amount_text = getViewById(R.id.amount_text);
		title_translucent = getViewById(R.id.title_translucent);
		xListView = getViewById(R.id.listview);
		xListViewFooter = xListView.getmFooterViewInstance();
	}

	@Override
	protected void setListener() {
		xListView.setXListViewListener(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListViewFooter.setVisibility(View.GONE);
		getData();
	}

	private void getData(){
		ApiClient.getIncomeList(type, String.valueOf(COUNT_PER_PAGE), String.valueOf(page), new BBApiRespHandler<IncomeEntity>(mActivity, mActivity, false) {
			@Override
			protected void onSucess(IncomeEntity entity) {
				// isAdded() guards against a reply that arrives after the fragment is detached,
				// when getResources() in setListView would throw.
				if (entity != null && TextUtils.equals("0", entity.error) && isAdded()) {
					amount_text.setText(entity.data.income);
					count = Integer.parseInt(entity.data.count);

					// Page 1 replaces the rows; any later page is added to the end.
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
		if(adapter == null){
			adapter = new IncomeAdapter(mActivity, list);
			xListView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}

		// For example, with count 23 and 10 per page, after page 3 the list holds 23 rows, so 23
		// <= 23 and load-more is switched off.
		if(count <= list.size()) {
			canLoadMore = false;
			xListViewFooter.setMhintViewText(getResources().getString(R.string.no_more_content));
			xListView.setPullLoadEnable(false);
		}else  {
			canLoadMore = true;
			xListViewFooter.setMhintViewText(getResources().getString(R.string.loading_more));
			xListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
		long secondTime = System.currentTimeMillis();
		if (secondTime - refreshFirstTime > 1000) {
			refreshFirstTime = secondTime;
			// page is reset at once, so a load-more that comes during the 1000 ms delay counts up
			// from page 1.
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
			// With canLoadMore true and page 2, page becomes 3; if the request fails, the failure
			// handlers set it back to 2.
			if(canLoadMore) {
				page++;
				onLoad();
				getData();
			} else {
				// The footer indicator is still stopped when there is nothing more to load, or
				// when the gesture is throttled, so the spinner does not stay on.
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

}
