/*
 * Binds income records to a list view, putting each record's order number, time and amount into
 * three text views. On first inflation a ViewHolder caching the three views goes into the row's
 * tag, and a recycled row reads it back instead of searching again. Count and items are read from
 * the list given to the constructor on each call.
 */
package com.syronia.Crowdsourcing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.IncomeItem;

import java.util.List;

/**
 * Income rows: order number, time and amount, shown as the server sends them.
 */
public class IncomeAdapter extends BaseAdapter {

    private Context context;
    private List<IncomeItem> list;

    public IncomeAdapter(Context context, List<IncomeItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id does not follow its record when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_income, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The fields are set directly as strings; a null field shows as empty text.
        IncomeItem item = list.get(i);
        holder.income_order_sn.setText(item.order_sn);
        holder.income_add_time.setText(item.add_time);
        holder.income_order_amount.setText(item.order_amount);
        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter; one is made for each inflated row.
     */
    private static class ViewHolder {
        TextView income_order_sn;
        TextView income_add_time;
        TextView income_order_amount;

        ViewHolder(View view) {
            income_order_sn = view.findViewById(R.id.income_order_sn);
            income_add_time = view.findViewById(R.id.income_add_time);
            income_order_amount = view.findViewById(R.id.income_order_amount);
        }
    }
}
