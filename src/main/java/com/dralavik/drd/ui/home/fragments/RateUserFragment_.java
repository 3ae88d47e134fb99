/*
 * Extends RateUserFragment to fill in its arguments, its view and the threads its methods run on.
 * During onCreate it reads the trip request array from the fragment arguments into tripRequests
 * and registers itself with its own view notifier. In onCreateView it keeps the view returned by
 * the parent, or inflates fragment_rate_user if that view is null. onViewCreated then fires the
 * notifier, so initializeViews runs once the view exists. onSubmitFinished and closeFragment are
 * queued on the main thread, while submitReview runs on a background executor; new instances come
 * from builder(), which stores the trip requests in the arguments.
 */
package com.dralavik.drd.ui.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralavik.drd.R;
import com.dralavik.drd.model.TripRequest;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.bundle.BundleHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RateUserFragment_
    extends RateUserFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TRIP_REQUESTS_ARG = "KEY_REQUESTS";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_, so the listener registration there attaches
        // to onViewChangedNotifier_; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no hierarchy to search, so lookups
        // return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's own view takes precedence; inflation uses attachToRoot false because the
        // fragment machinery adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_rate_user, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference keeps internalFindViewById from returning views of a hierarchy
        // that has been torn down.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so onViewChanged and initializeViews see views
        // already set up by the parent.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RateUserFragment_.FragmentBuilder_ builder() {
        return new RateUserFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or no KEY_REQUESTS entry, tripRequests keeps whatever value it
        // already had.
        if (args_!= null) {
            if (args_.containsKey(TRIP_REQUESTS_ARG)) {
                tripRequests = BundleHelper.getParcelableArray(args_, TRIP_REQUESTS_ARG, TripRequest[].class);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initializeViews();
    }

    @Override
    void onSubmitFinished() {
        // The parent method is posted to the main thread with no delay, so callers on any thread
        // get UI-thread execution.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RateUserFragment_.super.onSubmitFinished();
            }
        }, 0L);
    }

    @Override
    void closeFragment(final boolean hideLoading) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RateUserFragment_.super.closeFragment(hideLoading);
            }
        }, 0L);
    }

    @Override
    void submitReview(final String tripId, final float rating, final String review, final TripRequest request) {
        // The parent submitReview runs off the main thread with no delay; any Throwable goes to
        // the default uncaught exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RateUserFragment_.super.submitReview(tripId, rating, review, request);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RateUserFragment_.FragmentBuilder_, RateUserFragment>
    {


        @Override
        public RateUserFragment build() {
            // Arguments are attached before the fragment is returned, so injectFragmentArguments_
            // can read them in onCreate.
            RateUserFragment_ fragment_ = new RateUserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RateUserFragment_.FragmentBuilder_ tripRequests(TripRequest[] tripRequests) {
            // Returns the builder itself so calls can be chained before build().
            args.putParcelableArray(TRIP_REQUESTS_ARG, tripRequests);
            return this;
        }
    }

}
