/*
 * Robolectric tests of MainActivity's location and push handling: the permission request and AMap
 * client start, fixes that reload the waiting and received lists and upload the point, pushes that
 * reload the list and are spoken only on duty, and notification taps routed through
 * SplashActivity. Client is written into MainActivity's mLocationClient field by reflection, so
 * the tests count starts and stops instead of locating. setUp resets state and saves the Steps
 * session before each test, and storedPoint reads the uploaded point back from the backend over
 * HTTP.
 */
package com.syronia.Crowdsourcing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.SplashActivity;
import com.syronia.Crowdsourcing.entity.OrderItem;
import com.syronia.Crowdsourcing.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import crowdinterface.Backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(AppTestRunner.class)
public class PushTest {
    /**
     * The only permission the tests expect the screen to request, granted or denied.
     */
    private static final String[] COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() {
        Steps.fresh();
        Steps.savedSession(Steps.MEMBER_ID, Steps.TOKEN, Steps.MOBILE);
    }

    @Test
    public void fixLoadsBothListsUploadsThePointAndSchedulesTheNextRun() {
        // The backend reports a frequency of "1", and the test's final wait depends on it.
        Backend.get().setFrequency("1");
        MainActivity main = Steps.start();
        // The client is made after the activity starts, so it replaces the activity's own client
        // before the permission result arrives.
        Client client = new Client(main);
        ListView waiting = main.findViewById(R.id.orders_wait_listview);
        // Before any fix, the waiting list already shows "0.0km", and the permission request and
        // member state are both in place.
        Steps.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null && App.memberInfo.state != null
                && "0.0km".equals(firstDistance(waiting)));
        assertArrayEquals(COARSE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(COARSE);
        // The callback is called by hand after granting, and it must start the client exactly
        // once.
        main.onRequestPermissionsResult(100, COARSE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, client.starts);

        main.onLocationChanged(fix(116.397, 39.908, 0));
        // A fix with error code 0 stops the client.
        assertFalse(client.started);
        ListView received = main.ordersReceivedFragment.getView().findViewById(R.id.listview);
        // Both lists are reloaded from the fix: the first order reads 1.2km in waiting and 2.2km
        // in received.
        Steps.waitFor(() -> "1.2km".equals(firstDistance(waiting)) && "2.2km".equals(firstDistance(received)));
        // The backend stores longitude first, then latitude, joined by a comma.
        Steps.waitFor(() -> "116.397,39.908".equals(storedPoint()));
        // the stand-in's frequency of 1 s brings the next run
        Steps.waitFor(() -> client.started);
    }

    @Test
    public void fixAfterTheScreenIsRecreatedStillLoadsBothLists() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        ListView before = controller.get().findViewById(R.id.orders_wait_listview);
        // Recreating only after the member's mobile and the first list have loaded makes sure the
        // fix goes to the new instance.
        Steps.waitFor(() -> App.memberInfo.mobile != null && firstDistance(before) != null);
        MainActivity main = controller.recreate().get();
        main.onLocationChanged(fix(116.397, 39.908, 0));
        ListView waiting = main.findViewById(R.id.orders_wait_listview);
        ListView received = main.ordersReceivedFragment.getView().findViewById(R.id.listview);
        // The lists and ordersReceivedFragment are looked up on the recreated activity, so the old
        // views cannot satisfy the wait.
        Steps.waitFor(() -> "1.2km".equals(firstDistance(waiting)) && "2.2km".equals(firstDistance(received)));
    }

    @Test
    public void refusedPermissionStartsNothingAndAFailedFixChangesNothing() {
        MainActivity main = Steps.start();
        Client client = new Client(main);
        Steps.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null && App.memberInfo.state != null);
        main.onRequestPermissionsResult(100, COARSE, new int[]{PackageManager.PERMISSION_DENIED});
        // Error code 12 marks the fix as failed.
        main.onLocationChanged(fix(116.397, 39.908, 12));
        assertEquals(0, client.starts);
        assertEquals("116.4040", App.memberInfo.mlong);
        // After the denial and the failed fix, nothing started and the member keeps the backend's
        // coordinates.
        assertEquals("39.9150", App.memberInfo.lat);
    }

    @Test
    public void pushedOrderIsSpokenOnDuty() {
        MainActivity main = Steps.start();
        ListView waiting = main.findViewById(R.id.orders_wait_listview);
        Steps.waitFor(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount() > 2);
        ((XListView) waiting).getmFooterViewInstance().performClick(); // a second page loaded first
        // A second page is loaded, so the reload after the push starts from a list of more than
        // one page.
        Steps.waitFor(() -> waiting.getAdapter().getCount() > 7);

        push(Backend.get().addOrder("海淀区", "中关村大街1号", 116.31, 39.98));
        Steps.waitFor(() -> spoken() != null);
        // The spoken text is a fixed prefix followed by the district and the street, joined
        // without a separator.
        assertEquals("新订单海淀区中关村大街1号", spoken());
    }

    @Test
    public void pushedOrderOffDutyReloadsButIsNotSpoken() {
        MainActivity main = Steps.start();
        ListView waiting = main.findViewById(R.id.orders_wait_listview);
        Steps.waitFor(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount() > 2);
        ((ViewGroup) main.findViewById(R.id.titleBar)).getChildAt(0).performClick();

        String id = Backend.get().addOrder("海淀区", "中关村大街1号", 116.31, 39.98);
        push(id);
        // The new order appears at position 1, after the leading row, showing the list was
        // reloaded.
        Steps.waitFor(() -> id.equals(((OrderItem) waiting.getAdapter().getItem(1)).order_id));
        // Null here means no TextToSpeech was created or none spoke.
        assertNull(spoken());
    }

    @Test
    public void tappedNotificationOpensSplashLoggedOutElseMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"order_id\":\"2001\"}");
        // The tap targets the app's package category and carries the order JSON as its extra.
        app.sendBroadcast(tap);
        // Idling the main looper runs the receiver before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        SplashActivity started = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        Intent main = shadowOf(started).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // SplashActivity forwards the push extra to MainActivity unchanged.
        assertEquals("{\"order_id\":\"2001\"}", main.getStringExtra(JPushInterface.EXTRA_EXTRA));

        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        // On a second tap, after the first routing, MainActivity opens directly.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void push(String orderId) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast matches the tap's format, with the order id put into the JSON extra.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"order_id\":\"" + orderId + "\"}"));
    }

    private static String spoken() {
        // Null when no TextToSpeech instance was ever created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    private static AMapLocation fix(double lng, double lat, int errorCode) {
        AMapLocation l = new AMapLocation("gps");
        // Any error code other than 0 is the failed case the tests check.
        l.setErrorCode(errorCode);
        l.setLongitude(lng);
        l.setLatitude(lat);
        return l;
    }

    /** Takes the place of MainActivity's AMap client and records its starts and stops. */
    private static class Client extends AMapLocationClient {
        /**
         * starts counts every startLocation call, and started says whether the last call was a
         * start or a stop.
         */
        int starts;
        boolean started;

        Client(MainActivity main) {
            super(main);
            try {
                // Any reflection failure becomes an AssertionError, so a renamed field makes the
                // test fail.
                Field f = MainActivity.class.getDeclaredField("mLocationClient");
                f.setAccessible(true);
                f.set(main, this);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void startLocation() {
            starts++;
            started = true;
        }

        @Override
        public void stopLocation() {
            started = false;
        }
    }

    private static String firstDistance(ListView list) {
        // The adapter is checked on every pass, and rows that are not OrderItem are skipped; the
        // result is null if no order row exists.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof OrderItem) {
                return ((OrderItem) list.getAdapter().getItem(i)).distance;
            }
        }
        return null;
    }

    /** The member's point as the stand-in keeps it. */
    private static String storedPoint() {
        // Sends the saved token, reads the body as UTF-8, and joins "long" and "lat" as in
        // "116.397,39.908".
        try (Reader in = new InputStreamReader(new URL(Backend.get().url() + "crowdinterface/index.php?act=member&op=index&member_id="
                + Steps.MEMBER_ID + "&token=" + Steps.TOKEN).openStream(), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data");
            return data.get("long").getAsString() + "," + data.get("lat").getAsString();
        } catch (java.io.IOException e) {
            // An I/O failure fails the test instead of returning a value.
            throw new AssertionError(e);
        }
    }
}
