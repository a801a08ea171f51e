/*
 * Robolectric tests that drive MainActivity's order tabs against the backend. They post to the
 * backend's HTTP API to set up orders and member states before or during a test. start() saves
 * member 1001's session, grants coarse location and launches SplashActivity, then MainActivity,
 * waiting until the member info and five waiting orders have loaded. Helpers feed taps, drags and
 * back presses and read list rows, where adapter position 0 is the XListView header and the last
 * position is its footer. Steps.waitFor waits for asynchronous answers, and later() advances the
 * main looper for animations and countdowns.
 */
package com.syronia.Crowdsourcing;

import static com.syronia.Crowdsourcing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.syronia.Crowdsourcing.activity.CertificationActivity;
import com.syronia.Crowdsourcing.activity.GoodsRouteActivity;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.OrderDetailActivity;
import com.syronia.Crowdsourcing.activity.OrderTypeSetActivity;
import com.syronia.Crowdsourcing.activity.SplashActivity;
import com.syronia.Crowdsourcing.entity.OrderItem;
import com.syronia.Crowdsourcing.util.SPUtil;
import com.syronia.Crowdsourcing.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import crowdinterface.BackendServer;

/** Tabs 1 and 2, the order detail, the route, the side menu and the back key. */
@RunWith(AppTestRunner.class)
public class OrdersTest {
    private BackendServer backend;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private XListView list;
    private View tab1;

    @Before
    public void setUp() {
        backend = Steps.fresh();
    }

    @Test
    public void waitingOrdersLoadMoreRefreshAndGoOffDuty() {
        // Member 1001 accepts orders 2011 and 2012 through the backend before the app starts.
        take(2011, 2012);
        start();
        // A footer click loads the next page; after ten rows the footer hint says there is nothing
        // more.
        list.getmFooterViewInstance().performClick();
        waitFor(() -> rows(list) == 10);
        assertEquals("没有更多内容了", hint(list));
        // Pausing and resuming reloads only the first page, back to five rows.
        controller.pause().resume();
        waitFor(() -> rows(list) == 5);
        // The new order's id is kept so it can be found at the top after the refresh.
        String added = backend.addOrder("东城区", "1号", 116.407, 39.916);
        // A 340 px drag grows the header by about 188 px (340 / 1.8), which is enough to start a
        // refresh on release.
        drag(100, 60, 400);
        // Advances the main looper by 1.1 s so the header animation and any delayed work from the
        // refresh can run.
        later(1100);
        waitFor(() -> rows(list) == 5 && added.equals(item(list, 0).order_id));
        // Checks the new order's row texts: the two amounts, the distance in km, the region line
        // and the address.
        assertTrue(Steps.shownTexts(list).containsAll(List.of("80.90", "5.50", "0.3km", "北京市 北京市 东城区", "1号")));

        ViewGroup bar = tab1.findViewById(R.id.titleBar);
        // The title bar's first child toggles duty. Going off duty hides the list, colours the bar
        // and saves isOnDuty as false.
        bar.getChildAt(0).performClick();
        assertFalse(list.isShown());
        assertEquals(main.getColor(R.color.color_off_duty), ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(SPUtil.getBoolean("isOnDuty", true));
        String late = backend.addOrder("朝阳区", "2号", 116.41, 39.92);
        // Back on duty, the list shows again and reloads, with the order added while off duty
        // first.
        bar.getChildAt(0).performClick();
        waitFor(() -> late.equals(item(list, 0).order_id) && list.isShown());
    }

    @Test
    public void memberInReviewWithoutCategoriesGetsTips() {
        // Backend calls on member 1001's security and category config before launch; the test then
        // expects the in-review tip and the category hint.
        post("act=member&op=security&member_id=1001");
        post("act=category&op=config&member_id=1001");
        start();
        View typeHint = tab1.findViewById(R.id.order_wait_type_hint_ll);
        // The category hint appears once the member info has loaded, and it leads to
        // OrderTypeSetActivity.
        waitFor(typeHint::isShown);
        typeHint.performClick();
        assertEquals(OrderTypeSetActivity.class.getName(), next(main).getComponent().getClassName());
        // Tapping an order while in review shows a dialog with the text for state 1 and no
        // certification button.
        tap(list, 0);
        Dialog tip = ShadowDialog.getLatestDialog();
        String[] states = main.getResources().getStringArray(R.array.certification_order_state);
        assertEquals(states[1], text(tip.findViewById(R.id.state_text)));
        assertFalse(tip.findViewById(R.id.certificationBtn).isShown());
        tip.findViewById(R.id.waitBtn).performClick();

        // After the backend refuses the member, tab 4 reloads the member info until the state is
        // "3".
        backend.refuse("1001");
        main.findViewById(R.id.main_tab4).performClick();
        waitFor(() -> "3".equals(App.memberInfo.state));
        main.findViewById(R.id.main_tab1).performClick();
        tap(list, 0);
        // The test reads the same dialog object as before; it now shows the text for state 3, and
        // its certification button leads to CertificationActivity.
        assertEquals(states[3], text(tip.findViewById(R.id.state_text)));
        tip.findViewById(R.id.certificationBtn).performClick();
        assertEquals(CertificationActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void grabRaisesTodaysFiguresAndAGrabLostMeanwhileGoesBack() {
        start();
        OrderDetailActivity gone = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("orderId", "2999").putExtra("type", "30")).setup().get();
        View grab = gone.findViewById(R.id.order_deal_btn);
        grab.performClick(); // no details loaded: nothing is sent
        // The button stays enabled because no request went out.
        assertTrue(grab.isEnabled());

        // Type 30 opens a waiting order with the grab action; open waits until the distance text
        // is filled.
        OrderDetailActivity detail = open(list, 0, "30");
        assertEquals("抢单", text(bar(detail, 1)));
        detail.findViewById(R.id.order_deal_btn).performClick();
        waitFor(detail::isFinishing);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        // A grab adds to today's figures: 2 orders become 3, and the km figure grows by the
        // order's 0.3 km.
        assertEquals("3单", App.memberInfo.order_count_today);
        assertEquals(3.6 + 0.3 + "KM", App.memberInfo.km_count_today);
        controller.pause().resume();
        // After the grab, order 2002 heads the waiting list.
        waitFor(() -> "2002".equals(item(list, 0).order_id));

        OrderDetailActivity lost = open(list, 0, "30");
        // Member 1002 takes 2002 while the detail is open, so the grab is refused as already taken
        // and the activity finishes with RESULT_CANCELED.
        post("act=order&op=accept&member_id=1002&order_id=2002");
        lost.findViewById(R.id.order_deal_btn).performClick();
        waitFor(lost::isFinishing);
        assertEquals("该订单已被抢", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lost).getResultCode());
        // Confirms through the backend that 2002 is now in member 1002's received list.
        assertTrue(post("act=order&op=list&type=40&member_id=1002&per=10&page=1").contains("\"2002\""));
        XListView received = tab2();
        // Tab 2 lists the member's received orders: three rows, with 2001 first.
        waitFor(() -> rows(received) == 3 && "2001".equals(item(received, 0).order_id));
    }

    @Test
    public void receivedOrdersLoadMoreCallAndDeliver() {
        // With 2001 to 2004 taken, tab 2 shows five rows, and one load-more brings the total to
        // six.
        take(2001, 2002, 2003, 2004);
        start();
        XListView received = tab2();
        waitFor(() -> rows(received) == 5);
        received.getmFooterViewInstance().performClick();
        waitFor(() -> rows(received) == 6);
        assertEquals("没有更多内容了", hint(received));
        // Type 40 opens a received order.
        OrderDetailActivity detail = open(received, 4, "40");
        // Keeps MainActivity's for-result record so that the detail's result can be handed back
        // later.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The title bar's third child places a call; the first attempt asks for the call
        // permission.
        bar(detail, 2).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        shadowOf(detail.getApplication()).grantPermissions(asked.requestedPermissions);
        // Drops the next started intent, so the one read after the permission result is the call.
        next(detail);
        // 0 is PERMISSION_GRANTED.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        Intent call = next(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911110013", call.getDataString());

        View button = detail.findViewById(R.id.order_deal_btn);
        button.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel closes the confirm dialog and leaves the button enabled.
        ask.findViewById(R.id.cancelBtn).performClick();
        assertTrue(button.isEnabled());
        button.performClick();
        ask.findViewById(R.id.confirmBtn).performClick();
        waitFor(detail::isFinishing);
        assertEquals("订单已送达", ShadowToast.getTextOfLatestToast());
        // Delivery finishes the detail with result code 97, which is then handed to MainActivity
        // as the answer to its request.
        assertEquals(97, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(started.intent, 97, null);
        detail = open(received, 4, "40");
        // After that result, the fifth row is order 2014.
        assertEquals("2014", detail.getIntent().getStringExtra("orderId"));
        // The order is confirmed directly on the backend, so delivering it from the screen is
        // refused with a state error. The button comes back, the detail stays open, and the latest
        // dialog is still the earlier one.
        post("act=order&op=confirm&member_id=1001&order_id=2014");
        View refused = detail.findViewById(R.id.order_deal_btn);
        refused.performClick();
        assertFalse(refused.isEnabled());
        waitFor(refused::isEnabled);
        assertEquals("订单状态错误", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }

    @Test
    public void routeShowsBothPointsAndTheRide() {
        start();
        // Tapping the detail's address area starts GoodsRouteActivity.
        open(list, 0, "30").findViewById(R.id.order_detail_layout).performClick();
        GoodsRouteActivity route = Robolectric.buildActivity(GoodsRouteActivity.class, next(main)).setup().get();
        assertEquals("北京市北京市东城区王府井大街138号新东安广场", text(route.findViewById(R.id.route_address_text)));
        RidePath path = new RidePath();
        path.setDistance(2345);
        // 2345 m and 3725 s should show as 2.3 km and 1 h 2 min, since 3725 s is 62 min 5 s.
        path.setDuration(3725);
        RideRouteResult result = new RideRouteResult();
        result.setPaths(List.of(path));
        // Calls the route callback directly with result code 1000.
        route.onRideRouteSearched(result, 1000);
        assertEquals("骑行2.3公里，约1小时2分钟", text(route.findViewById(R.id.route_info_text)));
    }

    @Test
    public void sideMenuShowsTodayAndBackClosesItThenExits() {
        start();
        // The title bar's third child opens the side menu.
        View menuButton = ((ViewGroup) tab1.findViewById(R.id.titleBar)).getChildAt(2);
        menuButton.performClick();
        // Waits past the menu's 250 ms animation.
        later(300);
        // The menu sits at index 0 of the decor view, behind the content.
        View menu = ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
        assertTrue(menu.isShown());
        assertEquals("2单", text(menu.findViewById(R.id.reside_menu_order_count_today)));
        assertEquals("3.6KM", text(menu.findViewById(R.id.reside_menu_km_count_today)));
        // A drag at x 30 lands on the shrunk content, which spans -0.25 to 0.25 of the width at
        // scale 0.5 with its pivot at -0.5 width, so the release closes the menu.
        drag(30, 200, 200);
        later(300);
        assertFalse(menu.isShown());
        menuButton.performClick();
        later(300);
        // The first back press closes the open menu.
        back();
        later(300);
        assertFalse(menu.isShown());
        back();
        // With the menu closed, one back press asks for a second press, and the second one
        // finishes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    /** The launcher with member 1001's saved session, up to tab 1's first page. */
    private void start() {
        Steps.savedSession(Steps.MEMBER_ID, Steps.TOKEN, Steps.MOBILE);
        // Coarse location is granted up front so that no permission request interrupts start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        controller = Robolectric.buildActivity(MainActivity.class, next(splash)).setup();
        main = controller.get();
        list = main.findViewById(R.id.orders_wait_listview);
        // The list's grandparent is taken as tab 1's root, which holds its title bar.
        tab1 = (View) list.getParent().getParent();
        waitFor(() -> App.memberInfo.state != null && rows(list) == 5);
    }

    private XListView tab2() {
        main.findViewById(R.id.main_tab2).performClick();
        return main.findViewById(R.id.listview);
    }

    private OrderDetailActivity open(XListView from, int i, String type) {
        tap(from, i);
        Intent intent = next(main);
        assertEquals(type, intent.getStringExtra("type"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail.findViewById(R.id.order_detail_distance)).length() > 0);
        return detail;
    }

    private static void tap(XListView list, int i) {
        // Position i + 1 skips the header row; no view is passed.
        list.performItemClick(null, i + 1, i);
    }

    /** A finger put down at (x, y0), moved to y1 and lifted; MainActivity hands it on. */
    private void drag(float x, float y0, float y1) {
        // Ten evenly spaced events: a down at y0, eight moves and an up at y1.
        for (int i = 0; i <= 9; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time is i ms, so each event comes 1 ms after the previous one.
            main.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y0 + (y1 - y0) * i / 9, 0));
        }
    }

    private void back() {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
    }

    private static View bar(Activity activity, int child) {
        return ((ViewGroup) activity.findViewById(R.id.titleBar)).getChildAt(child);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String hint(XListView list) {
        return text(list.getmFooterViewInstance().findViewById(R.id.xlistview_footer_hint_textview));
    }

    private static int rows(XListView list) {
        // Subtracts the header and footer rows.
        return list.getAdapter().getCount() - 2;
    }

    private static OrderItem item(XListView list, int i) {
        // Adapter position i + 1 skips the header.
        return (OrderItem) list.getAdapter().getItem(i + 1);
    }

    private static void later(long ms) {
        // Runs the main-looper tasks that fall due within the given milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void take(int... orders) {
        for (int id : orders) {
            // Member 1001 accepts each order through the backend API.
            post("act=order&op=accept&member_id=1001&order_id=" + id);
        }
    }

    private String post(String query) {
        try {
            // Reads the whole response as text in the platform charset; an IO failure fails the
            // test.
            return new String(new URL(backend.url() + "crowdinterface/index.php?" + query).openStream().readAllBytes());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
