/*
 * Shows one order's details. The order id comes from the launching intent, and one request fetches
 * the detail record. The result fills a list whose rows are the order's goods, with a header
 * (serial number, address, payment) and a footer (item count, fee, amount and four timestamps).
 * initView must run before processLogic, because the request callback writes into views bound
 * there. After the texts are filled, parts of the footer count and amount lines are restyled with
 * spans, which read the text already set, so the fill has to come first.
 */
package com.syronia.Crowdsourcing.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.adapter.OrderDetailAdapter;
import com.syronia.Crowdsourcing.entity.GoodItem;
import com.syronia.Crowdsourcing.entity.OrderDetailData;
import com.syronia.Crowdsourcing.entity.OrderDetailEntity;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.TimeUtil;

import java.util.List;

public class OrderViewActivity extends BaseActivity {
    /**
     * Read from the "orderId" intent extra in processLogic; a missing extra leaves it null, and it
     * is passed to the request as is.
     */
    private String order_id;

    private TextView order_detail_number_text, order_detail_address_text,
            order_detail_pay_text, order_detail_footer_fee_text, order_detail_footer_number_text,
            order_detail_footer_amount_text, order_detail_time, order_detail_distance,
            order_view_add_time_text, order_view_accept_time_text, order_view_expect_time_text,
            order_view_arrived_time_text, order_income_amount, order_income_add_amount;

    private ListView listView;
    private View headerView, footerView;
    private LayoutInflater inflater;
    /**
     * Latest detail record; set only by a successful response whose error field is "0", so it
     * stays null until then.
     */
    private OrderDetailData data;
    private OrderDetailAdapter adapter;
    /**
     * Taken from data.goods and handed to the adapter, which receives this same list reference.
     */
    private List<GoodItem> goods;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_view);
        inflater = LayoutInflater.from(this);
        title_translucent = getViewById(R.id.title_translucent);
        titlebar = getViewById(R.id.titleBar);
        listView = getViewById(R.id.listview);
        headerView = inflater.inflate(R.layout.header_order_detail_list, null);
        footerView = inflater.inflate(R.layout.footer_order_view_list, null);
        // Header and footer are attached before any adapter is set, which older ListView versions
        // require; the adapter itself is set later, after the response arrives.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        order_detail_number_text = headerView.findViewById(R.id.order_detail_number);
        order_detail_address_text = headerView.findViewById(R.id.order_detail_address);
        order_detail_pay_text = headerView.findViewById(R.id.order_detail_pay);
        order_detail_footer_number_text = footerView.findViewById(R.id.order_detail_footer_number);
        order_detail_footer_fee_text = footerView.findViewById(R.id.order_detail_footer_fee);
        order_detail_footer_amount_text = footerView.findViewById(R.id.order_detail_footer_amount);
        order_view_add_time_text = footerView.findViewById(R.id.order_view_add_time);
        order_view_accept_time_text = footerView.findViewById(R.id.order_view_accept_time);
        order_view_expect_time_text = footerView.findViewById(R.id.order_view_expect_time);
        order_view_arrived_time_text = footerView.findViewById(R.id.order_view_arrived_time);
        // These four views come from the activity layout, not from the header or footer, so they
        // sit outside the scrolling list.
        order_detail_time = getViewById(R.id.order_detail_time);
        order_detail_distance = getViewById(R.id.order_detail_distance);
        order_income_amount = getViewById(R.id.order_income_amount);
        order_income_add_amount = getViewById(R.id.order_income_add_amount);
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                backward();
            }
        });

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        order_id = getIntent().getStringExtra("orderId");
        getData();
    }

    private void getData() {
        ApiClient.getOrderDetail(order_id, new BBApiRespHandler<OrderDetailEntity>(this, this, false) {
            @Override
            protected void onSucess(OrderDetailEntity entity) {
                // Only a non-null entity with error "0" is used; any other reply is dropped,
                // leaving the screen with its layout defaults.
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
     * Copies the detail record into the header, footer and activity texts, builds the adapter on
     * the first call only, then applies the spans.
     */
    private void setListView() {
        if (data != null) {
            goods = data.goods;
            // Values are inserted with String.format into string resources, so each resource must
            // carry a matching placeholder.
            order_detail_number_text.setText(String.format(getResources().getString(R.string.order_detail_serial), data.order_salenumber));
            order_detail_address_text.setText(data.address);
            order_detail_pay_text.setText(data.payment_type);
            order_detail_footer_fee_text.setText(String.format(getResources().getString(R.string.order_detail_fee), data.shipping_fee));
            order_detail_footer_amount_text.setText(String.format(getResources().getString(R.string.order_detail_amount), data.order_amount));
            // Times go through TimeUtil.getShippingTime before display; the expected time below
            // reuses shippingtime, the same field shown here.
            order_detail_time.setText(TimeUtil.getShippingTime(data.shippingtime));
            order_detail_distance.setText(data.distance);
            order_income_amount.setText(data.income);
            order_income_add_amount.setText(data.subsidy);

            order_view_add_time_text.setText(String.format(getResources().getString(R.string.order_view_add_time), TimeUtil.getShippingTime(data.addtime)));
            order_view_accept_time_text.setText(String.format(getResources().getString(R.string.order_view_accept_time), TimeUtil.getShippingTime(data.accepttime)));
            order_view_expect_time_text.setText(String.format(getResources().getString(R.string.order_view_expect_time), TimeUtil.getShippingTime(data.shippingtime)));
            order_view_arrived_time_text.setText(String.format(getResources().getString(R.string.order_view_arrived_time), TimeUtil.getShippingTime(data.arrivedtime)));
        }

        if (goods != null) {
            order_detail_footer_number_text.setText(String.format(getResources().getString(R.string.order_detail_num), goods.size()));
            // The adapter is made once; a later call updates the texts but keeps the list the
            // first adapter was given.
            if (adapter == null) {
                adapter = new OrderDetailAdapter(this, goods);
                listView.setAdapter(adapter);
            }
        }
        // Runs even when data is null, restyling whatever text the footer views hold at that
        // moment.
        setSpannString();
    }

    /**
     * Rebuilds the footer count and amount texts as SpannableStrings with the OrderDetailNum
     * appearance over their numeric part.
     */
    private void setSpannString() {
        if (goods != null) {
            String detailNum = order_detail_footer_number_text.getText().toString();
            SpannableString NumString = new SpannableString(detailNum);
            // The span starts at index 1 and covers as many characters as the count has digits, so
            // the formatted count must have exactly one character before the number: with 12 goods
            // it covers indices 1 to 3, the two digits.
            NumString.setSpan(new TextAppearanceSpan(this, R.style.OrderDetailNum), 1, String.valueOf(goods.size()).length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            order_detail_footer_number_text.setText(NumString);
        }

        String amount = order_detail_footer_amount_text.getText().toString();
        SpannableString amountString = new SpannableString(amount);
        // The amount span runs from the fixed offset 8 to the end, so the displayed amount text
        // must be at least 8 characters long or setSpan throws.
        amountString.setSpan(new TextAppearanceSpan(this, R.style.OrderDetailNum), 8, amount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        order_detail_footer_amount_text.setText(amountString);
    }


}
