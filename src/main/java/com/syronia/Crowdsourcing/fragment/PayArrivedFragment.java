/*
 * Shows the account's income amount and a paged income list of type "offline", loading the first
 * page as soon as the view is set up. getData requests page `page` of COUNT_PER_PAGE items. Each
 * successful response updates amount_text; page 1 replaces the list and later pages are appended,
 * then setListView refreshes the adapter and the load-more state. Pull-to-refresh and load-more
 * are each throttled to one accepted action per second, and a failed request steps page back so
 * the same page is asked for next time.
 */
package com.syronia.Crowdsourcing.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 账户余额(到账)
 */
public class PayArrivedFragment extends BaseFragment<IncomeActivity> implements XListView.IXListViewListener {

    private XListView xListView;

    private IncomeAdapter adapter;

    /**
     * Set by setListView; onLoadMore only advances page while it is true.
     */
    private boolean canLoadMore;
    // 上次loadMore的时间
    private long loadMorefirstTime = 0;
    // 上次refresh的时间
    private long refreshFirstTime = 0;

    private int page = 1;
    /**
     * Total item count reported by the server, compared with list.size() to decide whether more
     * pages exist.
     */
    private int count;

    // xlistview footer
    private XListViewFooter xListViewFooter;

    public final int COUNT_PER_PAGE = 10;

    private TextView amount_text;
    /**
     * Income type sent with every request; nothing here changes it.
     */
    private String type = "offline";
    /**
     * Shared with the adapter and mutated in place, so notifyDataSetChanged shows appended pages.
     */
    private List<IncomeItem> list = new ArrayList<>();
    private List<IncomeItem> listPerData;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_pay_arrived);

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
        // The footer starts hidden; setListView only changes its hint text.
        xListViewFooter.setVisibility(View.GONE);
        getData();
    }

    private void getData() {
        ApiClient.getIncomeList(
                type,
                String.valueOf(COUNT_PER_PAGE),
                String.valueOf(page),
                new BBApiRespHandler<IncomeEntity>(mActivity, mActivity, false) {

                    @Override
                    protected void onSucess(IncomeEntity entity) {
                        if (entity != null && TextUtils.equals("0", entity.error) && isAdded()) {
                            // The amount is refreshed from every successful response, later pages
                            // included.
                            amount_text.setText(entity.data.income);
                            count = Integer.parseInt(entity.data.count);
                            // Page 1 replaces the list: after two pages (20 items), a refresh
                            // clears them and keeps at most the 10 new ones.
                            if (page == 1) {
                                list.clear();
                            }
                            listPerData = entity.data.list;
                            // With no list in the response, the view and load-more state stay as
                            // they were.
                            if (null != listPerData) {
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
                        // A network error shows a toast and rolls back the page like onFailure;
                        // page never goes below 1.
                        ToastUtil.show(R.string.get_fail);
                        if (page > 1) {
                            page--;
                        }
                    }

                });
    }

    /**
     * The adapter is created once with the shared list; later calls only notify it.
     */
    private void setListView() {
        if (null == adapter) {
            adapter = new IncomeAdapter(mActivity, list);
            xListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // When everything the server counts is loaded, loading more is disabled and the footer
        // shows no-more. Otherwise loading more stays enabled.
        if (count <= list.size()) {
            // For example, count 25 with all 25 loaded after three pages disables loading more.
            canLoadMore = false;

            xListViewFooter.setMhintViewText(getResources().getString(R.string.no_more_content));
            xListView.setPullLoadEnable(false);
        } else {
            canLoadMore = true;
            xListViewFooter.setMhintViewText(getResources().getString(R.string.loading_more));
            xListView.setPullLoadEnable(true);
        }
    }

    // xlistview getrefresh
    @Override
    public void onRefresh() {
        // Pulls within 1000 ms of the last accepted one are ignored; an accepted pull resets page
        // at once and loads after a 1-second delay.
        long secondTime = System.currentTimeMillis();
        if (secondTime - refreshFirstTime > 1000) {
            refreshFirstTime = secondTime;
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

    // xlistview getloadmore
    @Override
    public void onLoadMore() {
        long secondTime = System.currentTimeMillis();
        // onLoad runs on every path so the footer indicator stops even when the pull is throttled
        // or nothing is left to load.
        if (secondTime - loadMorefirstTime > 1000) {
            loadMorefirstTime = secondTime;
            if (canLoadMore) {
                page++;
                onLoad();
                getData();
            } else {
                onLoad();
            }
        } else {
            onLoad();
        }

    }

    Handler handler = new Handler();

    // xlistview onload
    private void onLoad() {
        // Stops both the pull-down header and the load-more footer.
        xListView.stopRefresh(true);
        xListView.stopLoadMore();

    }

}
