/*
 * Per-patch decoder fed with ChBleData by the ECG controller. A battery packet updates batteryData
 * and is reported at any time. ECG packets are handled only while started: each is joined to the
 * odd byte the last one left, passed to EcgLib.parseEcgData under the channel id, and the samples
 * go to the app's onEcgData. Command answers go to EcgLib.parseCommandData. start clears the
 * leftover, while stop only clears the flag.
 */
package com.melnovio.cherosdk.ecg.processor;

import com.ecgparser.healthcloud.ecgparser.EcgLib;
import com.melnovio.cherosdk.ChBatteryData;
import com.melnovio.cherosdk.ChMonitorUserInfo;
import com.melnovio.cherosdk.ChSdkManager;
import com.melnovio.cherosdk.bluetooth.ChBleData;
import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.melnovio.cherosdk.bluetooth.GattListener;
import com.melnovio.cherosdk.ecg.ChEcgDeviceController;

import java.util.Arrays;

/**
 * Turns one patch's data into what the app's callback receives: battery readings at any time, ECG
 * samples decoded by EcgLib between start and stop.
 */
public class ChEcgProcessor {

    /**
     * Passed to each EcgLib call.
     */
    private final int mChannelId;
    private final ChScanResult mScanResult;

    /**
     * volatile because start and stop may run on another thread than onDataCome.
     */
    private volatile boolean started = false;
    private ChMonitorUserInfo mUserInfo;
    /**
     * The trailing byte of an odd-length run, so it holds zero or one byte.
     */
    private byte[] pending = new byte[0];
    private int batteryData = -1;
    private int accX, accY, accZ;

    public ChEcgProcessor(int channel, ChScanResult scanResult) {
        this.mChannelId = channel;
        this.mScanResult = scanResult;
    }

    public void start(ChMonitorUserInfo info) {
        mUserInfo = info;
        // Cleared before started is set, so the first packet of a new run is not joined to bytes
        // left from the last one.
        reset();
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Drops the bytes of a sample that a packet left unfinished.
     */
    public synchronized void reset() {
        pending = new byte[0];
    }

    public void release() {
        stop();
    }

    public void clearAccCalibration() {
        resetAccCalibration(0, 0, 0);
    }

    public void resetAccCalibration(int x, int y, int z) {
        accX = x;
        accY = y;
        accZ = z;
    }

    /**
     * The last battery level read, -1 before any.
     */
    public int getBatteryData() {
        return batteryData;
    }

    public void onDataCome(ChBleData data) {
        if (data.values == null || data.values.length == 0) {
            return;
        }
        if (GattListener.UUID_ECG_BATTERY_CHARACTER.equals(data.characteristic.getUuid())) {
            // The byte is sign-extended; Battery Level values of 0 to 100 read unchanged.
            batteryData = data.values[0];
            ChBatteryData battery = new ChBatteryData();
            battery.battery = batteryData;
            battery.device = mScanResult;
            ChSdkManager.getInstance().getCallback().onBatteryData(battery);
        } else if (started && (ChEcgDeviceController.UUID_ECG_CHARACTERISTIC.equals(data.characteristic.getUuid())
                || ChEcgDeviceController.UUID_ECG_V3_DATA_CHARACTER.equals(data.characteristic.getUuid()))) {
            ChSdkManager.getInstance().getCallback().onEcgData(mScanResult, decode(data.values));
        }
    }

    public void onCommandCome(ChBleData data) {
        EcgLib.parseCommandData(mChannelId, data.values);
    }

    /**
     * A sample split between two packets is joined before decoding.
     */
    private synchronized int[] decode(byte[] values) {
        byte[] bytes = new byte[pending.length + values.length];
        System.arraycopy(pending, 0, bytes, 0, pending.length);
        System.arraycopy(values, 0, bytes, pending.length, values.length);
        // whole ends at the last complete two-byte pair, and the rest is kept for the next call.
        // For example, nothing pending plus a 19-byte packet gives whole 18 and keeps 1 byte; the
        // next 19-byte packet makes 20 bytes, whole 20, and nothing is kept.
        int whole = bytes.length - bytes.length % 2;
        pending = Arrays.copyOfRange(bytes, whole, bytes.length);
        return EcgLib.parseEcgData(mChannelId, bytes);
    }
}
