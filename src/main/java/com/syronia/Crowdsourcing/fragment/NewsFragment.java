/*
 * Shows the signed-in member's messages in a pull-to-refresh list, with a title-bar action that
 * clears them on the server. A fetch runs each time the tab becomes visible with a member id, and
 * after each accepted pull-refresh. Each successful fetch or clear changes the shared list in
 * place and then calls setData, which toggles the empty image and creates or notifies the adapter.
 * Loading more is switched off, so every fetch replaces the whole list.
 */
package com.syronia.Crowdsourcing.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.adapter.NewsAdapter;
import com.syronia.Crowdsourcing.dialog.RefreshDialog;
import com.syronia.Crowdsourcing.entity.NewsEntity;
import com.syronia.Crowdsourcing.entity.NewsItem;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment<MainActivity> implements XListView.IXListViewListener {

	private ImageView emptyImg;
	private XListView xListView;
	private BGATitlebar titlebar;

	/**
	 * NewsAdapter is given this exact instance, so it is only cleared and refilled and never
	 * reassigned; otherwise notifyDataSetChanged would show stale rows.
	 */
	private List<NewsItem> list = new ArrayList<NewsItem>();
	private NewsAdapter adapter;
	private RefreshDialog refreshDialog;
	/**
	 * Time in milliseconds of the last pull-refresh that was accepted, used to drop pulls that
	 * come within 1000 ms of it.
	 */
	private long refreshFirstTime = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_news);

		title_translucent = getViewById(R.id.title_translucent);

		xListView = getViewById(R.id.listview);
		emptyImg = getViewById(R.id.empty);
		titlebar = getViewById(R.id.titleBar);
	}

	@Override
	protected void setListener() {
		xListView.setXListViewListener(this);
		xListView.setPullRefreshEnable(true);
		// Only pull-refresh is used here; there is no paging, so the footer is hidden as well.
		xListView.setPullLoadEnable(false);
		xListView.getmFooterViewInstance().setVisibility(View.GONE);

		titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
			@Override
			public void onClickRightCtv() {
				// The clear request is skipped when there is nothing on screen to clear.
				if (list.size() > 0) {
					clearMessage();
				}
			}
		});
	}

	private void clearMessage(){
		// Without a member id no request is sent.
		if (TextUtils.isEmpty(App.member_id)) {
			return;
		}
		ApiClient.clearMessage(new BBApiRespHandler<NewsEntity>(mActivity, mActivity, false) {
			@Override
			protected void onSucess(NewsEntity content) {
				// The local list is emptied only when the server reports error "0"; any other
				// reply leaves the rows in place.
				if (content != null && TextUtils.equals("0", content.error)) {
					list.clear();
					setData();
					ToastUtil.show(R.string.message_has_clear);
				}
			}
		});
	}


	@Override
	protected void processLogic(Bundle savedInstanceState) {
		// No adapter yet; setData creates it on the first successful fetch.
		xListView.setAdapter(null);
	}

	private void getData(){
		ApiClient.getNewsList(new BBApiRespHandler<NewsEntity>(mActivity, mActivity, false) {
			@Override
			protected void onSucess(NewsEntity entity) {
				if (entity != null && TextUtils.equals("0", entity.error)) {
					// A null list keeps the old rows, but setData still runs so the empty image
					// matches them.
					if (entity.data.list != null) {
						list.clear();
						list.addAll(entity.data.list);
					}
					setData();
				}
			}
		});
	}

	private void setData(){
		if(list.size() > 0) {
			emptyImg.setVisibility(View.GONE);
		} else {
			emptyImg.setVisibility(View.VISIBLE);
		}
		// The adapter is built once and reused after that, because it holds the same list object.
		if(adapter == null){
			adapter = new NewsAdapter(mActivity, list);
			xListView.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		long secondTime = System.currentTimeMillis();
		// For example, a pull at 5000 ms with the last accepted pull at 0 gives 5000 > 1000 and is
		// accepted; a second pull at 5600 gives 600 and is ignored.
		if (secondTime - refreshFirstTime > 1000) {
			refreshFirstTime = secondTime;
			// After 1000 ms the refresh indicator is stopped and then the fetch is sent.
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
	}

	private void onLoad() {
		xListView.stopRefresh(true);
	}

	Handler handler =new Handler();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the tab is shown to a signed-in member, the data is fetched again.
		if(isVisibleToUser && !TextUtils.isEmpty(App.member_id)) {
			getData();
		}
	}

}
