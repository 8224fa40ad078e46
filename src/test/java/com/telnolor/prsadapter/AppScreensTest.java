/*
 * Drives the app's activities, foreground service and download broadcasts under Robolectric to
 * check screen texts, navigation and the clear-cache flow. startApp launches MainActivity through
 * the package's launch intent, follow builds whatever activity the previous one last started, and
 * openSettings chains the two through the settings button. Each test therefore walks the route a
 * user would take. Dialog buttons are pressed through clickDialog, which also drains the main
 * looper so work posted by the click runs before the assertions.
 */
package com.telnolor.prsadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telnolor.prsadapter.repository.MonitorBean;
import com.telnolor.prsadapter.repository.MonitorDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * Reads a TextView's text as a String; the cast throws if the id names another kind of view.
     * MainScreenTest imports this helper and startApp statically.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static MainActivity startApp() {
        // Launching through the package's launch intent means the cast below fails unless
        // MainActivity is the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Opens the activity that from started last, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the recorded queue, so a second call with
        // no new start gets null and fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static SettingsInfoActivity openSettings(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_settings).performClick();
        return follow(main);
    }

    @Test
    public void startShowsMainScreenAndStartsService() {
        MainActivity main = startApp();
        assertEquals("未绑定", text(main, R.id.tx_pid_status));
        assertEquals("未连接", text(main, R.id.tx_measure_status));
        Intent service = shadowOf(main).getNextStartedService();
        // The started service is the underscore subclass ForgroundService_, not ForgroundService
        // itself.
        assertEquals(ForgroundService_.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void foregroundServiceShowsNotification() {
        ForgroundService service = Robolectric.buildService(ForgroundService_.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The service posts id 110 on a channel named after the package, and creates that channel
        // with high importance.
        assertEquals(110, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("PRS Adapter", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在运行。。。", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.telnolor.prsadapter", notification.getChannelId());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("com.telnolor.prsadapter").getImportance());
        // A later start command also returns START_STICKY, which asks the system to recreate the
        // service if it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 4));
    }

    @Test
    public void settingsShowVersionAndBackCloses() throws Exception {
        SettingsInfoActivity settings = openSettings(startApp());
        assertEquals("1.1.15（15）", text(settings, R.id.tx_version));
        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    private static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Draining the main looper runs whatever the dialog posts on click before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearCacheEmptiesStoreOnlyOnConfirmAndNotWhileMonitoring() throws Exception {
        MainActivity main = startApp();
        SettingsInfoActivity settings = openSettings(main);
        MonitorDao dao = new MonitorDao(main);
        MonitorBean bean = new MonitorBean();
        bean.setSn("1234");
        dao.create(bean);
        // The file name matches SharedHelper's, so this is the preferences store that clearing the
        // cache empties.
        SharedPreferences prefs = main.getSharedPreferences("prsadapter", Context.MODE_PRIVATE);
        prefs.edit().putString("key", "value").commit();
        File file = new File(main.storagePath, "ecg.dat");
        assertTrue(file.createNewFile());
        main.setTxPidStatus("1234");
        // Each kind of cached data is seeded (a database row, a preference, a file under
        // storagePath and the status texts) so the test can see each one cleared or kept.
        main.setLayoutMeasureStatus("connected");

        settings.findViewById(R.id.btn_reset_app).performClick();
        // Cancel on the confirmation dialog must leave everything in place.
        clickDialog(R.id.btn_cancel);
        // With isMeasuring set, the reset button shows a warning dialog instead of the
        // confirmation, and its OK button clears nothing.
        main.isMeasuring = true;
        settings.findViewById(R.id.btn_reset_app).performClick();
        assertEquals("您正在监测中，要清除缓存，请先停止监测！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gcd_text_content)).getText());
        clickDialog(R.id.btn_ok);
        assertEquals(1, dao.queryAll().size());
        assertTrue(file.exists());
        assertEquals("1234", text(main, R.id.tx_pid_status));

        // Once monitoring is off, confirming clears the database row, the preferences, the file
        // and the bound and status texts, then shows a success toast.
        main.isMeasuring = false;
        settings.findViewById(R.id.btn_reset_app).performClick();
        clickDialog(R.id.btn_ok);
        assertEquals(0, dao.queryAll().size());
        assertFalse(prefs.contains("key"));
        assertFalse(file.exists());
        assertEquals("未绑定", text(main, R.id.tx_pid_status));
        assertEquals("未连接", text(main, R.id.tx_measure_status));
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesOpenFromSettingsAndBackCloses() throws Exception {
        SettingsInfoActivity settings = openSettings(startApp());
        // Each pair is a settings button and the string resource that its page must show.
        int[][] pages = {
                {R.id.btn_background_settings, R.string.background_settings_content},
                {R.id.btn_privacy_policy, R.string.privacy_policy_content},
                {R.id.btn_user_agreement, R.string.user_agreement_content}};
        for (int[] page : pages) {
            settings.findViewById(page[0]).performClick();
            Activity opened = follow(settings);
            ArrayList<View> shown = new ArrayList<>();
            // findViewsWithText matches views by their content, so exactly one match shows the
            // opened page displays that string once.
            opened.getWindow().getDecorView().findViewsWithText(shown, settings.getString(page[1]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, shown.size());
            opened.findViewById(R.id.btn_back).performClick();
            assertTrue(opened.isFinishing());
        }
    }

    @Test
    public void downloadNotificationClickOpensDownloads() {
        Context app = RuntimeEnvironment.getApplication();
        // A completed download with id 7 is broadcast first; the check concerns the later
        // notification click, which must open the system downloads screen.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, opened.getAction());
        // The new-task flag is required because the start does not come from an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
