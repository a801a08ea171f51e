/*
 * Shows the member's history orders as a paged list fetched with ApiClient.getHistoryOrders,
 * COUNT_PER_PAGE at a time. A successful page 1 replaces the list and later pages are appended.
 * The total count from the server then decides in setListView whether loading more is allowed.
 * Pull to refresh resets to page 1 and fetches after a one-second delay, load more increments
 * page, and a failed request rolls page back. Tapping a row opens OrderViewActivity with that
 * order's id.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.adapter.HistoryOrderAdapter;
import com.syronia.Crowdsourcing.entity.HistoryOrderEntity;
import com.syronia.Crowdsourcing.entity.HistoryOrderItem;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.XListView;
import com.syronia.Crowdsourcing.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

    private XListView xListView;

    private XListViewFooter xListViewFooter;

    /**
     * Set only by setListView. onLoadMore increments page only while this is true.
     */
    private boolean canLoadMore;
    /**
     * Pages are 1-based, and page 1 is the one that clears the list.
     */
    private int page = 1;
    /**
     * The total reported by the server, parsed with Integer.parseInt, so a non-numeric value
     * throws inside the callback.
     */
    private int count;
    public final int COUNT_PER_PAGE = 10;

    /**
     * Last accepted times for load more and refresh. A new gesture within 1000 ms of the last
     * accepted one is ignored.
     */
    private long loadMorefirstTime = 0;
    private long refreshFirstTime = 0;
    private HistoryOrderAdapter adapter;
    private ImageView emptyImg;

    /**
     * The adapter holds this same instance, so rows are cleared and appended in place. Replacing
     * the list would leave the adapter showing stale data.
     */
    private List<HistoryOrderItem> list = new ArrayList<>();
    private List<HistoryOrderItem> listPerData;
    Handler handler = new Handler();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history);
        title_translucent = getViewById(R.id.title_translucent);
        titlebar =getViewById(R.id.titleBar);
        xListView = getViewById(R.id.listview);
        emptyImg = getViewById(R.id.empty);
        xListViewFooter = xListView.getmFooterViewInstance();
    }

    @Override
    protected void setListener() {
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        xListView.setPullLoadEnable(true);
        xListView.setPullRefreshEnable(true);
        // Without a member id, no request is made and the list stays empty.
        if(!TextUtils.isEmpty(App.member_id)){
            getData();
        }
        xListView.setAdapter(null);
        // The footer stays hidden until setListView finds at least one row.
        xListViewFooter.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void getData(){
        ApiClient.getHistoryOrders(
                String.valueOf(COUNT_PER_PAGE),
                String.valueOf(page),
                new BBApiRespHandler<HistoryOrderEntity>(this,this,false) {
                    @Override
                    protected void onSucess(HistoryOrderEntity content) {
                        if(content!=null && TextUtils.equals("0",content.error)){
                            // For example, with a count of 23, pages 1 and 2 load 20 rows, and 23
                            // > 20 keeps load more on. Page 3 brings the list to 23, and 23 <= 23
                            // turns it off.
                            count = Integer.parseInt(content.data.count);
                            // Clearing happens only on success, so a failed refresh keeps the old
                            // rows on screen.
                            if(page==1){
                                list.clear();
                            }
                            listPerData = content.data.list;
                            if (listPerData!=null)
                                list.addAll(listPerData);
                            setListView();
                        }
                    }

                    @Override
                    protected void onFailure(int resultCode, String resultDes) {
                        super.onFailure(resultCode, resultDes);
                        // The page that failed is asked for again on the next load.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    protected void onNetError(VolleyError error) {
                        // A network error shows the get_fail toast and, like onFailure, undoes the
                        // page increment.
                        ToastUtil.show(R.string.get_fail);
                        if (page > 1) {
                            page--;
                        }
                    }
                }
        );
    }

    private void setListView(){
        // The adapter is created on the first result and only notified after that.
        if(adapter == null){
            adapter = new HistoryOrderAdapter(this, list);
            xListView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        if(list.size()>0){
            emptyImg.setVisibility(View.GONE);
            xListViewFooter.setVisibility(View.VISIBLE);
        }else{
            emptyImg.setVisibility(View.VISIBLE);
        }
        // A count at or below the loaded size disables pull-to-load and shows the no-more-content
        // hint.
        if(count<=list.size()){
            canLoadMore = false;
            xListViewFooter.setMhintViewText(getResources().getString(R.string.no_more_content));
            xListView.setPullLoadEnable(false);
        }else{
            canLoadMore = true;
            xListViewFooter.setMhintViewText(getResources().getString(R.string.loading_more));
            xListView.setPullLoadEnable(true);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row is read through the parent's adapter and cast to HistoryOrderItem, and its
        // order_id goes out as the "orderId" extra.
        HistoryOrderItem order = (HistoryOrderItem)parent.getAdapter().getItem(position);
        Intent intent = new Intent(this,OrderViewActivity.class);
        intent.putExtra("orderId",order.order_id);
        forward(intent);
    }

    @Override
    public void onRefresh() {
        long secondTime = System.currentTimeMillis();
        // page resets right away, but onLoad and the fetch run one second later, after the
        // indicator is stopped.
        if((secondTime - refreshFirstTime)>1000){
            refreshFirstTime = secondTime;
            page=1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoad();
                    getData();
                }
            },1000);
        }
    }

    @Override
    public void onLoadMore() {
        long secondTime = System.currentTimeMillis();
        if((secondTime - loadMorefirstTime)>1000){
            loadMorefirstTime = secondTime;
            // The page is incremented before the fetch, and a failed fetch decrements it again.
            if(canLoadMore){
                page++;
                onLoad();
                getData();
            }else{
                onLoad();
            }
        }else{
            // onLoad runs in every branch, so the pull indicator always stops, even when a gesture
            // is ignored.
            onLoad();
        }
    }

    private void onLoad(){
        xListView.stopRefresh(true);
        xListView.stopLoadMore();

    }
}
