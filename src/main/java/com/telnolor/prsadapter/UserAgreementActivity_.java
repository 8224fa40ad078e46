/*
 * Extends UserAgreementActivity so its views are wired and it can be started through an intent
 * builder, using AndroidAnnotations' notifier and builder types. onCreate makes this instance's
 * notifier current while it registers itself as a listener, then inflates the layout. Each
 * setContentView overload fires that notifier, which calls onViewChanged to look up the content
 * text view, attach the back button's handler and run init(). A class-keyed map holds beans, and
 * IntentBuilder_ launches the activity from a context, a platform fragment or an AndroidX
 * fragment.
 */
package com.telnolor.prsadapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserAgreementActivity_ extends UserAgreementActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Listener registry for this instance; it is the current notifier only while init_ runs, so
     * the registration there lands in it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; a second putBean for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after super.onCreate, so any outer notifier is left as
        // it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the overridden setContentView, so onViewChanged runs after
        // super.onCreate has returned.
        setContentView(R.layout.activity_user_agreement);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the hierarchy is set lets onViewChanged find the new views; the other
        // two overloads do the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UserAgreementActivity_.IntentBuilder_ intent(Context context) {
        return new UserAgreementActivity_.IntentBuilder_(context);
    }

    public static UserAgreementActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new UserAgreementActivity_.IntentBuilder_(fragment);
    }

    public static UserAgreementActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new UserAgreementActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        // Unchecked cast; yields null when nothing was put for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // mTxViewContent is null if the layout has no view_content, while a missing back button is
        // null-checked and just gets no handler.
        mTxViewContent = ((TextView) hasViews.internalFindViewById(R.id.view_content));
        View view_btn_back = hasViews.internalFindViewById(R.id.btn_back);
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserAgreementActivity_.this.back();
                }

            });
        }
        // Runs after the views are bound, so init() can use mTxViewContent.
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserAgreementActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, UserAgreementActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), UserAgreementActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), UserAgreementActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher follows how the builder was made: the AndroidX fragment first, then the
            // platform fragment, then an Activity context. Any other context cannot return a
            // result, so the intent is just started and the request code is dropped.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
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
