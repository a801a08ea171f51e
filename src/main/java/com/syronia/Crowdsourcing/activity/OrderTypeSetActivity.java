/*
 * Lets the user choose which goods and service categories they take orders for. processLogic
 * chains two requests: getData loads the user's saved category ids into myCategoryList, and only
 * on success does getCategoryList load every goods and services category. showData then adds one
 * CheckBox per category to the two TypeSelView containers and pre-checks the saved ones. Every
 * check change adds or removes that id in typeSel. The title bar's right item posts typeSel only
 * when it differs from the saved list, and the outcome comes back through getResult and the
 * Handler.
 */
package com.syronia.Crowdsourcing.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.entity.BaseEntity;
import com.syronia.Crowdsourcing.entity.MyCategoryEntity;
import com.syronia.Crowdsourcing.entity.TypeEntity;
import com.syronia.Crowdsourcing.entity.TypeItem;
import com.syronia.Crowdsourcing.interfaces.BaseHttpInterface;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.TypeSelView;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * getResult is the callback that save passes to httpRequest.setTrades.
 */
public class OrderTypeSetActivity extends BaseActivity implements BaseHttpInterface {

    private TypeSelView goods_ll;
    private TypeSelView services_ll;
    /**
     * The saved category ids; null until getData succeeds. showData checks membership against it,
     * and the save handler compares against it.
     */
    private List<String> myCategoryList;

    /**
     * Ids currently checked. Pre-checking in showData fires the listeners, so this list starts
     * with every saved id that appears among the loaded categories.
     */
    private List<String> typeSel = new ArrayList<>();
    /**
     * Blocks a second save while one is in flight; only the GET_FAIL branch of the Handler clears
     * it.
     */
    private boolean isPosting = false;
    private List<TypeItem> goodsLit;
    private List<TypeItem> servicesLit;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_type_set);

        titlebar = getViewById(R.id.titleBar);
        title_translucent = getViewById(R.id.title_translucent);
        goods_ll = getViewById(R.id.goods_ll);
        services_ll = getViewById(R.id.services_ll);
    }

    @Override
    protected void setListener() {
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {
            @Override
            public void onClickLeftCtv() {
                finish();
            }

            @Override
            public void onClickRightCtv() {
                // Both lists are sorted in place and compared position by position; a save is
                // posted only on a size difference or the first mismatch. For example, saved [a,b]
                // against selected [b,a] sorts equal and posts nothing, while [a,b] against [a,c]
                // posts at index 1.
                if (!isPosting) {
                    Collections.sort(typeSel);
                    Collections.sort(myCategoryList);
                    if (typeSel.size() == myCategoryList.size()) {
                        for (int i = 0; i < typeSel.size(); i++) {
                            if (!TextUtils.equals(typeSel.get(i),myCategoryList.get(i))) {
                                isPosting=true;
                                save();
                                break;
                            }
                        }
                    }else{
                        isPosting=true;
                        save();
                    }
                }
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        getData();
    }

    /**
     * The two requests run in sequence because showData needs myCategoryList to decide which boxes
     * start checked.
     */
    private void getData() {
        ApiClient.getMyCategoryList(new BBApiRespHandler<MyCategoryEntity>(this, this, false) {
            @Override
            protected void onSucess(MyCategoryEntity entity) {
                if (entity != null && TextUtils.equals("0", entity.error)) {
                    myCategoryList = entity.data;
                    getCategoryList();
                }
            }
        });
    }

    private void getCategoryList() {
        ApiClient.getCategoryList(new BBApiRespHandler<TypeEntity>(this, this, false) {
            @Override
            protected void onSucess(TypeEntity entity) {
                if (entity != null && TextUtils.equals("0", entity.error)) {
                    goodsLit = entity.data.goods;
                    servicesLit = entity.data.services;
                    Log.e("goodsLit=" + goodsLit.size(), TAG);
                    showData();
                }
            }
        });
    }

    private void showData() {
        // The usable width is split into 23 parts: each box takes 5 parts and each gap 1 part, so
        // four boxes and three gaps fill it exactly. For example, a measured width of 470 gives
        // 460, boxes 100 wide and 40 high, and 20 gaps.
        int width = goods_ll.getMeasuredWidth() - 10;
        int text_width = width * 5 / 23;
        int gap_width = width / 23;

        goods_ll.setHOR_MARGIN(gap_width);
        services_ll.setHOR_MARGIN(gap_width);

        if (goodsLit != null && goodsLit.size() > 0) {
            for (int i = 0; i < goodsLit.size(); i++) {
                CheckBox textView = new CheckBox(this);
                textView.setText(goodsLit.get(i).name);
                Log.e("name=" + goodsLit.get(i).name, TAG);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(getResources().getColor(R.color.black3));
                textView.setWidth(text_width);
                textView.setHeight(text_width * 2 / 5);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.selector_good_type_bg);
                // A transparent button drawable hides the check mark, so the selector background
                // alone shows the state.
                textView.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                textView.setHeight(text_width * 2 / 5);

                // A final copy of the index lets the listener look up its own category id.
                final int finalI = i;
                textView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            textView.setTextColor(getResources().getColor(R.color.white));
                            // Any check sets the right title text to save. Unchecking removes the
                            // first equal id string from typeSel.
                            typeSel.add(goodsLit.get(finalI).id);
                            titlebar.setRightText(R.string.save);
                        } else {
                            textView.setTextColor(getResources().getColor(R.color.black3));
                            typeSel.remove(goodsLit.get(finalI).id);
                        }
                    }
                });

                // setChecked is called after the listener is attached, so pre-checked boxes also
                // turn white and add their ids to typeSel.
                if (myCategoryList.contains(goodsLit.get(i).id)) {
                    Log.e("contains=" + goodsLit.get(i).id, TAG);
                    textView.setChecked(true);
                }

                goods_ll.addView(textView);
            }
        }

        // Same construction as the goods boxes, but with the service background selector.
        if (servicesLit != null && servicesLit.size() > 0) {
            for (int i = 0; i < servicesLit.size(); i++) {
                CheckBox textView = new CheckBox(this);
                textView.setText(servicesLit.get(i).name);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setTextColor(getResources().getColor(R.color.black3));
                textView.setWidth(text_width);
                textView.setHeight(text_width * 2 / 5);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.selector_service_type_bg);
                textView.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                textView.setHeight(text_width * 2 / 5);

                final int finalI = i;
                textView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            textView.setTextColor(getResources().getColor(R.color.white));
                            typeSel.add(servicesLit.get(finalI).id);
                            titlebar.setRightText(R.string.save);
                        } else {
                            textView.setTextColor(getResources().getColor(R.color.black3));
                            typeSel.remove(servicesLit.get(finalI).id);
                        }
                    }
                });
                if (myCategoryList.contains(servicesLit.get(i).id)) {
                    textView.setChecked(true);
                }

                services_ll.addView(textView);
            }
        }
    }

    /**
     * Posts member_id, member_name taken from the member's mobile, and one "categories[]" field
     * per selected id; an empty selection sends only the two member fields.
     */
    private void save() {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.add("member_id", App.member_id);
        formEncodingBuilder.add("member_name", App.memberInfo.mobile);
        for (int i = 0; i < typeSel.size(); i++) {
            formEncodingBuilder.add("categories[]", typeSel.get(i));
        }
        httpRequest.setTrades(formEncodingBuilder, this);
    }

    /**
     * getResult sends a message here so the toast and navigation run through this Handler.
     * GET_DATA_SUCCESS and GET_DATA_FAIL show the server message and leave the screen. GET_FAIL
     * means no response and keeps the screen open for another save.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.GET_DATA_SUCCESS:
                    ToastUtil.show((String) msg.obj);
                    backward();
                    break;
                case Constant.GET_DATA_FAIL:
                    ToastUtil.show((String) msg.obj);
                    backward();
                    break;
                case Constant.GET_FAIL:
                    // Clearing isPosting is what lets the save item post again after a failure.
                    isPosting = false;
                    ToastUtil.show(R.string.get_fail);
                    break;
            }
        }
    };

    @Override
    public void getResult(BaseEntity baseEntity, int resultCode) {
        // The server message rides in obj for both the success and the error branch, and the
        // Handler toasts it.
        Message message = Message.obtain();
        // A null entity is reported as GET_FAIL, so the user stays on the screen.
        if (baseEntity == null) {
            message.what = Constant.GET_FAIL;
        } else {
            message.obj = baseEntity.message;
            if (TextUtils.equals("0", baseEntity.error)) {
                message.what = Constant.GET_DATA_SUCCESS;
            } else {
                message.what = Constant.GET_DATA_FAIL;
            }
        }
        // The Handler was created with the activity on the thread that built it, so handleMessage
        // runs on that thread whichever thread calls getResult.
        handler.sendMessage(message);
    }
}
