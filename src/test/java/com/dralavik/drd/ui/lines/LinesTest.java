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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    @Before
    public void startPicasso() {
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.dralavik.drd.com.squareup.picasso").close();
    }

    @Test
    public void theGroupsLineIsDrawnOnTheHomeMapListedAndDetailedWithItsAwards() throws Exception {
        firestoreLines();
        member("lines@test.fr");
        HomeActivity home = (HomeActivity) TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class));

        GoogleMap map = home.getMapView().getGoogleMap();
        assertTrue(TestSupport.waitFor(5000, () -> map.getPolylines().size() == 1));
        Polyline line = map.getPolylines().get(0);
        assertEquals(Arrays.asList(new LatLng(48.9356, 2.3539), new LatLng(48.8978, 2.3592), new LatLng(48.8809, 2.3553)), line.getPoints());
        assertEquals(3, map.getCircles().size());
        map.performPolylineClick(line);
        Intent fromMap = shadowOf(home).getNextStartedActivity();
        Activity details = TestSupport.open(fromMap);
        assertTrue(TestSupport.texts(details.findViewById(R.id.a_lines_list_fl_container)).contains("Saint-Denis \u27F7 Gare du Nord"));

        home.findViewById(R.id.i_home_menu_text_lines_list).performClick();
        Activity lines = TestSupport.open(shadowOf(home).getNextStartedActivity());
        assertTrue(TestSupport.waitFor(3000, () -> TestSupport.texts(lines.findViewById(R.id.a_lines_list_tv_title)).contains("Nos lignes")));
        assertTrue(String.valueOf(((android.widget.TextView) lines.findViewById(R.id.a_lines_list_tv_text)).getText()).startsWith("•   Gratuit"));
        lines.findViewById(R.id.a_lines_list_tv_read_more).performClick();
        assertEquals(lines.getString(R.string.lines_url), shadowOf(lines).getNextStartedActivity().getDataString());

        RecyclerView list = lines.findViewById(R.id.a_lines_list_recycler_lines);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        TestSupport.idle(300);
        View shown = lines.findViewById(R.id.a_lines_list_fl_container);
        List<String> texts = TestSupport.texts(shown);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Saint-Denis \u27F7 Gare du Nord",
                lines.getString(R.string.line_ped_message), "Stop Saint-Denis", "Stop Porte de la Chapelle", "Stop Gare du Nord",
                "Monday: from 06:00am to 10:00am", "Saturday: from 12:00am to 11:59pm")));
        shown.findViewById(R.id.f_line_details_btn_show_more).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(lines).getNextStartedActivity().getAction());
    }

    /**
     * The bus line of data.json ("Atelier Nord", group 1) in the Firestore stand-in, with its fields as the app reads
     * them; its waypoints go in first and out of order, as the app sorts them by position.
     */
    static void firestoreLines() {
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        store.collection("WAYPOINTS").document("waypoint-3").set(waypoint("Gare du Nord", "Parvis", 48.8809, 2.3553, 3));
        store.collection("WAYPOINTS").document("waypoint-1").set(waypoint("Saint-Denis", "Gare", 48.9356, 2.3539, 1));
        store.collection("WAYPOINTS").document("waypoint-2").set(waypoint("Porte de la Chapelle", "Arrêt bus", 48.8978, 2.3592, 2));
        Map<String, Object> line = new HashMap<>();
        line.put("groupId", 1L);
        line.put("active", true);
        line.put("country", "FR");
        line.put("name", "Ligne Nord");
        line.put("desc", "Saint-Denis – Gare du Nord");
        line.put("minWaypointNum", 2L);
        line.put("awards", Arrays.asList(
                award("1.5", "2", "06:00", "10:00", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY"),
                award("0.5", "1", "00:00", "23:59", "SATURDAY", "SUNDAY")));
        store.collection("DRALAVIK_BUS_LINE").document("busline-1").set(line);
        Map<String, Object> texts = new HashMap<>();
        texts.put("dralavik_lines_title", "Nos lignes");
        texts.put("dralavik_lines_text", "Gratuit pour les piétons\nPayé aux conducteurs");
        store.collection("LOCALIZATION").document(Locale.getDefault().getLanguage().toLowerCase()).set(texts);
    }

    private static Map<String, Object> waypoint(String name, String desc, double lat, double lng, long position) {
        Map<String, Object> point = new HashMap<>();
        point.put("name", name);
        point.put("desc", desc);
        point.put("point", new GeoPoint(lat, lng));
        point.put("position", position);
        point.put("radius", "150");
        point.put("oLineRef", "busline-1");
        point.put("required", true);
        return point;
    }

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
}
