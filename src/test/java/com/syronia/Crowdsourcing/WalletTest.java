/*
 * Tests the wallet screens for the seeded member: balance figures, the two income lists and their
 * paging, withdrawal through the in-app keypad, refused amounts, and binding a payout account
 * before withdrawing. Each test starts from a reset backend and a saved session. The call helper
 * sets up backend state before the UI acts and reads it back afterwards, so the checks cover what
 * was actually stored.
 */
package com.syronia.Crowdsourcing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syronia.Crowdsourcing.activity.BindAlipayActivity;
import com.syronia.Crowdsourcing.activity.IncomeActivity;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.WalletActivity;
import com.syronia.Crowdsourcing.activity.WithdrawalActivity;
import com.syronia.Crowdsourcing.dialog.WithdrawalDialog;
import com.syronia.Crowdsourcing.entity.IncomeItem;
import com.syronia.Crowdsourcing.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import crowdinterface.BackendServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class WalletTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = Steps.fresh();
        Steps.savedSession(Steps.MEMBER_ID, Steps.TOKEN, Steps.MOBILE);
    }

    /** A member/order call at the stand-in as member 1001; returns its answer. */
    private String call(String actOp, String query) throws IOException {
        // actOp has the form act/op, so "order/accept" sends act=order and op=accept. Without a
        // slash, p[1] throws ArrayIndexOutOfBoundsException; an empty query leaves a trailing &.
        String[] p = actOp.split("/");
        try (InputStream in = new URL(backend.url() + "crowdinterface/index.php?act=" + p[0] + "&op=" + p[1]
                + "&member_id=" + Steps.MEMBER_ID + "&token=" + Steps.TOKEN + "&" + query).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Tab 4 with the member info loaded, then the wallet row. */
    private static WalletActivity wallet() {
        MainActivity main = Steps.start();
        main.findViewById(R.id.main_tab4).performClick();
        Steps.waitFor(() -> Steps.MOBILE.equals(App.memberInfo.mobile));
        main.findViewById(R.id.personal_wallet_rv).performClick();
        return Robolectric.buildActivity(WalletActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The wallet's right title button. */
    private static WithdrawalActivity withdrawal() {
        WalletActivity wallet = wallet();
        ((ViewGroup) wallet.findViewById(R.id.titleBar)).getChildAt(2).performClick();
        return next(wallet, WithdrawalActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the started component before building, so a tap that opened another screen fails
        // here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the amount (a tap focuses it first), then the in-app keypad's keys. */
    private static void type(WithdrawalActivity w, int... keys) {
        View amount = w.findViewById(R.id.withdrawal_amount_edit);
        // Shadow focus is set first because the tap on its own does not give focus under
        // Robolectric; the latest popup window is the keypad that the tap shows.
        shadowOf(w).setCurrentFocus(amount);
        amount.performClick();
        View keypad = shadowOf(w.getApplication()).getLatestPopupWindow().getContentView();
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
    }

    /** An income page: its total and first page, then a fling to the end loads the last row. */
    private static void pagesThrough(View page, String total, String lastRow) {
        XListView list = page.findViewById(R.id.listview);
        // The first page is loaded once the adapter reports 12 rows. The fling to the end loads
        // one more row, the row at position 11 must carry the given order number, and the footer
        // then shows the no-more text with pull-to-load turned off.
        Steps.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        assertEquals(total, ((TextView) page.findViewById(R.id.amount_text)).getText().toString());
        list.fling(20000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Steps.waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals(lastRow, ((IncomeItem) list.getItemAtPosition(11)).order_sn);
        TextView hint = list.getmFooterViewInstance().findViewById(R.id.xlistview_footer_hint_textview);
        assertEquals(page.getContext().getString(R.string.no_more_content), hint.getText().toString());
        assertFalse(ReflectionHelpers.<Boolean>getField(list, "mEnablePullLoad"));
    }

    @Test
    public void walletShowsFiguresAndIncomeListsPageOnlineAndCash() throws IOException {
        WalletActivity wallet = wallet();
        // Balance 25.50 is income 35.50 minus the 10.00 already cashed.
        assertEquals("35.50", text(wallet, R.id.wallet_income_text));
        assertEquals("10.00", text(wallet, R.id.wallet_cashed_text));
        assertEquals("25.50", text(wallet, R.id.wallet_balance_text));
        for (int i = 1; i <= 16; i++) { // 11 online and 11 cash on delivery in all
            // Ids 2001 to 2012 already exist on the backend, and the last four orders are added.
            // Each order is accepted and then confirmed as member 1001, so it counts as income.
            String id = i <= 12 ? String.valueOf(2000 + i) : backend.addOrder("东城区", "金鱼胡同" + i + "号", 116.41, 39.91);
            call("order/accept", "order_id=" + id);
            call("order/confirm", "order_id=" + id);
        }
        wallet.findViewById(R.id.wallet_income_text).performClick();
        IncomeActivity income = next(wallet, IncomeActivity.class);
        ViewPager pager = income.findViewById(R.id.income_pager);
        pagesThrough(pager.getChildAt(0), "67.50", "2017051202902");
        View line = income.findViewById(R.id.move_line);
        assertNull(line.getAnimation());
        // Tapping the second header moves the pager to page 1 and starts the underline's
        // animation, which was absent before.
        income.findViewById(R.id.pay_arrived_text).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(line.getAnimation());
        pagesThrough(pager.getChildAt(1), "65.00", "2017051202018");
    }

    @Test
    public void keypadAmountIsWithdrawnFromTheBalance() throws IOException {
        // Binding the account on the backend first makes the withdrawal screen show it.
        call("member/update", "member_alipay=13800138000");
        WithdrawalActivity w = withdrawal();
        assertEquals("13800138000", text(w, R.id.alipay_account_text));
        // The keys 1, 2, dot and 5 build "12.5" in the amount field.
        type(w, R.id.wallet_keyboard_num1, R.id.wallet_keyboard_num2, R.id.wallet_keyboard_dot, R.id.wallet_keyboard_num5);
        assertEquals("12.5", text(w, R.id.withdrawal_amount_edit));
        w.findViewById(R.id.withdrawal_btn).performClick();
        Steps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WithdrawalDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.knowBtn).performClick();
        assertTrue(w.isFinishing());
        String member = call("member/index", "");
        // Cashed is 10.00 + 12.50 = 22.50, and available is 25.50 − 12.50 = 13.00.
        assertTrue(member, member.contains("\"cashed\":\"22.50\"") && member.contains("\"available_predeposit\":\"13.00\""));
    }

    @Test
    public void refusedAmountsToastAndSendNothing() throws Exception {
        call("member/update", "member_alipay=13800138000");
        WithdrawalActivity w = withdrawal();
        // An empty amount is refused with a toast before anything is sent.
        w.findViewById(R.id.withdrawal_btn).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        call("order/accept", "order_id=2002"); // the stand-in's balance is now 32.50, the app's still 25.50
        call("order/confirm", "order_id=2002");
        type(w, R.id.wallet_keyboard_num3, R.id.wallet_keyboard_num0);
        // 30 is over the app's 25.50 but under the backend's 32.50, so the refusal shows the check
        // uses the balance the app loaded.
        w.findViewById(R.id.withdrawal_btn).performClick();
        assertEquals("请输入正确金额", ShadowToast.getTextOfLatestToast());
        // The pause gives any stray request time to arrive. No dialog and an unchanged cashed
        // 10.00 show that nothing was withdrawn.
        Thread.sleep(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(call("member/index", "").contains("\"cashed\":\"10.00\""));
    }

    @Test
    public void bindingAnAccountFirst() throws IOException {
        WithdrawalActivity w = withdrawal();
        assertFalse(w.findViewById(R.id.alipay_account_text).isShown());
        // With no account bound, tapping withdraw turns the button's label into the bind hint.
        w.findViewById(R.id.withdrawal_btn).performClick();
        assertEquals(w.getString(R.string.bind_alipay_btn_hint), text(w, R.id.withdrawal_btn));
        w.findViewById(R.id.bind_alipay_text).performClick();
        // The bind screen is started for a result, so its result can be fed back to this screen
        // below.
        ShadowActivity.IntentForResult request = shadowOf(w).getNextStartedActivityForResult();
        BindAlipayActivity bind = Robolectric.buildActivity(BindAlipayActivity.class, request.intent).setup().get();
        View save = ((ViewGroup) bind.findViewById(R.id.titleBar)).getChildAt(2);
        // Saving with an empty field only shows a toast.
        save.performClick();
        assertEquals(bind.getString(R.string.bind_alipay_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.bind_alipay_edit)).setText("zhang@example.com");
        save.performClick();
        Steps.waitFor(bind::isFinishing);
        assertTrue(call("member/index", "").contains("\"member_alipay\":\"zhang@example.com\""));
        // After a successful save the screen finishes with result code 999. Passing that result
        // back makes the withdrawal screen show the account and restore the withdraw label.
        assertEquals(999, shadowOf(bind).getResultCode());
        shadowOf(w).receiveResult(request.intent, 999, shadowOf(bind).getResultIntent());
        assertEquals("zhang@example.com", text(w, R.id.alipay_account_text));
        assertTrue(w.findViewById(R.id.alipay_account_text).isShown());
        assertEquals(w.getString(R.string.withdrawal), text(w, R.id.withdrawal_btn));
    }
}
