package com.dralavik.drd.ui.trips;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * Newest first, since open inserts at index 0, so screens are ended in the reverse order of
     * opening.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** As TestSupport.open, keeping each screen to end it after the test (the app's event bus outlives a test). */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; the class is loaded by that name and a missing class
        // throws ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through creation up to resume before the test touches it.
        opened.add(0, Robolectric.buildActivity(type, intent).setup());
        return opened.get(0).get();
    }

    @After
    public void closeScreens() {
        // Each screen is paused, stopped and destroyed so it does not stay alive into the next
        // test.
        for (ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
    }

    @Test
    public void searchAndAddStopsToTheHomeToWorkJourneyThenReopenIt() throws Exception {
        commuter("trips-edit@test.fr");
        // HomeActivity_ is opened directly; its menu entry for targets must start TripsActivity_.
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
        home.findViewById(R.id.i_home_menu_text_targets).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TripsActivity_.class.getName(), next.getComponent().getClassName());
        Activity trips = open(next);

        // Journey 1 is the home-to-work journey; the stops saved below go under H_W.
        trips.findViewById(R.id.i_network_jounrey_selection_layout_journey1).performClick();
        assertTrue(TestSupport.waitFor(5000, () -> shown(trips, R.id.f_edit_soi_scroll_content)));
        // Closes the dialog showing when the editor opens, so it is out of the way of the taps
        // that follow.
        ShadowDialog.getLatestDialog().dismiss();
        View available = trips.findViewById(R.id.i_soi_edit_layout_add_target);
        // Tapping a row in the group's available list moves that stop to this journey.
        click(row(available, "Gare du Nord"));

        trips.findViewById(R.id.f_edit_soi_layout_add_stop_point).performClick();
        ((EditText) trips.findViewById(R.id.l_search_soi_edit_text)).setText("chatel");
        RecyclerView results = trips.findViewById(R.id.l_search_soi_recycler);
        // The search fills its list asynchronously; exactly one result is expected for "chatel",
        // waited for up to 10 s.
        assertTrue(TestSupport.waitFor(10000, () -> results.getChildCount() == 1));
        click(results.getChildAt(0));
        View mine = trips.findViewById(R.id.i_soi_edit_layout_my_targets);
        assertTrue(TestSupport.waitFor(5000, () -> row(mine, "Châtelet") != null));
        // Picking a result closes the search panel and puts the stop in the journey's own list.
        assertTrue(!trips.findViewById(R.id.f_soi_edit_soi_search).isShown());

        trips.findViewById(R.id.i_custom_toolbar_text_right_action).performClick();
        // Saving returns to the journey selection, whose journey 1 row shows again.
        assertTrue(TestSupport.waitFor(5000, () -> shown(trips, R.id.i_network_jounrey_selection_layout_journey1)));
        JsonObject me = TestSupport.server().findUserByEmail("trips-edit@test.fr");
        // The group stop is saved in _lines by its line id, while the searched stop goes in
        // _navitia; both are checked here.
        assertEquals("[\"line-2\"]", me.getAsJsonObject("_lines").get("H_W").toString());
        assertEquals(1, me.getAsJsonArray("_navitia").size());
        JsonObject stop = me.getAsJsonArray("_navitia").get(0).getAsJsonObject();
        assertEquals("H_W", stop.get("direction").getAsString());
        assertTrue(stop.get("selected").getAsBoolean());
        // The searched stop's latitude is compared with a tolerance of 1e-4.
        assertEquals(48.8584, stop.get("latitude").getAsDouble(), 1e-4);
        // The journey row's count reads 2: the group stop plus the searched one.
        assertTrue(TestSupport.texts(trips.findViewById(R.id.i_network_jounrey_selection_layout_journey1))
                .contains(trips.getString(R.string.select_journey_soi_count_format, 2)));

        // The link with mode=journey_hw opens the editor straight onto the same journey, loaded
        // from what was saved.
        Activity again = open(new Intent(Intent.ACTION_VIEW, Uri.parse("dralavik://trips?mode=journey_hw"))
                .setClass(RuntimeEnvironment.getApplication(), TripsActivity_.class));
        assertTrue(TestSupport.waitFor(5000, () -> shown(again, R.id.f_edit_soi_scroll_content)));
        List<String> targets = TestSupport.texts(again.findViewById(R.id.i_soi_edit_layout_my_targets));
        assertTrue(targets.toString(), targets.contains("Gare du Nord") && targets.contains("Châtelet"));
        // A stop already on the journey is no longer offered in the group's available list.
        assertTrue(row(again.findViewById(R.id.i_soi_edit_layout_add_target), "Gare du Nord") == null);

        // Tapping Châtelet in the journey's own list deselects it; after saving, the server's
        // first _navitia entry must have selected false.
        click(row(again.findViewById(R.id.i_soi_edit_layout_my_targets), "Châtelet"));
        again.findViewById(R.id.i_custom_toolbar_text_right_action).performClick();
        // The server is fetched once outside the lambda that polls it.
        backend.StandInServer server = TestSupport.server();
        assertTrue(TestSupport.waitFor(5000, () -> !server.findUserByEmail("trips-edit@test.fr")
                .getAsJsonArray("_navitia").get(0).getAsJsonObject().get("selected").getAsBoolean()));
    }

    @Test
    public void aFoundStopNearAGroupStopOffersThatStopAndNearAChosenOneIsOnlyToldAndTheFixedEndStays() throws Exception {
        commuter("trips-near@test.fr");
        // The link with mode=journey_wh opens the work-to-home editor, saved under W_H.
        Activity trips = open(new Intent(Intent.ACTION_VIEW, Uri.parse("dralavik://trips?mode=journey_wh"))
                .setClass(RuntimeEnvironment.getApplication(), TripsActivity_.class));
        assertTrue(TestSupport.waitFor(5000, () -> shown(trips, R.id.f_edit_soi_scroll_content)));
        ShadowDialog.getLatestDialog().dismiss();
        View mine = trips.findViewById(R.id.i_soi_edit_layout_my_targets);
        View available = trips.findViewById(R.id.i_soi_edit_layout_add_target);

        search(trips, "nord"); // the Navitia stop stands where the group's "Gare du Nord" line stop is
        // The found stop lies near the group's stop of the same name, so the dialog names the
        // existing stop and then offers to add it; its positive button adds the group stop.
        assertEquals(trips.getString(R.string.soi_already_exists, "Gare du Nord", "Gare du Nord")
                + trips.getString(R.string.want_to_add_it, "Gare du Nord"), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        // Accepting moves the group stop into the journey's list and out of the available one.
        assertTrue(row(mine, "Gare du Nord") != null && row(available, "Gare du Nord") == null);

        search(trips, "nord");
        // Searching the same stop again, with the group stop already chosen, only tells the user;
        // no offer to add follows.
        assertEquals(trips.getString(R.string.soi_already_exists, "Gare du Nord", "Gare du Nord"), message());
        ShadowDialog.getLatestDialog().dismiss();

        // The first row of the journey's list is the fixed end; tapping it shows the work-to-home
        // help text instead of removing it.
        click(((RecyclerView) mine.findViewById(R.id.fragment_soi_edit_recycler_items)).getChildAt(0));
        assertEquals(trips.getString(R.string.edit_soi_fixed_soi_help_wh), message());
        ShadowDialog.getLatestDialog().dismiss();
        // Both rows remain, the fixed end and the added stop.
        assertEquals(2, ((RecyclerView) mine.findViewById(R.id.fragment_soi_edit_recycler_items)).getChildCount());

        trips.findViewById(R.id.i_custom_toolbar_text_right_action).performClick();
        assertTrue(TestSupport.waitFor(5000, () -> shown(trips, R.id.i_network_jounrey_selection_layout_journey2)));
        JsonObject me = TestSupport.server().findUserByEmail("trips-near@test.fr");
        assertEquals("[\"line-2\"]", me.getAsJsonObject("_lines").get("W_H").toString());
        // The found stop itself was never added, so _navitia is missing or empty.
        assertTrue(!me.has("_navitia") || me.getAsJsonArray("_navitia").size() == 0);
    }

    private static void search(Activity trips, String text) {
        trips.findViewById(R.id.f_edit_soi_layout_add_stop_point).performClick();
        ((EditText) trips.findViewById(R.id.l_search_soi_edit_text)).setText(text);
        RecyclerView results = trips.findViewById(R.id.l_search_soi_recycler);
        // The search must end with exactly one result, which is then tapped.
        assertTrue(TestSupport.waitFor(10000, () -> results.getChildCount() == 1));
        click(results.getChildAt(0));
    }

    private static String message() {
        // Reads the latest dialog's message view; it fails if that dialog has no view with the
        // standard message id.
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    /** A signed-in pedestrian of the "Atelier Nord" group, with a home in Paris and work at the group. */
    static Profile commuter(String email) throws Exception {
        // Unlike NetworkTest's version, the mode is always pedestrian.
        Profile profile = TestSupport.signUp(email, Profile.MODE_PEDESTRIAN);
        ApiManager.getInstance().updateUserBusinessGroup(new BusinessGroup("1", "Atelier Nord", null, null));
        ApiManager.getInstance().updateUserAddress(address("1 rue de Rivoli, Paris", 48.8556, 2.3522),
                address("12 rue de la Gare, Saint-Denis", 48.9356, 2.3539), profile);
        UserManager.onUserAuthenticated(RuntimeEnvironment.getApplication(), ApiManager.getInstance().signInWithMail(email, "secret12"));
        return UserManager.getProfile();
    }

    /**
     * The city is always set to Paris, whatever the address text says.
     */
    private static Address address(String text, double lat, double lng) {
        Address address = new Address();
        address.setAddress(text);
        address.setCity("Paris");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view and a hidden one both count as not shown.
        return view != null && view.isShown();
    }

    /** The list row under a group that shows the text, or null. */
    private static View row(View group, String text) {
        // Only rows the RecyclerView currently has as children are searched; null comes back when
        // none of their texts matches.
        RecyclerView list = group.findViewById(R.id.fragment_soi_edit_recycler_items);
        for (int i = 0; i < list.getChildCount(); i++)
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    private static void click(View view) {
        view.performClick();
        // The 50 ms idle lets the frame pass before the next tap.
        TestSupport.idle(50);
    }
}
