/*
 * Subclass of ECGView hooked into AndroidAnnotations. It implements HasViews, so view lookups go
 * through internalFindViewById, and it fires its OnViewChangedNotifier once when inflation
 * finishes. Code that creates the view directly should use build(), which calls onFinishInflate
 * itself because no layout inflater will.
 */
package com.telnolor.prsadapter.ecgview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ECGView_ extends ECGView
        implements HasViews {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ECGView_(Context context) {
        super(context);
        init_();
    }

    public ECGView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ECGView build(Context context) {
        ECGView_ instance = new ECGView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public static ECGView build(Context context, AttributeSet attrs) {
        ECGView_ instance = new ECGView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the notifier from firing twice when both build() and the framework call
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Installs this view's notifier as the current one and at once restores the previous one,
        // so the global notifier ends up as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

}
