/*
 * Robolectric tests of the SMS login flow against the BackendServer that Steps.fresh() returns
 * before each test. A test starts the app through SplashActivity and MainActivity, or builds
 * LoginActivity directly. It then types the phone number, asks for a code, waits for the answer,
 * reads the real code from the backend and logs in. The tests check where the member goes next,
 * what App and SPUtil hold afterwards, and how wrong input and an early login are refused.
 */
package com.syronia.Crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syronia.Crowdsourcing.activity.CertificationActivity;
import com.syronia.Crowdsourcing.activity.LoginActivity;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.SplashActivity;
import com.syronia.Crowdsourcing.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import crowdinterface.BackendServer;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class LoginTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        // Each test later asks this backend for the last code it sent to a number.
        backend = Steps.fresh();
    }

    @Test
    public void certifiedMemberLogsInFromTabOneAndMainLoadsOrdersAndFigures() {
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.login_text).performClick();
        Intent toLogin = shadowOf(main.get()).getNextStartedActivity();
        // Tab 1's login button puts 0 under "main" in the intent.
        assertEquals(0, toLogin.getIntExtra("main", -1));
        // Main is paused and stopped as if LoginActivity covered it, so restart().resume() later
        // runs its resume path again.
        main.pause().stop();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        TextView getCode = login.findViewById(R.id.get_smscode_text);
        type(login, Steps.MOBILE);
        // A full valid number alone is enough to enable the code button.
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // One second after the click, the countdown reads 59 seconds and the button stays
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重发", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // The code field is filled only after the answer arrives, because an earlier login is
        // refused, as mistakesAreRefused shows.
        waitForCodeAnswer(login);
        ((EditText) login.findViewById(R.id.login_smscode_edit)).setText(backend.lastCode(Steps.MOBILE));
        login.findViewById(R.id.login_text).performClick();
        // Login runs asynchronously, and the activity finishing marks its end.
        Steps.waitFor(login::isFinishing);

        // A certified member just returns to MainActivity, so no new activity is started.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(Steps.MEMBER_ID, App.member_id);
        assertEquals(Steps.TOKEN, App.token);
        assertEquals(Steps.MEMBER_ID, SPUtil.getString("member_id"));
        assertEquals(Steps.TOKEN, SPUtil.getString("token"));
        assertEquals(Steps.MOBILE, SPUtil.getString("mobile"));

        // After the restart, main loads with the saved session. The adapter count includes the
        // header and footer rows, so a count above 2 means at least one order.
        main.restart().resume();
        ListView orders = main.get().findViewById(R.id.orders_wait_listview);
        Steps.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 2);
        assertTrue(orders.isShown());
        main.get().findViewById(R.id.main_tab4).performClick();
        TextView today = main.get().findViewById(R.id.today_work_num);
        // Tab 4 shows today's order count from the member's figures.
        Steps.waitFor(() -> "2单".equals(today.getText().toString()));
    }

    @Test
    public void newMemberFromTabFourGoesOnToCertification() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.main_tab4).performClick();
        main.findViewById(R.id.personal_login_text).performClick();
        // Tab 4's login entry leads to LoginActivity in the same way as tab 1's.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The backend is expected not to know this number, so logging in gives a new member who
        // still needs certification.
        String phone = "13900139000";
        type(login, phone);
        login.findViewById(R.id.get_smscode_text).performClick();
        waitForCodeAnswer(login);
        ((EditText) login.findViewById(R.id.login_smscode_edit)).setText(backend.lastCode(phone));
        login.findViewById(R.id.login_text).performClick();
        Steps.waitFor(login::isFinishing);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), next.getComponent().getClassName());
        // Logging in from tab 4 carries 3 on to certification, where tab 1 carries 0.
        assertEquals(3, next.getIntExtra("main", -1));
        assertFalse(TextUtils.isEmpty(App.member_id));
        assertEquals(App.member_id, SPUtil.getString("member_id"));
        assertEquals(phone, SPUtil.getString("mobile"));
        CertificationActivity certification = Robolectric.buildActivity(CertificationActivity.class, next).setup().get();
        // The name field can be edited for a member who is not yet certified.
        assertTrue(certification.findViewById(R.id.certification_name_edit).isEnabled());
    }

    @Test
    public void mistakesAreRefused() {
        // Built directly with "main" set to 0, without going through MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("main", 0)).setup().get();
        TextView getCode = login.findViewById(R.id.get_smscode_text);
        TextView loginButton = login.findViewById(R.id.login_text);
        // The number starts with 2, so the phone pattern fails and the code button stays disabled.
        type(login, "23800138000");
        assertFalse(getCode.isEnabled());

        loginButton.performClick();
        // A login press before any code request shows the get-code-first tip.
        assertEquals(login.getString(R.string.get_smscode_first), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_phone_edit)).getText().clear();
        type(login, Steps.MOBILE);
        getCode.performClick();
        ((EditText) login.findViewById(R.id.login_smscode_edit)).setText("123456");
        loginButton.performClick(); // before the code request has answered
        // The early click sends no request, so the button stays enabled.
        assertTrue(loginButton.isEnabled());
        waitForCodeAnswer(login);
        String code = backend.lastCode(Steps.MOBILE);
        // Changing only the first digit always gives a different six-digit code: a 1 becomes 2,
        // and any other digit becomes 1.
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        ((EditText) login.findViewById(R.id.login_smscode_edit)).setText(wrong);
        loginButton.performClick();
        // The button is disabled while the login request runs and enabled again when the answer
        // arrives.
        assertFalse(loginButton.isEnabled());
        Steps.waitFor(loginButton::isEnabled);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A failed login stores no member id.
        assertNull(App.member_id);

        // Sixty more seconds end the countdown, restoring the button text and enabling the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    private static ActivityController<MainActivity> startMain() {
        // SplashActivity starts MainActivity, and that intent is used to build it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Keys the number into the phone field as the keyboard does: into the field's own text. */
    private static void type(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.login_phone_edit)).getText().append(phone);
    }

    /** The code request's answer has reached the screen (it shows nothing on success). */
    private static void waitForCodeAnswer(LoginActivity login) {
        // Reads LoginActivity's private field sck by reflection, so renaming that field breaks
        // this helper.
        Steps.waitFor(() -> !TextUtils.isEmpty(ReflectionHelpers.<String>getField(login, "sck")));
    }
}
