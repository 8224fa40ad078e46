package com.melnovio.cherosdk;

import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.melnovio.cherosdk.tool.ChNoProguard;

/**
 * A patch's battery level in percent.
 */
public class ChBatteryData implements ChNoProguard {
    public int battery;
    public ChScanResult device;
}
