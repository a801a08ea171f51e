/*
 * Supplies history order items to a list view, one row layout per row view, and lets a
 * HistoryOrderHolder fill the row. The holder is created only when a row is first inflated and is
 * kept in the view's tag. A recycled row therefore only receives setContent with the item at its
 * new position.
 */
package com.syronia.Crowdsourcing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.HistoryOrderItem;
import com.syronia.Crowdsourcing.viewholder.HistoryOrderHolder;

import java.util.List;

/**
 * Shows the caller's list as it is; the caller changes the list and calls notifyDataSetChanged.
 */
public class HistoryOrderAdapter extends BaseAdapter {

    private Context context;
    private List<HistoryOrderItem> list;

    public HistoryOrderAdapter(Context context, List<HistoryOrderItem> list) {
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
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        HistoryOrderHolder holder;
        if (convertView == null) {
            // With a null parent the root's layout parameters are not applied from a container;
            // the list view gives the row its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_order, null);
            holder = new HistoryOrderHolder(convertView, context);
            convertView.setTag(holder);
        } else {
            holder = (HistoryOrderHolder) convertView.getTag();
        }
        holder.setContent(list.get(i));
        return convertView;
    }
}
