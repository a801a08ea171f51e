/*
 * Robolectric tests that drive MainActivity's messages and personal tabs, the history list, the
 * order view and the certification screen, and then read the Backend's HTTP answers through data,
 * member and bytes to check what the app sent. Before each test, setUp resets state with
 * Steps.fresh, reports external storage as mounted and registers MediaStand under the "media"
 * authority. loggedIn saves a session and starts MainActivity. tab and page draw the window so the
 * pager scrolls to the tapped tab. opens clears queued started activities before a click, so the
 * intent it returns belongs to that click. photo and answer play the camera or gallery app and
 * then the crop app, writing a real PNG each time.
 */
package com.syronia.Crowdsourcing;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.MediaStore.EXTRA_OUTPUT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syronia.Crowdsourcing.activity.CertificationActivity;
import com.syronia.Crowdsourcing.activity.HistoryActivity;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.OrderViewActivity;
import com.syronia.Crowdsourcing.activity.SplashActivity;
import com.syronia.Crowdsourcing.entity.HistoryOrderItem;
import com.syronia.Crowdsourcing.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import crowdinterface.Backend;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

@RunWith(AppTestRunner.class)
public class PersonalTest {
    @Before
    public void setUp() {
        Steps.fresh();
        // Storage must read as mounted before any activity is built, so code that checks the
        // storage state finds it usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Content URIs with the "media" authority now reach MediaStand.
        Robolectric.setupContentProvider(MediaStand.class, "media");
    }

    @Test
    public void messagesRefreshAndClear() throws Exception {
        // The empty view sits on the third tab's page, and its grandparent is used as the page
        // holding both the list and the title bar.
        View empty = tab(loggedIn(), R.id.main_tab3).findViewById(R.id.empty);
        View news = (View) empty.getParent().getParent();
        ListView list = news.findViewById(R.id.listview);
        Steps.waitFor(() -> Steps.shownTexts(list).containsAll(asList("欢迎加入众包配送", "完成身份认证后即可开始接单。")));
        Backend.get().approve(Steps.MEMBER_ID);
        // y takes the values 10, 50, …, 450, which is 12 events: DOWN at 10, MOVE from 50 to 410,
        // UP at 450, a 440-pixel drag at x 100.
        for (int y = 10; y <= 450; y += 40) { // pulled down past the header
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 450 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        }
        // Runs the callbacks posted by the pull gesture, up to one second of looper time, before
        // the wait starts.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Steps.waitFor(() -> Steps.shownTexts(list).contains("认证通过"));
        right(news).performClick();
        // A count of 2 together with the shown empty view is how the test recognises the cleared
        // list.
        Steps.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("消息已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShown());
        Backend.get().approve(Steps.MEMBER_ID);
        // The second approval's message was never loaded, so the clear sends nothing, and after
        // the pause the backend still counts one message for member 1001.
        right(news).performClick(); // nothing shown, nothing sent
        Thread.sleep(500);
        assertEquals("1", data("act=member&op=message&member_id=1001").get("count").getAsString());
    }

    @Test
    public void pageRecreatedWhileItsFiguresLoadShowsThemAfter() {
        Steps.savedSession(Steps.MEMBER_ID, Steps.TOKEN, Steps.MOBILE);
        Activity splash = build(SplashActivity.class, null);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        Steps.waitFor(() -> Steps.MOBILE.equals(App.memberInfo.mobile));
        // Opening the fourth tab asks for the figures again, and the recreate follows at once,
        // while that request is still running.
        first.get().findViewById(R.id.main_tab4).performClick(); // the figures are asked for again
        MainActivity main = first.recreate().get();
        // page blocks until the recreated activity shows the state text, so the test passes only
        // if the late answer reaches the new instance.
        page(main, "已认证");
    }

    @Test
    public void personalPage() {
        MainActivity main = loggedIn();
        View me = page(main, "已认证");
        // These names, counts and distances come from the backend's data for the member that
        // loggedIn saved.
        assertTrue(Steps.shownTexts(me).containsAll(asList("张伟", Steps.MOBILE, "2单", "3.6KM", "4单", "9.8KM")));
        assertEquals(HistoryActivity.class.getName(), opens(main, me, R.id.personal_history_rv).getComponent().getClassName());
        // certified: read-only
        Activity c = build(CertificationActivity.class, opens(main, me, R.id.personal_certification_rv));
        TextView name = c.findViewById(R.id.certification_name_edit);
        assertEquals("张伟", name.getText().toString());
        // For a certified member neither the name field nor the first photo can be edited, and the
        // title bar's right button stays hidden.
        assertFalse(name.isEnabled() || c.findViewById(R.id.certification_img1).isEnabled());
        assertFalse(right(c.getWindow().getDecorView()).isShown());
        me.findViewById(R.id.personal_exit_rv).performClick();
        dialog().findViewById(R.id.confirmBtn).performClick();
        // Confirming exit in the dialog starts an intent in the home category.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void avatarIsCroppedShownAndUploaded() throws Exception {
        MainActivity main = loggedIn();
        ImageView avatar = page(main, "已认证").findViewById(R.id.advatar);
        avatar.performClick();
        Intent asked = opens(main, dialog(), R.id.camera_tv);
        // Before permissions are granted, tapping camera either starts nothing or starts an intent
        // without an output Uri, and the request asks for storage before camera.
        assertTrue(asked == null || !asked.hasExtra(EXTRA_OUTPUT)); // no camera yet
        assertEquals(asList(WRITE_EXTERNAL_STORAGE, CAMERA), asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        shadowOf(main.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        Object before = avatar.getDrawable();
        photo(main, avatar, R.id.camera_tv);
        assertNotSame(before, avatar.getDrawable()); // shown at once
        // The cropped avatar file is read byte for byte and must match what the backend later
        // serves at the member's avatar URL.
        byte[] sent = java.nio.file.Files.readAllBytes(new File(com.syronia.Crowdsourcing.util.FileUtils.AdvatarDirString).toPath());
        Steps.waitFor(() -> Arrays.equals(sent, bytes(member("avatar"))));
        // The gallery path runs too; it passes as long as no step throws or fails an assertion.
        photo(main, avatar, R.id.photo_tv);
    }

    @Test
    public void historyPagesAndOpensAnOrder() {
        // Example: if member 1001 already has 3 history orders, orders 2001 to 2008 are accepted
        // and confirmed until the count is 11, one more than a page of 10.
        int all = data("act=member&op=history_order_list&per=10&page=1&member_id=1001").get("count").getAsInt();
        for (int id = 2001; all < 11; id++, all++) { // more than a page
            for (String op : asList("accept", "confirm")) {
                data("act=order&op=" + op + "&member_id=1001&order_id=" + id);
            }
        }
        // Two rows beyond the orders: the first page alone shows 10 + 2 = 12.
        int rows = all + 2;
        loggedIn();
        Activity history = build(HistoryActivity.class, null);
        XListView list = history.findViewById(R.id.listview);
        Steps.waitFor(() -> list.getAdapter().getCount() == 12);
        // Tapping the footer loads page 2, after which the footer shows the end-of-list hint.
        list.getmFooterViewInstance().performClick();
        Steps.waitFor(() -> list.getAdapter().getCount() == rows);
        assertEquals("没有更多内容了", text(list.getmFooterViewInstance(), R.id.xlistview_footer_hint_textview));

        // The orders take positions 1 to all, after the leading row, so position all is the last
        // order.
        HistoryOrderItem last = (HistoryOrderItem) list.getItemAtPosition(all);
        View row = list.getAdapter().getView(all, null, list);
        assertEquals(time("yyyy-MM-dd HH:mm", last.addtime), text(row, R.id.add_time_textView));
        list.performItemClick(row, all, all);
        ListView goods = build(OrderViewActivity.class, shadowOf(history).getNextStartedActivity()).findViewById(R.id.listview);
        Steps.waitFor(() -> goods.getAdapter() != null);
        // The goods list's last row is the footer that holds the four order times.
        View footer = goods.getAdapter().getView(goods.getCount() - 1, null, goods);
        JsonObject o = data("act=order&op=view&order_id=" + last.order_id);
        int[] ids = {R.id.order_view_add_time, R.id.order_view_accept_time, R.id.order_view_expect_time, R.id.order_view_arrived_time};
        String[] keys = {"addtime", "accepttime", "shippingtime", "arrivedtime"};
        for (int i = 0; i < 4; i++) {
            // endsWith is used because each field puts its label before the formatted time.
            assertTrue(text(footer, ids[i]).endsWith(time("MM-dd HH:mm", o.get(keys[i]).getAsString())));
        }
    }

    @Test
    public void certificationSendsTwoPhotosAndIdentity() throws Exception {
        // The refusal is set before login, so the personal page opens in the refused state.
        Backend.get().refuse(Steps.MEMBER_ID);
        MainActivity main = loggedIn();
        Activity c = build(CertificationActivity.class, opens(main, page(main, "认证未通过"), R.id.personal_certification_rv));
        // With a valid name and id but no photos, submitting is stopped by the missing-photo
        // toast.
        assertEquals("请上传手持身份证照片", submit(c, "王小明", "110101199003071234"));
        shadowOf(c.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        View img1 = c.findViewById(R.id.certification_img1);
        View img2 = c.findViewById(R.id.certification_img2);
        img1.performClick();
        // A cancelled gallery result must not leave the second picture disabled.
        shadowOf(c).receiveResult(opens(c, dialog(), R.id.photo_tv), Activity.RESULT_CANCELED, null);
        assertTrue(img2.isEnabled());
        for (View img : asList(img1, img2)) {
            photo(c, img, img == img1 ? R.id.camera_tv : R.id.photo_tv);
            Steps.waitFor(() -> img1.isEnabled() && img2.isEnabled()); // the upload has answered
        }
        assertEquals("请输入正确的中文姓名", submit(c, "Tom", "110101199003071234"));
        Thread.sleep(500);
        // The rejected name sent nothing: after the pause the backend state is still "3".
        assertEquals("3", member("state"));
        submit(c, "王小明", "11010119900307123X");
        Steps.waitFor(() -> dialog().findViewById(R.id.knowBtn) != null);
        // A valid submit stores state "1" with the name and id, and both photo URLs must then
        // serve content.
        assertEquals(asList("1", "王小明", "11010119900307123X"), asList(member("state"), member("member_truename"), member("member_idnum")));
        for (String photo : asList("member_idcard", "member_idcard_hold")) {
            assertNotNull(bytes(member(photo)));
        }
        dialog().findViewById(R.id.knowBtn).performClick();
        // The acknowledge button closes the certification screen.
        assertTrue(c.isFinishing());
    }

    /** The device's media store, as far as the camera and gallery intents need it. */
    public static class MediaStand extends SearchRecentSuggestionsProvider {
        /**
         * Returning true marks the provider as created, so Robolectric keeps it.
         */
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Whatever the method, the answer is a Bundle whose EXTRA_STREAM is a file Uri for the
         * given path.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
    }

    private static MainActivity loggedIn() {
        // The saved session uses the Steps constants, so every request is made as member 1001.
        Steps.savedSession(Steps.MEMBER_ID, Steps.TOKEN, Steps.MOBILE);
        return Steps.start();
    }

    private static <T extends Activity> T build(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so views and their first loads exist on return; a
        // null intent is accepted.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the tab; a draw scrolls the pager to it, as on the device. */
    private static View tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        View decor = main.getWindow().getDecorView();
        // The window must already have a non-zero size, because createBitmap rejects zero
        // dimensions.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return decor;
    }

    private static View page(MainActivity main, String state) {
        View me = tab(main, R.id.main_tab4);
        // Blocks until the given state text appears, so the member's data has arrived and been
        // shown.
        Steps.waitFor(() -> Steps.shownTexts(me).contains(state));
        return me;
    }

    private static Intent opens(Activity a, View root, int id) {
        // Without the clear, an earlier queued intent would be returned; null means the click
        // started nothing.
        shadowOf(a).clearNextStartedActivities();
        root.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Taps the picture and camera or gallery, then answers as that app and the crop app do; the
     * camera answers with an intent that holds no data.
     */
    private static void photo(Activity a, View picture, int choice) throws IOException {
        picture.performClick();
        Intent pick = opens(a, dialog(), choice);
        // For the camera, the picture goes where the app's own output Uri points; for the gallery,
        // it is a file the test picks in the cache dir.
        Uri uri = choice == R.id.camera_tv ? pick.getParcelableExtra(EXTRA_OUTPUT)
                : Uri.fromFile(new File(a.getCacheDir(), "picked.png"));
        // The camera returns an empty intent and the app must rely on its output Uri, while the
        // gallery returns the picked Uri as data.
        answer(a, pick, uri, choice == R.id.camera_tv ? new Intent() : new Intent().setData(uri));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // The crop request must start from the very picture just returned.
        assertEquals(uri, crop.getData());
        // The crop app answers with no data and only writes to the output Uri the app gave it.
        answer(a, crop, crop.getParcelableExtra(EXTRA_OUTPUT), null);
    }

    private static void answer(Activity a, Intent request, Uri picture, Intent result) throws IOException {
        // Parent directories are created first so the write cannot fail on a missing folder.
        new File(picture.getPath()).getParentFile().mkdirs();
        // A real 40×30 RGB PNG is written before RESULT_OK, so the app's decode and upload find a
        // valid image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, 1), "png", new File(picture.getPath()));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static String submit(Activity c, String name, String id) {
        ((EditText) c.findViewById(R.id.certification_name_edit)).setText(name);
        ((EditText) c.findViewById(R.id.certification_id_edit)).setText(id);
        // The title bar's right button submits; the returned toast may still be an older one if
        // this submit shows none.
        right(c.getWindow().getDecorView()).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static View dialog() {
        // The whole window of the latest dialog is used, so findViewById searches all of its
        // content.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View right(View root) {
        // Index 2 is the title bar's third child, here taken as its right-hand button.
        return ((ViewGroup) root.findViewById(R.id.titleBar)).getChildAt(2);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String time(String pattern, String seconds) {
        // Backend times are epoch seconds, so they are multiplied by 1000 and formatted in the
        // JVM's default time zone.
        return new java.text.SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }

    private static String member(String key) {
        // Reads one field of member 1001 from the backend's member index answer.
        return data("act=member&op=index&member_id=1001").get(key).getAsString();
    }

    private static JsonObject data(String query) {
        // Decodes the body with the default charset and returns only its "data" object.
        String answer = new String(bytes(Backend.get().url() + "crowdinterface/index.php?" + query));
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }

    private static byte[] bytes(String url) {
        // Any IOException, such as an HTTP 404 from openStream, gives null, so the photo checks
        // fail when a URL serves nothing.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
