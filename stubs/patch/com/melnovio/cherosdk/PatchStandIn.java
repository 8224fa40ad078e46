/*
 * Test stand-in for an ECG patch (a device): it advertises through Robolectric's Bluetooth LE
 * scanner shadow and answers over the GATT that the app opens, through ShadowBluetoothGatt.
 */
package com.melnovio.cherosdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.melnovio.cherosdk.bluetooth.GattListener;
import com.melnovio.cherosdk.constants.ChConstants;
import com.melnovio.cherosdk.ecg.ChEcgDeviceController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PatchStandIn {

    public final String mac;
    public final String name;
    public final int systemVersion;
    private BluetoothGatt gatt;
    private final List<BluetoothGattService> services = new ArrayList<>();

    public PatchStandIn(String mac, String name, int systemVersion) {
        this.mac = mac;
        this.name = name;
        this.systemVersion = systemVersion;
    }

    /**
     * Its advertisement: name and manufacturer data [systemVersion]; a scan started later sees it.
     */
    public void advertise(int rssi) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        record.write(4);
        record.write(0xFF);
        record.write(ChConstants.MELNOVIO_MANUFACTURERID & 0xFF);
        record.write(ChConstants.MELNOVIO_MANUFACTURERID >> 8);
        record.write(systemVersion);
        ScanResult result = new ScanResult(adapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(record.toByteArray()), rssi, 0);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(result);
    }

    /**
     * Accepts the GATT connection that the app opened and offers its services.
     */
    public void acceptConnection() {
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service(GattListener.UUID_ECG_BATTERY_SERVICE, GattListener.UUID_ECG_BATTERY_CHARACTER));
        shadow.addDiscoverableService(service(GattListener.UUID_DEVICE_INFO_SERVICE, GattListener.UUID_FIRMWARE_REVISION));
        if (systemVersion == 3) {
            shadow.addDiscoverableService(service(ChEcgDeviceController.UUID_ECG_V3_SERVICE, ChEcgDeviceController.UUID_ECG_V3_DATA_CHARACTER,
                    ChEcgDeviceController.UUID_ECG_V3_TX_CHARACTER, ChEcgDeviceController.UUID_ECG_V3_COMMAND_CHARACTER));
        } else {
            shadow.addDiscoverableService(service(ChEcgDeviceController.UUID_ECG_SERVICE, ChEcgDeviceController.UUID_ECG_CHARACTERISTIC,
                    ChEcgDeviceController.UUID_ECG_DATA_SWITCHER));
        }
        // Each accepted connection starts with a battery level of 80 and an RSSI of -58. These are
        // fixed values, unlike a real patch, which reports its own readings.
        setBattery(80);
        shadow.setRssi(-58);
        shadow.notifyConnection(mac);
    }

    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    public ShadowBluetoothGatt gatt() {
        return shadowOf(gatt);
    }

    public void setBattery(int level) {
        characteristic(GattListener.UUID_ECG_BATTERY_SERVICE, GattListener.UUID_ECG_BATTERY_CHARACTER).setValue(new byte[]{(byte) level});
    }

    /**
     * Sends the samples on the ECG data characteristic, 16-bit little-endian.
     */
    public void sendEcg(int... samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        send(systemVersion == 3 ? ChEcgDeviceController.UUID_ECG_V3_SERVICE : ChEcgDeviceController.UUID_ECG_SERVICE,
                systemVersion == 3 ? ChEcgDeviceController.UUID_ECG_V3_DATA_CHARACTER : ChEcgDeviceController.UUID_ECG_CHARACTERISTIC, bytes);
    }

    public void send(UUID service, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(service, uuid);
        characteristic.setValue(value);
        gatt().getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID uuid) {
        for (BluetoothGattService s : services) {
            if (s.getUuid().equals(service)) {
                return s.getCharacteristic(uuid);
            }
        }
        return null;
    }

    private BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(c,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            characteristic.addDescriptor(new BluetoothGattDescriptor(GattListener.UUID_CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        services.add(service);
        return service;
    }

    /**
     * Runs what the controllers' work threads and the main looper have due, until all are idle.
     */
    public static void idle() {
        for (int i = 0; i < 4; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HandlerThread && thread.isAlive() && "MelnovioEcgHandleThread".equals(thread.getName())) {
                    try {
                        shadowOf(((HandlerThread) thread).getLooper()).idle();
                    } catch (IllegalStateException quitMeanwhile) {
                        // a released controller's thread quit after the check: nothing left to run
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
