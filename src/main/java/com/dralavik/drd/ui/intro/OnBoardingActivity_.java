/*
 * Subclass of OnBoardingActivity that carries out its AndroidAnnotations work: copying the mode
 * extra into the mode field, announcing view changes and building launch intents. onCreate reads
 * the extra before calling the parent onCreate, so the parent sees the launch mode when it builds
 * its fragment. setIntent reads the extra again for a newer intent. Each setContentView variant
 * notifies this activity's view-change notifier after the content is set. IntentBuilder_ builds an
 * intent aimed at this class from a Context, a framework Fragment or a support Fragment, and
 * starts it from whichever one it was created with.
 */
package com.dralavik.drd.ui.intro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OnBoardingActivity_ extends OnBoardingActivity
        implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Same value as KEY_MODE in OnBoardingActivity, so the builder's mode method and newIntent
     * write the same extra.
     */
    public final static String MODE_EXTRA = "KEY_MODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is swapped in, any listener registered during init_ attaches to this
        // activity's notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate, which builds the fragment from mode.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets view-change listeners look up views in the activity's content.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static OnBoardingActivity_.IntentBuilder_ intent(Context context) {
        return new OnBoardingActivity_.IntentBuilder_(context);
    }

    public static OnBoardingActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OnBoardingActivity_.IntentBuilder_(fragment);
    }

    public static OnBoardingActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new OnBoardingActivity_.IntentBuilder_(supportFragment);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no KEY_MODE entry, mode keeps its current value, which is 0 on first
        // creation.
        if (extras_!= null) {
            if (extras_.containsKey(MODE_EXTRA)) {
                mode = extras_.getInt(MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<OnBoardingActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OnBoardingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), OnBoardingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), OnBoardingActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive a result, so requestCode is dropped and
                        // the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public OnBoardingActivity_.IntentBuilder_ mode(int mode) {
            return super.extra(MODE_EXTRA, mode);
        }
    }
}
