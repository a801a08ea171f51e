/*
 * Caches the views of an order list row and binds an OrderItem to them. The bound values are the
 * picture, arrival time, amount, income, distance and address. When the order's timer field equals
 * "1", a clock text derived from the shipping time is shown; otherwise that view is hidden but
 * still takes up its space.
 */
package com.syronia.Crowdsourcing.viewholder;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.OrderItem;
import com.syronia.Crowdsourcing.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderListViewHolder {

	public TextView order_time;
	public TextView order_clock_time;
	public TextView order_amount;
	public TextView order_income;
	public TextView order_distance;
	public TextView order_address;
	public TextView order_detail_address;
	public ImageView order_access_state;
	public ImageLoader imageLoader;

	private Context context;
	private OrderItem order;

	public ImageView goods_imageView;
	private RelativeLayout list_top_rv;

	/**
	 * Compared with order.timer to decide whether the clock text is shown.
	 */
	public static final String SHOW_SHIPPING_TIME_FLAG = "1";
	private Handler mHandler;

	public OrderListViewHolder(View view, Context context, ImageLoader imageLoader) {

		this.context = context;
		this.imageLoader = imageLoader;
		this.order_time = view.findViewById(R.id.order_time);
		this.order_clock_time = view.findViewById(R.id.order_clock_time);
		this.order_amount = view.findViewById(R.id.order_amount);
		this.goods_imageView = view.findViewById(R.id.goods_imageView);
		this.order_income = view.findViewById(R.id.order_income);
		this.order_distance = view.findViewById(R.id.order_distance);
		this.order_address = view.findViewById(R.id.order_address);
		this.order_detail_address = view.findViewById(R.id.order_detail_address);

		list_top_rv = view.findViewById(R.id.list_top_rv);
		mHandler = new Handler();

	}

	public void setContent(OrderItem order) {
		this.order = order;
		// A null order leaves every view holding whatever the row showed before.
		if (order != null) {
			imageLoader.displayImage(order.headpic, goods_imageView, App.getGoodPicOptions());
			// The formatted shipping time is inserted into the arrive_time string resource.
			order_time.setText(String.format(context.getString(R.string.arrive_time), TimeUtil.getShippingTime(order.shippingtime)));
			order_amount.setText(order.order_amount);
			order_income.setText(order.income);
			order_distance.setText(order.distance);
			// Province, city and area are joined with single spaces into one line.
			order_address.setText(order.province + " " + order.city + " " + order.area);
			order_detail_address.setText(order.detail);
			// TextUtils.equals is null-safe, so a null timer simply hides the clock.
			if (TextUtils.equals(SHOW_SHIPPING_TIME_FLAG, order.timer)) {
				this.order_clock_time.setVisibility(View.VISIBLE);
				// The difference from the shipping time is computed once, when the row is bound,
				// and converted into clock text.
				int	diffTime = TimeUtil.getDifftime(order.shippingtime);
				this.order_clock_time.setText(TimeUtil.getClockTime(diffTime));
			} else {
				// INVISIBLE rather than GONE keeps the row layout the same whether or not the
				// clock is shown.
				this.order_clock_time.setVisibility(View.INVISIBLE);
			}
		}
	}

}
