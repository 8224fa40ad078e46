package com.melnovio.cherosdk.bluetooth;

import com.melnovio.cherosdk.tool.ChNoProguard;

/**
 * A patch found by a scan. type is the position of its name in ChConstants.PATCH_NAME_LIST plus
 * one (2 for the ECG patch), pid the rest of its name after that prefix.
 */
public class ChScanResult implements ChNoProguard {
    public String mac;
    public int rssi;
    public int type;
    public String pid;
    public int systemVersion;
}
