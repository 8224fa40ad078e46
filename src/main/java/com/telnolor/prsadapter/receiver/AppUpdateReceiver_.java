/*
 * Adds nothing to AppUpdateReceiver and inherits all of its broadcast handling.
 */
package com.telnolor.prsadapter.receiver;

public final class AppUpdateReceiver_
        extends AppUpdateReceiver {

}
