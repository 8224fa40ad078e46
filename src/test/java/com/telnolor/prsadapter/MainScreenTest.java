/*
 * Runs the main screen end to end with PatchStandIn devices advertising over Bluetooth: binding a
 * patch, starting a timed monitoring session, receiving samples, stopping, and refusing actions.
 * bind and monitor press the same buttons and dialog rows a user would, and monitor returns the
 * newest MonitorBean row so tests can check the stored session. Location is switched on before
 * each test because with it off the bind button opens location settings instead of scanning.
 */
package com.telnolor.prsadapter;

import static com.telnolor.prsadapter.AppScreensTest.startApp;
import static com.telnolor.prsadapter.AppScreensTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.cherosdk.PatchStandIn;
import com.telnolor.prsadapter.ecgview.ECGView;
import com.telnolor.prsadapter.repository.MonitorBean;
import com.telnolor.prsadapter.repository.MonitorDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A version 1 patch whose advertised name gives pid 1234, the pid bind expects in the first
     * list row.
     */
    private final PatchStandIn patch = new PatchStandIn("00:11:22:33:44:55", "Chero-HE1234", 1);

    @Before
    public void locationOn() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void bind(MainActivity main) {
        bind(main, "1234");
    }

    private static void bind(MainActivity main, String pid) {
        main.findViewById(R.id.btn_bind).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.gcd_list_content);
        // The list is populated before row 0 is read; the check fails unless the scan put the
        // expected pid first.
        shadowOf(list).populateItems();
        assertEquals("设备号：" + pid, ((TextView) list.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        // Clicking the row binds that patch and closes the list dialog.
        shadowOf(list).performItemClick(0);
    }

    /** Chooses the first duration, 1 minute, and lets the patch accept the connection. */
    private MonitorBean monitor(MainActivity main) {
        return monitor(main, patch);
    }

    private static MonitorBean monitor(MainActivity main, PatchStandIn patch) {
        main.findViewById(R.id.btn_measure).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gcd_grid_content_main);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        // Measure opens the duration grid; row 0 is the 1-minute preset, and confirm starts the
        // connection that acceptConnection then completes.
        ShadowDialog.getLatestDialog().findViewById(R.id.gcd_grid_bt_confirm).performClick();
        patch.acceptConnection();
        PatchStandIn.idle();
        List<MonitorBean> records = new MonitorDao(main).queryAll();
        // The last row returned is the record this session created.
        return records.get(records.size() - 1);
    }

    @Test
    public void bindKeepsChosenPatch() {
        patch.advertise(-60);
        MainActivity main = startApp();
        bind(main);
        assertEquals("1234", text(main, R.id.tx_pid_status));
        // A newly launched MainActivity shows the same pid, so the binding outlasts the activity.
        assertEquals("1234", text(startApp(), R.id.tx_pid_status));
    }

    @Test
    public void monitorV3PatchReachesMeasuringAndStops() {
        PatchStandIn v3 = new PatchStandIn("00:11:22:33:44:66", "Chero-HE6006", 3);
        v3.advertise(-60);
        MainActivity main = startApp();
        bind(main, "6006");
        monitor(main, v3);
        assertTrue(main.isMeasuring);
        assertEquals("监测中", text(main, R.id.tx_measure_status));

        main.findViewById(R.id.btn_measure).performClick();
        PatchStandIn.idle();
        // Stopping a v3 patch writes the five-byte command ending in 0, where the start command in
        // PatchControlTest ends in 1, and then closes the GATT link.
        assertArrayEquals(new byte[]{(byte) 0xA5, (byte) 0xB1, 0x01, 0x00, 0x00}, v3.gatt().getLatestWrittenBytes());
        assertTrue(v3.gatt().isClosed());
        assertFalse(main.isMeasuring);
    }

    @Test
    public void locationOffOpensSettingsAndScansNothing() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = startApp();
        main.findViewById(R.id.btn_bind).performClick();
        // With location off, bind opens location settings and neither shows a dialog nor registers
        // a scan callback.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(main.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void monitorWithoutBoundPatchAsksToBind() {
        startApp().findViewById(R.id.btn_measure).performClick();
        // Without a bound pid, measure shows only a toast and opens no duration dialog.
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void monitorDrawsPatchSamplesAndStopEndsRecord() throws Exception {
        patch.advertise(-60);
        MainActivity main = startApp();
        bind(main);
        MonitorBean record = monitor(main);
        assertTrue(main.isMeasuring);
        assertEquals("监测中", text(main, R.id.tx_measure_status));
        // The battery of 80 and RSSI of -58 reported after connecting reach the device info text.
        assertEquals("电量：80%  信号：-58dBm", text(main, R.id.tx_device_info));
        assertEquals("1234", record.getSn());
        // The stored end time is the start plus the chosen duration, 60000 ms for the 1-minute
        // preset.
        assertEquals(60000L, record.getEndTime() - record.getStartTime());

        patch.sendEcg(300, -300);
        PatchStandIn.idle();
        Field queue = ECGView.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // Incoming samples land in the ECG view's queue in arrival order.
        assertEquals("[300, -300]", ((Collection<Integer>) queue.get(main.findViewById(R.id.ecg_view))).toString());

        // Twenty seconds pass, well within the one-minute session, before the user stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        main.findViewById(R.id.btn_measure).performClick();
        PatchStandIn.idle();
        // Stop writes 0x04 to an older patch and then closes the link.
        assertArrayEquals(new byte[]{0x04}, patch.gatt().getLatestWrittenBytes());
        assertTrue(patch.gatt().isClosed());
        assertFalse(main.isMeasuring);
        assertEquals("未连接", text(main, R.id.tx_measure_status));
        // the record now ends at the stop, not at the planned end a minute after its start
        long end = new MonitorDao(main).queryById(record.getId()).getEndTime();
        assertTrue(end >= record.getStartTime() && end <= System.currentTimeMillis());
    }

    @Test
    public void monitoringStopsAtEndOfDurationAndShowsLostConnection() {
        patch.advertise(-60);
        MainActivity main = startApp();
        bind(main);
        monitor(main);
        patch.dropConnection();
        PatchStandIn.idle();
        assertEquals("未连接", text(main, R.id.tx_measure_status));
        // A dropped link shows the disconnected status but keeps the session running.
        assertTrue(main.isMeasuring);

        // Once the minute is over, the session ends by itself and closes the GATT even while
        // disconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        PatchStandIn.idle();
        assertFalse(main.isMeasuring);
        assertTrue(patch.gatt().isClosed());
    }

    @Test
    public void clearCacheRefusedWhileMonitoring() throws Exception {
        patch.advertise(-60);
        MainActivity main = startApp();
        bind(main);
        monitor(main);
        SettingsInfoActivity settings = AppScreensTest.openSettings(main);
        settings.findViewById(R.id.btn_reset_app).performClick();
        // OK on the dialog shown during monitoring clears nothing: the pid stays and the
        // unfinished record for 1234 remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("1234", text(main, R.id.tx_pid_status));
        assertEquals("1234", new MonitorDao(main).getNotFinishedBySn("1234").getSn());
    }
}
