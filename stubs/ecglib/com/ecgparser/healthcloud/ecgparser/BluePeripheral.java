/*
 * Stand-in for the peripheral interface of EcgLib, the native ECG-parser library that can't be
 * had here: what EcgLib sends its commands through.
 */
package com.ecgparser.healthcloud.ecgparser;

public interface BluePeripheral {

    boolean sendData(int type, byte[] data);
}
