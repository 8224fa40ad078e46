package com.melnovio.cherosdk.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The outcome of a GATT call: the RSSI read, or the characteristic written.
 */
public class ChBleStatus {
    public int rssi;
    public BluetoothGattCharacteristic characteristic;
}
