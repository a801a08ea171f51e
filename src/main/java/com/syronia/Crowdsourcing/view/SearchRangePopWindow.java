/*
 * Shows a centred popup that lists search-range labels and reports the tapped row back through
 * SearchRangePopWindowInterface, then closes itself. The constructor inflates the layout, wires
 * the list to an inner adapter and sizes the window: it is the screen width minus 58dp wide and
 * three measured rows tall. showPopupWindowView stores the current range before refreshing the
 * adapter, so getView can highlight the matching row. The method toggles the window: one call
 * opens it and the next closes it.
 */
package com.syronia.Crowdsourcing.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.util.CommonUtils;

import java.util.List;

public class SearchRangePopWindow extends PopupWindow {

	private Context context;
	private List<String> list;
	private SearchRangePopWindowInterface searchRangePopWindowInterface;
	private View convertView;
	private int windowWidth;
	private SearchRangeListAdapter searchRangeListAdapter;
	private int itemHeight;
	/**
	 * Distance value whose thousands part picks the highlighted row; for example 3000 gives 3,
	 * which highlights position 2.
	 */
	private int currentRange;

	public SearchRangePopWindow(Activity context, List<String> list, SearchRangePopWindowInterface searchRangePopWindowInterface) {
		super();
		this.context = context;
		this.list = list;
		this.searchRangePopWindowInterface = searchRangePopWindowInterface;
		this.convertView = LayoutInflater.from(context).inflate(R.layout.popup_window_search_range_layout, null);
		this.windowWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		ListView listView = convertView.findViewById(R.id.search_range_listView);
		searchRangeListAdapter = new SearchRangeListAdapter();
		listView.setAdapter(searchRangeListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback gets a one-based index, so tapping the first row reports 1 rather
				// than 0.
				searchRangePopWindowInterface.listItemClickListener(position + 1);
				closePopupWindowView();
			}
		});

		setContentView(convertView);

		if (searchRangeListAdapter != null) {
			// Row 0 is measured with unspecified specs (0, 0) to get its natural height; the
			// window height below is three times this value.
			View view = searchRangeListAdapter.getView(0, null, listView);
			view.measure(0, 0);
			itemHeight = view.getMeasuredHeight();
		}

		// 设置弹出窗口的宽
		this.setWidth(windowWidth - CommonUtils.dip2px(context, 58));

		// 设置弹出窗口的高
		this.setHeight(itemHeight * 3);

		// 设置弹出窗口可点击
		this.setFocusable(true);
		// Combined with focusable, the window takes key and touch focus while it is shown.
		this.setOutsideTouchable(false);
		this.update();

		// 实例化一个ColorDrawable
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.black));

		// 设置弹出窗口的背景
		this.setBackgroundDrawable(dw);

	}

	// 关闭弹出窗
	public void closePopupWindowView() {
		if (this.isShowing()) {
			this.dismiss();
		}

	}

	// 打开窗口
	public void showPopupWindowView(View parent, int currentRange) {
		// The range must be stored before refreshData, because getView reads currentRange when the
		// rows are rebuilt.
		this.currentRange = currentRange;
		searchRangeListAdapter.refreshData();
		// A second call while the window is showing closes it instead of reopening it.
		if (this.isShowing()) {
			closePopupWindowView();
		} else {
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	private class SearchRangeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list both give a count of 0.
			return (list != null && list.size() > 0) ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, ignoring the recycled view, so no background
			// colour carries over from an earlier row.
			convertView = LayoutInflater.from(context).inflate(R.layout.search_range_list_item_layout, null);
			
			TextView rangeTextView = convertView.findViewById(R.id.range_item_textView);
			LinearLayout outSideLayout = convertView.findViewById(R.id.outside_layout);
			// Integer division: for example 2500 gives 2, so position 1 gets the white background
			// and every other row gets eee. A value below 1000 gives 0, which leaves all rows with
			// the layout's own background.
			int range = currentRange / 1000;
			if(range != 0){
				if (position == (range-1)) {
					outSideLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				}else {
					outSideLayout.setBackgroundColor(context.getResources().getColor(R.color.eee));
				}
			}
			rangeTextView.setText((String) getItem(position));
			return convertView;
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

	}

	public interface SearchRangePopWindowInterface {
		/**
		 * Receives the one-based row index chosen in the popup.
		 */
		void listItemClickListener(int position);
	}

}
