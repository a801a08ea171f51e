/*
 * Shows the paged list of orders waiting to be taken, with an on/off duty mode saved through
 * SPUtil under "isOnDuty". getData fetches page `page` of COUNT_PER_PAGE orders. On success, page
 * 1 replaces the shared list and later pages are appended; setListView then updates the adapter,
 * empty view and footer, and speechOrder speaks the order whose id arrived by broadcast. Loads are
 * started by pull-to-refresh, load-more, the SPEECH_ORDER broadcast, and by onResume or
 * setUserVisibleHint when a member is logged in and on duty. While off duty those two only set
 * gotoGetOrdersOnDuty, so switching duty on later reloads page 1. The receiver registered in
 * processLogic is unregistered in onDestroy, which also cancels the adapter's timer.
 */
package com.syronia.Crowdsourcing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.activity.CertificationActivity;
import com.syronia.Crowdsourcing.activity.LoginActivity;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.OrderDetailActivity;
import com.syronia.Crowdsourcing.activity.OrderTypeSetActivity;
import com.syronia.Crowdsourcing.adapter.OrderListAdapter;
import com.syronia.Crowdsourcing.dialog.OrderTipDialog;
import com.syronia.Crowdsourcing.entity.MyCategoryEntity;
import com.syronia.Crowdsourcing.entity.OrderEntity;
import com.syronia.Crowdsourcing.entity.OrderItem;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.SPUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.ResideMenu;
import com.syronia.Crowdsourcing.view.XListView;
import com.syronia.Crowdsourcing.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 待接订单
 */
public class OrdersWaitFragment extends BaseFragment<MainActivity> implements XListView.IXListViewListener, AdapterView.OnItemClickListener, BaseDialogInterface {
    // xlistview
    private int page = 1;
    // 一次获取数据数量
    public final int COUNT_PER_PAGE = 5;

    /**
     * Set by setListView from the last response; onLoadMore advances page only while it is true.
     */
    private boolean canLoadMore;
    /**
     * Total order count reported by the server in the last successful response, compared with
     * list.size() to decide whether more pages exist.
     */
    private int count;
    private XListView xListView;
    private OrderListAdapter adapter;
    /**
     * Orders from every loaded page, handed to the adapter; cleared when a page-1 response
     * arrives.
     */
    private List<OrderItem> list;
    /**
     * Items of the page just received, appended to list.
     */
    private List<OrderItem> listPerData;

    // 上次loadMore的时间
    private long loadMorefirstTime = 0;
    // 上次refresh的时间
    private long refreshFirstTime = 0;
    // xlistview footer
    private XListViewFooter xListViewFooter;

    // 待接订单详情
    private OrderItem dealOrder;

    /**
     * Empty-data view; setOnDuty and setListView show it only while on duty and the list is empty.
     */
    private TextView emptyImg;
    // 开启听单状态
    private boolean isOnDuty;
    /**
     * Set when a reload was skipped because the member was off duty; the next switch to on duty
     * loads page 1 and clears it.
     */
    private boolean gotoGetOrdersOnDuty;
    private Drawable onDutyDrawable;
    private Drawable offDutyDrawable;
    private BGATitlebar titlebar;
    private TextView login_text;
    private LinearLayout order_wait_no_login_ll;
    private RelativeLayout order_wait_type_hint_ll;
    // 认证提示 dialog
    private OrderTipDialog orderTipDialog;
    private TextView off_duty_rv;

    /**
     * Built lazily on the first right title-bar click by a logged-in member.
     */
    public ResideMenu resideMenu;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_orders_wait);
        titlebar = getViewById(R.id.titleBar);
        title_translucent = getViewById(R.id.title_translucent);
        order_wait_no_login_ll = getViewById(R.id.order_wait_no_login_ll);
        xListView = getViewById(R.id.orders_wait_listview);
        login_text = getViewById(R.id.login_text);
        emptyImg = getViewById(R.id.empty_wait_orders);
        off_duty_rv = getViewById(R.id.off_duty_rv);
        xListViewFooter = xListView.getmFooterViewInstance();
        order_wait_type_hint_ll = getViewById(R.id.order_wait_type_hint_ll);
    }

    @Override
    protected void setListener() {
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                // The flag is flipped before the views are switched, so setOnDuty and any getData
                // started here see the new state; the new value is then saved and read back on the
                // next processLogic.
                if (isOnDuty) {
                    isOnDuty = !isOnDuty;
                    setOffDuty();
                } else {
                    isOnDuty = !isOnDuty;
                    setOnDuty();
                    // Reloads only when a load was deferred while off duty; otherwise the list
                    // already shown is kept.
                    if (gotoGetOrdersOnDuty) {
                        page = 1;
                        getData();
                    }
                    gotoGetOrdersOnDuty = false;
                }
                SPUtil.putBoolean("isOnDuty", isOnDuty);
            }

            @Override
            public void onClickRightCtv() {
                // The side menu opens only for a logged-in member (non-empty member_id); otherwise
                // the click does nothing.
                if (!TextUtils.isEmpty(App.member_id)) {
                    // The first click creates the menu and attaches it to the activity; later
                    // clicks only refresh its content with setContent.
                    if (resideMenu == null) {
                        resideMenu = new ResideMenu(getContext());
                        resideMenu.attachToActivity(getActivity());
                        resideMenu.setScaleValue(0.5f);
                    } else {
                        resideMenu.setContent();
                    }
                    resideMenu.openMenu(1);
                }
            }
        });
        login_text.setOnClickListener(this);
        order_wait_type_hint_ll.setOnClickListener(this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        emptyImg.setVisibility(View.VISIBLE);
        // Duty state defaults to on when nothing has been saved yet.
        isOnDuty = SPUtil.getBoolean("isOnDuty", true);
        onDutyDrawable = getResources().getDrawable(R.drawable.main_on_work);
        offDutyDrawable = getResources().getDrawable(R.drawable.main_off_work);
        list = new ArrayList<>();
        if (!TextUtils.isEmpty(App.member_id)) {
            xListView.setVisibility(View.VISIBLE);
            order_wait_no_login_ll.setVisibility(View.GONE);
        } else {
            order_wait_no_login_ll.setVisibility(View.VISIBLE);
        }
        // Only the off-duty look is applied here; setOnDuty is not called at this point.
        if (!isOnDuty) {
            setOffDuty();
        }
        // The speech synthesizer gets the activity context before the receiver is registered, so a
        // pushed order can be spoken.
        App.mSpeechSynthesizer.setContext(mActivity);
        registerOrderReceiver();
        // No adapter exists until the first successful page, when setListView creates it.
        xListView.setAdapter(null);
        xListViewFooter.setVisibility(View.GONE);
    }

    /**
     * Hides the list and empty view and switches the title bar to the off-duty drawable and color;
     * the loaded list itself is kept.
     */
    private void setOffDuty() {
        xListView.setVisibility(View.INVISIBLE);
        emptyImg.setVisibility(View.INVISIBLE);
        titlebar.setLeftDrawable(offDutyDrawable);
        titlebar.setBackgroundColor(getResources().getColor(R.color.color_off_duty));
        title_translucent.setBackgroundColor(getResources().getColor(R.color.color_off_duty));
        off_duty_rv.setVisibility(View.VISIBLE);
    }

    /**
     * A logged-in member sees the list, plus the empty view when no orders are loaded; a
     * logged-out member sees the login prompt instead.
     */
    private void setOnDuty() {
        if (!TextUtils.isEmpty(App.member_id)) {
            xListView.setVisibility(View.VISIBLE);
            if (list.size() == 0) {
                emptyImg.setVisibility(View.VISIBLE);
            }
            order_wait_no_login_ll.setVisibility(View.GONE);
        } else {
            xListView.setVisibility(View.INVISIBLE);
            order_wait_no_login_ll.setVisibility(View.VISIBLE);
        }
        titlebar.setLeftDrawable(onDutyDrawable);
        titlebar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title_translucent.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        off_duty_rv.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_text:
                Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                loginIntent.putExtra("main",0);
                forward(loginIntent);
                break;
            case R.id.order_wait_type_hint_ll:
                Intent intent = new Intent(mActivity, OrderTypeSetActivity.class);
                forward(intent);
                break;
        }
    }

    /**
     * Each SPEECH_ORDER broadcast stores the pushed "order_id" in speechId and reloads page 1; the
     * success callback speaks that order if on duty and then clears speechId.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("broadcastReceiver", TAG);
            speechId = intent.getStringExtra("order_id");
            Log.e("speechId = " + intent.getStringExtra("order_id"), TAG);
            page = 1;
            getData();
        }
    };

    /**
     * 注册订单推送的接受者
     */
    private void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.SPEECH_ORDER);
        // Registered on the host activity, so onDestroy must unregister it from the same activity.
        mActivity.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Requests the page held in `page`; callers set it first, to 1 for a refresh or one higher for
     * load-more.
     */
    public void getData() {
        // The order type requested for this list is the one passed as "type" to the detail screen.
        ApiClient.getOrders(Constant.ORDER_WAIT, String.valueOf(COUNT_PER_PAGE), String.valueOf(page),
                new BBApiRespHandler<OrderEntity>(mActivity, mActivity, false) {

                    @Override
                    protected void onSucess(OrderEntity data) {
                        // Responses with an error code other than "0", or arriving after the
                        // fragment is detached (isAdded false), change nothing.
                        if (data != null && TextUtils.equals("0", data.error) && isAdded()) {
                            count = Integer.parseInt(data.data.count);
                            // Page 1 replaces the list: after three pages (15 items), a refresh
                            // clears them and keeps at most the 5 new ones.
                            if (page == 1) {
                                list.clear();
                            }
                            listPerData = data.data.list;
                            // With no list in the response, setListView is skipped and the footer
                            // and empty view keep their previous state.
                            if (null != listPerData) {
                                list.addAll(listPerData);
                                setListView();

                            }
                            // speechId is cleared whether or not anything was spoken, so a later
                            // ordinary reload does not announce the same order again.
                            if (isOnDuty) {
                                speechOrder();
                            }
                            // 清空待播报的订单id
                            speechId = null;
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
     * Creates the adapter on the first call with the shared list; later calls pass the list to
     * refreshData.
     */
    private void setListView() {
        if (null == adapter) {
            adapter = new OrderListAdapter(mActivity, list, xListView);
            xListView.setAdapter(adapter);
        } else {
            adapter.refreshData(list);
        }
        // Once any orders are loaded, the footer is shown; the empty view appears only while on
        // duty, so it stays hidden on the off-duty screen.
        if (list.size() > 0) {
            emptyImg.setVisibility(View.INVISIBLE);
            xListViewFooter.setVisibility(View.VISIBLE);
        } else {
            // 听单状态下显示空数据图
            if (isOnDuty) {
                emptyImg.setVisibility(View.VISIBLE);
            }
        }

        // When everything the server counts is loaded, the footer shows no-more and pull-to-load
        // is disabled. Otherwise loading more stays enabled. For example, count 12 with 5 loaded
        // enables it; count 5 with 5 loaded disables it.
        if (count <= list.size()) {
            canLoadMore = false;
            xListViewFooter.setMhintViewText(getResources().getString(R.string.no_more_content));
            xListView.setPullLoadEnable(false);
        } else {
            canLoadMore = true;
            xListViewFooter.setMhintViewText(getResources().getString(R.string.loading_more));
            xListView.setPullLoadEnable(true);
        }
        // 无数据时不显示底部提示
        if (list.size() == 0) {
            xListViewFooter.setMhintViewText("");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens when member info has not been loaded.
        if (null != App.memberInfo) {
            // Only member state "2" can open an order; any other state shows the tip dialog,
            // labelled by that state, whose confirm opens certification.
            if (TextUtils.equals("2", App.memberInfo.state)) {
                // The item is resolved through the parent's adapter at the clicked position.
                OrderItem order = (OrderItem) parent.getAdapter().getItem(position);
                // 跳详情
                Intent intent = new Intent(mActivity, OrderDetailActivity.class);
                intent.putExtra("orderId", order.order_id);
                // 待接订单
                intent.putExtra("type", Constant.ORDER_WAIT);
                dealOrder = order;
                forward(intent);
            } else {
                // The dialog is built once and reused for later taps.
                if (null == orderTipDialog) {
                    orderTipDialog = new OrderTipDialog(mActivity);
                    orderTipDialog.setDialogInterface(this);
                }
                orderTipDialog.setActionText(App.memberInfo.state);
                orderTipDialog.show();
            }
        }
    }

    @Override
    public void confirm() {
        Intent intent = new Intent(mActivity, CertificationActivity.class);
        forward(intent);
    }

    @Override
    public void cancel() {

    }

    // 需要语音播报的订单id
    private String speechId;

    /**
     * 语音播报推送过来的新订单
     */
    private void speechOrder() {
        // Finds the first loaded order whose id equals speechId and speaks its area followed by
        // detail after a fixed prefix; if the pushed order is not among the loaded items, nothing
        // is spoken.
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).order_id, speechId)) {
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(list.get(i).area)) {
                    sb.append(list.get(i).area);
                }
                if (!TextUtils.isEmpty(list.get(i).detail)) {
                    sb.append(list.get(i).detail);
                }
                Log.e("speak = " + sb.toString(), TAG);
                // Nothing is spoken when both area and detail are empty.
                if (!TextUtils.isEmpty(sb.toString())) {
                    App.mSpeechSynthesizer.speak("新订单" + sb.toString());
                }
                break;
            }
        }
    }

    // xlistview getrefresh
    @Override
    public void onRefresh() {
        // Pulls within 1000 ms of the last accepted one are ignored: pulls at 0 and 600 ms start
        // one refresh, a pull at 1200 ms starts another. An accepted pull resets page at once,
        // then stops the indicators and loads after a 1-second delay.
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
        // Also throttled to one per 1000 ms, and onLoad runs on every path so the footer never
        // stays spinning; page rises only while canLoadMore, e.g. count 12 with 10 loaded moves
        // from page 2 to 3.
        long secondTime = System.currentTimeMillis();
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

    /**
     * Bound to the looper of the thread that constructs the fragment; used for the delayed
     * refresh.
     */
    Handler handler = new Handler();

    // xlistview onload
    private void onLoad() {
        // Stops both the pull-down header and the load-more footer.
        xListView.stopRefresh(true);
        xListView.stopLoadMore();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only for a logged-in member while the page is marked visible; off duty, the
        // reload is deferred through gotoGetOrdersOnDuty.
        if (!TextUtils.isEmpty(App.member_id) && isVisibleToUser) {
            order_wait_no_login_ll.setVisibility(View.GONE);
            if (isOnDuty) {
                page = 1;
                getData();
            } else {
                gotoGetOrdersOnDuty = true;
            }
            isOrderTypeSet();
        }
    }

    /**
     * Shows the order-type hint, which opens OrderTypeSetActivity, only when the server returns no
     * categories for the member; an error response leaves it as it was.
     */
    private void isOrderTypeSet() {
        ApiClient.getMyCategoryList(new BBApiRespHandler<MyCategoryEntity>(this, getActivity(), false) {

            @Override
            protected void onSucess(MyCategoryEntity data) {
                if (data != null && TextUtils.equals("0", data.error)) {
                    if (data.data.size() != 0) {
                        order_wait_type_hint_ll.setVisibility(View.GONE);
                    } else {
                        order_wait_type_hint_ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // 界面是否对用户可见
    boolean isVisibleToUser = true;

    /**
     * 设置界面可见还是不可见
     *
     * @param isVisibleToUser 参数
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Same reload rules as onResume; the null check covers calls made before initView has
        // looked up the views.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            if (!TextUtils.isEmpty(App.member_id)) {
                if (null != order_wait_no_login_ll) {
                    order_wait_no_login_ll.setVisibility(View.GONE);
                }
                if (isOnDuty) {
                    page = 1;
                    getData();
                } else {
                    gotoGetOrdersOnDuty = true;
                }
                isOrderTypeSet();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in processLogic; the timer is cancelled only if an adapter
        // was ever created.
        mActivity.unregisterReceiver(broadcastReceiver);
        if (adapter != null) {
            adapter.cancelTimer();
        }
    }
}
