package com.melnovio.cherosdk;

import com.melnovio.cherosdk.tool.ChNoProguard;

/**
 * What the app hands to startMonitor; the processor keeps it for the monitoring it starts.
 */
public class ChMonitorUserInfo implements ChNoProguard {
}
