/*
 * Opens HomeActivity_ under Robolectric for freshly signed-up accounts and checks the home screen:
 * which fragment shows for each mode, where each side-menu entry leads, how a mode switch is saved
 * on the backend, how required and optional update prompts behave, and where dralavikconnect links
 * lead. Screens are opened through open, openHome or openLink, each controller kept in opened so
 * that leave can tear it down. Started activities are read back one by one from Robolectric's
 * queue, so drainStartedScreens empties it before a check that must see one particular start.
 * Backend state is read through TestSupport.server(), and configure edits the server's
 * configuration by reflection and reloads it into ConfigurationManager.
 */
package com.dralavik.drd.ui.home;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.ConfigurationManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.operation.UpdateUserAddressOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.PushNotification;
import com.dralavik.drd.ui.DralaVikApp;
import com.dralavik.drd.ui.home.fragments.DriverFragment;
import com.dralavik.drd.ui.home.fragments.PedestrianFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void driverHomeShowsTheMapAndDriverScreenAndItsMenuOpensEveryScreen() throws Exception {
        TestSupport.signUp("home-menu@test.fr", 1);
        FragmentActivity home = openHome();
        assertTrue(screen(home) instanceof DriverFragment);
        // The map view already has its GoogleMap once the activity is set up and idled.
        assertNotNull(((HomeActivity) home).getMapView().getGoogleMap());

        click(home.findViewById(R.id.i_address_bar_view_menu));
        DrawerLayout drawer = home.findViewById(R.id.a_home_image_layout_drawer);
        // The drawer slides as it is drawn; nothing draws here, so its frames are drawn by hand.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // A driver account's menu shows the shutdown entry and hides the targets and passes
        // entries.
        assertEquals(View.VISIBLE, home.findViewById(R.id.a_home_image_shutdown_menu).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.i_home_menu_text_targets).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.i_home_menu_text_ped_pass).getVisibility());

        // Insertion order is kept, so entries are clicked in this order and each assertOpened pops
        // exactly the start its own click made.
        Map<Integer, String> opens = new LinkedHashMap<>();
        opens.put(R.id.i_home_menu_layout_account, "profile.ProfileActivity_");
        opens.put(R.id.i_home_menu_image_settings, "profile.ProfileActivity_");
        opens.put(R.id.i_home_menu_text_money, "cash_out.CashOutActivity");
        opens.put(R.id.i_home_menu_text_lines_list, "lines.LinesActivity");
        opens.put(R.id.i_home_menu_text_invitation, "share.InviteFriendActivity");
        opens.put(R.id.i_home_menu_text_info, "about.AboutActivity_");
        opens.put(R.id.i_home_menu_text_network, "profile.ProfileActivity_");
        opens.put(R.id.i_home_menu_text_hop_store, "profile.ProfileActivity_");
        for (Map.Entry<Integer, String> item : opens.entrySet()) {
            click(home.findViewById(item.getKey()));
            // Without home and work addresses, the network and the store ask for them first.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                // Its positive button leads to the profile screen, which the map entry expects.
                press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            }
            assertOpened(home, item.getValue());
        }

        // Saves home and work addresses synchronously; with both set, the network and store
        // entries open their own screens instead of asking first.
        new UpdateUserAddressOperation("home", home, 1, new Address(null, "Gare du Nord, Paris", 48.8809, 2.3553, "75010", "Paris")).executeSync();
        new UpdateUserAddressOperation("work", home, 2, new Address(null, "Gare de Lyon, Paris", 48.8443, 2.3744, "75012", "Paris")).executeSync();
        opens.clear();
        opens.put(R.id.i_home_menu_text_network, "mynetwork.NetworkActivity_");
        opens.put(R.id.i_home_menu_text_hop_store, "balance.HopStoreActivity");
        opens.put(R.id.i_home_menu_text_driver_balance, "balance.HopStoreActivity");
        for (Map.Entry<Integer, String> item : opens.entrySet()) {
            click(home.findViewById(item.getKey()));
            assertOpened(home, item.getValue());
        }

        // The shutdown entry finishes the home activity.
        click(home.findViewById(R.id.a_home_image_shutdown_menu));
        assertTrue(home.isFinishing());
    }

    @Test
    public void switchingModeFromTheMenuSavesItInTheBackendAndSwapsScreenAndMenu() throws Exception {
        // An account made with 2 opens on the pedestrian screen.
        TestSupport.signUp("home-switch@test.fr", 2);
        FragmentActivity home = openHome();
        assertTrue(screen(home) instanceof PedestrianFragment);

        // The switch is driven by touch events, and the mode is saved on the backend in the
        // background, so both the fragment swap and the stored mode are polled for up to 5 s.
        tap(home.findViewById(R.id.i_home_menu_switch_mode));
        assertTrue(TestSupport.waitFor(5000, () -> screen(home) instanceof DriverFragment
                && "DRIVER".equals(mode("home-switch@test.fr"))));
        // In driver mode the menu shows the store entry and hides the passes entry; switching back
        // reverses both.
        assertEquals(View.VISIBLE, home.findViewById(R.id.i_home_menu_text_hop_store).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.i_home_menu_text_ped_pass).getVisibility());

        tap(home.findViewById(R.id.i_home_menu_switch_mode));
        assertTrue(TestSupport.waitFor(5000, () -> screen(home) instanceof PedestrianFragment
                && "PEDESTRIAN".equals(mode("home-switch@test.fr"))));
        assertEquals(View.GONE, home.findViewById(R.id.i_home_menu_text_hop_store).getVisibility());
        // A freshly made pedestrian account reads 3 passes left this month.
        assertEquals("You have 3 pedestrian passes left this month", ((TextView) home.findViewById(R.id.i_home_menu_text_ped_pass)).getText().toString());
        // Discards the starts queued during the mode switches, so the next assertOpened sees the
        // passes screen.
        drainStartedScreens(home);
        click(home.findViewById(R.id.i_home_menu_text_ped_pass));
        assertOpened(home, "balance.PedestrianPassActivity");
        // The targets entry opens a dialog first; agreeing to it leads to the profile screen.
        click(home.findViewById(R.id.i_home_menu_text_targets));
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertOpened(home, "profile.ProfileActivity_");
    }

    @Test
    public void updateCheckAsksForTheUpdateAndOpensThePlayStore() throws Exception {
        TestSupport.signUp("home-update@test.fr", 1);
        Application app = RuntimeEnvironment.getApplication();
        // The finally block resets both version settings to 0 even when an assertion fails,
        // because the backend outlives this test and later tests must see no update prompt.
        try {
            // A required update known when the home screen opens: the dialog can't be dismissed.
            configure("ANDROID_MIN_VERSION", "5");
            FragmentActivity home = openHome();
            // The dialog was shown during setup, so it is already the latest one.
            AlertDialog required = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(TestSupport.texts(required.getWindow().getDecorView()).contains(app.getString(R.string.update_required_mandatory)));
            // It cannot be cancelled, and its negative button finishes the home screen.
            assertFalse(shadowOf(required).isCancelable());
            press(required, DialogInterface.BUTTON_NEGATIVE);
            assertTrue(home.isFinishing());
            // Tears that screen down now, so the second home screen is the only one listening when
            // the configuration changes.
            leave();

            // An offered update arriving while the home screen shows: Update opens the Play Store.
            configure("ANDROID_MIN_VERSION", "0");
            FragmentActivity again = openHome();
            // The latest version is raised only after the screen is up, so the prompt arrives
            // while it is showing.
            configure("ANDROID_LATEST_VERSION", "5");
            // Up to 5 s for a showing dialog other than the required one.
            assertTrue(TestSupport.waitFor(5000, () -> ShadowDialog.getLatestDialog() != required
                    && ShadowDialog.getLatestDialog().isShowing()));
            AlertDialog offered = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(TestSupport.texts(offered.getWindow().getDecorView()).contains(app.getString(R.string.update_required_optional)));
            // Update opens a VIEW intent on the store's market link and leaves the home screen
            // running.
            press(offered, DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(again).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.dralavik.drd", store.getDataString());
            assertFalse(again.isFinishing());
        } finally {
            configure("ANDROID_MIN_VERSION", "0");
            configure("ANDROID_LATEST_VERSION", "0");
        }
    }

    @Test
    public void dralavikConnectLinkSwitchesToDriverSavesTheCarAndOffersTheTrip() throws Exception {
        TestSupport.signUp("home-link@test.fr", 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The link asks for driver mode, a point at Gare du Nord's coordinates and the car's make,
        // model, plate and colour; %23 in the colour is an escaped '#'.
        FragmentActivity home = openLink("dralavikconnect://open?userMode=DRIVER&latitude=48.8809&longitude=2.3553"
                + "&carBrand=Peugeot&carModel=208&carPlateNumber=EF-456-GH&carColor=%23FF0000");
        // Up to 8 s for the mode switch and the go-there dialog the link's point leads to.
        assertTrue(TestSupport.waitFor(8000, () -> ShadowDialog.getLatestDialog() != null));
        AlertDialog goThere = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(goThere.getWindow().getDecorView()).contains("Gare du Nord, Paris"));
        assertEquals(home.getString(R.string.go_there), goThere.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(screen(home) instanceof DriverFragment);

        // The link's mode and car reached the backend, where carBrand is stored as make and
        // carPlateNumber as plateNumber.
        JsonObject user = TestSupport.server().findUserByEmail("home-link@test.fr");
        assertEquals("DRIVER", user.get("mode").getAsString());
        JsonObject car = user.getAsJsonObject("userCar");
        assertEquals("Peugeot", car.get("make").getAsString());
        assertEquals("EF-456-GH", car.get("plateNumber").getAsString());
    }

    @Test
    public void dralavikConnectLinkForATripPreselectsItOnThePedestrianScreen() throws Exception {
        TestSupport.signUp("home-link-ped@test.fr", 2);
        // A pedestrian link that carries a trip id.
        FragmentActivity home = openLink("dralavikconnect://open?userMode=PEDESTRIAN&tripId=trip-42");
        Fragment screen = screen(home);
        assertTrue(screen instanceof PedestrianFragment);
        // The trip id reaches the pedestrian fragment wrapped in a PushNotification in its
        // arguments.
        PushNotification preselected = screen.getArguments().getParcelable("KEY_PRESELETED_TRIP_ID");
        assertEquals("trip-42", preselected.getTripId());
    }

    // ---------------------------------------------------------------- helpers

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** A tap left unsettled when an earlier test ended would make ButterKnife ignore this test's taps. */
    @Before
    public void settleTaps() throws Exception {
        TestSupport.freshProcess();
    }

    /** The user leaves the screens this test opened, so they stop listening to the app's events. */
    @After
    public void leave() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        // Emptied so that leave, also called midway through
        // updateCheckAsksForTheUpdateAndOpensThePlayStore, never tears the same screen down twice.
        opened.clear();
    }

    private FragmentActivity open(Intent intent) {
        // setup() takes the screen up to resumed and visible.
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private FragmentActivity openHome() throws Exception {
        FragmentActivity home = open(HomeActivity.newIntent(RuntimeEnvironment.getApplication()));
        // One second of idling lets the screen's startup work run before the permission and
        // settings starts it queued are dropped.
        TestSupport.idle(1000);
        drainStartedScreens(home);
        return home;
    }

    /** Permission and settings screens the map asks for are left unanswered. */
    private static void drainStartedScreens(FragmentActivity home) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
    }

    /** Opens a link as Android does: the manifest's VIEW filter picks the activity. */
    private FragmentActivity openLink(String link) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the intent against the manifest's filters, so these asserts
        // check that the link's scheme is registered and leads to HomeActivity_.
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull("the link opens an activity", target);
        assertEquals(HomeActivity_.class.getName(), target.activityInfo.name);
        // The resolved activity is set as the intent's component before the screen is built.
        FragmentActivity home = open(view.setComponent(new ComponentName(app, target.activityInfo.name)));
        // The link's trip waits 500 ms on the main thread while the mode switch runs in the background.
        for (int i = 0; i < 100; i++) {
            // 100 rounds of 10 ms looper time and 10 ms sleep give the main looper 1 s for the 500
            // ms wait and the background thread at least 1 s of real time.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return home;
    }

    private static Fragment screen(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.a_home_layout_fragment_container);
    }

    /** A tap; the main thread then runs what it posted (ButterKnife takes no second tap before that). */
    private static void click(View view) {
        // The assert fails if the view has no click listener.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertOpened(FragmentActivity home, String activity) {
        // Pops the next started activity, so each call uses up one start.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(activity + " opened", next);
        // Names are given relative to com.dralavik.drd.ui.
        assertEquals("com.dralavik.drd.ui." + activity, next.getComponent().getClassName());
        // Resolving the intent checks that the activity is declared in the manifest.
        assertNotNull(activity + " is in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at (5, 5) in the view, so its touch handling runs and
        // not only its click listener.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String mode(String email) {
        try {
            // The checked exception is rethrown unchecked so the lookup can sit inside the waitFor
            // conditions.
            return TestSupport.server().findUserByEmail(email).get("mode").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a value of the backend's admin/configuration and has the app load it as it does at start. */
    private static void configure(String name, String value) throws Exception {
        // The server keeps its data as a JsonObject in a private field named data; its
        // configuration array holds objects with name and value.
        Field data = StandInServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JsonArray items = ((JsonObject) data.get(TestSupport.server())).getAsJsonArray("configuration");
        // Every entry with the given name is updated; when none matches nothing changes and the
        // wait below fails after 5 s.
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).getAsJsonObject().get("name").getAsString())) {
                items.get(i).getAsJsonObject().addProperty("value", value);
            }
        }
        // Reloads the configuration from the backend as at app start; the load completes in the
        // background, so the value is polled until ConfigurationManager reports it.
        ConfigurationManager.initialize((DralaVikApp) RuntimeEnvironment.getApplication(), ApiManager.getInstance());
        assertTrue(TestSupport.waitFor(5000, () -> value.equals(ConfigurationManager.getInstance().getString(name))));
    }
}
