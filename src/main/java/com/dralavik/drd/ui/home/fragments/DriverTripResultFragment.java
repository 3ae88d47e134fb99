/*
 * Shows the driver's results after a trip: distance, duration, hopz count, lottery count and
 * money, plus the driver's position on a map supplied by the hosting container. Trip figures
 * arrive as fragment arguments set by newInstance and are injected into the annotated fields
 * before onCreate finishes; onActivityCreated then fills the views. The submit button either hands
 * pending review requests to the container or just closes the screen. Three share buttons send one
 * cached screenshot of the window. The FragmentContainer interface supplies the map and receives
 * the evaluate and cancel events.
 */
package com.dralavik.drd.ui.home.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.TripManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.legacy.CTLocationManager;
import com.dralavik.drd.model.Trip;
import com.dralavik.drd.model.TripRequest;
import com.dralavik.drd.model.User;
import com.dralavik.drd.ui.cash_out.CashOutActivity;
import com.dralavik.drd.ui.home.fragments.drivertrip.DriverTripFragment;
import com.dralavik.drd.ui.home.views.MapView;
import com.dralavik.drd.ui.share.SharingHelper;
import com.dralavik.drd.utils.ListUtils;

import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * This fragment displays the trip result for the driver.
 */
@EFragment(R.layout.fragment_driver_trip_result)
public class DriverTripResultFragment extends BaseHomeFragment<DriverTripResultFragment.FragmentContainer> {

    /**
     * Argument keys; they must match the string keys read when arguments are injected into the
     * fields below.
     */
    protected static final String KEY_TRIP = "KEY_TRIP";
    protected static final String KEY_PEDESTRIAN = "KEY_PEDESTRIAN";
    protected static final String KEY_HOPZ_COUNT = "KEY_HOPZ_COUNT";
    protected static final String KEY_LOTTERY_COUNT = "KEY_LOTTERY_COUNT";
    protected static final String KEY_DISTANCE = "KEY_DISTANCE";
    protected static final String KEY_DURATION = "KEY_DURATION";
    protected static final String KEY_MONEY = "KEY_MONEY";

    /**
     * Length in metres, turned into display text by DriverTripFragment.calculateDistance.
     */
    @FragmentArg(KEY_DISTANCE)
    double tripDistanceMeters;

    /**
     * Milliseconds; initiateViews divides by 1000 before formatting.
     */
    @FragmentArg(KEY_DURATION)
    long tripDuration;

    @FragmentArg(KEY_TRIP)
    Trip trip;

    @FragmentArg(KEY_MONEY)
    double gainedMoney;

    @FragmentArg(KEY_HOPZ_COUNT)
    int hopzCount;

    @FragmentArg(KEY_LOTTERY_COUNT)
    int lotteryCount;

    @ViewById(R.id.f_driver_trip_result_button_submit)
    TextView submitButton;

    @ViewById(R.id.f_driver_trip_result_text_lottery_count)
    TextView lotteryCountTextView;

    @ViewById(R.id.f_driver_trip_result_text_hopz_count)
    TextView hopzCountTextView;

    @ViewById(R.id.f_driver_trip_result_text_money_count)
    TextView moneyTextView;

    @ViewById(R.id.i_driver_trip_text_distance)
    TextView distanceTextView;

    @ViewById(R.id.i_driver_trip_text_duration)
    TextView durationTextView;

    @ViewById(R.id.f_driver_trip_layout_timer)
    View timeLayout;

    @ViewById(R.id.f_driver_trip_result_image_money_count)
    ImageView moneyImageView;

    private CallbackManager callbackManager;
    private MapView mapView;
    private TripManager tripManager;
    private Bitmap bitmapToShare;

    /**
     * The pedestrian is stored under KEY_PEDESTRIAN and may be null; every other value is stored
     * under its own key through the generic arg method.
     */
    public static DriverTripResultFragment newInstance(@NonNull Trip trip, @Nullable User pedestrian,
                                                       int lotteryCount, int hopzCount,
                                                       long duration, double distanceMeters, double money) {
        return DriverTripResultFragment_.builder().
                arg(KEY_TRIP, trip).
                arg(KEY_PEDESTRIAN, pedestrian).
                arg(KEY_HOPZ_COUNT, hopzCount).
                arg(KEY_LOTTERY_COUNT, lotteryCount).
                arg(KEY_DISTANCE, distanceMeters).
                arg(KEY_DURATION, duration).arg(KEY_MONEY, money).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        tripManager = TripManager.getInstance(TripManager.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initiateViews();
    }

    /**
     * Requires the injected arguments, the bound views and an attached container, since it reads
     * fragmentContainer for the map.
     */
    void initiateViews(){
        timeLayout.setBackgroundResource(R.drawable.bkg_rect_radius_white_8_right);
        // The label follows whether any trip requests still await review: Evaluate when the list
        // is non-empty, the platform OK text otherwise. onEvaluateButtonClicked checks the same
        // list again.
        if(!ListUtils.isEmpty(tripManager.getAllRequestsForReview(getContext()))){
            submitButton.setText(R.string.Evaluate);
        }else {
            submitButton.setText(android.R.string.ok);
        }
        distanceTextView.setText(DriverTripFragment.calculateDistance(tripDistanceMeters));
        // For example, a duration of 125000 ms becomes 125 seconds and is shown as 2:05.
        durationTextView.setText(calculateTime(tripDuration/1000));

        // Counts are passed as strings, so the format resources take text placeholders.
        hopzCountTextView.setText(getString(R.string.hopiz_format, "" + hopzCount));
        // Profiles whose country is CA get the dollar format and dollar icon; any other country,
        // including a null one, gets money_format and the euros icon.
        moneyTextView.setText("CA".equals(UserManager.getProfile().getCountry())
                ? getString(R.string.money_format_dollars, "" + gainedMoney)
                : getString(R.string.money_format, "" + gainedMoney));
        // The plural form is picked from lotteryCount and the same number fills the placeholder,
        // so 1 selects the singular text.
        lotteryCountTextView.setText(getResources()
                .getQuantityString(R.plurals.lottery_format, lotteryCount, lotteryCount));
        moneyImageView.setImageResource("CA".equals(UserManager.getProfile().getCountry())?R.drawable.dollars:R.drawable.euros);
        mapView = fragmentContainer.getMapView();
        LatLng driverLocation;
        // Prefers the driver location stored on the trip and falls back to the device's last known
        // fix. If both are null, no marker is placed and the map is not moved.
        if(trip.getDriver().getLastKnownLocation() != null){
            driverLocation = trip.getDriver().getLastKnownLocation();
        }else{
            driverLocation = CTLocationManager.getInstance(getContext()).getLastKnownLatLng();
        }
        if (driverLocation != null) {
            // The marker is added with this fragment as its first argument, which onDestroyView
            // passes again to clear(this).
            mapView.addMarker(this, driverLocation, true, false,
                    0, BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_marker_driver), null);
            mapView.zoomToLocation(driverLocation, DEFAULT_ZOOM_LEVEL, 0);
        }
    }

    public String calculateTime(long seconds) {
        // -1 stands for an unknown duration
        if (seconds == -1) {
            seconds = 0;
        }
        // Splits the value into whole minutes and zero-padded seconds: 65 gives "1:05" and 600
        // gives "10:00".
        long minute = seconds / 60;
        long second = seconds % 60;
        return minute +":"+ (second<10 ? "0"+second : ""+second);
    }

    @Override
    public void onDestroyView() {
        // Relies on mapView having been set by initiateViews; the map comes from the container, so
        // this fragment's marker is cleared here.
        mapView.clear(this);
        super.onDestroyView();
    }

    @Click(R.id.f_driver_trip_result_button_submit)
    void onEvaluateButtonClicked() {
        // The container reference is read before popping the back stack, so the later call uses
        // the value held when the button was pressed.
        DriverTripResultFragment.FragmentContainer fragmentContainer = this.fragmentContainer;
        // Removes this screen immediately, before any review is requested.
        getBaseActivity().getSupportFragmentManager().popBackStackImmediate();
        // With pending review requests the container receives the full list; otherwise the pop
        // alone closes the result screen.
        if(!ListUtils.isEmpty(tripManager.getAllRequestsForReview(getContext())) && fragmentContainer!=null){
            fragmentContainer.onEvaluatePedClicked(tripManager.getAllRequestsForReview(getContext()));
        }
    }

    @Click(R.id.f_driver_trip_result_image_fb_share)
    void onShareWithFbClicked() {
        // All three share actions reuse the bitmap built by the first one.
        createBitmapToShare();
        SharingHelper.shareBitmapToFbOrTwitter(getContext(), bitmapToShare, 1);
    }

    @Click(R.id.f_driver_trip_result_image_twitter_share)
    void onShareWithTwitterClicked() {
        createBitmapToShare();
        SharingHelper.shareBitmapToFbOrTwitter(getContext(), bitmapToShare, 2);
    }

    @Click(R.id.f_driver_trip_result_image_email_share)
    void onShareWithEmailClicked() {
        createBitmapToShare();
        SharingHelper.sendBitmapByMail(getContext(), bitmapToShare);
    }

    @Click(R.id.f_driver_trip_result_text_money_count)
    void onMoneyClicked(){
        startActivity(CashOutActivity.newIntent(getContext()));
    }

    private void createBitmapToShare() {
        // Only the first call captures; later shares send the same screenshot even if the screen
        // has changed since.
        if (bitmapToShare != null) {
            return;
        }
        // Captures the whole window's root view, not just this fragment, through its drawing
        // cache.
        View v1 = getActivity().getWindow().getDecorView().getRootView();
        v1.setDrawingCacheEnabled(true);
        v1.buildDrawingCache(true);
        bitmapToShare = v1.getDrawingCache(true);
        v1.buildDrawingCache(false);
    }

    @Nullable
    @Override
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    public boolean onBackClicked() {
        // Back always lands here: the container is told the evaluation was cancelled and true is
        // returned.
        fragmentContainer.onCancelEvaluate();
        return true;
    }

    /**
     * Zoom used when centring the map on the driver's location.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 12.16f;

    /**
     * Implemented by the host, which supplies the map and receives either the pending review
     * requests or the cancel.
     */
    public interface FragmentContainer {
        void onEvaluatePedClicked(List<TripRequest> requests);

        void onCancelEvaluate();

        MapView getMapView();
    }
}
