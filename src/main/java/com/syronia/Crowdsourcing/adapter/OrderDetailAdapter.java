/*
 * Binds the goods of one order to a list view through an OrderDetailListViewHolder, which receives
 * the row view, the context and a shared image loader. A holder is made only for a newly inflated
 * row and kept in the view's tag. A recycled row reuses that holder and only gets the new item
 * through setContent.
 */
package com.syronia.Crowdsourcing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.GoodItem;
import com.syronia.Crowdsourcing.viewholder.OrderDetailListViewHolder;

import java.util.List;

/**
 * Goods rows of one order.
 */
public class OrderDetailAdapter extends BaseAdapter {

    private Context context;
    private List<GoodItem> list;
    private ImageLoader imageLoader;

    public OrderDetailAdapter(Context context, List<GoodItem> list) {
        this.context = context;
        this.list = list;
        // Fetched once here and passed to every holder, so all rows load images through the same
        // loader.
        imageLoader = ImageLoader.getInstance();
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
        // The position serves as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        OrderDetailListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_detail_goods, null);
            holder = new OrderDetailListViewHolder(convertView, context, imageLoader);
            convertView.setTag(holder);
        } else {
            holder = (OrderDetailListViewHolder) convertView.getTag();
        }
        holder.setContent(list.get(i));
        return convertView;
    }
}
