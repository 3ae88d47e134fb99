/*
 * Binds one trip's driver into a card layout and switches the card among five request states,
 * passing button taps to a HolderContainer callback. The caller builds the holder from the
 * inflated item view, which binds every view field and takes the pending-request animation. It
 * then calls onBindView with a trip and mode, and calls updateState whenever the request state
 * changes. onBindView fills the data-driven text and rows, updateState sets visibility, labels and
 * colors for the state, and both end in bindRatingView, which reads the stored trip and state. The
 * click handlers read the same state to choose a callback, and onUnbindView releases the bindings
 * and stops the animation.
 */
package com.dralavik.drd.ui.home.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Car;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.authentication.holders.CarViewHolder;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.TextFormatHelper;

public class TripUserViewHolder {

    /**
     * Request states read by updateState, bindRatingView, showTripDetails and the click handlers.
     * The state field starts at 0, which matches none of them, until updateState is first called.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_PRESELECTED_TRIP = 2;
    public static final int STATE_REQUEST_PENDING = 3;
    public static final int STATE_REQUEST_APPROVED = 4;
    public static final int STATE_REQUEST_REJECTED = 5;

    @IntDef({STATE_NORMAL, STATE_PRESELECTED_TRIP, STATE_REQUEST_PENDING, STATE_REQUEST_APPROVED, STATE_REQUEST_REJECTED})
    public @interface ViewHolderState {
    }

    /**
     * Trip modes stored by onBindView; they pick the button labels, whether the call button shows,
     * and which accepted-message format is used.
     */
    public static final int MODE_REQUEST_TRIP = 0;

    public static final int MODE_DRIVER_REQUESTED = 1;

    @IntDef({MODE_REQUEST_TRIP, MODE_DRIVER_REQUESTED})
    public @interface TripMode {
    }

    /**
     * Receiver of every user action on the card; each callback gets the trip and mode stored by
     * the last onBindView.
     */
    public interface HolderContainer {
        void onJoinTripClicked(Trip trip, @TripMode int tripMode);

        void onJoinedDriverClicked(Trip trip, @TripMode int tripMode);

        void onCallDriver(Trip trip, @TripMode int tripMode);

        void onCloseInfoClicked(Trip trip, @TripMode int tripMode);

        void onCancelTripRequestClicked(Trip trip, @TripMode int tripMode);
    }

    /**
     * Last value passed to updateState; it is 0 before the first call, so every state switch falls
     * through without acting until then.
     */
    @ViewHolderState
    private int state;

    @TripMode
    private int tripMode;

    /**
     * Filled by ButterKnife.bind in the constructor from the item view and set back to null by
     * onUnbindView, so no bound view may be touched after unbinding.
     */
    @BindView(R.id.i_trip_user_layout_row_1)
    View row1LayoutContainer;
    @BindView(R.id.i_trip_user_layout_row_2)
    View row2LayoutContainer;
    @BindView(R.id.i_trip_user_layout_row_3)
    View row3LayoutContainer;
    @BindView(R.id.i_trip_user_layout_row_4)
    View row4LayoutContainer;
    @BindView(R.id.i_trip_user_layout_cta_buttons)
    View ctaButtonsLayoutContainer;
    @BindView(R.id.i_trip_user_layout_row_business_group)
    View businessGroupLayoutContainer;

    @BindView(R.id.i_trip_user_image_user_pic)
    ImageView picImageView;

    @BindView(R.id.i_trip_user_text_name)
    TextView nameTextView;
    @BindView(R.id.i_trip_user_text_age)
    TextView ageTextView;
    @BindView(R.id.i_trip_user_text_rating)
    TextView ratingTextView;

    @BindView(R.id.i_trip_user_text_destination)
    TextView destTextView;
    @BindView(R.id.i_trip_user_text_targets)
    TextView targetsTextView;

    @BindView(R.id.i_trip_user_text_car_model)
    TextView carModelTextView;
    @BindView(R.id.i_trip_user_image_car_color)
    View carColorView;
    @BindView(R.id.i_trip_user_text_business_group)
    TextView businessGroupTextView;
    @BindView(R.id.i_trip_user_text_car_number)
    TextView carNumberTextView;
    @BindView(R.id.i_trip_user_text_status_message)
    TextView statusMessageTextView;

    @BindView(R.id.i_trip_user_layout_request_status)
    View requestStatusLayoutContainer;
    @BindView(R.id.i_trip_user_image_request_accepted)
    View requestAcceptedView;
    @BindView(R.id.i_trip_user_image_request_rejected)
    View requestRejectedView;
    @BindView(R.id.i_trip_user_image_request_pending)
    ImageView requestPendingImageView;
    @BindView(R.id.i_trip_user_layout_request_pending)
    View requestPendingLayoutContainer;

    @BindView(R.id.i_trip_user_button_left_action)
    TextView leftActionTextView;
    @BindView(R.id.i_trip_user_button_right_action)
    TextView rightActionTextView;
    @BindView(R.id.i_trip_user_view_buttons_separator)
    View actionButtonsSeparatorView;

    @BindView(R.id.i_trip_user_text_trip_far_message)
    TextView farTripMsgTextView;
    @BindView(R.id.i_trip_user_image_call)
    View callDriverButton;

    private final View itemView;
    private final HolderContainer holderContainer;
    /**
     * Taken once from the pending image's drawable, so the layout must give that ImageView an
     * AnimationDrawable or the cast throws ClassCastException. It is held outside the bindings, so
     * onUnbindView can still stop it after the views are released.
     */
    private final AnimationDrawable pendingRequestAnimation;
    /**
     * Loaded once per holder and reused as the placeholder for every picture load.
     */
    private final Drawable profilePicPlaceHolder;
    private final Unbinder unbinder;

    /**
     * Null until the first onBindView; bindRatingView returns early in that case.
     */
    private Trip trip;

    public TripUserViewHolder(View itemView, @NonNull final HolderContainer holderContainer) {
        this.itemView = itemView;
        // Binding must come first, because the animation lookup below reads
        // requestPendingImageView, which this call fills.
        unbinder = ButterKnife.bind(this, itemView);
        this.holderContainer = holderContainer;

        pendingRequestAnimation = (AnimationDrawable) requestPendingImageView.getDrawable();
        profilePicPlaceHolder = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_profile_gray);
    }

    /**
     * Fills the card from the trip's driver and the signed-in profile. Row 1, the buttons and the
     * far-trip message are set only through showTripDetails, which acts only in the normal or
     * preselected state, so updateState should already have set one of those for them to change
     * here.
     */
    public void onBindView(Trip trip, @TripMode int tripMode) {
        this.trip = trip;
        this.tripMode = tripMode;
        // The signed-in user's profile, needed only for the business group match below.
        Profile profile = UserManager.getProfile();
        User user = trip.getDriver();
        Context context = itemView.getContext();

        ImageHelper.loadCircleImage(picImageView, user.getImage(), profilePicPlaceHolder);

        // user name
        nameTextView.setText(TextFormatHelper.formatUserDisplayName(user));

        // age
        if (user.getAge() != Integer.MIN_VALUE) {
            // Reached only when the age differs from the Integer.MIN_VALUE marker for an unknown
            // age; in that case the age view is hidden instead.
            ageTextView.setText(context.getString(R.string.network_member_age_format, user.getAge()));
            ageTextView.setVisibility(View.VISIBLE);
        } else {
            ageTextView.setVisibility(View.GONE);
        }

        // rating
        bindRatingView();

        // Row 3 holds the car. Without a car, both car rows are hidden. The color circle and plate
        // number are only filled here, and updateState shows them only in the approved state.
        if (user.getCar() != null) {
            carModelTextView.setText(user.getCar().getBrand() + " " + user.getCar().getModel());
            row3LayoutContainer.setVisibility(View.VISIBLE);

            if (user.getCar().hasColor()) {
                carColorView.setBackground(CarViewHolder.createCircleDrawable(user.getCar().getColor(),
                        context.getResources().getDimensionPixelSize(R.dimen.d1_sixth),
                        Color.BLACK,
                        context.getResources().getDimensionPixelSize(R.dimen.d0_eighth)));
            }

            // An empty or null number leaves the text from any earlier bind in place, but
            // updateState keeps row 4 hidden in that case.
            if (!TextUtils.isEmpty(user.getCar().getNumber())) {
                carNumberTextView.setText(user.getCar().getNumber());
            }
        } else {
            row3LayoutContainer.setVisibility(View.GONE);
            row4LayoutContainer.setVisibility(View.GONE);
        }

        // business group
        if (user.getBusinessGroup() != null
                && profile.getBusinessGroup() != null
                && TextUtils.equals(user.getBusinessGroup().getId(), profile.getBusinessGroup().getId())) {
            // Reached only when both sides have a group and their ids match; TextUtils.equals also
            // counts two null ids as equal, so two groups without ids pass.
            businessGroupLayoutContainer.setVisibility(View.VISIBLE);
            businessGroupTextView.setText(profile.getBusinessGroup().getName());
        } else {
            businessGroupLayoutContainer.setVisibility(View.GONE);
        }

        // The address row hides only when there is neither a destination nor a postal address;
        // either one is enough to format and show it.
        if (trip.getDestination() == null && !trip.hasPostalAddress()) {
            row2LayoutContainer.setVisibility(View.GONE);
        } else {
            destTextView.setText(TextFormatHelper.formatAddress(trip));
            row2LayoutContainer.setVisibility(View.VISIBLE);
        }

        if (user.getUserStatistics() != null) {
            // The trip count is passed twice: once to choose the plural form and once as the
            // format argument. In English, 1 picks the "one" form and 3 the "other" form, and both
            // show the number.
            String pickups = context.getResources().getQuantityString(R.plurals.num_of_trips,
                    user.getUserStatistics().getNumOfTrips(), user.getUserStatistics().getNumOfTrips());
            targetsTextView.setText(pickups);
        }

        // Changes the card only when the state is normal or preselected.
        showTripDetails();
    }

    /**
     * Hides the rating when the driver has none or a request is pending, and hides the trip count
     * while pending or when the trip is not clickable. It runs from onBindView and again at the
     * end of updateState, so both views follow the latest state and trip.
     */
    private void bindRatingView() {
        // updateState can run before any trip has been bound.
        if (trip == null) {
            return;
        }

        if (!trip.getDriver().hasRating() || state == STATE_REQUEST_PENDING) {
            ratingTextView.setVisibility(View.GONE);
        } else {
            ratingTextView.setText(TextFormatHelper.formatRating(trip.getDriver().getRating()));
            ratingTextView.setVisibility(View.VISIBLE);
        }

        // pickups
        targetsTextView.setVisibility(state == STATE_REQUEST_PENDING || !trip.isClickable() ? View.GONE : View.VISIBLE);
    }

    /**
     * For a clickable trip, shows the details row, buttons and picture. Otherwise it swaps them
     * for a message saying whether the driver or the trip is too far. In the pending, approved and
     * rejected states it leaves these views untouched.
     */
    private void showTripDetails() {
        if (state == STATE_NORMAL || state == STATE_PRESELECTED_TRIP) {
            if (trip.isClickable()) {
                row1LayoutContainer.setVisibility(View.VISIBLE);
                ctaButtonsLayoutContainer.setVisibility(View.VISIBLE);

                farTripMsgTextView.setVisibility(View.GONE);
                picImageView.setVisibility(View.VISIBLE);
            } else {
                row1LayoutContainer.setVisibility(View.GONE);
                ctaButtonsLayoutContainer.setVisibility(View.GONE);

                farTripMsgTextView.setVisibility(View.VISIBLE);
                farTripMsgTextView.setText(trip.isDriverFar() ? R.string.driver_is_so_far : R.string.trip_is_so_far);
                picImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies one state's visibility, labels and colors, then records the state and refreshes the
     * rating and trip count. Each case sets the button, status-message and car-detail views
     * itself. The pending animation is started only in the pending case and stopped in the other
     * four.
     */
    public void updateState(@ViewHolderState int viewMode) {
        Context context = itemView.getContext();

        switch (viewMode) {
            case STATE_NORMAL:
            case STATE_PRESELECTED_TRIP:
                pendingRequestAnimation.stop();

                requestStatusLayoutContainer.setVisibility(View.GONE);
                actionButtonsSeparatorView.setVisibility(View.VISIBLE);
                rightActionTextView.setVisibility(View.VISIBLE);

                leftActionTextView.setBackgroundResource(R.drawable.bkg_rect_radius_red_3);
                rightActionTextView.setBackgroundResource(R.drawable.bkg_rect_radius_primary_3);

                // Only the normal state in request-trip mode gets cancel/request. The preselected
                // state, or driver-requested mode, gets decline/accept; for example,
                // STATE_PRESELECTED_TRIP with MODE_REQUEST_TRIP shows decline and accept.
                leftActionTextView.setText(context.getString(viewMode == STATE_NORMAL && tripMode == MODE_REQUEST_TRIP
                        ? R.string.cancel : R.string.decline));

                rightActionTextView.setText(context.getString(viewMode == STATE_NORMAL && tripMode == MODE_REQUEST_TRIP
                        ? R.string.request : R.string.accept));

                // Calling the driver is offered only in driver-requested mode.
                callDriverButton.setVisibility(tripMode == MODE_REQUEST_TRIP ? View.GONE : View.VISIBLE);
                statusMessageTextView.setVisibility(View.GONE);

                // The car color and plate row stay hidden until the request is approved.
                carColorView.setVisibility(View.GONE);
                row4LayoutContainer.setVisibility(View.GONE);
                break;
            case STATE_REQUEST_PENDING:
                pendingRequestAnimation.start();

                requestAcceptedView.setVisibility(View.GONE);
                requestRejectedView.setVisibility(View.GONE);
                requestPendingLayoutContainer.setVisibility(View.VISIBLE);
                requestStatusLayoutContainer.setVisibility(View.VISIBLE);
                // The address is cut to one line while pending or rejected and gets two lines when
                // approved; the normal states keep whatever line limit was last set.
                destTextView.setMaxLines(1);

                actionButtonsSeparatorView.setVisibility(View.GONE);

                rightActionTextView.setVisibility(View.GONE);
                leftActionTextView.setBackgroundResource(R.drawable.bkg_rect_radius_red_3);
                leftActionTextView.setText(R.string.canceled_request);

                statusMessageTextView.setVisibility(View.GONE);

                carColorView.setVisibility(View.GONE);
                row4LayoutContainer.setVisibility(View.GONE);
                callDriverButton.setVisibility(View.GONE);
                break;
            case STATE_REQUEST_APPROVED:
                pendingRequestAnimation.stop();

                requestPendingLayoutContainer.setVisibility(View.GONE);

                requestAcceptedView.setVisibility(View.GONE);
                destTextView.setMaxLines(2);
                requestRejectedView.setVisibility(View.GONE);
                requestStatusLayoutContainer.setVisibility(View.GONE);
                actionButtonsSeparatorView.setVisibility(View.VISIBLE);
                rightActionTextView.setVisibility(View.VISIBLE);
                // The call button shows after approval only in driver-requested mode, matching the
                // normal-state rule.
                callDriverButton.setVisibility(tripMode != MODE_REQUEST_TRIP ? View.VISIBLE : View.GONE);

                leftActionTextView.setBackgroundResource(R.drawable.bkg_rect_radius_red_3);
                rightActionTextView.setBackgroundResource(R.drawable.bkg_rect_radius_green_3);

                leftActionTextView.setText(R.string.cancel);
                rightActionTextView.setText(R.string.boarded);

                // The color circle and plate row appear only if the car has a color or a non-empty
                // number, the same tests onBindView used to fill them.
                if (trip != null && trip.getDriver().getCar() != null) {
                    Car car = trip.getDriver().getCar();

                    if (car.hasColor()) {
                        carColorView.setVisibility(View.VISIBLE);
                    }

                    if (!TextUtils.isEmpty(car.getNumber())) {
                        row4LayoutContainer.setVisibility(View.VISIBLE);
                    }
                }

                statusMessageTextView.setVisibility(View.VISIBLE);
                statusMessageTextView.setBackgroundResource(R.color.colorHueGreen);

                // The message format differs by mode, but both formats take the driver's display
                // name.
                String accepttedMsg = tripMode == MODE_REQUEST_TRIP
                        ? context.getString(R.string.home_trip_status_accepted_msg_format,
                        TextFormatHelper.formatUserDisplayName(trip.getDriver()))
                        : context.getString(R.string.home_destination_status_accepted_msg_format,
                        TextFormatHelper.formatUserDisplayName(trip.getDriver()));

                statusMessageTextView.setText(accepttedMsg);
                break;
            case STATE_REQUEST_REJECTED:
                pendingRequestAnimation.stop();

                requestPendingLayoutContainer.setVisibility(View.GONE);
                requestStatusLayoutContainer.setVisibility(View.VISIBLE);

                requestAcceptedView.setVisibility(View.GONE);
                destTextView.setMaxLines(1);
                requestRejectedView.setVisibility(View.VISIBLE);

                actionButtonsSeparatorView.setVisibility(View.GONE);

                rightActionTextView.setVisibility(View.GONE);
                leftActionTextView.setBackgroundResource(R.drawable.bkg_rect_radius_red_3);
                leftActionTextView.setText(R.string.cancel);

                statusMessageTextView.setVisibility(View.VISIBLE);
                // The rejected message uses a single format for both modes, on a red background
                // instead of green.
                statusMessageTextView.setBackgroundResource(R.color.colorRed);
                statusMessageTextView.setText(context.getString(R.string.home_trip_status_rejected_msg_format,
                        TextFormatHelper.formatUserDisplayName(trip.getDriver())));

                carColorView.setVisibility(View.GONE);
                row4LayoutContainer.setVisibility(View.GONE);
                break;
        }

        // The state is stored after the views are set and before bindRatingView, which reads it to
        // decide on the rating and trip count.
        this.state = viewMode;
        bindRatingView();
    }

    /**
     * The left button closes the info in the normal, preselected and rejected states, and cancels
     * the request while pending or approved. Any other state value, such as the initial 0, does
     * nothing.
     */
    @OnClick(R.id.i_trip_user_button_left_action)
    void onLeftActionClicked() {
        switch (state) {
            case STATE_NORMAL:
            case STATE_PRESELECTED_TRIP:
                holderContainer.onCloseInfoClicked(trip, tripMode);
                break;
            case STATE_REQUEST_PENDING:
                holderContainer.onCancelTripRequestClicked(trip, tripMode);
                break;
            case STATE_REQUEST_APPROVED:
                holderContainer.onCancelTripRequestClicked(trip, tripMode);
                break;
            case STATE_REQUEST_REJECTED:
                holderContainer.onCloseInfoClicked(trip, tripMode);
                break;
        }
    }

    /**
     * The right button joins in the normal or preselected state and reports boarding once
     * approved. It is hidden in the pending and rejected states, and taps there do nothing anyway.
     */
    @OnClick(R.id.i_trip_user_button_right_action)
    void onRightActionClicked() {
        switch (state) {
            case STATE_NORMAL:
            case STATE_PRESELECTED_TRIP:
                holderContainer.onJoinTripClicked(trip, tripMode);
                break;
            case STATE_REQUEST_PENDING:
                break;
            case STATE_REQUEST_APPROVED:
                holderContainer.onJoinedDriverClicked(trip, tripMode);
                break;
            case STATE_REQUEST_REJECTED:
                break;
        }
    }

    /**
     * Passes the tap on in any state; only the visibility that updateState sets decides when the
     * button can be tapped.
     */
    @OnClick(R.id.i_trip_user_image_call)
    void onCallClicked() {
        holderContainer.onCallDriver(trip, tripMode);
    }

    /**
     * Clears every bound field and click listener. A second call throws, because the bindings are
     * already cleared.
     */
    public void onUnbindView() {
        unbinder.unbind();

        // The animation is null if the pending ImageView had no drawable, since the cast in the
        // constructor lets null through.
        if (pendingRequestAnimation != null) {
            pendingRequestAnimation.stop();
        }
    }
}
