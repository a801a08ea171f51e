/*
 * Checks that launching with a saved session restores the member id and shows the waiting-orders
 * list instead of the login prompt.
 */
package com.syronia.Crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.syronia.Crowdsourcing.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Steps.fresh();
    }

    @Test
    public void launcherRestoresTheSessionAndShowsWaitingOrders() {
        Steps.savedSession(Steps.MEMBER_ID, Steps.TOKEN, Steps.MOBILE);
        MainActivity main = Steps.start();
        assertEquals(Steps.MEMBER_ID, App.member_id);
        ListView list = main.findViewById(R.id.orders_wait_listview);
        // The list's adapter is filled after the backend's answer, which is handled while waitFor
        // idles the main looper; more than two rows means that answer was shown.
        Steps.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        assertTrue(list.isShown());
        assertEquals(View.GONE, main.findViewById(R.id.order_wait_no_login_ll).getVisibility());
        assertFalse(Steps.shownTexts(main.getWindow().getDecorView()).contains("立即登录"));
    }
}
