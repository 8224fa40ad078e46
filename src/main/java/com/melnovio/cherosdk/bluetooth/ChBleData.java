package com.melnovio.cherosdk.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Bytes that a patch sent or answered on one characteristic.
 */
public class ChBleData {
    public BluetoothGattCharacteristic characteristic;
    public byte[] values;

    public ChBleData(BluetoothGattCharacteristic characteristic, byte[] values) {
        this.characteristic = characteristic;
        this.values = values;
    }
}
