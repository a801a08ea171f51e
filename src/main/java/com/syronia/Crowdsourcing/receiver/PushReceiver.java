/*
 * Handles JPush broadcasts in two ways. When the user opens a notification, it launches
 * MainActivity, or SplashActivity when App.member_id is empty, and passes the push extras along.
 * For any other action that carries extras, it reads order_id from the JSON in EXTRA_EXTRA. It
 * then sends a Constant.SPEECH_ORDER broadcast with that id, skipping an id equal to the last one
 * this instance sent.
 */
package com.syronia.Crowdsourcing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送广播
 */

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Last order id broadcast by this instance; because it starts empty and empty ids are filtered
	 * out, the first id that arrives always differs from it.
	 */
	private String orderId = "";
	private boolean isBroadcasting;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			//用户点击打开了通知
			if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				//打开自定义的Activity
				Intent i = new Intent(context, MainActivity.class);
				if(TextUtils.isEmpty(App.member_id)){
					i = new Intent(context, SplashActivity.class);
				}
				i.putExtras(bundle);
				// NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TOP
				// drops any activities above an existing instance of the target.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}  else {
				if (bundle != null) {
					String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
					Log.e("extras = " + extras, "OrdersWaitFragment");
					try {
						if (!TextUtils.isEmpty(extras)) {
							// getString throws JSONException when order_id is absent, so control
							// lands in the catch and no broadcast is sent.
							String newOrderId = new JSONObject(extras).getString("order_id");
							if (!TextUtils.isEmpty(newOrderId) && !TextUtils.equals(newOrderId, orderId) && !isBroadcasting) {
								isBroadcasting = true;
								orderId = newOrderId;
								Intent intent_speech = new Intent(Constant.SPEECH_ORDER);
								intent_speech.putExtra("order_id", orderId);
								context.sendBroadcast(intent_speech);
								Log.e("order_id = " + orderId, "OrdersWaitFragment");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isBroadcasting = false;
				}
			}

		}
	}
}
