/*
 * Walks the user through rating each trip request passed in as a fragment argument, one request at
 * a time. For each request it shows the other party: the pedestrian when the user is in driver
 * mode, otherwise the driver. On submit, a valid rating runs in the background. First, if the
 * request has not reached the arrived state, it is updated with a drop-off. Then the review is
 * sent. Whether or not that succeeds, the main thread then binds the next request or, when none
 * are left, tells the container that rating is finished. Back presses are answered with true
 * whatever request is showing.
 */
package com.dralavik.drd.ui.home.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.operation.UpdateTripRequestOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.home.viewholders.RateUserViewHolder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;

/**
 * displays the {@link RateUserViewHolder} as fragment.
 */
@EFragment(R.layout.fragment_rate_user)
public class RateUserFragment extends BaseHomeFragment<RateUserFragment.FragmentContainer> implements RateUserViewHolder.HolderContainer {

    /**
     * The argument key under which newInstance stores the request array, and from which
     * tripRequests is filled.
     */
    private static final String KEY_REQUESTS = "KEY_REQUESTS";

    /**
     * Provides the container activity with this fragment.
     */
    public interface FragmentContainer {

        void onRateFinished();
    }

    // UI.
    RateUserViewHolder rateUserViewHolder;

    // Args.
    @FragmentArg(KEY_REQUESTS)
    TripRequest[] tripRequests;

    // Attributes.
    TripManager tripManager;
    /**
     * The party being rated for the current request. submitReview reads it to get the id of the
     * user under review.
     */
    User user;
    String tripId;
    /**
     * Index of the next request to show. bindNextRequest post-increments it, so after a bind it
     * points one past the current request.
     */
    int requestIndex = 0;

    public static RateUserFragment newInstance(TripRequest... tripRequests) {
        // Any number of requests can be passed. For example, two requests are stored under
        // KEY_REQUESTS and are rated one after the other.
        return RateUserFragment_.builder().arg(KEY_REQUESTS, tripRequests).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tripManager = TripManager.getInstance(TripManager.class);
    }

    @AfterViews
    void initializeViews() {
        // Runs after the layout is inflated, so getView() already returns the root that the holder
        // wraps.
        rateUserViewHolder = new RateUserViewHolder(getContext(), this, getView());

        bindNextRequest();
    }

    private void bindNextRequest() {
        int mode = UserManager.getMode(getContext());
        // The first bind is not guarded, so tripRequests must hold at least one request. Later
        // binds are guarded by hasNextRequest.
        TripRequest req = tripRequests[requestIndex++];
        tripId = req.getTripId();

        user = mode == Profile.MODE_DRIVER ? req.getPedestrian() : req.getDriver();

        rateUserViewHolder.clearViews();
        rateUserViewHolder.bindViews(req, user);
    }

    private boolean hasNextRequest() {
        // Example: with 2 requests, after the first bind the index is 1, so this returns true.
        // After the second bind it is 2, so it returns false and the fragment closes.
        return requestIndex < tripRequests.length;
    }

    @Override
    public void onSubmitReviewClicked(TripRequest request, float rate, String comment) {

        boolean shouldSubmit = true;
        // A rating of 0 counts as no rating. The dialog is shown and the form stays on the same
        // request.
        if (rate == 0) {
            shouldSubmit = false;
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.enter_vaild_rate)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }

        if (shouldSubmit) {
            // wait.
            showLoadingFragment();

            // The loading indicator shown here is hidden in onSubmitFinished on every path.
            submitReview(tripId, rate, comment, request);
        }
    }

    /**
     * submits the review on the backened.
     */
    @Background
    void submitReview(String tripId, float rate, String comment, TripRequest request) {

        ApiManager apiManager = ApiManager.getInstance();

        try {
            Context context = getContext();
            // A request not yet in the arrived state is first dropped off at the last known
            // position. The update runs synchronously, so it finishes before the review is sent.
            if (request != null && request.getState() != TripRequest.STATE_ARRIVED) {
                // update the request first, before reviewing.
                LatLng latLng = CTLocationManager.getInstance(context).getLastKnownLatLng();
                UpdateTripRequestOperation requestOperation =
                        new UpdateTripRequestOperation(getUniqueId(), context, request, latLng, UpdateTripRequestOperation.OPERATION_DROP_OFF_PEDESTRIAN);
                // sync op.
                requestOperation.executeSync();
            }

            // Sends the rating and comment for the bound trip and user.
            tripManager.reviewTripRequest(apiManager, request, tripId, user.getId(), rate, comment);

        } catch (Throwable t) {
            // report the failure; the flow moves on to the next request anyway.
            TrackersManager.trackHandledException(t);

            // Errors are reported and shown, then the flow still moves on to the next request.
            getBaseActivity().handleError(t, null);

        } finally {

            // In finally, so the screen moves on after both success and failure.
            onSubmitFinished();
        }
    }

    @UiThread
    void onSubmitFinished() {
        hideLoadingFragment();

        // check if there are more requests to review.
        if (!hasNextRequest()) {
            // Passes false because the loading indicator was already hidden just above.
            closeFragment(false);

        } else {
            // bind the next request.
            bindNextRequest();
        }
    }

    @UiThread
    void closeFragment(boolean withLoading) {

        // Hides the indicator only when the caller still has it showing.
        if (withLoading) {
            hideLoadingFragment();
        }
        fragmentContainer.onRateFinished();
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    public boolean onBackClicked() {
        // Always returns true, whatever request is showing.
        return true;
    }
}
