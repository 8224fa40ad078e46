/*
 * Extends the settings info screen so that it inflates its layout, binds mTxVersion, and connects
 * five buttons to the back, reset-cache and three navigation handlers. It then calls init(). It
 * also supplies intent builders for opening the screen. In onCreate it briefly installs its own
 * notifier so that init_ can register it as a listener. It then restores the previous notifier and
 * calls setContentView. Each setContentView overload notifies, which runs onViewChanged, so views
 * and listeners are rebound every time the content changes. The beans_ map stores one object per
 * class for BeanHolder.
 */
package com.telnolor.prsadapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public final class SettingsInfoActivity_ extends SettingsInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Its only listener is this activity, added in init_ while the notifier is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current first ensures that the registration in init_ lands here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate means the base class has already taken the
        // MainActivity instance that init() reads.
        setContentView(R.layout.activity_settings_info);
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

    public static SettingsInfoActivity_.IntentBuilder_ intent(Context context) {
        return new SettingsInfoActivity_.IntentBuilder_(context);
    }

    public static SettingsInfoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SettingsInfoActivity_.IntentBuilder_(fragment);
    }

    public static SettingsInfoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SettingsInfoActivity_.IntentBuilder_(supportFragment);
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
        // This is assigned without a check, so it is null if the layout lacks tx_version.
        mTxVersion = ((TextView) hasViews.internalFindViewById(R.id.tx_version));
        View view_btn_back = ((View) hasViews.internalFindViewById(R.id.btn_back));
        View view_btn_reset_app = ((View) hasViews.internalFindViewById(R.id.btn_reset_app));
        View view_btn_background_settings = ((View) hasViews.internalFindViewById(R.id.btn_background_settings));
        View view_btn_privacy_policy = ((View) hasViews.internalFindViewById(R.id.btn_privacy_policy));
        View view_btn_user_agreement = ((View) hasViews.internalFindViewById(R.id.btn_user_agreement));
        // Each button is wired only if the layout contains it, so a missing one is skipped rather
        // than failing.
        if (view_btn_back!= null) {
            view_btn_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsInfoActivity_.this.back();
                }

            });
        }
        if (view_btn_reset_app!= null) {
            view_btn_reset_app.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsInfoActivity_.this.btnResetAppClicked();
                }

            });
        }
        if (view_btn_background_settings!= null) {
            view_btn_background_settings.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsInfoActivity_.this.turnToBackgroundSettings();
                }

            });
        }
        if (view_btn_privacy_policy!= null) {
            view_btn_privacy_policy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsInfoActivity_.this.turnToPrivacyPolicy();
                }

            });
        }
        if (view_btn_user_agreement!= null) {
            view_btn_user_agreement.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsInfoActivity_.this.turnToUserAgreement();
                }

            });
        }
        // This must follow the binding above, because init() writes to mTxVersion.
        init();
    }

    /**
     * Produces an Intent for this subclass, which alone sets the layout and wires the buttons. The
     * fragment fields pick who receives a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsInfoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached for getActivity() to give a host. It is stored so that
            // results go back to it.
            super(fragment.getActivity(), SettingsInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsInfoActivity_.class);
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
                    // Only an Activity can receive a result. With any other context, requestCode
                    // is dropped and the activity is started plainly.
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
