/*
 * Drives the settings screens end to end under Robolectric against the local test backend. Each
 * test restores a saved session and goes from the main screen's fourth tab through the personal
 * settings screen into the order-type or delivery-range screen. It taps views there, then checks
 * what the UI shows and what the backend reports through direct HTTP calls. Network answers come
 * in on other threads and are handled only when the main looper is idled, which Steps.waitFor and
 * settle do. Since the backend is reset before each test, changes one test saves do not reach the
 * next.
 */
package com.syronia.Crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.AMap;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.OrderTypeSetActivity;
import com.syronia.Crowdsourcing.activity.PersonalSetActivity;
import com.syronia.Crowdsourcing.activity.SendRangeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Steps.fresh();
        Steps.savedSession(Steps.MEMBER_ID, Steps.TOKEN, Steps.MOBILE);
    }

    /** Tab 4 with the member info loaded, its settings row, then the settings screen's row. */
    private static <T extends Activity> T openFromSettings(int row, Class<T> screen) {
        MainActivity main = Steps.start();
        main.findViewById(R.id.main_tab4).performClick();
        // Waits until tab 4's member request has filled App.memberInfo with the seeded mobile, so
        // the screens opened next see loaded member data rather than the blank MemberData that
        // fresh leaves.
        Steps.waitFor(() -> Steps.MOBILE.equals(App.memberInfo.mobile));
        main.findViewById(R.id.personal_set_rv).performClick();
        // Robolectric records startActivity instead of launching, so the recorded intent is
        // replayed into a newly built activity; the same happens for the settings row below.
        PersonalSetActivity set = Robolectric.buildActivity(PersonalSetActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        set.findViewById(row).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        // Checking the component first makes a wrong row fail here, instead of building the
        // requested class from an intent meant for another screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static OrderTypeSetActivity loadedTypes(OrderTypeSetActivity screen) {
        ViewGroup services = screen.findViewById(R.id.services_ll);
        // The boxes are added after the category answer arrives; four service boxes is what the
        // seeded backend yields, so reaching that count shows loading has finished.
        Steps.waitFor(() -> services.getChildCount() == 4);
        return screen;
    }

    /**
     * Labels of checked boxes, goods group first and then services, each in child order; tests
     * compare these lists with equals, so that order is part of the result.
     */
    private static List<String> checked(Activity screen) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.goods_ll, R.id.services_ll}) {
            ViewGroup boxes = screen.findViewById(id);
            for (int i = 0; i < boxes.getChildCount(); i++) {
                if (((CheckBox) boxes.getChildAt(i)).isChecked()) {
                    names.add(((CheckBox) boxes.getChildAt(i)).getText().toString());
                }
            }
        }
        return names;
    }

    private static CheckBox box(Activity screen, int group, int i) {
        // Throws ClassCastException if the child at i is not a CheckBox.
        return (CheckBox) ((ViewGroup) screen.findViewById(group)).getChildAt(i);
    }

    private static void tapRight(Activity screen) {
        // The title bar's third child is its right-hand action. The isShown check is there because
        // performClick also fires on a hidden view and would let the test pass silently.
        View right = ((ViewGroup) screen.findViewById(R.id.titleBar)).getChildAt(2);
        assertTrue(right.isShown());
        right.performClick();
    }

    /** Lets answers on their way arrive and be handled, and delayed redraws run. */
    private static void settle() throws InterruptedException {
        // The real sleep gives answers on other threads time to post to the main looper. idleFor
        // then advances the looper clock by 500 ms, so delayed messages run too. Tests use this
        // before asserting that something did not happen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The stand-in's answer to the member's call act=member&op=... */
    private static String member(String opAndFields) throws Exception {
        return call("member", opAndFields);
    }

    /** The stand-in's answer to the member's call act=ACT&op=... */
    private static String call(String act, String opAndFields) throws Exception {
        // opAndFields goes last, so the op value and any following &name=value pairs form the rest
        // of the query; member("index") ends in op=index. Callers must URL-encode, as with %5B%5D
        // for [].
        URL url = new URL(crowdinterface.Backend.get().url() + "crowdinterface/index.php?act=" + act + "&member_id="
                + Steps.MEMBER_ID + "&token=" + Steps.TOKEN + "&op=" + opAndFields);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void orderTypesShowTheMembersAndSaveTheChange() {
        OrderTypeSetActivity types = loadedTypes(openFromSettings(R.id.setup_type_rv, OrderTypeSetActivity.class));
        assertEquals(5, ((ViewGroup) types.findViewById(R.id.goods_ll)).getChildCount());
        // The seeded member starts with three categories checked: one in goods and two in
        // services.
        assertEquals(List.of("生鲜果蔬", "餐饮外卖", "超市便利"), checked(types));

        // Checks the second goods box and unchecks the first services box, which was checked. The
        // reopened screen's list below differs by exactly that swap.
        box(types, R.id.goods_ll, 1).performClick();
        box(types, R.id.services_ll, 0).performClick();
        tapRight(types);
        // The screen finishes only after the save answer comes back, so the toast is read after
        // that point.
        Steps.waitFor(types::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // A new screen built without navigation loads the categories from the backend again,
        // showing the change was stored there and not only kept in the old views.
        OrderTypeSetActivity again = loadedTypes(Robolectric.setupActivity(OrderTypeSetActivity.class));
        assertEquals(List.of("生鲜果蔬", "日用百货", "餐饮外卖"), checked(again));
    }

    @Test
    public void goodsOnlyTypesSaveTheChange() throws Exception {
        // Sets the member's saved categories directly to 1 and 3; categories%5B%5D is the
        // URL-encoded array parameter categories[].
        call("category", "config&categories%5B%5D=1&categories%5B%5D=3");
        OrderTypeSetActivity types = loadedTypes(openFromSettings(R.id.setup_type_rv, OrderTypeSetActivity.class));
        box(types, R.id.goods_ll, 1).performClick();
        tapRight(types);
        Steps.waitFor(types::isFinishing);
        // Checking goods box 1 adds category 2, so the stored list becomes 1, 2, 3.
        assertTrue(call("category", "my").contains("[\"1\",\"2\",\"3\"]"));
    }

    @Test
    public void unchangedTypesSaveNothing() throws Exception {
        OrderTypeSetActivity types = loadedTypes(openFromSettings(R.id.setup_type_rv, OrderTypeSetActivity.class));
        // Two clicks on the same box leave every box as it was loaded.
        box(types, R.id.goods_ll, 0).performClick();
        box(types, R.id.goods_ll, 0).performClick();
        // The toast is cleared so that a null below means the tap produced no toast at all.
        ShadowToast.reset();
        tapRight(types);
        settle();
        // The screen stays open and shows no toast, so the right-hand tap saved nothing for an
        // unchanged selection.
        assertFalse(types.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendRangeShowsTheMembersAndUploadsTheNewRange() throws Exception {
        // Stores a position and a radius of 4 on the backend before the screen opens, so the
        // screen shows the member's own values.
        member("area_set&long=116.4040&lat=39.9150&radius=4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SendRangeActivity range = openFromSettings(R.id.setup_scope_rv, SendRangeActivity.class);
        TextView right = (TextView) ((ViewGroup) range.findViewById(R.id.titleBar)).getChildAt(2);
        assertEquals("4公里", right.getText().toString());
        // A short idle lets the map place its marker before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        AMap map = ((MapView) range.findViewById(R.id.map)).getMap();
        assertEquals(39.915, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);

        ShadowToast.reset();
        // A fix with error code 0 is handed straight to the screen's location listener, as if the
        // location client had produced it.
        AMapLocation fix = new AMapLocation("gps");
        fix.setErrorCode(0);
        fix.setLatitude(39.92);
        fix.setLongitude(116.41);
        range.onLocationChanged(fix);
        // BooleanSupplier cannot throw checked exceptions, so a failed request is rethrown as
        // AssertionError.
        Steps.waitFor(() -> {
            try {
                return member("index").contains("\"lat\":\"39.92\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        settle();
        // The position upload shows no toast, moves the marker to the fix and leaves the radius at
        // 4.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(39.92, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        assertTrue(member("index").contains("\"radius\":\"4\""));

        right.performClick();
        ListView ranges = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.search_range_listView);
        // Picks list position 4 in the range popup; the checks that follow show that this sets a
        // radius of 5.
        ranges.performItemClick(null, 4, 4);
        Steps.waitFor(() -> "5".equals(App.memberInfo.radius));
        assertEquals("配送范围设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5公里", right.getText().toString());
        assertTrue(member("index").contains("\"radius\":\"5\""));

        ShadowToast.reset();
        right.performClick();
        // Choosing the range already set shows no toast, because nothing is uploaded.
        ranges.performItemClick(null, 4, 4);
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingSendRangeBeforeAFixEndsTheLocation() {
        // Giving memberInfo a position directly lets the screen open without the tab-4 member
        // request.
        App.memberInfo.lat = "39.915";
        App.memberInfo.mlong = "116.404";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SendRangeActivity> range = Robolectric.buildActivity(SendRangeActivity.class).setup();
        boolean[] destroyed = {false};
        // Swaps the private locationClient for a subclass that records onDestroy. No fix is ever
        // delivered, so the check below shows that destroying the screen still ends the client.
        ReflectionHelpers.setField(range.get(), "locationClient", new AMapLocationClient(range.get()) {
            @Override
            public void onDestroy() {
                destroyed[0] = true;
            }
        });
        range.pause().stop().destroy();
        assertTrue(destroyed[0]);
    }
}
