/*
 * Shows one order's details, found by the "orderId" and "type" extras, and lets the user grab or
 * handle that order. processLogic picks the title and button text from the type and then calls
 * getData. When the response has error "0", setListView fills the header, footer and bottom views,
 * and setSpannString styles the footer numbers. The action button goes through dealOrder, which
 * either posts at once or opens a confirm dialog whose confirm and cancel callbacks come back to
 * this activity. The title bar's right item dials the contact phone once a runtime permission
 * check passes.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.adapter.OrderDetailAdapter;
import com.syronia.Crowdsourcing.dialog.EnsureAcceptDialog;
import com.syronia.Crowdsourcing.dialog.SetRangeDialog;
import com.syronia.Crowdsourcing.entity.BaseEntity;
import com.syronia.Crowdsourcing.entity.GoodItem;
import com.syronia.Crowdsourcing.entity.OrderDetailData;
import com.syronia.Crowdsourcing.entity.OrderDetailEntity;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.TimeUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;

import java.util.List;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity implements BaseDialogInterface {

    /**
     * Header row; tapping it opens GoodsRouteActivity with the order's address and coordinates,
     * but only after data has loaded.
     */
    private RelativeLayout order_detail_layout;
    private TextView order_detail_name;//姓名
    private TextView order_detail_phone;//电话
    private TextView order_detail_number;//订单编号
    private TextView order_detail_address;//地址
    private TextView order_detail_pay;//支付方式

    /**
     * These views live in footerView; setSpannString later reads their text back to style the
     * numbers.
     */
    private TextView footer_num;
    private TextView footer_fee;
    private TextView footer_amount;

    /**
     * Unlike the header and footer fields, these views are looked up on the activity layout
     * itself.
     */
    private TextView order_detail_time;
    private TextView order_detail_distance;
    private TextView order_income_amount;
    private TextView order_income_add_amount;
    private TextView order_deal_btn;

    private View headerView;
    private View footerView;
    private ListView listView;
    private LayoutInflater inflater;

    /**
     * Both are read from the launching Intent; an orderType equal to Constant.ORDER_WAIT means
     * grab mode, and any other value means handle mode.
     */
    private String order_id;
    private String orderType;

    private EnsureAcceptDialog ensureAcceptDialog;
    private SetRangeDialog acceptedDialog;
    /**
     * Stays null until getData gets a response with error "0"; the click handlers and dealOrder
     * return early while it is null.
     */
    private OrderDetailData data;
    private List<GoodItem> goods;
    private OrderDetailAdapter adapter;

    /**
     * 判断拨号权限
     */
    private boolean isShowPermissionRequestUI = false;
    /**
     * onRequestPermissionsResult matches this code before it finishes a deferred call.
     */
    private final int CALL_PHONE_REQUEST_CODE = 100;
    /**
     * Built on each tap of the right title item and kept in this field, so
     * onRequestPermissionsResult can complete the same call once permission is granted.
     */
    private Intent callIntent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail);

        inflater = LayoutInflater.from(this);

        title_translucent = getViewById(R.id.title_translucent);
        titlebar = getViewById(R.id.titleBar);
        listView = getViewById(R.id.listview);

        // The header and footer are added here, before setListView later calls setAdapter.
        headerView = inflater.inflate(R.layout.header_order_detail_list, null);
        footerView = inflater.inflate(R.layout.footer_order_detail_list, null);

        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // These fields are found through headerView and footerView, the inflated views that hold
        // them, not through getViewById.
        order_detail_layout = headerView.findViewById(R.id.order_detail_layout);
        order_detail_name = headerView.findViewById(R.id.order_detail_name);
        order_detail_phone = headerView.findViewById(R.id.order_detail_phone);
        order_detail_number = headerView.findViewById(R.id.order_detail_number);
        order_detail_address = headerView.findViewById(R.id.order_detail_address);
        order_detail_pay = headerView.findViewById(R.id.order_detail_pay);

        footer_num = footerView.findViewById(R.id.order_detail_footer_number);
        footer_fee = footerView.findViewById(R.id.order_detail_footer_fee);
        footer_amount = footerView.findViewById(R.id.order_detail_footer_amount);

        order_detail_time = getViewById(R.id.order_detail_time);
        order_detail_distance = getViewById(R.id.order_detail_distance);
        order_income_amount = getViewById(R.id.order_income_amount);
        order_income_add_amount = getViewById(R.id.order_income_add_amount);
        order_deal_btn = getViewById(R.id.order_deal_btn);
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }

            @Override
            public void onClickRightCtv() {
                // The intent is created before the checks so it already exists if the permission
                // request is answered later; with no data, nothing happens.
                callIntent = new Intent();
                callIntent.setAction(Intent.ACTION_CALL);
                if (data == null || !isGetCALLPHONEPermission()) {
                    return;
                }
                callIntent.setData(Uri.parse("tel:" + data.phone));
                startActivity(callIntent);
            }
        });
        order_deal_btn.setOnClickListener(this);
        order_detail_layout.setOnClickListener(this);
    }


    /**
     * Returns true below API 23 or when CALL_PHONE is granted. Otherwise it returns false and asks
     * for the permission, but only if no request is pending, so repeated taps do not stack
     * dialogs.
     */
    private boolean isGetCALLPHONEPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (!isShowPermissionRequestUI) {
                isShowPermissionRequestUI = true;
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Clearing the flag lets the next tap ask again after a denial. Index 0 is checked because
        // only CALL_PHONE was requested; data was non-null when the request was made.
        if (requestCode == CALL_PHONE_REQUEST_CODE) {
            isShowPermissionRequestUI = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callIntent.setData(Uri.parse("tel:" + data.phone));
                startActivity(callIntent);
            }
        }
    }


    @Override
    protected void processLogic(Bundle savedInstanceState) {
        order_id = getIntent().getStringExtra("orderId");
        orderType = getIntent().getStringExtra("type");
        // Grab mode hides the call item, so the contact cannot be dialed before the order is
        // taken.
        if (TextUtils.equals(Constant.ORDER_WAIT, orderType)) {
            titlebar.hiddenRightCtv();
            titlebar.setTitleText(R.string.order_detail_grab);
            order_deal_btn.setText(R.string.order_detail_grab);
        } else {
            titlebar.setTitleText(R.string.order_detail_handle);
            order_deal_btn.setText(R.string.order_detail_handle);
        }
        // getData runs last because its callback writes into the views bound above.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_deal_btn:
                dealOrder();
                break;
            case R.id.order_detail_layout:
                if (data == null) {
                    break;
                }
                // The coordinates travel as the "lat" and "long" extras, with "long" taken from
                // data.mlong.
                Intent intent = new Intent(this, GoodsRouteActivity.class);
                intent.putExtra("address", data.address);
                intent.putExtra("lat", data.lat);
                intent.putExtra("long", data.mlong);
                forward(intent);
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Only a response with error "0" is stored and shown; anything else leaves data null, so
        // the action button and the address row keep doing nothing.
        ApiClient.getOrderDetail(order_id, new BBApiRespHandler<OrderDetailEntity>(this, this, false) {
            @Override
            protected void onSucess(OrderDetailEntity entity) {
                if (entity != null && TextUtils.equals("0", entity.error)) {
                    data = entity.data;
                    setListView();
                }

            }

            @Override
            protected void onFailure(int errorCode, String errorDescription) {
                super.onFailure(errorCode, errorDescription);
            }

            @Override
            protected void onNetError(VolleyError error) {
                super.onNetError(error);
            }
        });
    }

    /**
     * 处理订单
     */
    private void dealOrder() {
        // Nothing is sent before the details have loaded; the button stays enabled.
        if (data == null) {
            return;
        }
        // Grab mode posts to ORDERACCEPT. In handle mode, a payment type equal to the pay_arrived
        // string asks for confirmation first, and any other payment type posts to ORDERCONFIRM
        // directly.
        if (TextUtils.equals(Constant.ORDER_WAIT, orderType))//待抢单
            dealOrderService(Constant.HOST + Constant.ORDERACCEPT);
        else {
            if (data != null) {
                if (TextUtils.equals(getResources().getString(R.string.pay_arrived), data.payment_type)) {
                    // The dialog is created on first use and then reused.
                    if (ensureAcceptDialog == null)
                        ensureAcceptDialog = new EnsureAcceptDialog(this, this);
                    ensureAcceptDialog.show();
                } else
                    dealOrderService(Constant.HOST + Constant.ORDERCONFIRM);
            }
        }
        // The button is disabled on every path that sends or asks. Only cancel, a failed request,
        // or a type "40" error turns it back on.
        order_deal_btn.setEnabled(false);//防重复
    }

    /**
     * Dialog callback from BaseDialogInterface; it re-enables the button that dealOrder disabled
     * before showing the dialog.
     */
    @Override
    public void cancel() {
        order_deal_btn.setEnabled(true);
    }

    @Override
    public void confirm() {
        // The button stays disabled here; the request's own callbacks decide whether it comes back
        // on.
        dealOrderService(Constant.HOST + Constant.ORDERCONFIRM);
        ensureAcceptDialog.dismiss();
    }

    /**
     * request_url is the full address, HOST followed by the endpoint path.
     */
    private void dealOrderService(String request_url) {
        ApiClient.dealOrder(order_id, request_url, new BBApiRespHandler<BaseEntity>(this, this, false) {
            @Override
            protected void onSucess(BaseEntity entity) {
                if (TextUtils.equals("0", entity.error)) {
                    ToastUtil.show(entity.message);
                    // On success the button shows the server's message until backward() leaves the
                    // screen.
                    order_deal_btn.setText(entity.message);
                    // Suffixes are stripped before parsing. For example, "3单" becomes 3, and 3 + 1
                    // is added before the string join, giving "4单". For kilometres, "10.0KM" plus
                    // "2.5km" gives 12.5, stored as "12.5KM". Any other text in these fields makes
                    // the parse throw NumberFormatException.
                    int order_count_today = Integer.parseInt(App.memberInfo.order_count_today.replace("单", ""));
                    double order_km_count = Double.parseDouble(data.distance.replace("km", ""));
                    double km_count_today = Double.parseDouble(App.memberInfo.km_count_today.replace("KM", ""));
                    App.memberInfo.order_count_today = order_count_today + 1 + "单";
                    App.memberInfo.km_count_today = km_count_today + order_km_count + "KM";
                    // RESULT_ORDER_CHANGE_ADD is skipped when the message contains "被抢", so the caller is
                    // not told the order was handled.
                    if (!entity.message.contains("被抢"))
                        setResult(Constant.RESULT_ORDER_CHANGE_ADD);
                    backward();
                } else {
                    // Only a type "40" order shows the message and re-enables the button. For any
                    // other type, the button stays disabled.
                    if (TextUtils.equals(Constant.ORDER_RECEIVED, orderType)) {
                        ToastUtil.show(entity.message);
                        order_deal_btn.setEnabled(true);
                    }
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorDescription) {
                // A server failure or a network error re-enables the button so the user can try
                // again.
                order_deal_btn.setEnabled(true);
            }

            @Override
            protected void onNetError(VolleyError error) {
                order_deal_btn.setEnabled(true);
            }
        });
    }

    /**
     * goods is only taken from data here, so the goods-count footer and the adapter depend on this
     * call having non-null data.
     */
    private void setListView() {
        if (data != null) {
            goods = data.goods;

            // With no contact name, both the name and the phone rows are hidden.
            if (!TextUtils.isEmpty(data.contacter)) {
                order_detail_name.setVisibility(View.VISIBLE);
                order_detail_name.setText(data.contacter);
                order_detail_phone.setVisibility(View.VISIBLE);
                order_detail_phone.setText(data.phone);
            } else {
                order_detail_name.setVisibility(View.GONE);
                order_detail_phone.setVisibility(View.GONE);
            }
            // Each footer and header line is formatted from a string resource template.
            order_detail_number.setText(String.format(getResources().getString(R.string.order_detail_serial), data.order_salenumber));
            order_detail_address.setText(data.address);
            order_detail_pay.setText(data.payment_type);

            footer_fee.setText(String.format(getResources().getString(R.string.order_detail_fee), data.shipping_fee));
            footer_amount.setText(String.format(getResources().getString(R.string.order_detail_amount), data.order_amount));

            order_detail_time.setText(TimeUtil.getShippingTime(data.shippingtime));
            order_detail_distance.setText(data.distance);
            order_income_amount.setText(data.income);
            order_income_add_amount.setText(data.subsidy);
        }
        if (goods != null) {
            footer_num.setText(String.format(getResources().getString(R.string.order_detail_num), goods.size()));
            // The adapter is created once and bound to this goods list.
            if (adapter == null) {
                adapter = new OrderDetailAdapter(this, goods);
                listView.setAdapter(adapter);
            }
        }
        // This must run after the footer texts are set, because setSpannString styles the text
        // already in those views.
        setSpannString();
    }

    private void setSpannString() {
        if (goods != null) {
            String detailNum = footer_num.getText().toString();
            SpannableString NumString = new SpannableString(detailNum);
            // The span starts at index 1 and covers as many characters as the count has digits.
            // For example, 12 goods gives the range 1 to 3, so the template must put the number
            // right after one leading character.
            NumString.setSpan(new TextAppearanceSpan(this, R.style.OrderDetailNum), 1, String.valueOf(goods.size()).length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            footer_num.setText(NumString);
        }

        String amount = footer_amount.getText().toString();
        SpannableString amountString = new SpannableString(amount);
        // The styled range runs from index 8 to the end; a formatted amount shorter than 8
        // characters makes setSpan throw.
        amountString.setSpan(new TextAppearanceSpan(this, R.style.OrderDetailNum), 8, amount.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        footer_amount.setText(amountString);
    }
}
