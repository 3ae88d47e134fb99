/*
 * Subclass behind SignUpFragment's annotations: it reads the fragment arguments and any restored
 * profile before the parent onCreate runs. After onCreateView it looks up the annotated views and
 * then calls initViews. It also saves the profile, and runs place lookups on a background executor
 * and view notifications on the UI thread. Instances come from FragmentBuilder_, which fills the
 * argument bundle.
 */
package com.dralavik.drd.ui.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.libraries.places.api.model.Place;
import com.dralavik.drd.R;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.widget.OuiViewPager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpFragment_
        extends SignUpFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Same strings as SignUpFragment.KEY_MODE and KEY_FB_PROFILE, so both sides use matching
     * bundle keys.
     */
    public static final String MODE_ARG = "KEY_MODE";

    public static final String FB_PROFILE_ARG = "KEY_FB_PROFILE";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for the duration of init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier; the previous one is put back afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so mode, fbProfile and the restored profile are already set
        // when SignUpFragment.onCreate checks profile for null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view exists.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    /**
     * Creates a builder for the fragment arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it supplies one; otherwise the sign-up layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sign_up, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared after the parent's onDestroyView, so they do not outlive the
        // destroyed view.
        contentView_ = null;
        infoStepIconView = null;
        picStepIconView = null;
        locStepIconView = null;
        carStepIconView = null;
        carIconSeparatorView = null;
        stepsViewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which fills the view fields and then runs initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        infoStepIconView = (ImageView) hasViews.internalFindViewById(R.id.f_sign_up_image_step_icon_info);
        picStepIconView = (ImageView) hasViews.internalFindViewById(R.id.f_sign_up_image_step_icon_pic);
        locStepIconView = (ImageView) hasViews.internalFindViewById(R.id.f_sign_up_image_step_icon_loc);
        carStepIconView = (ImageView) hasViews.internalFindViewById(R.id.f_sign_up_image_step_icon_car);
        carIconSeparatorView = hasViews.internalFindViewById(R.id.f_sign_up_sep_step_car);
        stepsViewPager = (OuiViewPager) hasViews.internalFindViewById(R.id.f_sign_up_pager_steps);
        // Called last so initViews sees every view field already assigned.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing arguments leave the defaults: mode 0 and fbProfile null.
        if (args != null) {
            if (args.containsKey(MODE_ARG)) {
                mode = args.getInt(MODE_ARG);
            }
            if (args.containsKey(FB_PROFILE_ARG)) {
                fbProfile = (Profile) args.getParcelable(FB_PROFILE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "profile", the key read back in restoreSavedInstanceState_.
        outState.putParcelable("profile", profile);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A null profile saved earlier comes back as null, so onCreate then falls back to
        // fbProfile or a new Profile.
        profile = ((Profile) (savedInstanceState.getParcelable("profile")));
    }

    @Override
    protected void notifyView(final int requestCode, final Place place, final Address address, final BaseFragment.RequestHandler requestHandler) {
        // Posts the inherited notifyView to the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SignUpFragment_.super.notifyView(requestCode, place, address, requestHandler);
            }
        }, 0L);
    }

    @Override
    protected void getPlaceDetails(final int requestCode, final Place place, final BaseFragment.RequestHandler requestHandler) {
        // Runs the inherited lookup on a background executor; anything thrown goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SignUpFragment_.super.getPlaceDetails(requestCode, place, requestHandler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * A builder creating Fragment arguments for {@link SignUpFragment}.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SignUpFragment> {

        @Override
        public SignUpFragment build() {
            // Creates the subclass so the annotation handling runs; the builder's accumulated args
            // become the fragment arguments.
            SignUpFragment_ fragment_ = new SignUpFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mode(int mode) {
            args.putInt(MODE_ARG, mode);
            return this;
        }

        public FragmentBuilder_ fbProfile(Profile fbProfile) {
            args.putParcelable(FB_PROFILE_ARG, fbProfile);
            return this;
        }
    }
}
