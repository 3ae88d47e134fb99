/*
 * Robolectric tests for the network list, a member's detail screen and trip-alert setup, each run
 * against the backend that TestSupport.server() returns. Before each test the process state is
 * reset through TestSupport.freshProcess. Each test first creates users with commuter, which signs
 * up, sets the group and the home and work addresses, then signs in again. It then opens
 * NetworkActivity, taps through its views, and checks either what the screen shows or the user
 * JSON read back from the server. Helpers keep taps in separate frames, answer time pickers,
 * render views to bitmaps and reach the map fragment's GoogleMap by reflection.
 */
package com.dralavik.drd.ui.mynetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkTest {

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test, so every test starts from the process state
        // TestSupport.freshProcess sets up rather than from what an earlier test left.
        TestSupport.freshProcess();
    }

    @Test
    public void browseTheNetworkThenViewAMembersRouteAndBlockThem() throws Exception {
        // Order matters: commuter ends by signing in as the user it made, so the second call
        // leaves net-me as the current user and the member is just another row in the list.
        commuter("net-member@test.fr", Profile.MODE_PEDESTRIAN);
        commuter("net-me@test.fr", Profile.MODE_DRIVER);
        Activity network = TestSupport.open(NetworkActivity.newIntent(RuntimeEnvironment.getApplication()));

        RecyclerView list = network.findViewById(R.id.f_network_section_recycler_items);
        // Rows arrive asynchronously, so this waits up to 5000 ms until the list is visible and
        // holds at least one child.
        assertTrue(TestSupport.waitFor(5000, () -> list.isShown() && list.getChildCount() > 0));
        // The member's id is read from the server's JSON so the tapped row can be matched to this
        // user rather than to any other in the list.
        String memberId = TestSupport.server().findUserByEmail("net-member@test.fr").get("id").getAsString();
        Intent next = memberIntent(network, list, memberId);
        // The row starts the class with the trailing underscore, not NetworkMemberActivity itself.
        assertEquals(NetworkMemberActivity_.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes the check fail when the direction extra is missing, since the row
        // must pass 1.
        assertEquals(1, next.getIntExtra(NetworkMemberActivity.KEY_DIRECTION, 0));

        NetworkMemberActivity member = (NetworkMemberActivity) TestSupport.open(next);
        // The review spinner going to GONE is the sign that the member screen finished loading.
        assertTrue(TestSupport.waitFor(5000, () -> member.findViewById(R.id.a_network_member_view_loading_review_progress).getVisibility() == View.GONE));
        // The expanded header shows the member's name once, in its own text: the toolbar's title draws nothing over it.
        CollapsingToolbarLayout header = member.findViewById(R.id.a_network_member_view_collapsing_toolbar);
        // The header is drawn once with its title, then again after the title is cleared; if the
        // toolbar drew the name over the header text, the two bitmaps would differ.
        Bitmap withTitle = drawn(header);
        header.setTitle(null);
        // Lets the cleared title reach layout and drawing before the second capture.
        TestSupport.idle(100);
        assertTrue(withTitle.sameAs(drawn(header)));
        // The member has both a home and a work address from commuter; the map shows two markers
        // and one route line between them.
        GoogleMap map = map(member);
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
        // Tapping the overlay on the map must open a dialog, checked through the latest one
        // Robolectric recorded.
        member.findViewById(R.id.viewMapOverlay).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Blocking and unblocking are checked on the server: blocked renders the signed-in user's
        // _blocked field as text, and the member id must appear in it and then disappear.
        shadowOf(member).clickMenuItem(R.id.action_block);
        assertTrue(TestSupport.waitFor(5000, () -> blocked("net-me@test.fr").contains(memberId)));
        shadowOf(member).clickMenuItem(R.id.action_unblock);
        assertTrue(TestSupport.waitFor(5000, () -> !blocked("net-me@test.fr").contains(memberId)));
    }

    @Test
    public void aColleagueWithoutHomeOrWorkShowsNoRouteAndFailedReviewsStopLoading() throws Exception {
        // The colleague gets a group but no addresses, unlike the users commuter makes, which is
        // why the map below has no markers.
        String colleagueId = TestSupport.signUp("net-colleague@test.fr", Profile.MODE_PEDESTRIAN).getId();
        // Applies to the colleague, who is the user signed in at this point, before commuter signs
        // in as net-me2.
        ApiManager.getInstance().updateUserBusinessGroup(new BusinessGroup("1", "Atelier Nord", null, null));
        commuter("net-me2@test.fr", Profile.MODE_DRIVER);
        Activity network = TestSupport.open(NetworkActivity.newIntent(RuntimeEnvironment.getApplication()));
        RecyclerView list = network.findViewById(R.id.f_network_section_recycler_items);
        assertTrue(TestSupport.waitFor(5000, () -> list.isShown() && list.getChildCount() > 0));
        Intent next = memberIntent(network, list, colleagueId);

        NetworkMemberActivity member = (NetworkMemberActivity) TestSupport.open(next);
        assertTrue(TestSupport.waitFor(5000, () -> member.findViewById(R.id.a_network_member_view_loading_review_progress).getVisibility() == View.GONE));
        // With neither home nor work there is nothing to mark, so the marker count is 0 and no
        // route is drawn.
        assertEquals(0, map(member).getMarkers().size());

        // Once the session has expired, the reviews can't load and the spinner goes.
        ApiManager.getInstance().setAuthToken("expired");
        // The same intent is opened again after the token is replaced, so the review request
        // fails; the spinner must still reach GONE instead of spinning forever.
        NetworkMemberActivity again = (NetworkMemberActivity) TestSupport.open(next);
        assertTrue(TestSupport.waitFor(5000, () -> again.findViewById(R.id.a_network_member_view_loading_review_progress).getVisibility() == View.GONE));
    }

    /** Taps the list's rows until one opens this member's screen, and returns that intent. */
    private static Intent memberIntent(Activity network, RecyclerView list, String memberId) {
        // Stays null when no row belongs to the member; the caller then fails on the returned
        // null.
        Intent next = null;
        // The loop stops at the first row whose started intent carries this member, because the
        // list may also show users created by other tests.
        for (int i = 0; i < list.getChildCount() && next == null; i++) { // the shared stand-in may hold other tests' users
            click(list.getChildAt(i));
            // Each tap starts one activity; getNextStartedActivity takes that intent off
            // Robolectric's queue so the next tap is read on its own.
            Intent started = shadowOf(network).getNextStartedActivity();
            // The member is read back from the KEY_MEMBER parcelable extra and compared by id.
            if (memberId.equals(((com.dralavik.drd.model.User) started.getParcelableExtra(NetworkMemberActivity.KEY_MEMBER)).getId())) next = started;
        }
        return next;
    }

    @Test
    public void tripAlertsAreSavedWithTheirTimesAndWeekdaysAndReadBack() throws Exception {
        commuter("net-alerts@test.fr", Profile.MODE_DRIVER);
        Activity network = TestSupport.open(NetworkActivity.newIntent(RuntimeEnvironment.getApplication()));
        // The notification menu item swaps in the alert setup view; the save button showing marks
        // that it is ready.
        shadowOf(network).clickMenuItem(R.id.action_notification);
        assertTrue(TestSupport.waitFor(5000, () -> network.findViewById(R.id.f_notifications_setup_button_save) != null
                && network.findViewById(R.id.f_notifications_setup_button_save).isShown()));

        // All fields below are looked up inside the home-to-work block, so the same ids in other
        // blocks are not touched.
        View homeWork = network.findViewById(R.id.f_notifications_setup_layout_home_work);
        // Weekdays 1 and 3 are selected and weekday 2 is left off, which the read-back at the end
        // relies on.
        click(homeWork.findViewById(R.id.i_notifications_setup_text_weekday1));
        click(homeWork.findViewById(R.id.i_notifications_setup_text_weekday3));
        // The from time is set to 7:30 and the to time to 8:15 through the picker dialog each
        // field opens.
        setTime(homeWork, R.id.i_notifications_setup_text_time_from, 7, 30);
        setTime(homeWork, R.id.i_notifications_setup_text_time_to, 8, 15);
        network.findViewById(R.id.f_notifications_setup_button_save).performClick();
        // The wait's result is not asserted; it only gives the save up to 5000 ms to finish before
        // the server is read.
        TestSupport.waitFor(5000, () -> TestSupport.texts(network.getWindow().getDecorView()).isEmpty());

        JsonArray alerts = me("net-alerts@test.fr").getAsJsonArray("_alerts");
        // The array's JSON is used as the failure message, so a wrong count shows what was stored.
        assertEquals(alerts.toString(), 2, alerts.size());
        JsonObject first = alerts.get(0).getAsJsonObject();
        assertEquals("H_W", first.get("direction").getAsString());
        // Only the prefix is checked, so a stored value with seconds after "07:30" still passes.
        assertTrue(first.get("fromTime").getAsString().startsWith("07:30"));

        // A new NetworkActivity must rebuild the setup from the saved alerts, showing times in the
        // "07h30" form.
        Activity again = TestSupport.open(NetworkActivity.newIntent(RuntimeEnvironment.getApplication()));
        shadowOf(again).clickMenuItem(R.id.action_notification);
        assertTrue(TestSupport.waitFor(5000, () -> again.findViewById(R.id.f_notifications_setup_layout_home_work) != null
                && "07h30".equals(text(again.findViewById(R.id.f_notifications_setup_layout_home_work), R.id.i_notifications_setup_text_time_from))));
        View shown = again.findViewById(R.id.f_notifications_setup_layout_home_work);
        assertEquals("08h15", text(shown, R.id.i_notifications_setup_text_time_to));
        assertTrue(shown.findViewById(R.id.i_notifications_setup_text_weekday1).isSelected());
        assertTrue(!shown.findViewById(R.id.i_notifications_setup_text_weekday2).isSelected());
    }

    /** A signed-in user of the "Atelier Nord" group, with a home in Paris and work at the group. */
    static Profile commuter(String email, int mode) throws Exception {
        // Sign-up happens first so the updates below have a user to apply to.
        Profile profile = TestSupport.signUp(email, mode);
        ApiManager.getInstance().updateUserBusinessGroup(new BusinessGroup("1", "Atelier Nord", null, null));
        // The first address is home, the second is work, both attached to the new profile.
        ApiManager.getInstance().updateUserAddress(address("1 rue de Rivoli, Paris", 48.8556, 2.3522),
                address("12 rue de la Gare, Saint-Denis", 48.9356, 2.3539), profile);
        // Signs in again after the updates, so the profile returned comes from a sign-in made
        // after the group and addresses were set.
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

    /**
     * Wraps the checked IOException so the lookup can be used inside the lambdas passed to
     * TestSupport.waitFor.
     */
    private static JsonObject me(String email) {
        try {
            return TestSupport.server().findUserByEmail(email);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String blocked(String email) {
        // String.valueOf gives "null" when the field is absent, so a contains check on the id is
        // then false rather than throwing.
        return String.valueOf(me(email).get("_blocked"));
    }

    /** A tap, then the frame passes (ButterKnife drops a second tap in the same frame). */
    private static void click(View view) {
        view.performClick();
        // The 50 ms idle lets the frame pass, so the next tap is not dropped.
        TestSupport.idle(50);
    }

    private static String text(View root, int id) {
        // Works for any view id that is a TextView; another view type throws a ClassCastException.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void setTime(View holder, int field, int hour, int minute) {
        click(holder.findViewById(field));
        // Assumes the tap opened a TimePickerDialog and that it is the latest dialog Robolectric
        // recorded.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the chosen time 100 ms to reach the field's text before the next step.
        TestSupport.idle(100);
    }

    private static Bitmap drawn(View view) {
        // Needs a laid-out view: createBitmap throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static GoogleMap map(Activity activity) throws Exception {
        // The member screen is cast to FragmentActivity to reach its support fragment manager and
        // the map fragment by id.
        Object fragment = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.a_network_layout_map_fragment);
        // The GoogleMap sits in MapFragment's private googleMap field, opened here by reflection.
        java.lang.reflect.Field field = com.dralavik.drd.ui.home.fragments.MapFragment.class.getDeclaredField("googleMap");
        field.setAccessible(true);
        // The map is set after the fragment starts, so this waits up to 3000 ms for a non-null
        // value; an access error counts as not ready yet.
        assertTrue(TestSupport.waitFor(3000, () -> {
            try {
                return field.get(fragment) != null;
            } catch (IllegalAccessException e) {
                return false;
            }
        }));
        return (GoogleMap) field.get(fragment);
    }
}
