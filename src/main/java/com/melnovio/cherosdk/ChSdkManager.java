/*
 * Singleton that runs a BLE scan and holds the app's ChSdkCallback, which controllers and
 * processors fetch through getInstance().getCallback(). Each scan result passes through toPatch,
 * which keeps only advertisers whose name starts with ChConstants.PATCH_NAME_PRE and turns them
 * into a ChScanResult for callback.onScanResult. Results are dropped while no callback is set.
 */
package com.melnovio.cherosdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.melnovio.cherosdk.constants.ChConstants;
import com.melnovio.cherosdk.tool.CrLog;

/**
 * The SDK's entry: scans for patches and holds the app's callback.
 */
public class ChSdkManager {

    private static ChSdkManager instance;

    private ChSdkCallback callback;
    private BluetoothLeScanner scanner;

    /**
     * A single final instance, because stopScan must pass the same callback object that startScan
     * registered for the scanner to match it.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ChScanResult patch = toPatch(result);
            if (patch != null && callback != null) {
                callback.onScanResult(patch);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            CrLog.e("[SDK Manager] scan failed: " + errorCode);
        }
    };

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized ChSdkManager getInstance() {
        if (instance == null) {
            instance = new ChSdkManager();
        }
        return instance;
    }

    public ChSdkCallback getCallback() {
        return callback;
    }

    public void setCallback(ChSdkCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false when Bluetooth is off or missing.
     */
    public boolean startScan(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is null on a device without Bluetooth, and getBluetoothLeScanner gives null
        // while Bluetooth is off; both end in false below.
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        scanner.startScan(scanCallback);
        return true;
    }

    public void stopScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            // Cleared so a second stopScan does nothing.
            scanner = null;
        }
    }

    /**
     * Null unless the advertiser's name starts with ChConstants.PATCH_NAME_PRE.
     */
    static ChScanResult toPatch(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String name = record != null ? record.getDeviceName() : null;
        // The name comes from the advertisement's scan record, not from the device's cached name.
        if (name == null || !name.startsWith(ChConstants.PATCH_NAME_PRE)) {
            return null;
        }
        ChScanResult patch = new ChScanResult();
        patch.mac = result.getDevice().getAddress();
        patch.rssi = result.getRssi();
        patch.pid = name.substring(ChConstants.PATCH_NAME_PRE.length());
        // Each PATCH_NAME_LIST entry that prefixes the name overwrites type and pid, so the last
        // matching entry wins: if entries 1 and 3 both match, type is 4 and pid is the name after
        // entry 3. If none match, type stays 0 and pid is the name after PATCH_NAME_PRE.
        String[] names = ChConstants.PATCH_NAME_LIST.split(",");
        for (int i = 0; i < names.length; i++) {
            if (name.startsWith(names[i])) {
                patch.type = i + 1;
                patch.pid = name.substring(names[i].length());
            }
        }
        byte[] data = record.getManufacturerSpecificData(ChConstants.MELNOVIO_MANUFACTURERID);
        // The first byte is sign-extended into the int, so byte 0x85 gives -123; no manufacturer
        // data or an empty array gives 0.
        patch.systemVersion = data != null && data.length > 0 ? data[0] : 0;
        return patch;
    }
}
