/*
 * Robolectric tests for the profile screen: editing and saving the profile, keeping the
 * company-car flag over a second save, and registering a pass card with its picture. Each test
 * signs up through TestSupport and opens ProfileActivity_. It fills OuiTextInputLayout fields,
 * answers the dialogs and the picker activities the screen starts using Robolectric shadows, then
 * taps the toolbar's right action. The result is checked in the user JSON the server returns and,
 * for the first test, in a freshly opened screen. Helpers search the view tree depth first for a
 * view of a given type or with given visible text.
 */
package com.dralavik.drd.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void editProfileFromTheMenuSavesItInTheBackendAndShowsItAgain() throws Exception {
        // The sign-up makes the user the current one, so the screen opened next edits this user.
        TestSupport.signUp("profile-edit@test.fr", Profile.MODE_DRIVER);
        // HomeActivity's menu opens the screen this way (onOpenProfileClicked).
        Intent next = new ProfileActivity_.IntentBuilder_(RuntimeEnvironment.getApplication()).get();
        Activity screen = TestSupport.open(next);
        // The screen fills its fields after opening, so the test idles 300 ms before overwriting
        // them.
        TestSupport.idle(300);

        input(screen, R.id.f_signup_pic_step_edit_first_name).setText("Alice");
        input(screen, R.id.f_signup_pic_step_edit_last_name).setText("Martin");
        input(screen, R.id.f_signup_pic_step_edit_gender).setText(screen.getString(R.string.profile_gender_female));
        input(screen, R.id.f_signup_pic_step_year_of_birth).setText("1990");
        input(screen, R.id.f_signup_info_step_edit_mobile).setText("0612345678");
        // Picking a picture is what should later give the saved user a photoChecksum.
        pickImage(screen, R.id.f_signup_pic_step_layout_pic_container);
        pickEnterprise(screen, "Atelier Nord");
        pickPlace(screen, R.id.f_signup_address_step_edit_home, "3 rue de Rivoli, Paris", 48.8556, 2.3522);
        input(screen, R.id.f_signup_car_step_edit_model).setText("Megane");
        ((ViewGroup) screen.findViewById(R.id.f_signup_car_step_grid_colors)).getChildAt(0).performClick();
        // The toolbar's right action saves; the screen finishes only once saving is done, which
        // the next wait checks for up to 10 s.
        screen.findViewById(R.id.i_custom_toolbar_text_right_action).performClick();

        assertTrue(TestSupport.waitFor(10000, screen::isFinishing));
        JsonObject saved = user("profile-edit@test.fr");
        assertEquals("Alice", saved.get("firstName").getAsString());
        // The enterprise picked from the list is stored by its group id, "1", not by its name.
        assertEquals("1", saved.get("groupId").getAsString());
        assertEquals("Megane", saved.getAsJsonObject("userCar").get("model").getAsString());
        // assertNotNull fails when the field is missing, since get returns null for an absent key.
        assertNotNull(saved.get("photoChecksum"));
        assertEquals(2, saved.getAsJsonArray("_favorites").size());

        // A second screen must read the saved values back and show each listed text somewhere in
        // its view tree.
        Activity again = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity_.class));
        TestSupport.idle(300);
        assertTrue(TestSupport.texts(again.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "Alice", "Martin", "Atelier Nord", "3 rue de Rivoli, Paris", "12 rue de la Gare", "Megane")));
    }

    @Test
    public void savingTheProfileAgainKeepsTheCompanyCarFlag() throws Exception {
        TestSupport.signUp("profile-company-car@test.fr", Profile.MODE_DRIVER);
        Activity screen = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity_.class));
        TestSupport.idle(300);
        input(screen, R.id.f_signup_pic_step_edit_gender).setText(screen.getString(R.string.profile_gender_female));
        input(screen, R.id.f_signup_pic_step_year_of_birth).setText("1990");
        input(screen, R.id.f_signup_info_step_edit_mobile).setText("0612345678");
        pickEnterprise(screen, "Atelier Nord");
        pickPlace(screen, R.id.f_signup_address_step_edit_home, "3 rue de Rivoli, Paris", 48.8556, 2.3522);
        ((ViewGroup) screen.findViewById(R.id.f_signup_car_step_grid_colors)).getChildAt(0).performClick();
        // Turns the company-car switch on before the first save.
        screen.findViewById(R.id.f_signup_car_step_switch_company_car).performClick();
        screen.findViewById(R.id.i_custom_toolbar_text_right_action).performClick();
        assertTrue(TestSupport.waitFor(10000, screen::isFinishing));
        assertTrue(user("profile-company-car@test.fr").getAsJsonObject("userCar").get("businessCar").getAsBoolean());

        // Saved again with only an unrelated change, the company car stays a company car.
        Activity again = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity_.class));
        TestSupport.idle(300);
        input(again, R.id.f_signup_pic_step_edit_first_name).setText("Alice");
        again.findViewById(R.id.i_custom_toolbar_text_right_action).performClick();
        assertTrue(TestSupport.waitFor(10000, again::isFinishing));
        assertEquals("Alice", user("profile-company-car@test.fr").get("firstName").getAsString());
        assertTrue(user("profile-company-car@test.fr").getAsJsonObject("userCar").get("businessCar").getAsBoolean());
    }

    @Test
    public void registerANavigoPassCardWithItsPicture() throws Exception {
        TestSupport.signUp("profile-navigo@test.fr", Profile.MODE_PEDESTRIAN);
        Activity screen = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity_.class));
        TestSupport.idle(300);
        // Opens the pass-card form inside the profile screen; the 1000 ms idle gives the form time
        // to appear.
        screen.findViewById(R.id.f_edit_profile_layout_edit_navigo).performClick();
        TestSupport.idle(1000);

        input(screen, R.id.f_navigo_edit_first_name).setText("Alice");
        input(screen, R.id.f_navigo_edit_last_name).setText("Martin");
        input(screen, R.id.f_navigo_edit_navigo_number).setText("NAV-0042");
        pickImage(screen, R.id.f_navigo_pic_step_image_pass);
        screen.findViewById(R.id.f_navigo_button_submit).performClick();

        // The photo field shows up on the server only after the upload, so the test waits for it
        // before checking the card number.
        assertTrue(TestSupport.waitFor(10000, () -> user("profile-navigo@test.fr").getAsJsonObject("_navigo").has("vianavigoPassPhoto")));
        JsonObject card = user("profile-navigo@test.fr").getAsJsonObject("_navigo");
        assertEquals("NAV-0042", card.get("vianavigoPass").getAsString());
        // After submitting, the form goes away and the row that opens it is visible again.
        assertTrue(TestSupport.waitFor(3000, () -> screen.findViewById(R.id.f_navigo_button_submit) == null));
        assertTrue(screen.findViewById(R.id.f_edit_profile_layout_edit_navigo).isShown());
    }

    /**
     * Wraps the checked IOException so the lookup can run inside waitFor lambdas.
     */
    private static JsonObject user(String email) {
        try {
            return TestSupport.server().findUserByEmail(email);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static OuiTextInputLayout input(Activity activity, int id) {
        // Throws a ClassCastException if the id belongs to a view of another type.
        return (OuiTextInputLayout) activity.findViewById(id);
    }

    /** Opens the enterprise list and taps the row that shows the given name. */
    private static void pickEnterprise(Activity activity, String name) {
        activity.findViewById(R.id.f_signup_address_step_edit_enterprise).performClick();
        // The list loads asynchronously; this waits up to 5000 ms for a visible view with the
        // exact name.
        assertTrue(TestSupport.waitFor(5000, () -> withText(activity.getWindow().getDecorView(), name) != null));
        View row = withText(activity.getWindow().getDecorView(), name);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Lets the choice be applied before the next field is touched.
        TestSupport.idle(300);
    }

    /** Answers the Places autocomplete screen the field opens with the given place. */
    private static void pickPlace(Activity activity, int field, String address, double lat, double lng) {
        activity.findViewById(field).performClick();
        // The field starts the autocomplete screen for a result; its intent is taken so the reply
        // matches that request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The place id comes from the latitude, for example "place-48.8556" for 48.8556.
        Place place = Place.builder().setId("place-" + lat).setName(address).setAddress(address).setLatLng(new LatLng(lat, lng)).build();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        // The wait's result is not asserted; it gives the screen up to 5000 ms to show the
        // address.
        TestSupport.waitFor(5000, () -> withText(activity.getWindow().getDecorView(), address) != null);
    }

    /** Chooses "gallery" in the picker the control opens and answers the gallery with a small image file. */
    private static void pickImage(Activity activity, int control) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted first so the picker does not stop to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        // A temporary .png file with a few bytes serves as the picked image.
        File image = File.createTempFile("picked", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        activity.findViewById(control).performClick();
        TestSupport.idle(200);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The first AdapterView in the sheet's window holds the rows; positions are matched
        // against the sheet's menu items.
        AdapterView<?> items = find(sheet.getWindow().getDecorView(), AdapterView.class);
        String choose = activity.getString(R.string.action_choose_photo);
        // Every position whose menu title equals the "choose photo" string is clicked; the loop
        // does not stop at the first match.
        for (int i = 0; i < items.getCount(); i++) {
            if (choose.equals(String.valueOf(((com.cocosw.bottomsheet.BottomSheet) sheet).getMenu().getItem(i).getTitle()))) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
            }
        }
        TestSupport.idle(300);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The sheet choice must have started a GET_CONTENT request, which is then answered with
        // the file's Uri.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        TestSupport.idle(300);
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth first, parent before children: the first view of the type in that order is
        // returned, or null when there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Only views that are shown and whose text equals the given string exactly can match, so
        // hidden copies are skipped.
        if (view.isShown() && view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
