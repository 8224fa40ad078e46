/*
 * Extends the background settings screen so that it inflates its layout, sends back-button clicks
 * to back(), and offers intent builders for opening it. During onCreate it briefly makes its own
 * notifier the current one so that it can register itself as a view-change listener. It then
 * restores the previous notifier and sets the content view. Each setContentView overload calls
 * notifyViewChanged, which reaches onViewChanged, where the back button is looked up and wired.
 * The beans_ map backs the BeanHolder interface.
 */
package com.telnolor.prsadapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BackgroundSettingsActivity_ extends BackgroundSettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping this activity's notifier in first makes the registration in init_ land on this
        // activity's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier ends the registration window. The layout is set last, so
        // the listener already exists when notifyViewChanged fires.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_background_settings);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BackgroundSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new BackgroundSettingsActivity_.IntentBuilder_(context);
    }

    public static BackgroundSettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BackgroundSettingsActivity_.IntentBuilder_(fragment);
    }

    public static BackgroundSettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new BackgroundSettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_ .get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btn_back = ((View) hasViews.internalFindViewById(R.id.btn_back));
        // A layout without btn_back simply gets no listener.
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BackgroundSettingsActivity_.this.back();
                }

            });
        }
    }

    /**
     * Builds an Intent that targets this subclass, so the opened screen gets its layout and click
     * wiring. The fragment fields decide who receives a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BackgroundSettingsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BackgroundSettingsActivity_.class);
        }

        /**
         * The fragment should be attached so that getActivity() returns its host. The fragment is
         * kept so that startForResult can deliver the result to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BackgroundSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BackgroundSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence over a framework fragment.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context has no way to receive a result, so requestCode is
                    // dropped and a plain start is made.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
