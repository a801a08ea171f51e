/*
 * Binds order items to list rows through OrderListViewHolder and refreshes a countdown on each
 * visible row once a second. A Timer posts a message every 1000 ms to a Handler built on the
 * constructing thread. The handler walks every order, asks TimeUtil.getDifftime about its
 * shippingtime, and writes the clock text straight into the matching visible row instead of
 * rebuilding the list. The timer keeps firing until cancelTimer is called.
 */
package com.syronia.Crowdsourcing.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.OrderItem;
import com.syronia.Crowdsourcing.util.TimeUtil;
import com.syronia.Crowdsourcing.view.XListView;
import com.syronia.Crowdsourcing.viewholder.OrderListViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderItem> list;
    private List<TextView> clockTexts = new ArrayList<>();
    private ImageLoader imageLoader;
    private XListView listView;
    private Handler handler;
    private Timer timer = null;
    public OrderListAdapter(Context context, List<OrderItem> list,XListView listView){
        this.list = list;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        this.listView = listView;
        timer = new Timer();
        // setTimer runs before initHandler; the one-second first delay is what leaves handler
        // assigned before the first message is sent.
        setTimer();
        initHandler();
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int difftime = 0;
                for(int i=0;i< list.size();i++){
                    difftime = TimeUtil.getDifftime(list.get(i).shippingtime);
                    // Values from 1 to 1799 show a countdown; anything else, including 0 and 1800,
                    // hides the clock. Data index i maps to list position i+1, so order 0 updates
                    // row 1.
                    if(difftime < 1800 && difftime > 0){
                        updateItemView(i+1,difftime);
                    }else {
                        updateItemView(i+1,0);
                    }
                }
            }
        };
    }

    /**
     * Turns an absolute list position into a child index among the on-screen rows. With rows 3 to
     * 8 visible, position 5 updates child 2, while positions 2 and 9 are skipped. INVISIBLE rather
     * than GONE keeps the row height steady as the clock toggles.
     */
    public void updateItemView(int position,int difftime){
        int visiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if(position <= lastVisiblePosition){
            int index = position - visiblePosition;
            if(index >= 0){
                View view = listView.getChildAt(index);
                if(view != null){
                    TextView order_clock_time = view.findViewById(R.id.order_clock_time);
                    if(order_clock_time != null){
                        if(difftime == 0){
                            if(order_clock_time.getVisibility() == View.VISIBLE){
                                order_clock_time.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            if(order_clock_time.getVisibility() == View.INVISIBLE){
                                order_clock_time.setVisibility(View.VISIBLE);
                            }
                            order_clock_time.setText(TimeUtil.getClockTime(difftime));
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        OrderListViewHolder orderListViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list,null);
            orderListViewHolder =  new OrderListViewHolder(convertView,context,imageLoader);
            convertView.setTag(orderListViewHolder);
        }else {
            orderListViewHolder = (OrderListViewHolder) convertView.getTag();
        }
        // Recycled views keep their holder in the tag, so setContent must rebind every field on
        // each call.
        orderListViewHolder.setContent(list.get(i));
        return convertView;
    }

    public void refreshData(List<OrderItem> list){
        // Keeps the caller's list object itself, so later changes to it show up on the next tick
        // or redraw.
        this.list=list;
        notifyDataSetChanged();
    }

    public void setTimer() {
        this.timer.schedule(new TimerTask() {
            public void run() {
                handler.sendMessage(Message.obtain());
            }
        }, 1000L, 1000L);
    }

    /**
     * Stops the countdown for good; called when the list's screen is destroyed.
     */
    public void cancelTimer() {
        // A cancelled java.util.Timer cannot schedule again, so setTimer throws
        // IllegalStateException after this call.
        timer.cancel();
    }
}
