/*
 * Hosts the trip screens. On first creation it always puts SelectTripFragment in the main
 * container, then uses the "mode" query parameter of the launching Intent's data URI to open the
 * home-to-work or work-to-home SOI editor, or the notification setup, on top. It implements the
 * three fragments' container interfaces: choosing a journey replaces the main container with
 * EditTripSOIFragment on the back stack, and finishing an edit pops it and refreshes the count on
 * the selection screen. Notification setup uses a separate container.
 */
package com.dralavik.drd.ui.trips;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.mynetwork.NotificationSetupFragment;
import com.dralavik.drd.ui.mynetwork.NotificationSetupFragment_;

import org.androidannotations.annotations.EActivity;

@EActivity
public class TripsActivity extends BaseActivity implements SelectTripFragment.FragmentContainer, EditTripSOIFragment.FragmentContainer,
        NotificationSetupFragment.FragmentContainer {

    /**
     * Read from the profile only when the user is authenticated and passed to
     * NotificationSetupFragment; otherwise it stays at the int default of 0.
     */
    @Profile.Mode
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserManager.isAuthenticated()) {
            mode = UserManager.getProfile().getMode();
        }

        setContentView(R.layout.activity_trips);
        // Skipped when restoring state, since the fragment manager brings back the fragments and
        // back stack; the URI mode therefore takes effect only on first creation.
        if (savedInstanceState == null) {
            openDefaultView();
            // Example: a data URI whose mode query parameter is journey_wh opens the work-to-home
            // editor. No data, no parameter or an unknown value leaves only the selection screen.
            String openingMode = UriHelper.getOpeningMode(getIntent());

            Profile user = UserManager.getProfile();
            if (TextUtils.equals(openingMode, UriHelper.MODE_JOURNEY_HW)) {
                onJourneySelected(Journey.createJourney(this, user, Journey.JOURNEY_HOME_TO_WORK));
            } else if (TextUtils.equals(openingMode, UriHelper.MODE_JOURNEY_WH)) {
                onJourneySelected(Journey.createJourney(this, user, Journey.JOURNEY_WORK_TO_HOME));
            } else if (TextUtils.equals(openingMode, UriHelper.MODE_NOTIFICATION)) {
                onShowNotificationsClicked();
            }
        }
    }

    private void openDefaultView() {
        // Not added to the back stack (false), so popping an editor returns to this screen.
        replaceFragment(R.id.a_trips_layout_container, SelectTripFragment.newInstance(), false);
    }

    @Override
    public void onShowNotificationsClicked() {
        // Added to the back stack with an enter-from-right animation, so the pop in
        // onNotificationsSetupCancelled removes it.
        replaceFragment(R.id.a_trips_layout_notifications_container, NotificationSetupFragment.newInstance(mode),
                FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT, true);
    }

    @Override
    public void onJourneySelectionCanceled() {
        finish();
    }

    @Override
    public void onJourneySelected(Journey journey) {
        replaceFragment(R.id.a_trips_layout_container, EditTripSOIFragment.newInstance(journey.getType(), EditTripSOIFragment.SOURCE_NETWORK),
                FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT, true);
    }

    @Override
    public void onSOIEditCanceled(@Journey.JourneyType int journeyType) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onSOIEditCompleted(@Journey.JourneyType int journeyType) {
        // Pops the editor, then looks up the selection screen by the default tag for
        // SelectTripFragment_, the class newInstance builds. The instanceof check skips the
        // refresh when no such fragment is found.
        getSupportFragmentManager().popBackStack();
        Fragment selectTripScreen = getSupportFragmentManager().findFragmentByTag(getFragmentDefaultTag(SelectTripFragment_.class));
        if (selectTripScreen instanceof SelectTripFragment) {
            ((SelectTripFragment) selectTripScreen).onTripSoiUpdated(journeyType);
        }
    }

    @Override
    public void onNotificationsSetupCancelled() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNotificationsSetupSaved() {
        // Saving removes the fragment by its class instead of popping the back stack.
        removeFragment(NotificationSetupFragment_.class);
    }

    /**
     * Reads the opening mode from the launching Intent. It returns null when the Intent has no
     * data URI or the URI has no mode parameter.
     */
    private static class UriHelper {

        static final String PARAMETER_OPENING_MODE = "mode";
        static final String MODE_NOTIFICATION = "notifications";
        static final String MODE_JOURNEY_HW = "journey_hw";
        static final String MODE_JOURNEY_WH = "journey_wh";

        static String getOpeningMode (Intent intent) {
            Uri data = intent.getData();
            if (data != null) {
                return data.getQueryParameter(PARAMETER_OPENING_MODE);
            }
            return null;
        }
    }
}
