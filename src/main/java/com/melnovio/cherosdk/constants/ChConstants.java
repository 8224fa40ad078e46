/*
 * Groups the device-name prefixes used for patches and the integer manufacturer identifiers as
 * static constants that other code reads directly.
 */
package com.melnovio.cherosdk.constants;

import com.melnovio.cherosdk.tool.ChNoProguard;

public class ChConstants implements ChNoProguard {
    /**
     * patch prefix
     **/
    public static final String PATCH_NAME_PRE = "Chero";
    public static final String PATCH_NAME_TEMP = "Chero-HT";
    public static final String PATCH_NAME_ECG = "Chero-HE";
    public static final String PATCH_NAME_SLEEP = "Chero-HS";
    /**
     * The three specific prefixes above, joined by commas in the same order.
     */
    public static final String PATCH_NAME_LIST  = "Chero-HT,Chero-HE,Chero-HS";

    public static final int POZ_MANUFACTURERID = 0;
    public static final int HC_MANUFACTURERID = 0x5148;
    public static final int MELNOVIO_MANUFACTURERID = 0x5243;
}
