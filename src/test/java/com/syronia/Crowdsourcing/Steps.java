package com.syronia.Crowdsourcing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.SplashActivity;
import com.syronia.Crowdsourcing.entity.MemberData;
import com.syronia.Crowdsourcing.util.SPUtil;

import org.robolectric.Robolectric;

import crowdinterface.Backend;
import crowdinterface.BackendServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the tests and the start share. */
public final class Steps {
    /** The certified member the backend stand-in is seeded with. */
    public static final String MEMBER_ID = "1001";
    /**
     * Must match the token the backend is seeded with for member 1001.
     */
    public static final String TOKEN = "5d41402abc4b2a76";
    public static final String MOBILE = "13800138000";

    /** Runs the main looper until done holds; answers come from the network on other threads. */
    public static void waitFor(BooleanSupplier done) {
        // Fifteen-second deadline. The condition is checked first, so one that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs the main-thread work posted so far. The short sleep then gives network threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stand-in back to its seed and no one logged in; for a test's @Before. */
    public static BackendServer fresh() {
        try {
            // Wrapped as unchecked so a @Before can call this without declaring IOException.
            Backend.get().reset();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loggedOut();
        return Backend.get();
    }

    /** No one logged in: App's statics outlive a test, the saved session does not. */
    public static void loggedOut() {
        App.member_id = null;
        App.token = null;
        // A fresh MemberData, not null: waits such as App.memberInfo.mobile read its fields before
        // any load answers.
        App.memberInfo = new MemberData();
    }

    /** The session a login leaves saved, as the splash finds it. */
    public static void savedSession(String memberId, String token, String mobile) {
        // Statics are cleared first, so the session reaches the app only through the saved values,
        // as after a restart.
        loggedOut();
        SPUtil.putString("member_id", memberId);
        SPUtil.putString("token", token);
        SPUtil.putString("mobile", mobile);
    }

    /** Launches the manifest's launcher and lets it hand over to MainActivity. */
    public static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash started, so whatever the splash puts in
        // it arrives.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The texts of the TextViews under root that are on screen. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown covers hidden ancestors, and the visible rect is false for views clipped away or
        // of zero size. Either way the whole subtree is skipped.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
