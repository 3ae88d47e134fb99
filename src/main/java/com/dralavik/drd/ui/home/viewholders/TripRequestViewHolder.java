/*
 * Shows one pedestrian's trip request on a driver-facing card and forwards its four buttons to a
 * HolderContainer. onBindView fills in the picture, name, age, rating, shared business group and
 * trip count, then chooses the card layout from the request state. Any state other than requested
 * or accepted hides the card through dismissView. updateDistance is called separately after
 * binding: it measures the driver-to-pedestrian distance along the trip route and writes the state
 * title and message. The bound request is state shared by all methods, and null means nothing is
 * shown; onUnbindView releases the view bindings for good.
 */
package com.dralavik.drd.ui.home.viewholders;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.GeoRouteCalculator;
import com.dralavik.drd.model.PedestrianDestination;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;

public class TripRequestViewHolder {

    /**
     * Each callback receives whatever request is bound at the moment of the click, with no check
     * made here.
     */
    public interface HolderContainer {
        void onRejectRequestClicked(TripRequest request);
        void onAcceptRequestClicked(TripRequest request);
        void onCancelRequestClicked(TripRequest request);
        void onCallPedClicked(TripRequest request);
    }

    private final View itemView;
    private final Drawable profilePicPlaceHolder;
    private final HolderContainer holderContainer;
    private final Unbinder unbinder;
    /**
     * Last non-null pedestrian location given to updateDistance. It is kept so that a later update
     * without a location still shows a distance. onBindView clears it when the pedestrian changes,
     * or when no request was bound before (first bind, or after dismissView or a null bind).
     */
    private LatLng pedLastKnowLoc;

    /**
     * Set by onBindView and cleared by dismissView; while it is null, updateDistance returns at
     * once.
     */
    private TripRequest tripRequest;

    @BindView(R.id.i_trip_request_image_user_pic) ImageView picImageView;
    @BindView(R.id.i_trip_request_text_name) TextView nameTextView;
    @BindView(R.id.i_trip_request_text_age) TextView ageTextView;
    @BindView(R.id.i_trip_request_text_targets1) TextView targets1TextView;
    @BindView(R.id.i_trip_request_text_targets2) TextView targets2TextView;
    @BindView(R.id.i_trip_request_text_business_group) TextView businessGroupTextView;
    @BindView(R.id.i_trip_request_text_rating) TextView ratingTextView;
    @BindView(R.id.i_trip_request_text_state_title) TextView stateTitleTextView;
    @BindView(R.id.i_trip_request_text_state_image) ImageView stateIconImageView;
    @BindView(R.id.i_trip_request_text_state_message) TextView stateMessageTextView;

    @BindView(R.id.i_trip_request_layout_row_2) View row2LayoutView;
    @BindView(R.id.i_trip_request_layout_actions_reject_accept) View rejectAcceptLayoutView;
    @BindView(R.id.i_trip_request_layout_actions_waiting_ped) View cancelCallLayoutView;
    @BindView(R.id.i_trip_request_layout_distance_container) View distanceLayoutView;
    @BindView(R.id.i_trip_request_container) View requestViewContainer;

    /**
     * Views are bound right away so the annotated fields can be used; the placeholder drawable is
     * loaded once and reused for every picture load.
     */
    public TripRequestViewHolder(View itemView, HolderContainer holderContainer) {
        this.itemView = itemView;
        this.holderContainer = holderContainer;
        this.unbinder = ButterKnife.bind(this, itemView);
        profilePicPlaceHolder = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_profile_gray);
    }

    public void onBindView(TripRequest tripRequest) {
        // For example, rebinding a new request from the same pedestrian keeps the cached location,
        // while a request from another pedestrian clears it; getPedestrian() must be non-null on
        // both requests for this check.
        if(tripRequest != null && (this.tripRequest == null
                || !tripRequest.getPedestrian().equals(this.tripRequest.getPedestrian()))) pedLastKnowLoc = null;
        this.tripRequest = tripRequest;
        // A null bind clears the request but leaves every view as it was, so the old content stays
        // on screen.
        if(tripRequest == null) return;

        final User pedestrian = tripRequest.getPedestrian();
        final Profile profile = UserManager.getProfile();
        final Context context = itemView.getContext();

        ImageHelper.loadCircleImage(picImageView, pedestrian.getImage(), profilePicPlaceHolder);
        nameTextView.setText(TextFormatHelper.formatUserDisplayName(pedestrian));

        // Integer.MIN_VALUE marks an unknown age, and then the age view is hidden.
        if(pedestrian.getAge() != Integer.MIN_VALUE) {
            ageTextView.setText(context.getString(R.string.network_member_age_format, pedestrian.getAge()));
            ageTextView.setVisibility(VISIBLE);
        } else {
            ageTextView.setVisibility(GONE);
        }

        if(pedestrian.hasRating()) {
            ratingTextView.setText(TextFormatHelper.formatRating(pedestrian.getRating()));
            ratingTextView.setVisibility(VISIBLE);
        } else {
            ratingTextView.setVisibility(GONE);
        }

        // The row appears only when both users have a business group with matching ids;
        // TextUtils.equals treats two null ids as equal, and UserManager.getProfile() must not
        // return null here.
        if(pedestrian.getBusinessGroup() != null && profile.getBusinessGroup() != null &&
                TextUtils.equals(profile.getBusinessGroup().getId(), pedestrian.getBusinessGroup().getId())) {
            businessGroupTextView.setText(pedestrian.getBusinessGroup().getName());
            row2LayoutView.setVisibility(VISIBLE);
        } else {
            row2LayoutView.setVisibility(GONE);
        }

        // The plural form is picked by the trip count, and the same count fills the format;
        // without statistics both views keep the text from an earlier bind.
        if(pedestrian.getUserStatistics() != null) {
            String targetsStr = context.getResources().getQuantityString(R.plurals.num_of_trips, pedestrian.getUserStatistics().getNumOfTrips(), pedestrian.getUserStatistics().getNumOfTrips());
            targets1TextView.setText(targetsStr);
            targets2TextView.setText(targetsStr);
        }

        // The state picks the icon, the colour of the distance banner and the action row: reject
        // and accept while requested, cancel and call once accepted.
        switch (tripRequest.getState()) {
            case TripRequest.STATE_REQUESTED: // pending request
                stateIconImageView.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_pedestrian_white, context.getTheme()));
                distanceLayoutView.setBackgroundResource(R.color.colorPrimary);
                cancelCallLayoutView.setVisibility(GONE);
                rejectAcceptLayoutView.setVisibility(VISIBLE);
                itemView.setVisibility(VISIBLE);
                stateMessageTextView.setVisibility(GONE);
                break;
            // The message view's visibility is left unchanged here, because updateDistance sets it
            // for accepted requests.
            case TripRequest.STATE_ACCEPTED: // accepted request
                stateIconImageView.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_field_valid_check_white, context.getTheme()));
                distanceLayoutView.setBackgroundResource(R.color.colorHueGreen);
                cancelCallLayoutView.setVisibility(VISIBLE);
                rejectAcceptLayoutView.setVisibility(GONE);
                itemView.setVisibility(VISIBLE);
                break;
            // The card stays hidden until a later bind with a requested or accepted state makes
            // itemView visible again.
            default: {
                dismissView();
                return;
            }
        }
    }

    /**
     * If pedLocation is null, the last cached pedestrian location is used instead; if no location
     * is known yet, or the driver location is null, the distance string stays empty.
     */
    public void updateDistance(LatLng driverLastKnownLoc, @Nullable LatLng pedLocation, Trip trip,
                               PedestrianDestination destination) {

        if(tripRequest == null) return;
        final Context context = itemView.getContext();

        String distanceStr = "";
        if(pedLocation != null) pedLastKnowLoc = pedLocation;

        if(driverLastKnownLoc != null && pedLastKnowLoc != null) {
            // The distance is measured along the trip's route points, so trip and its route must
            // be non-null whenever both locations are known.
            distanceStr = TextFormatHelper.formatDistanceInMeters(GeoRouteCalculator.getDistanceBetween2PointsOnRoute(driverLastKnownLoc, pedLastKnowLoc, trip.getRoute().getRoutePoints()));
        }

        // An empty distance hides the banner, but the title below is still formatted, with the
        // empty string in place of the distance.
        if(TextUtils.isEmpty(distanceStr)) {
            distanceLayoutView.setVisibility(GONE);
        } else {
            distanceLayoutView.setVisibility(VISIBLE);
        }

        // Accepted with a destination: the message combines the time formatted from the
        // destination with the distance, under a fixed title. Accepted without one: the distance
        // goes into the title and the message is hidden. Requested: the message keeps the GONE
        // that onBindView set.
        if(tripRequest.getState() == TripRequest.STATE_ACCEPTED && destination != null) {
            stateMessageTextView.setText(context.getString(R.string.home_driver_ped_destination_accepted_distance_to_ped,
                    TextFormatHelper.formatTimeInHoursMinutes(destination), distanceStr));
            stateTitleTextView.setText(R.string.home_driver_ped_destination_accepted_ride_sharing_confirmed);
            stateMessageTextView.setVisibility(VISIBLE);
        } else if(tripRequest.getState() == TripRequest.STATE_ACCEPTED){
            stateTitleTextView.setText(context.getString(R.string.home_driver_request_accepted_distance_to_ped, distanceStr));
            stateMessageTextView.setVisibility(GONE);
        } else {
            stateTitleTextView.setText(context.getString(R.string.home_driver_request_pending_distance_to_ped, distanceStr));
        }
    }

    /**
     * Gives callers the distance banner; getBottomView gives them the request container.
     */
    public View getUpperView() {
        return distanceLayoutView;
    }

    public View getBottomView() {
        return requestViewContainer;
    }

    /**
     * Afterwards the bound view fields are null, so binding or updating this holder would fail,
     * and a second call throws IllegalStateException.
     */
    public void onUnbindView() {
        unbinder.unbind();
    }

    @OnClick(R.id.i_trip_request_button_reject)
    void onRejectRequestClicked() {
        holderContainer.onRejectRequestClicked(tripRequest);
    }

    @OnClick(R.id.i_trip_request_button_accept)
    void onAcceptRequestClicked() {
        holderContainer.onAcceptRequestClicked(tripRequest);
    }

    @OnClick(R.id.i_trip_request_button_cancel)
    void onCancelRequestClicked() {
        holderContainer.onCancelRequestClicked(tripRequest);
    }

    @OnClick(R.id.i_trip_request_image_call)
    void onCallPedClicked() {
        holderContainer.onCallPedClicked(tripRequest);
    }

    /**
     * The cached pedestrian location is kept, but the next non-null bind drops it because no
     * request was bound before.
     */
    public void dismissView() {
        itemView.setVisibility(GONE);
        tripRequest = null;
    }
}
