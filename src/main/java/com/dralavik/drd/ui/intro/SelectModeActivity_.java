/*
 * Concrete subclass of SelectModeActivity that installs its layout and notifies view listeners. It
 * also provides an intent builder for launching it from a context, a platform fragment or a
 * support fragment. onCreate swaps in this instance's view-change notifier while init_ and the
 * parent onCreate run, restores the previous one, and only then sets the content view, which fires
 * the notifier. startForResult chooses how to launch based on the source the builder was made
 * from.
 */
package com.dralavik.drd.ui.intro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectModeActivity_ extends SelectModeActivity implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered during init_ or super.onCreate attach to this instance's notifier.
        // The previous global notifier is restored right after, so the swap does not outlive this
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored; its override below then notifies any listeners
        // registered above.
        setContentView(R.layout.activity_select_mode);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the parent call, so listeners see the new
        // views.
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

    public static SelectModeActivity_.IntentBuilder_ intent(Context context) {
        return new SelectModeActivity_.IntentBuilder_(context);
    }

    public static SelectModeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SelectModeActivity_.IntentBuilder_(fragment);
    }

    public static SelectModeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SelectModeActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SelectModeActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SelectModeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the builder's context, and the fragment is kept
            // so the result is delivered to it.
            super(fragment.getActivity(), SelectModeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SelectModeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes priority over a platform fragment, then an Activity
            // context. Any other context starts the activity without a result, so requestCode is
            // dropped.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
