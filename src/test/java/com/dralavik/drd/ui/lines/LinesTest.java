/*
 * Robolectric tests of how a business group's bus lines reach the user: drawn as a polyline with
 * stop circles on the home map, listed on the lines screen, and detailed with their stops, award
 * hours and outgoing links. Test data is written directly into Firestore through put, which
 * records each collection and id so that removeDocuments deletes them after the test. Activities
 * are built through open, which keeps their controllers so that closeScreens can pause, stop and
 * destroy them. The second test seeds its own lines to show which ones a driver is offered and how
 * a driving award is worded.
 */
package com.dralavik.drd.ui.lines;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.home.HomeActivity;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    /** The Firestore stand-in lives as long as the test JVM: each test takes its documents out again. */
    @After
    public void removeDocuments() {
        // Only the pairs that put recorded are deleted, so documents that this class did not write
        // remain.
        for (String[] doc : written) FirebaseFirestore.getInstance().collection(doc[0]).document(doc[1]).delete();
    }

    /**
     * Each entry is a two-element {collection, id} pair, kept in write order.
     */
    private final List<String[]> written = new ArrayList<>();

    private void put(String collection, String id, Map<String, Object> fields) {
        written.add(new String[]{collection, id});
        FirebaseFirestore.getInstance().collection(collection).document(id).set(fields);
    }

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** As TestSupport.open, keeping each screen to end it after the test (the app's event bus outlives a test). */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // New controllers go to the front, so get(0) returns the screen just built and
        // closeScreens ends the newest screen first; setup() drives the activity through create,
        // start and resume before the test touches it.
        opened.add(0, Robolectric.buildActivity(type, intent).setup());
        return opened.get(0).get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
    }

    @Test
    public void theGroupsLineIsDrawnOnTheHomeMapListedAndDetailedWithItsAwards() throws Exception {
        // member signs up a pedestrian in group 1, whose line the map, the list and the details
        // below are all expected to show.
        member("lines@test.fr");
        HomeActivity home = (HomeActivity) open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));

        GoogleMap map = home.getMapView().getGoogleMap();
        // The map is filled asynchronously, so the test polls for up to 5000 ms for exactly one
        // polyline before reading it.
        assertTrue(TestSupport.waitFor(5000, () -> map.getPolylines().size() == 1));
        Polyline line = map.getPolylines().get(0);
        // The points are compared in order, three in all, matching the three circles and the three
        // stops listed later.
        assertEquals(Arrays.asList(new LatLng(48.9356, 2.3539), new LatLng(48.8978, 2.3592), new LatLng(48.8809, 2.3553)), line.getPoints());
        assertEquals(3, map.getCircles().size());
        // Clicking the polyline starts the line's details activity, which must show the same line
        // title that the list shows later.
        map.performPolylineClick(line);
        Intent fromMap = shadowOf(home).getNextStartedActivity();
        Activity details = open(fromMap);
        assertTrue(TestSupport.texts(details.findViewById(R.id.a_lines_list_fl_container)).contains("Saint-Denis \u27F7 Gare du Nord"));

        home.findViewById(R.id.i_home_menu_text_lines_list).performClick();
        Activity lines = open(shadowOf(home).getNextStartedActivity());
        // The title arrives asynchronously, hence the 3000 ms poll before the body text is
        // checked.
        assertTrue(TestSupport.waitFor(3000, () -> TestSupport.texts(lines.findViewById(R.id.a_lines_list_tv_title)).contains("Our lines")));
        assertTrue(String.valueOf(((android.widget.TextView) lines.findViewById(R.id.a_lines_list_tv_text)).getText()).startsWith("•   Free for pedestrians"));
        click(lines.findViewById(R.id.a_lines_list_tv_read_more));
        // Read more opens the lines_url string resource, which is compared as the started intent's
        // data.
        assertEquals(lines.getString(R.string.lines_url), shadowOf(lines).getNextStartedActivity().getDataString());

        RecyclerView list = lines.findViewById(R.id.a_lines_list_recycler_lines);
        // getChildCount counts the rows on screen, so exactly one line is listed for this group.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // Tapping the row shows its details in the a_lines_list_fl_container frame, and 300 ms
        // pass before its texts are read.
        TestSupport.idle(300);
        View shown = lines.findViewById(R.id.a_lines_list_fl_container);
        List<String> texts = TestSupport.texts(shown);
        // The collected texts are passed as the failure message, so a missing string shows
        // everything that was actually on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Saint-Denis \u27F7 Gare du Nord",
                lines.getString(R.string.line_ped_message), "Stop Saint-Denis", "Stop Porte de la Chapelle", "Stop Gare du Nord",
                "Monday: from 06:00am to 10:00am", "Saturday: from 12:00am to 11:59pm")));
        click(shown.findViewById(R.id.f_line_details_btn_show_more));
        // Show more leaves the app through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(lines).getNextStartedActivity().getAction());
    }

    @Test
    public void aDriverSeesThePublicLinesOfTheCountryButNoInactiveOrForeignOneAndTheDrivingAward() throws Exception {
        // Both waypoints point to public-fr through oLineRef, at positions 1 and 2, which puts
        // Massy first and Antony second in the title "Massy ⟷ Antony".
        put("WAYPOINTS", "pub-1", waypoint("Massy", "Gare", 48.7253, 2.2581, 1, "public-fr"));
        put("WAYPOINTS", "pub-2", waypoint("Antony", "Mairie", 48.7547, 2.3004, 2, "public-fr"));
        // There are three lines: public-fr with groupId 0 in FR, an inactive line of group 2 in
        // FR, and an active line of group 2 in CA; the single polyline and the single list row
        // show that only public-fr reaches this group-2 driver.
        put("DRALAVIK_BUS_LINE", "public-fr", line(0L, true, "FR"));
        put("DRALAVIK_BUS_LINE", "group-2-off", line(2L, false, "FR"));
        put("DRALAVIK_BUS_LINE", "group-2-ca", line(2L, true, "CA"));
        TestSupport.signUp("lines-driver@test.fr", Profile.MODE_DRIVER);
        // The group is set, and the user then authenticated again, in the same order that member
        // uses for group 1.
        ApiManager.getInstance().updateUserBusinessGroup(new BusinessGroup("2", "Campus Sud", null, null));
        UserManager.onUserAuthenticated(RuntimeEnvironment.getApplication(), ApiManager.getInstance().signInWithMail("lines-driver@test.fr", "secret12"));
        HomeActivity home = (HomeActivity) open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));
        GoogleMap map = home.getMapView().getGoogleMap();
        assertTrue(TestSupport.waitFor(5000, () -> map.getPolylines().size() == 1));

        home.findViewById(R.id.i_home_menu_text_lines_list).performClick();
        Activity lines = open(shadowOf(home).getNextStartedActivity());
        RecyclerView list = lines.findViewById(R.id.a_lines_list_recycler_lines);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        TestSupport.idle(300);
        List<String> texts = TestSupport.texts(lines.findViewById(R.id.a_lines_list_fl_container));
        // The single award from line() stores "1.5" and "2", which appear as 1.5 € and 2.0 €, so
        // the sharing amount gains a decimal.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Massy \u27F7 Antony",
                "Earn 1.5 € by driving along this line, and 2.0 € when you share the ride.")));
    }

    /**
     * Builds a line document with one Monday 06:00–10:00 award worth 1.5, or 2 for a shared ride;
     * groupId and minWaypointNum are stored as longs, and minWaypointNum is 2, matching the two
     * waypoints seeded.
     */
    private static Map<String, Object> line(long groupId, boolean active, String country) {
        Map<String, Object> line = new HashMap<>();
        line.put("groupId", groupId);
        line.put("active", active);
        line.put("country", country);
        line.put("minWaypointNum", 2L);
        line.put("awards", Arrays.asList(award("1.5", "2", "06:00", "10:00", "MONDAY")));
        return line;
    }

    /**
     * A waypoint joins its line only through oLineRef, the line document's id, while position
     * orders the stops along it; radius is stored as the string "150".
     */
    private static Map<String, Object> waypoint(String name, String desc, double lat, double lng, long position, String line) {
        Map<String, Object> point = new HashMap<>();
        point.put("name", name);
        point.put("desc", desc);
        point.put("point", new GeoPoint(lat, lng));
        point.put("position", position);
        point.put("radius", "150");
        point.put("oLineRef", line);
        point.put("required", true);
        return point;
    }

    /**
     * The days are varargs turned into the weekdays list, so an award can name several days,
     * though only MONDAY is passed here.
     */
    private static Map<String, Object> award(String amount, String sharing, String from, String to, String... days) {
        Map<String, Object> award = new HashMap<>();
        award.put("amount", amount);
        award.put("trip_sharing_reward", sharing);
        award.put("startTime", from);
        award.put("endTime", to);
        award.put("weekdays", Arrays.asList(days));
        return award;
    }

    /** A signed-in pedestrian of the "Atelier Nord" group. */
    static Profile member(String email) throws Exception {
        TestSupport.signUp(email, Profile.MODE_PEDESTRIAN);
        ApiManager.getInstance().updateUserBusinessGroup(new BusinessGroup("1", "Atelier Nord", null, null));
        UserManager.onUserAuthenticated(RuntimeEnvironment.getApplication(), ApiManager.getInstance().signInWithMail(email, "secret12"));
        return UserManager.getProfile();
    }

    /** A tap, then the frame passes (ButterKnife takes no other tap, in this test or the next, until it has). */
    private static void click(View view) {
        view.performClick();
        TestSupport.idle(50);
    }
}
