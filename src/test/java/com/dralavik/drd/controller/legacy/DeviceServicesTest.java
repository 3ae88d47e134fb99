/*
 * Exercises two device-facing services under Robolectric. The first is the app's CTLocationManager
 * singleton, fed by Android's shadowed LocationManager. The second is InAppBillingManager with its
 * IabHelper, which finds no billing service here. The location test disables both providers so
 * that a first start reports no location, then enables GPS and injects one fix through the shadow.
 * It checks that the observer, the current location, the last LatLng and the speed all reflect
 * that fix. The billing test opens the pedestrian pass screen, sees setup and inventory fail, and
 * checks that a buy tap leaves the profile unsubscribed and the backend without a purchase.
 */
package com.dralavik.drd.controller.legacy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.balance.PedestrianPassActivity;
import com.dralavik.drd.util.IabHelper;
import com.dralavik.drd.util.IabResult;
import com.dralavik.drd.util.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device services the app sits on: Android's location, and Play billing (none here: unpaid). */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {

    @Test
    public void aFixOfAndroidsLocationManagerReachesTheObserversAndTheCurrentLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted and both providers are turned off before the singleton is
        // created, so the first startListeningToLocation finds no enabled provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager androidLocation = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        androidLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        androidLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The singleton outlives a test's Application: start it on this one.
        TestSupport.freshProcess();
        CTLocationManager locations = CTLocationManager.getInstance(app);
        List<Location> received = new ArrayList<>();
        // A one-element array lets the anonymous observer increment a counter the test can read,
        // since captured locals must be effectively final.
        int[] noLocation = {0};
        locations.addLocationObserver(new CTLocationManager.CTLocationObserver() {
            @Override
            public void onLocationReceived(Location location) {
                received.add(location);
            }

            @Override
            public void onNoLocationReceived() {
                noLocation[0]++;
            }
        });

        // No provider on: the observers hear there is no location.
        locations.startListeningToLocation();
        assertEquals(1, noLocation[0]);

        // GPS is enabled and listening is restarted, so the fix simulated below, made with the GPS
        // provider name, has an enabled provider to arrive through.
        androidLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.startListeningToLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setSpeed(12f);
        fix.setTime(System.currentTimeMillis());
        androidLocation.simulateLocation(fix);
        // Idling lets any delivery of the fix posted to the looper run before the assertions read
        // it.
        TestSupport.idle(200);

        assertEquals(1, received.size());
        assertEquals(48.8566, received.get(0).getLatitude(), 1e-9);
        // The same fix must show up through three accessors: the current Location, the last known
        // LatLng (longitude 2.3522) and the speed of 12 set above.
        assertEquals(48.8566, locations.getCurrentLocation().getLatitude(), 1e-9);
        assertEquals(2.3522, locations.getLastKnownLatLng().longitude, 1e-9);
        assertEquals(12f, locations.getSpeed(), 0);
        assertTrue(locations.isLocationServiceEnabled());
        assertTrue(CTLocationManager.isHighAccuracyAvailable(app));
        // Listening is stopped before the test ends because the singleton outlives it.
        locations.stopListeningToLocation();
    }

    @Test
    public void billingHasNoServiceHereSoThePassStaysUnpaid() throws Exception {
        Profile me = TestSupport.signUp("billing@test.fr", Profile.MODE_PEDESTRIAN);
        // Opening the pass screen and idling gives it time to set billing up; the checks below
        // read that setup through the shared InAppBillingManager instance.
        Activity pass = TestSupport.open(PedestrianPassActivity.newIntent(RuntimeEnvironment.getApplication()));
        TestSupport.idle(300);
        InAppBillingManager billing = InAppBillingManager.getInstance();

        // Set up on opening: unavailable, so nothing was asked of the store nor found owned.
        IabResult[] setup = new IabResult[2];
        Inventory[] owned = {null};
        // Setup and an inventory query are run again on the manager's own helper, with results
        // written into arrays the lambdas can assign to; the query passes false and no SKU list.
        billing.mHelper.startSetup(r -> setup[0] = r);
        billing.mHelper.queryInventoryAsync(false, null, (r, inventory) -> {
            setup[1] = r;
            owned[0] = inventory;
        });
        TestSupport.idle(200);
        // Without a billing service, setup answers BILLING_UNAVAILABLE and the query fails with a
        // null inventory, so both the product list and the purchase list stay empty.
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, setup[0].getResponse());
        assertTrue(setup[1].isFailure());
        assertNull(owned[0]);
        assertTrue(billing.productsList.isEmpty());
        assertTrue(billing.purchasedList.isEmpty());

        // A buy tap with billing unavailable must change nothing: the buy layout stays visible,
        // the unlimited-subscription layout stays gone and the balance text stays "3/3".
        pass.findViewById(R.id.a_ped_pass_button_buy).performClick();
        TestSupport.idle(500);

        assertFalse(UserManager.getProfile().hasValidSubscription());
        assertEquals(View.VISIBLE, pass.findViewById(R.id.a_ped_pass_layout_buy).getVisibility());
        assertEquals(View.GONE, pass.findViewById(R.id.a_ped_pass_layout_unlimited_subscription).getVisibility());
        assertEquals("3/3", ((TextView) pass.findViewById(R.id.a_ped_pass_text_hopiz_balance)).getText().toString());
        // Nothing was sent to the backend for validation.
        assertFalse(TestSupport.server().refusedPurchases().toString().contains(me.getId()));
    }
}
