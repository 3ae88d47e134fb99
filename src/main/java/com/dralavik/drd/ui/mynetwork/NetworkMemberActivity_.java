/*
 * Opens a network member's detail screen and connects its views, extras and threads on top of
 * NetworkMemberActivity. onCreate registers this instance as the view listener and reads the
 * member and direction extras before the base onCreate runs, then sets the layout. Each
 * setContentView variant then notifies onViewChanged, which binds the header, review and map views
 * and calls initiateViews. Review work is split across threads: fetchUserReviews runs on a
 * background executor, while updateReviewsUiState and bindUserReviews are handed to the UI thread.
 * IntentBuilder_ builds the launching intent under the same extra keys that injectExtras_ reads
 * back.
 */
package com.dralavik.drd.ui.mynetwork;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dralavik.drd.R;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.BaseFragment;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkMemberActivity_ extends NetworkMemberActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ when writing and injectExtras_ when reading; changing
     * one string without the other leaves member or direction unset.
     */
    public final static String MEMBER_EXTRA = "KEY_MEMBER";
    public final static String DIRECTION_EXTRA = "KEY_DIRECTION";
    /**
     * Per-instance notifier; the listener registered in init_ ends up here because this notifier
     * is made current during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so the registration in init_ attaches to it, and
        // keeps the previous one so it can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so member and direction are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring here limits the swap to the registration step; the notification in
        // setContentView goes straight through onViewChangedNotifier_.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so views are bound and initiateViews runs
        // only from this point on.
        setContentView(R.layout.activity_network_member);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; findViewById returns null for ids that are not in the
        // current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is in place so onViewChanged finds the new views; each
        // setContentView overload does the same.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is assigned here before initiateViews is called at the end of this
        // method.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.a_network_member_header_toolbar));
        collapsingToolbarLayout = ((CollapsingToolbarLayout) hasViews.internalFindViewById(R.id.a_network_member_view_collapsing_toolbar));
        picImageView = ((ImageView) hasViews.internalFindViewById(R.id.a_network_member_header_image_pic));
        headerNameTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_header_text_name));
        ageTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_header_text_age));
        ageSeparatorView = hasViews.internalFindViewById(R.id.a_network_member_header_separator_age);
        ratingTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_header_text_rating));
        businessGroupTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_header_text_business_group));
        homeAddressTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_header_text_home_address));
        workAddressTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_header_text_work_address));
        viaStopsTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_header_text_via_stops));
        viaStopsLayoutContainer = hasViews.internalFindViewById(R.id.a_network_member_header_layout_via_stops);
        viaStopsSeparatorView = hasViews.internalFindViewById(R.id.a_network_member_header_view_via_stops_separator);
        loadingReviewsView = hasViews.internalFindViewById(R.id.a_network_member_view_loading_review_progress);
        reviewsLayoutContainer = hasViews.internalFindViewById(R.id.a_network_member_layout_reviews_container);
        reviewsCountTextView = ((TextView) hasViews.internalFindViewById(R.id.a_network_member_text_reviews_count));
        reviewsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.a_network_member_recycler_reviews));
        noReviewsView = hasViews.internalFindViewById(R.id.a_network_member_text_no_reviews);
        {
            // The map overlay is optional; if the layout lacks it, no click handler is set and
            // onMapClicked is never reached from here.
            View view = hasViews.internalFindViewById(R.id.viewMapOverlay);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        NetworkMemberActivity_.this.onMapClicked();
                    }

                }
                );
            }
        }
        // Runs after all the view fields above are assigned, and again on every later
        // setContentView call.
        initiateViews();
    }

    private void injectExtras_() {
        // With no extras, member and direction keep their current values; each key is read only
        // when present, so a missing key never clears a field.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MEMBER_EXTRA)) {
                // Read as a Parcelable to match IntentBuilder_.member, which stores the User under
                // the same key.
                member = ((User) extras_.getParcelable(MEMBER_EXTRA));
            }
            if (extras_.containsKey(DIRECTION_EXTRA)) {
                direction = ((int) extras_.getInt(DIRECTION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-injects extras so member and direction follow the new intent; keys absent from it
        // keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void updateReviewsUiState(@BaseFragment.UiState final int uiState) {
        // Hands the base update to UiThreadExecutor with an empty id and zero delay, so code on
        // the background fetch thread can request UI changes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NetworkMemberActivity_ .super.updateReviewsUiState(uiState);
            }

        }
        , 0);
    }

    @Override
    protected void bindUserReviews() {
        // Same UI-thread handoff as updateReviewsUiState, so results fetched in the background can
        // be bound to views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NetworkMemberActivity_ .super.bindUserReviews();
            }

        }
        , 0);
    }

    @Override
    protected void fetchUserReviews() {
        // Runs the base fetch on BackgroundExecutor with an empty id, zero delay and empty serial;
        // any Throwable is passed to the default uncaught-exception handler so it is not lost on
        // the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NetworkMemberActivity_.super.fetchUserReviews();
                } catch (java.lang.Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds the launch intent for this activity; each constructor sets at most one of the two
     * fragment fields, and that field decides how startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, NetworkMemberActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, and the fragment itself is kept so the
            // result is delivered back to it.
            super(fragment.getActivity(), NetworkMemberActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NetworkMemberActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then platform fragment, then an Activity
            // context; any other context starts the activity without a result, so requestCode is
            // not used on that path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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

        /**
         * Stores the User under MEMBER_EXTRA, where injectExtras_ reads it back as a Parcelable.
         */
        public NetworkMemberActivity_.IntentBuilder_ member(User member) {
            return super.extra(MEMBER_EXTRA, member);
        }

        /**
         * Example: direction(1) puts 1 under KEY_DIRECTION, and the started activity's direction
         * field becomes 1.
         */
        public NetworkMemberActivity_.IntentBuilder_ direction(int direction) {
            return super.extra(DIRECTION_EXTRA, direction);
        }

    }

}
