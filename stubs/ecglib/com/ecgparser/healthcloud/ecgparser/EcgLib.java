/*
 * Stand-in for EcgLib, the native ECG-parser library that can't be had here. It keeps each
 * channel's protocol and peripheral, builds the start, stop and device-info commands and decodes
 * data packets in its own plain format: 16-bit little-endian signed samples.
 */
package com.ecgparser.healthcloud.ecgparser;

import java.util.HashMap;
import java.util.Map;

public class EcgLib {

    public static final int TYPE_COMMAND = 1;

    private static final int VERSION_V3 = 3;
    private static final byte V3_HEAD = (byte) 0xA5;
    private static final byte V3_MONITOR = (byte) 0xB1;
    private static final byte V3_DEVICE_INFO = (byte) 0xB2;

    private static final Map<Integer, Integer> versions = new HashMap<>();
    private static final Map<Integer, BluePeripheral> peripherals = new HashMap<>();
    private static final Map<Integer, byte[]> deviceInfos = new HashMap<>();

    public static synchronized void loadChannelId(int channel, int systemVersion) {
        versions.put(channel, systemVersion);
    }

    public static synchronized void setBluePeripheral(int channel, BluePeripheral peripheral) {
        peripherals.put(channel, peripheral);
    }

    public static boolean sendPeripheralStart(int channel) {
        return send(channel, isV3(channel) ? v3(V3_MONITOR, (byte) 0x01) : new byte[]{0x03});
    }

    public static boolean sendPeripheralStop(int channel) {
        return send(channel, isV3(channel) ? v3(V3_MONITOR, (byte) 0x00) : new byte[]{0x04});
    }

    /**
     * Only the V3 protocol has a device-info query; for others nothing is sent.
     */
    public static boolean sendQueryDeviceInfo(int channel) {
        return isV3(channel) && send(channel, v3(V3_DEVICE_INFO));
    }

    /**
     * Keeps a V3 command reply; a device-info reply becomes what getDeviceInfo returns.
     */
    public static synchronized void parseCommandData(int channel, byte[] data) {
        if (data != null && data.length > 1 && data[1] == V3_DEVICE_INFO) {
            deviceInfos.put(channel, data.clone());
        }
    }

    public static synchronized byte[] getDeviceInfo(int channel) {
        return deviceInfos.get(channel);
    }

    /**
     * Decodes a data packet into samples; a trailing odd byte is not a sample.
     */
    public static int[] parseEcgData(int channel, byte[] data) {
        int[] samples = new int[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
        }
        return samples;
    }

    private static synchronized boolean isV3(int channel) {
        Integer version = versions.get(channel);
        return version != null && version == VERSION_V3;
    }

    private static boolean send(int channel, byte[] command) {
        BluePeripheral peripheral;
        synchronized (EcgLib.class) {
            peripheral = peripherals.get(channel);
        }
        return peripheral != null && peripheral.sendData(TYPE_COMMAND, command);
    }

    /**
     * head, command, payload length (16-bit little-endian), payload.
     */
    private static byte[] v3(byte command, byte... payload) {
        byte[] packet = new byte[4 + payload.length];
        packet[0] = V3_HEAD;
        packet[1] = command;
        packet[2] = (byte) payload.length;
        packet[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        return packet;
    }
}
