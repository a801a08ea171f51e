// Stand-in for JPushInterface of the JPush client SDK (cn.jpush.android.api), which no registry here serves:
// there is no push connection; a push message reaches the app's receiver as the broadcast the push service sends
// (its action, with EXTRA_EXTRA holding the message's JSON).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** The callback gets code 0, as on success. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        // This runs at once on the caller's thread. JPush calls back later, once its server has
        // answered.
        callback.gotResult(0, alias, tags);
    }
}
