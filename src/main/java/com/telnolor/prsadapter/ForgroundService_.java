/*
 * Supplies a static intent(context) builder whose Intent targets ForgroundService_, so callers can
 * start the service through ServiceIntentBuilder. It adds no service behaviour of its own.
 */
package com.telnolor.prsadapter;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class ForgroundService_ extends ForgroundService {


    public static ForgroundService_.IntentBuilder_ intent(Context context) {
        return new ForgroundService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<ForgroundService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ForgroundService_.class);
        }

    }

}
