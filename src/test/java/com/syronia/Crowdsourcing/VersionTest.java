/*
 * Exercises version checks and updates. The backend is told which version to offer and whether it
 * is forced, and MainActivity's delayed check then shows a VersionDialog. Tests drive the dialog's
 * buttons through download, the install intent, a forced update that blocks dismissal and offers
 * only exit, and a retry after a failed download. Downloaded bytes are compared with the bytes the
 * backend serves at the same file URL.
 */
package com.syronia.Crowdsourcing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.VersionActivity;
import com.syronia.Crowdsourcing.dialog.VersionDialog;
import com.syronia.Crowdsourcing.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import crowdinterface.BackendServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(AppTestRunner.class)
public class VersionTest {
    /**
     * Set by Steps.fresh before each test; used to set the offered version and to build the APK's
     * URL.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = Steps.fresh();
        // Storage is reported as mounted and write permission is granted, because the update
        // downloads to the file FileUtils.getApkFile names.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void versionScreenFromTabFourShowsTheAppVersion() {
        MainActivity main = Steps.start();
        main.findViewById(R.id.main_tab4).performClick();
        main.findViewById(R.id.personal_version_rv).performClick();
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The app's own version, which every offered version below is compared against.
        assertEquals("V1.0.0版", text(version.findViewById(R.id.version_text)));
    }

    @Test
    public void optionalUpdateDownloadsTheServedApkAndOffersItsInstall() throws Exception {
        // The second argument is "0" for an optional update; the forced tests pass "1".
        backend.setVersion("V1.0.1", "0");
        MainActivity main = Steps.start();
        VersionDialog dialog = versionDialog();
        assertEquals("检测到新版本 V1.0.1，是否更新?", text(dialog.findViewById(R.id.version_text)));

        dialog.findViewById(R.id.updateBtn).performClick();
        View install = dialog.findViewById(R.id.btn_install);
        // The text changing to the install tip marks the end of the download; the progress bar's
        // private mCurrentProgress is then read by reflection and must be 100.
        waitForInstallTip(dialog);
        assertTrue(install.isShown());
        assertEquals(100, (int) ReflectionHelpers.<Integer>getField(dialog.findViewById(R.id.progressBar), "mCurrentProgress"));
        install.performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The install intent points at getApkFile with the version minus its leading V.
        assertEquals(FileUtils.getApkFile("1.0.1").getAbsolutePath(), intent.getData().getPath());
        try (InputStream served = new URL(backend.url() + "files/crowdsourcing.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(FileUtils.getApkFile("1.0.1").toPath()));
        }
        // After starting the install, the app kills its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // Part by part against 1.0.0: 1 equals 1, then 1 is greater than 0, so V1.1 counts as
        // newer even though it has fewer parts.
        backend.setVersion("V1.1", "0");
        Steps.start();
        assertEquals("检测到新版本 V1.1，是否更新?", text(versionDialog().findViewById(R.id.version_text)));
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndItsCancelExits() {
        backend.setVersion("V1.0.1", "1");
        MainActivity main = Steps.start();
        VersionDialog dialog = versionDialog();
        assertEquals("检测到新版本 V1.0.1，请更新!", text(dialog.findViewById(R.id.version_text)));
        assertTrue(dialog.findViewById(R.id.mustUpdateBtn).isShown());
        assertFalse(dialog.findViewById(R.id.updateBtn).isShown());
        // For a forced update, Back does not dismiss the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the update button only shows the network error toast and the
        // dialog stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.mustUpdateBtn).performClick();
        assertEquals(main.getString(R.string.network_error_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        assertTrue(dialog.findViewById(R.id.cancelBtn).isShown());
        // Cancel dismisses the dialog and finishes MainActivity as well.
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedForcedDownloadIsRetriedFromTheActionButton() throws Exception {
        backend.setVersion("V1.0.1", "1");
        Steps.start();
        VersionDialog dialog = versionDialog();
        File apk = FileUtils.getApkFile("1.0.1");
        // A directory at the APK's path makes writing the file fail.
        apk.delete();
        assertTrue(apk.mkdirs());
        dialog.findViewById(R.id.mustUpdateBtn).performClick();
        Object bean = ReflectionHelpers.getField(dialog, "bean");
        // Waits for the dialog's bean to reach the state value 3 this test expects after the
        // failure. The extra idle then lets the dialog's views catch up.
        Steps.waitFor(() -> (int) ReflectionHelpers.<Integer>getField(bean, "state") == 3);
        shadowOf(Looper.getMainLooper()).idle();

        // Removing the directory lets the retry write the file.
        assertTrue(apk.delete());
        View action = dialog.findViewById(R.id.btn_install);
        assertTrue(action.isShown() && action.isClickable() && action.isEnabled());
        action.performClick();
        waitForInstallTip(dialog);
        try (InputStream served = new URL(backend.url() + "files/crowdsourcing.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    private static void waitForInstallTip(VersionDialog dialog) {
        // Polls the dialog text until it equals the install tip string, which the dialog shows
        // once a download has finished.
        String tip = RuntimeEnvironment.getApplication().getString(R.string.apk_install_tip);
        Steps.waitFor(() -> tip.equals(text(dialog.findViewById(R.id.version_text))));
    }

    /** MainActivity asks a second after it opens; the dialog it shows for a newer version. */
    private static VersionDialog versionDialog() {
        // Advancing the clock a second runs MainActivity's delayed check. waitFor then covers the
        // network answer that leads to the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Steps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (VersionDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
