/*
 * Checks whether the device can supply a location fix, and opens the system location settings
 * screen when it cannot. Both methods are static and keep no state, so the caller decides when to
 * call setLocationService, for example after isLocationEnable returns false.
 */
package com.telnolor.prsadapter.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class PermissionController {

    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;

    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider
                = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider
                = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Either provider is enough, so a device with only network location or only GPS still
        // counts as enabled.
        if (networkProvider || gpsProvider) return true;
        return false;
    }

    public static void setLocationService(Activity activity) {
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
    }
}
