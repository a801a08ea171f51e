/*
 * Hosts four tab pages in a pager that cannot be swiped, picked through a radio group, and offers
 * an update dialog when the server reports a newer version. It also runs a repeating location
 * loop. timeExecute arms a one-shot timer, and the timer posts MSG_SET_LOCATION to the handler,
 * which starts the location client once permission is held. onLocationChanged stores the fix in
 * App.memberInfo and stops the client. It then asks the server for the next delay and re-arms the
 * timer with it. The loop and the push alias/tags are started from the first onResume that sees a
 * member id, and the fragment fields filled by the pager adapter are shared with the location and
 * touch code.
 */
package com.syronia.Crowdsourcing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.bingoogolapple.bgabanner.BGAViewPager;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.dialog.VersionDialog;
import com.syronia.Crowdsourcing.entity.FrequencyEntity;
import com.syronia.Crowdsourcing.entity.VersionEntity;
import com.syronia.Crowdsourcing.entity.VersionItem;
import com.syronia.Crowdsourcing.fragment.BaseFragment;
import com.syronia.Crowdsourcing.fragment.NewsFragment;
import com.syronia.Crowdsourcing.fragment.OrdersReceivedFragment;
import com.syronia.Crowdsourcing.fragment.OrdersWaitFragment;
import com.syronia.Crowdsourcing.fragment.PersonalFragment;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.BaseUtils;
import com.syronia.Crowdsourcing.util.NetUtil;
import com.syronia.Crowdsourcing.util.SPUtil;
import com.syronia.Crowdsourcing.view.ResideMenu;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements AMapLocationListener {
    private NewsFragment newsFragment;
    public OrdersReceivedFragment ordersReceivedFragment;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int WRITE_COARSE_LOCATION_REQUEST_CODE = 100;
    private BGAViewPager mainContent;
    private OrdersWaitFragment ordersWaitFragment;
    private PersonalFragment personalFragment;

    /**
     * Message codes for the handler: the two push retries and the timer-driven location start.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    private static final int MSG_SET_LOCATION = 1003;

    private RadioGroup radioGroup;
    private RadioButton order_wait_btn;
    private RadioButton order_received_btn;
    private RadioButton news_btn;
    private RadioButton personal_btn;

    /**
     * X of the last ACTION_DOWN seen on pages other than the first, used to measure horizontal
     * drags in dispatchTouchEvent.
     */
    private float lastActionDownX;
    /**
     * Filled on the first setAliasAndTags call, so its emptiness marks whether tags have been sent
     * yet.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * Keeps the alias/tags setup and the first timer start to a single run per activity instance.
     */
    private boolean hasSetAlias;
    /**
     * The one pending location task; timeExecute cancels it before scheduling a new one, so at
     * most one is waiting.
     */
    private TimerTask task;
    private VersionDialog versionDialog;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must run before processLogic and setListener use mainContent and radioGroup, which are
        // only assigned here.
        setContentView(R.layout.activity_main);
        radioGroup = getViewById(R.id.rg_main_tab);
        mainContent = getViewById(R.id.vp_main_content);
        order_wait_btn = getViewById(R.id.main_tab1);
        order_received_btn = getViewById(R.id.main_tab2);
        news_btn = getViewById(R.id.main_tab3);
        personal_btn = getViewById(R.id.main_tab4);

        //初始化定位
        initLocation();
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // With four pages, a limit of 3 keeps every page that has been created alive, so the
        // fragment fields stay usable while other tabs are shown.
        mainContent.setOffscreenPageLimit(3);
        mainContent.setAdapter(new ContentAdapter(getSupportFragmentManager()));
        // Pages change only through the radio group or onNewIntent, never by swiping.
        mainContent.setAllowUserScrollable(false);
        mainContent.setPageChangeDuration(0);
        mainContent.setCurrentItem(0);
        // The version check waits 1000 ms on the main-thread handler before it runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkVersion();
            }
        }, 1000);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void setListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab ids map to pager positions 0 to 3, the same order ContentAdapter uses.
                switch (checkedId) {
                    case R.id.main_tab1:
                        mainContent.setCurrentItem(0);
                        break;
                    case R.id.main_tab2:
                        mainContent.setCurrentItem(1);
                        break;
                    case R.id.main_tab3:
                        mainContent.setCurrentItem(2);
                        break;
                    case R.id.main_tab4:
                        mainContent.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    private void checkVersion() {
        ApiClient.checkVersion(new BBApiRespHandler<VersionEntity>(this, this, false) {
            @Override
            protected void onSucess(VersionEntity entity) {
                // Only an error value of "0" counts as success; any other reply shows nothing.
                if (entity != null && TextUtils.equals("0", entity.error)) {
                    judgeVersion(entity.data.version.android);
                }
            }
        });
    }

    private void judgeVersion(VersionItem versionItem) {
        String serverVersion = versionItem.version;
        // If a V appears anywhere, the first character is dropped, so "V1.2.3" becomes "1.2.3".
        if (serverVersion.contains("V") || serverVersion.contains("v")) {
            serverVersion = serverVersion.substring(1, serverVersion.length());
        }
        String currentVersion = BaseUtils.getVersion(this);
        // The parts are compared as numbers from the left, so "1.10.0" is newer than "1.9.0"; when
        // the shorter one matches the start of the longer, the longer is newer.
        String[] versionService = serverVersion.split("\\.");
        String[] versionNow = currentVersion.split("\\.");
        int compare = 0;
        // Example: server "1.2" and current "1.2.0" compare equal over two parts, and the server
        // has fewer parts, so no dialog is shown.
        for (int i = 0; compare == 0 && i < Math.min(versionService.length, versionNow.length); i++) {
            // Every part must parse as an integer, or parseInt throws.
            compare = Integer.compare(Integer.parseInt(versionService[i]), Integer.parseInt(versionNow[i]));
        }
        if (compare > 0 || (compare == 0 && versionService.length > versionNow.length)) {
            versionDialog = new VersionDialog(this);
            versionDialog.setUrlAndVersion(versionItem.url, serverVersion);
            // The entry's mSwitch flag decides whether the dialog is forced.
            versionDialog.setIsForced(versionItem.mSwitch);
            versionDialog.show();
        }


    }


    /**
     * ****************************** 定位 *************************************
     */
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private boolean isShowPermissionRequestUI = false;
    private boolean hasGetPosData;

    //初始化定位
    private void initLocation() {
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Options: 20000 ms HTTP timeout and 5000 ms interval; the client is created here but not
        // started.
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setHttpTimeOut(20000);
        mLocationOption.setInterval(5000);
        //初始化定位
        mLocationClient = new AMapLocationClient(this);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        // Location starts only from the MSG_SET_LOCATION handler case or after the permission
        // grant.
        mLocationClient.setLocationOption(mLocationOption);

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {//定位的回调
        if (aMapLocation != null) {
            // An error code of 0 marks a valid fix; failed fixes are ignored, and no new timer is
            // armed from them.
            if (aMapLocation.getErrorCode() == 0) {
                App.memberInfo.mlong = Double.toString(aMapLocation.getLongitude());
                App.memberInfo.lat = Double.toString(aMapLocation.getLatitude());
                // One fix per timer tick; the client stays stopped until the next
                // MSG_SET_LOCATION.
                mLocationClient.stopLocation();
                // The first good fix loads both order lists once; later fixes only update the
                // stored coordinates.
                if(!hasGetPosData){
                    hasGetPosData = true;
                    // Both fields must already hold their fragments here. They are set in
                    // ContentAdapter.instantiateItem, also when the pager restores its fragments.
                    ordersWaitFragment.getData();
                    ordersReceivedFragment.getData();
                }

                // Without a member id no frequency is requested, so the loop ends after this fix.
                if (!TextUtils.isEmpty(App.member_id)) {
                    ApiClient.getLocationFrequence(App.memberInfo.mlong, App.memberInfo.lat, new BBApiRespHandler<FrequencyEntity>(this, this, false) {
                        @Override
                        protected void onSucess(FrequencyEntity content) {
                            if (content != null && TextUtils.equals("0", content.error)) {
                                Log.d("flag", content.data.frequency);
                                // The server frequency is a whole number of seconds and becomes
                                // the next timer delay, which keeps the loop running.
                                timeExecute(content.data.frequency);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * 检查定位权限
     */
    private boolean isGetLocationPermission() {
        // Returns true on SDK versions below M or once coarse location is granted. Otherwise it
        // asks at most once until the answer arrives and returns false. In that case a later grant
        // starts location from onRequestPermissionsResult.
        boolean isHavePermission = false;

        // android 6.0以上需要动态权限检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int selfPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                if (!isShowPermissionRequestUI) {
                    isShowPermissionRequestUI = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            WRITE_COARSE_LOCATION_REQUEST_CODE);
                }
            } else {
                isHavePermission = true;
            }
        } else {
            isHavePermission = true;
        }

        return isHavePermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == WRITE_COARSE_LOCATION_REQUEST_CODE) {
            // Clearing the flag lets a later timer tick ask again after a denial.
            isShowPermissionRequestUI = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant starts location at once instead of waiting for the next timer tick.
                mLocationClient.startLocation();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "main" extra is a page index; it must be 0 to 3, because it also picks the radio
        // child at the same position.
        if (intent != null && intent.hasExtra("main")) {
            int flag = intent.getIntExtra("main", 0);
            mainContent.setCurrentItem(flag);
            radioGroup.check(radioGroup.getChildAt(flag).getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume with a member id sends the alias/tags and starts the first location
        // after 1 second.
        if (!TextUtils.isEmpty(App.member_id)) {
            if (!hasSetAlias) {
                hasSetAlias = true;
                setAliasAndTags();
                timeExecute("1");
            }
        }
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared speech synthesizer and releases the location client.
        App.mSpeechSynthesizer.stop();
        mLocationClient.onDestroy();
    }

    /**
     * ****************************** JPush set Alias and Tags ***********************************
     */

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.e(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e(TAG, logs);
                    if (NetUtil.isNet(MainActivity.this)) {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.e(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Same handling as the alias callback, but on 6002 it resends the tag set through
     * MSG_SET_TAGS.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.e(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.e(TAG, logs);
                    if (NetUtil.isNet(MainActivity.this)) {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } else {
                        Log.e(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }

        }
    };

    /**
     * Tasks run on the Timer's own thread, so they only post a message for the handler to act on.
     */
    Timer timer = new Timer();

    /**
     * Created as a field during construction, so it handles messages on the thread that built the
     * activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Sends only the alias, passing null for the tags.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                case MSG_SET_LOCATION:

                    // When permission is missing, this tick only requests it and does not arm a
                    // new timer.
                    if (isGetLocationPermission()) {
                        mLocationClient.startLocation();
                    }
                    break;

                default:
            }
        }
    };

    private void setAliasAndTags() {
        // Only the first call does anything, because it fills tags; the alias is sent only if a
        // mobile number is stored.
        if (tags.size() == 0) {
            String mobile = SPUtil.getString("mobile");
            if (!TextUtils.isEmpty(mobile)) {
                handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, mobile));
            }
            // The tag set holds the single string from R.string.tag, kept in insertion order.
            Set<String> tagSet = new LinkedHashSet<String>();
            tags.clear();
            tags.add(getResources().getString(R.string.tag));
            for (String sTagItme : tags) {
                tagSet.add(sTagItme);
            }
            handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
        }
    }

    /**
     * Fragment 控制
     */
    private class ContentAdapter extends FragmentPagerAdapter {

        /**
         * Builds the four pages and keeps the activity's fragment fields pointing at the instances
         * the pager really shows.
         */
        public ContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates each page fragment lazily and caches it in its field; getCount keeps
            // positions within 0 to 3.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (ordersWaitFragment == null) {
                        ordersWaitFragment = new OrdersWaitFragment();
                    }
                    fragment = ordersWaitFragment;
                    break;
                case 1:
                    if (ordersReceivedFragment == null) {
                        ordersReceivedFragment = new OrdersReceivedFragment();
                    }
                    fragment = ordersReceivedFragment;
                    break;
                case 2:
                    if (newsFragment == null) {
                        newsFragment = new NewsFragment();
                    }
                    fragment = newsFragment;
                    break;
                case 3:
                    if (personalFragment == null) {
                        personalFragment = new PersonalFragment();
                    }
                    fragment = personalFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds instead of
            // calling getItem, so the fields are set from its result.
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    ordersWaitFragment = (OrdersWaitFragment) fragment;
                    break;
                case 1:
                    ordersReceivedFragment = (OrdersReceivedFragment) fragment;
                    break;
                case 2:
                    newsFragment = (NewsFragment) fragment;
                    break;
                case 3:
                    personalFragment = (PersonalFragment) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the four tabs in the radio group and the four cases above.
            return 4;
        }
    }


    public void timeExecute(String time) {
        // Cancelling first keeps the frequency reply and the onResume start from leaving two tasks
        // pending.
        if (task != null) {
            task.cancel();
            task = null;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                // The location client is started on the handler's thread, not on the timer thread.
                handler.sendEmptyMessage(MSG_SET_LOCATION);
            }
        };
        //设置一个timer
        timer.schedule(task, Integer.parseInt(time) * 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first page Back closes an open reside menu first. Otherwise, and on every other
        // page, it goes to the app's double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mainContent.getCurrentItem() == 0) {
                if (ordersWaitFragment != null && ordersWaitFragment.resideMenu != null && ordersWaitFragment.resideMenu.isOpened()) {
                    ordersWaitFragment.resideMenu.closeMenu();
                } else {
                    App.getsInstance().exitWithDoubleClick();
                }
            } else {
                App.getsInstance().exitWithDoubleClick();
            }
        }
        // Returns false for every key, and super.onKeyDown is never called.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch routing changes only when a member id is set and the first page's fragment exists.
        if (!TextUtils.isEmpty(App.member_id)) {
            if (ordersWaitFragment != null) {
                if (mainContent.getCurrentItem() == 0) {
                    // The reside menu is built and attached on the first touch on page 0, with
                    // scale 0.5; later touches call setContent first.
                    if (ordersWaitFragment.resideMenu == null) {
                        ordersWaitFragment.resideMenu = new ResideMenu(this);
                        ordersWaitFragment.resideMenu.attachToActivity(this);
                        ordersWaitFragment.resideMenu.setScaleValue(0.5f);
                    } else {
                        ordersWaitFragment.resideMenu.setContent();
                    }
                    // On page 0 every touch goes through the reside menu, which decides what
                    // reaches the views.
                    return ordersWaitFragment.resideMenu.dispatchTouchEvent(ev);
                } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    lastActionDownX = ev.getX();
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // Example: down at x = 100 and a move to 160 give an offset of 60, so the move
                    // is dropped; a move to 140 gives 40 and is passed on.
                    int xOffset = (int) (ev.getX() - lastActionDownX);
                    if (xOffset < -50 || xOffset > 50) {
                        return false;
                    }
                }


            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
