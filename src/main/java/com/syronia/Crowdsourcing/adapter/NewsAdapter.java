/*
 * Binds message items to a list view, one title and one content text view per row. A ViewHolder
 * with those two views goes into the tag of each newly inflated row, so a recycled row skips the
 * view lookups and only receives new text. Count and items come straight from the list given to
 * the constructor.
 */
package com.syronia.Crowdsourcing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.NewsItem;

import java.util.List;

/**
 * Message rows: title and content.
 */
public class NewsAdapter extends BaseAdapter {

    private Context context;
    private List<NewsItem> list;

    public NewsAdapter(Context context, List<NewsItem> list) {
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
        // The position serves as the id, so ids are not tied to particular messages.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsItem item = list.get(i);
        // A null title or content shows as empty text.
        holder.news_title.setText(item.title);
        holder.news_content.setText(item.content);
        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter; built once per inflated row.
     */
    private static class ViewHolder {
        TextView news_title;
        TextView news_content;

        ViewHolder(View view) {
            news_title = view.findViewById(R.id.news_title);
            news_content = view.findViewById(R.id.news_content);
        }
    }
}
