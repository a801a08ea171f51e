/*
 * Holds process-wide state in static fields: the logged-in member's id, token and info, the speech
 * synthesizer, and image display options built on first use. onCreate records the instance for
 * getsInstance and registers lifecycle callbacks, so every activity from its onCreate to its
 * onDestroy is kept in a list that exit finishes. It then sets up the image loader, the push
 * service and the speech synthesizer. exitWithDoubleClick compares the current time with the last
 * back press stored on this single App object to choose between showing a hint and exiting.
 */
package com.syronia.Crowdsourcing;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.tts.client.SpeechSynthesizer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syronia.Crowdsourcing.entity.MemberData;
import com.syronia.Crowdsourcing.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class App extends Application {
    /**
     * Set in onCreate; getsInstance returns null before that, so code that needs it, such as the
     * request queue in OKVolley, must run after the application is created.
     */
    private static App sInstance;

    public static String member_id;
    public static String token;
    /**
     * Never null: the location fix writes into it before the member info is loaded.
     */
    public static MemberData memberInfo = new MemberData();
    public static SpeechSynthesizer mSpeechSynthesizer;

    private static DisplayImageOptions goodPicOptions;
    private static DisplayImageOptions advatarOptions;

    /**
     * Activities created and not yet destroyed, in creation order; the lifecycle callbacks
     * registered in onCreate keep it up to date.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Starts at zero, so the first press is always more than 2000 ms past it and only shows the
     * hint.
     */
    private long lastBackTime;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });

        // Initialised once here, so ImageLoader.getInstance() in the adapters and fragments
        // already has a configuration.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        JPushInterface.init(this);

        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
    }

    public static App getsInstance() {
        return sInstance;
    }

    /**
     * 关闭所有打开的页面
     */
    public void exit() {
        // Walks a copy, because a finished activity can reach onActivityDestroyed and be removed
        // from the list while it is being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * The first press only shows the hint; a second press within 2 s closes every page.
     */
    public void exitWithDoubleClick() {
        long now = System.currentTimeMillis();
        // Example: a press at 10000 ms after one at 9000 ms gives 1000, not above 2000, so exit
        // runs; a press at 12500 ms gives 3500, so only the hint shows and 12500 is stored.
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            ToastUtil.show("再按一次退出程序");
        } else {
            exit();
        }
    }

    /**
     * Built on the first call and the same object returned to every later caller.
     */
    public static DisplayImageOptions getGoodPicOptions() {
        if (goodPicOptions == null) {
            goodPicOptions = placeholderOptions(R.drawable.default_goods_pic);
        }
        return goodPicOptions;
    }

    public static DisplayImageOptions getAdvatarOptions() {
        if (advatarOptions == null) {
            advatarOptions = placeholderOptions(R.drawable.default_advatar);
        }
        return advatarOptions;
    }

    /**
     * 加载中、无地址和加载失败时都显示 placeholder
     */
    private static DisplayImageOptions placeholderOptions(int placeholder) {
        // With memory and disk caching, images come from cache after the first load; RGB_565 takes
        // two bytes per pixel instead of four and has no alpha channel.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
