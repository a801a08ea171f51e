/*
 * Caches the four text views of a history-order row and fills them from a HistoryOrderItem. The
 * constructor looks up the views once, and setContent can then be called each time the row is
 * rebound.
 */
package com.syronia.Crowdsourcing.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.HistoryOrderItem;
import com.syronia.Crowdsourcing.util.TimeUtil;

public class HistoryOrderHolder {

	public TextView addTimeTextView;
	public TextView orderAmountTextView;
	public TextView addressTextView;
	public TextView orderStatusTextView;
	private Context context;

	public HistoryOrderHolder(View view, Context context) {
		this.context = context;
		this.addTimeTextView = view.findViewById(R.id.add_time_textView);
		this.orderAmountTextView = view.findViewById(R.id.order_amount_textView);
		this.orderStatusTextView = view.findViewById(R.id.order_status_textView);
		this.addressTextView = view.findViewById(R.id.address_TextView);
	}

	public void setContent(HistoryOrderItem order) {
		// The raw add time is formatted for display by TimeUtil.getHistoryAddTime.
		this.addTimeTextView.setText(TimeUtil.getHistoryAddTime(order.addtime));
		this.orderAmountTextView.setText(order.order_amount);
		this.addressTextView.setText(order.address);
		this.orderStatusTextView.setText(order.status);
	}

}
