/*
 * BluetoothGattCallback for one patch that turns each GATT event into a Message for its
 * controller's handler, and offers the calls that write, read and switch notifications. The
 * controller sets gatt after connectGatt, and the connected flag follows the connection-state
 * callbacks. On connect it starts service discovery; on discovery it posts MSG_SERVICE_DISCOVERED
 * and, when readDeviceInfo is on, reads the firmware revision, whose value then arrives as
 * MSG_DATA_COME just as notifications do. The characteristic calls go through find, which gives
 * null when the link is down, there is no gatt, or the service or characteristic is missing.
 * readRssi and requestMTU check only the connected flag.
 */
package com.melnovio.cherosdk.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

/**
 * The GATT callback of one patch. Its events become Messages (the MSG_ codes) for the handler of
 * the patch's controller; its calls return false when the GATT call can't be made.
 */
public class GattListener extends BluetoothGattCallback {

    /**
     * Standard Bluetooth SIG 16-bit UUIDs on the base UUID: Battery Service and Battery Level,
     * Device Information and Firmware Revision String, and the Client Characteristic Configuration
     * descriptor that enable writes.
     */
    public final static UUID UUID_ECG_BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_ECG_BATTERY_CHARACTER = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Message payloads: ChBleData in obj for DATA_COME, ChBleStatus in obj for WRITE_COMPLETED and
     * RSSI, and mtu in arg1 with status in arg2 for MTU_CHANGED.
     */
    public static final int MSG_CONNECTED = 1;
    public static final int MSG_DISCONNECTED = 2;
    public static final int MSG_SERVICE_DISCOVERED = 3;
    public static final int MSG_DATA_COME = 4;
    public static final int MSG_WRITE_COMPLETED = 5;
    public static final int MSG_RSSI = 6;
    public static final int MSG_MTU_CHANGED = 7;

    private final Handler handler;
    private BluetoothGatt gatt;
    /**
     * volatile because it is written on the binder thread and read from the main and worker
     * threads.
     */
    private volatile boolean connected = false;
    private boolean readDeviceInfo = true;

    public GattListener(Handler handler) {
        this.handler = handler;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * When on, the Device Information firmware revision is read after service discovery.
     */
    public void setReadDeviceInfo(boolean readDeviceInfo) {
        this.readDeviceInfo = readDeviceInfo;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // connected is set before the message is posted, so the handler already sees isConnected
        // true. status is not checked, and the connecting and disconnecting states are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            connected = true;
            handler.obtainMessage(MSG_CONNECTED).sendToTarget();
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connected = false;
            handler.obtainMessage(MSG_DISCONNECTED).sendToTarget();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery posts nothing, so the controller's isServiceDiscovered stays false.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        handler.obtainMessage(MSG_SERVICE_DISCOVERED).sendToTarget();
        if (readDeviceInfo) {
            read(UUID_DEVICE_INFO_SERVICE, UUID_FIRMWARE_REVISION);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Failed reads are dropped without any message.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            sendData(characteristic);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        sendData(characteristic);
    }

    private void sendData(BluetoothGattCharacteristic characteristic) {
        // getValue returns the characteristic's own buffer, which the next packet can replace
        // before the handler runs; the clone keeps this packet's bytes.
        byte[] value = characteristic.getValue();
        handler.obtainMessage(MSG_DATA_COME, new ChBleData(characteristic, value == null ? null : value.clone())).sendToTarget();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A copy with the value as written: the next write on the characteristic replaces it
            // before the handler reads it.
            ChBleStatus bleStatus = new ChBleStatus();
            bleStatus.characteristic = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            byte[] value = characteristic.getValue();
            bleStatus.characteristic.setValue(value == null ? null : value.clone());
            handler.obtainMessage(MSG_WRITE_COMPLETED, bleStatus).sendToTarget();
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            ChBleStatus bleStatus = new ChBleStatus();
            bleStatus.rssi = rssi;
            handler.obtainMessage(MSG_RSSI, bleStatus).sendToTarget();
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Posted even when status is not success, so the receiver has to check arg2.
        handler.obtainMessage(MSG_MTU_CHANGED, mtu, status).sendToTarget();
    }

    public boolean writeCmd(UUID service, UUID character, byte[] data) {
        BluetoothGattCharacteristic characteristic = find(service, character);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(data);
        // Android runs one GATT operation at a time, so this returns false while an earlier read
        // or write is pending; a caller sending several writes has to pace them by
        // MSG_WRITE_COMPLETED.
        return gatt.writeCharacteristic(characteristic);
    }

    public boolean notifyCharacteristic(UUID service, UUID character, boolean enable) {
        return enable(service, character, enable, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public boolean indicationCharacteristic(UUID service, UUID character, boolean enable) {
        return enable(service, character, enable, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    public boolean readBattery() {
        return read(UUID_ECG_BATTERY_SERVICE, UUID_ECG_BATTERY_CHARACTER);
    }

    public boolean readRssi() {
        // The short circuit keeps gatt untouched while not connected.
        return connected && gatt.readRemoteRssi();
    }

    public boolean requestMTU(int mtu) {
        return connected && gatt.requestMtu(mtu);
    }

    private boolean read(UUID service, UUID character) {
        BluetoothGattCharacteristic characteristic = find(service, character);
        return characteristic != null && gatt.readCharacteristic(characteristic);
    }

    /**
     * Two steps are needed: setCharacteristicNotification only lets changes reach
     * onCharacteristicChanged locally, while the descriptor write tells the patch to send.
     * Disabling writes DISABLE_NOTIFICATION_VALUE for either kind.
     */
    private boolean enable(UUID service, UUID character, boolean enable, byte[] value) {
        BluetoothGattCharacteristic characteristic = find(service, character);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? value : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    private BluetoothGattCharacteristic find(UUID service, UUID character) {
        if (!connected || gatt == null) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(character);
    }
}
