package com.melnovio.cherosdk;

import com.melnovio.cherosdk.bluetooth.ChScanResult;

/**
 * What the SDK reports to the app; the app hands its implementation to ChSdkManager.
 */
public interface ChSdkCallback {

    void onScanResult(ChScanResult result);

    void onConnectStatusChanged(ChScanResult device, boolean connected);

    void onEcgData(ChScanResult device, int[] samples);

    void onRssiData(ChScanResult device, int rssi);

    void onBatteryData(ChBatteryData data);

    void onStartCmdResult(ChScanResult device, boolean success);

    void onStopCmdResult(ChScanResult device, boolean success);
}
