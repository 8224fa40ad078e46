/*
 * Exercises the ECG SDK controller against PatchStandIn devices under Robolectric, covering scan
 * filtering, connecting, start and stop commands, sample delivery and timed retries. setUp
 * installs one SDK callback that adds scan hits to found and turns every other event into a
 * labelled string in events, so each test checks an ordered event log. The connect helper builds a
 * controller for a given system version, has the patch accept, and flushes pending work. The tests
 * then differ mainly in patch version and in how far the main looper clock is advanced. tearDown
 * releases the controller so no connection outlives a test.
 */
package com.melnovio.cherosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ecgparser.healthcloud.ecgparser.EcgLib;
import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.melnovio.cherosdk.bluetooth.GattListener;
import com.melnovio.cherosdk.ecg.ChEcgDeviceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatchControlTest {

    /**
     * Ordered log of callback events, each a label followed by its values, for example "rssi -58"
     * or "ecg [100, -200]".
     */
    private final List<String> events = new ArrayList<>();
    private final List<ChScanResult> found = new ArrayList<>();
    private ChEcgDeviceController controller;

    @Before
    public void setUp() {
        ChSdkManager.getInstance().setCallback(new ChSdkCallback() {
            public void onScanResult(ChScanResult result) { found.add(result); }
            public void onConnectStatusChanged(ChScanResult device, boolean connected) { events.add("connected " + connected); }
            public void onEcgData(ChScanResult device, int[] samples) { events.add("ecg " + Arrays.toString(samples)); }
            public void onRssiData(ChScanResult device, int rssi) { events.add("rssi " + rssi); }
            public void onBatteryData(ChBatteryData data) { events.add("battery " + data.battery); }
            public void onStartCmdResult(ChScanResult device, boolean success) { events.add("start " + success); }
            public void onStopCmdResult(ChScanResult device, boolean success) { events.add("stop " + success); }
        });
    }

    @After
    public void tearDown() {
        // The null check covers scanReportsPatchesOnly, which never builds a controller.
        if (controller != null) {
            controller.release();
        }
    }

    @Test
    public void scanReportsPatchesOnly() {
        new PatchStandIn("00:11:22:33:44:55", "Chero-HE1234", 3).advertise(-60);
        // Only the first advertiser is expected in the results; this one is dropped even though
        // its signal is stronger.
        new PatchStandIn("00:11:22:33:44:66", "Other-HE1", 3).advertise(-50);
        assertTrue(ChSdkManager.getInstance().startScan(RuntimeEnvironment.getApplication()));
        ChSdkManager.getInstance().stopScan();

        assertEquals(1, found.size());
        ChScanResult patch = found.get(0);
        assertEquals("00:11:22:33:44:55", patch.mac);
        assertEquals(-60, patch.rssi);
        assertEquals(2, patch.type);
        // The expected pid is the trailing digits of the advertised name, "1234" here, and
        // systemVersion is the version the patch advertised.
        assertEquals("1234", patch.pid);
        assertEquals(3, patch.systemVersion);
    }

    private PatchStandIn connect(int systemVersion) {
        PatchStandIn patch = new PatchStandIn("00:11:22:33:44:55", "Chero-HE1234", systemVersion);
        ChScanResult result = new ChScanResult();
        result.mac = patch.mac;
        // Only mac and systemVersion are filled in; version 1 and version 3 patches both connect
        // through this same path.
        result.systemVersion = systemVersion;
        controller = new ChEcgDeviceController(RuntimeEnvironment.getApplication(), result, 1);
        controller.connect();
        patch.acceptConnection();
        // Flushing here lets the connect, RSSI and battery events reach the log before the helper
        // returns.
        PatchStandIn.idle();
        return patch;
    }

    private void startMonitor() {
        controller.startMonitor(new ChMonitorUserInfo());
        PatchStandIn.idle();
    }

    @Test
    public void monitorsOlderPatch() {
        PatchStandIn patch = connect(1);
        assertTrue(controller.isConnected());
        startMonitor();
        // An older patch receives start as the single byte 0x03, and later stop as 0x04.
        assertArrayEquals(new byte[]{0x03}, patch.gatt().getLatestWrittenBytes());
        patch.sendEcg(100, -200);
        PatchStandIn.idle();
        controller.stopMonitor();
        PatchStandIn.idle();
        assertArrayEquals(new byte[]{0x04}, patch.gatt().getLatestWrittenBytes());

        // The -58 RSSI and 80 battery come from the connected patch, not from any advertising
        // value.
        assertEquals(Arrays.asList("connected true", "rssi -58", "battery 80", "start true", "ecg [100, -200]", "stop true"), events);
        assertEquals(false, controller.isMonitor());
    }

    @Test
    public void v3PatchSetsUpThroughEcgLibAndRoutesByCharacteristic() {
        PatchStandIn patch = connect(3);
        // device-info query, then the MTU request that leads to a battery read
        assertArrayEquals(new byte[]{(byte) 0xA5, (byte) 0xB2, 0, 0}, patch.gatt().getLatestWrittenBytes());
        // Advancing 200 ms of main-looper time lets the delayed setup steps finish; after that the
        // log holds exactly the connect, RSSI and battery events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PatchStandIn.idle();
        assertEquals(Arrays.asList("connected true", "rssi -58", "battery 80"), events);

        startMonitor();
        // A v3 patch is started by a five-byte command on the v3 command characteristic instead of
        // the single byte an older patch gets.
        assertArrayEquals(new byte[]{(byte) 0xA5, (byte) 0xB1, 1, 0, 1}, patch.gatt().getLatestWrittenBytes());
        patch.sendEcg(7);
        patch.send(GattListener.UUID_ECG_BATTERY_SERVICE, GattListener.UUID_ECG_BATTERY_CHARACTER, new byte[]{55});
        // Notifications are routed by characteristic: the battery one yields "battery 55", while
        // this device-info reply on the command characteristic adds no event and is stored
        // instead, as the last EcgLib.getDeviceInfo(1) check shows.
        patch.send(ChEcgDeviceController.UUID_ECG_V3_SERVICE, ChEcgDeviceController.UUID_ECG_V3_COMMAND_CHARACTER, new byte[]{(byte) 0xA5, (byte) 0xB2, 1, 0, 9});
        PatchStandIn.idle();
        controller.stopMonitor();
        PatchStandIn.idle();

        assertEquals(Arrays.asList("connected true", "rssi -58", "battery 80", "start true", "ecg [7]", "battery 55", "stop true"), events);
        assertArrayEquals(new byte[]{(byte) 0xA5, (byte) 0xB2, 1, 0, 9}, EcgLib.getDeviceInfo(1));
    }

    @Test
    public void startIsRetriedEachSecondUntilWritten() {
        PatchStandIn patch = connect(1);
        // A nonzero write result makes the start write fail, so no start event is logged yet.
        patch.gatt().setWriteCharacteristicResult(1);
        startMonitor();
        assertEquals(false, events.contains("start true"));

        patch.gatt().setWriteCharacteristicResult(0);
        // One second of looper time brings the retry; with writes now succeeding, the start event
        // appears and the last write is the start byte again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PatchStandIn.idle();
        assertTrue(events.contains("start true"));
        assertArrayEquals(new byte[]{0x03}, patch.gatt().getLatestWrittenBytes());
    }

    @Test
    public void monitoringResumesFiveSecondsAfterReconnect() {
        PatchStandIn patch = connect(1);
        startMonitor();
        patch.dropConnection();
        PatchStandIn.idle();
        // Clearing the log here means the later checks see only events from the reconnect.
        events.clear();

        controller.connect();
        PatchStandIn.idle();
        // Reconnecting alone does not restart monitoring: right after it the log holds no start
        // event.
        assertEquals(Arrays.asList("connected true", "rssi -58", "battery 80"), events);
        // Five seconds later the controller sends start by itself, because monitoring was on when
        // the link dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PatchStandIn.idle();
        assertEquals(Arrays.asList("connected true", "rssi -58", "battery 80", "start true"), events);
    }
}
