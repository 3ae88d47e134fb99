/*
 * Subclass of OnBoardingFragment that does its AndroidAnnotations work: reading the mode argument,
 * finding views, wiring clicks and calling initViews. During onCreate it registers itself as the
 * listener on its own notifier and copies the mode argument into the field. onCreateView inflates
 * the fragment layout when the parent supplies no view. onViewCreated fires the notifier, which
 * calls onViewChanged to look up each view, attach click listeners and run initViews.
 * onDestroyView drops the view references so none outlive the view. FragmentBuilder_ creates
 * instances with their arguments bundle.
 */
package com.dralavik.drd.ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dralavik.drd.R;
import com.viewpagerindicator.IconPageIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnBoardingFragment_ extends OnBoardingFragment
        implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String MODE_ARG = "KEY_MODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ land on it; the
        // previous notifier is restored once onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView clears it; the cast to T is
        // unchecked.
        return (contentView_ == null)?(null):(((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onCreateView may return null. In that case the layout is inflated here with
        // attachToRoot false, because the fragment manager adds the view to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared once the view is destroyed, so the fragment keeps no views from the destroyed
        // hierarchy.
        contentView_ = null;
        viewPager = null;
        pagerIndicator = null;
        buttonsContainerLayout = null;
        signUpTextView = null;
        facebookTextView = null;
        toolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent handles onViewCreated, which triggers onViewChanged on this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A convenience builder for creating Fragments, setting and/or retrieving their arguments
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.f_onboarding_view_pager_steps));
        pagerIndicator = ((IconPageIndicator) hasViews.internalFindViewById(R.id.f_onboarding_page_indicator));
        buttonsContainerLayout = ((View) hasViews.internalFindViewById(R.id.f_onboarding_layout_buttons_container));
        signUpTextView = ((TextView) hasViews.internalFindViewById(R.id.f_onboarding_button_sign_up));
        facebookTextView = ((TextView) hasViews.internalFindViewById(R.id.f_onboarding_button_facebook));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.f_o_b_toolbar));
        // Kept local because the parent has no field for the sign-in button; its only use is the
        // click listener.
        View view_sign_in = hasViews.internalFindViewById(R.id.f_onboarding_button_sign_in);

        // Click listeners are set only for views actually found in the layout.
        if (facebookTextView!= null) {
            facebookTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onFacebookButtonClicked();
                }

            });
        }
        if (signUpTextView!= null) {
            signUpTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSignUpButtonClicked();
                }

            });
        }
        if (view_sign_in!= null) {
            view_sign_in.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSignInButtonClicked();
                }

            });
        }
        // Runs last so that every field and listener is in place before setup uses them.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing bundle or key leaves mode at its previous value, which is 0 for a new
            // instance.
            if (args.containsKey(MODE_ARG)) {
                mode = args.getInt(MODE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<OnBoardingFragment_.FragmentBuilder_, OnBoardingFragment> {


        @Override
        public OnBoardingFragment build() {
            // Always builds the subclass, so the returned OnBoardingFragment gets argument
            // injection and view binding.
            OnBoardingFragment_ fragment_ = new OnBoardingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OnBoardingFragment_.FragmentBuilder_ mode(int mode) {
            // The literal matches MODE_ARG and KEY_MODE, so it is the key that
            // injectFragmentArguments_ reads.
            args.putInt("KEY_MODE", mode);
            return this;
        }

    }

}
