/*
 * Walks the sign-up wizard from onboarding through its ViewPager pages: info at 0, picture at 1,
 * address at 2 and, for a driver, car at 3. Each page is sent with the submit button found inside
 * that page. Places picks and the gallery photo come back as injected activity results, and
 * drop-downs are chosen through OuiTextInputLayout's onItemClick. A run ends at the
 * activation-mail dialog, whose dismissal must open home. The user the server stored is then
 * checked field by field.
 */
package com.dralavik.drd.ui.authentication;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.dralavik.drd.ui.intro.OnBoardingActivity;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void aPedestrianSignsUpWithAPictureAndAHomeAddressThenHomeOpens() throws Exception {
        Activity signUp = wizard(Profile.MODE_PEDESTRIAN);
        // One toolbar, the step's own: no activity toolbar ("DralaVik") above it.
        assertFalse(TestSupport.texts(signUp.getWindow().getDecorView()).contains(signUp.getString(R.string.app_name)));
        fillInfo(signUp, "newped@test.fr");
        fillPicture(signUp, true);

        pickPlace(signUp, R.id.f_signup_address_step_edit_home, "Gare du Nord", "Gare du Nord, Paris", 48.8809, 2.3553);
        // Submits the address page, found through the home field it holds.
        submit(signUp, R.id.f_signup_address_step_edit_home);
        // Only one address: the app asks, and the user skips the second one.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();

        finishesAtHome(signUp);
        JsonObject user = TestSupport.server().findUserByEmail("newped@test.fr");
        // The mode is stored as the name "PEDESTRIAN", and the first favourite keeps the address
        // text of the picked place.
        assertEquals("PEDESTRIAN", user.get("mode").getAsString());
        assertEquals("Anne", user.get("firstName").getAsString());
        assertTrue(user.has("photoChecksum"));
        assertEquals("Gare du Nord, Paris", user.getAsJsonArray("_favorites").get(0).getAsJsonObject().get("address").getAsString());
        // The server's id equals the signed-in profile's id, so the wizard ends with this account
        // signed in.
        assertEquals(user.get("id").getAsString(), UserManager.getProfile().getId());
    }

    @Test
    public void aDriverSignsUpWithABusinessGroupAndACar() throws Exception {
        Activity signUp = wizard(Profile.MODE_DRIVER);
        fillInfo(signUp, "newdriver@test.fr");
        // false skips the gallery, so the picture step is sent with names, gender and year only.
        fillPicture(signUp, false);

        pickPlace(signUp, R.id.f_signup_address_step_edit_home, "Hôtel de Ville", "1 place de l'Hôtel de Ville, Paris", 48.8566, 2.3522);
        // Tapping the enterprise field shows a list of groups; waitFor holds until "Atelier Nord"
        // is on screen.
        signUp.findViewById(R.id.f_signup_address_step_edit_enterprise).performClick();
        assertTrue(TestSupport.waitFor(10000, () -> TestSupport.texts(signUp.getWindow().getDecorView()).contains("Atelier Nord")));
        // The row's inner container is what takes the click.
        View row = findRowWithText(signUp.findViewById(R.id.f_select_enterprise_recycler_list), "Atelier Nord");
        row.performClick();
        TestSupport.idle(500);
        // Choosing the row writes the group name back into the field.
        assertEquals("Atelier Nord", ((OuiTextInputLayout) signUp.findViewById(R.id.f_signup_address_step_edit_enterprise)).getText());
        submit(signUp, R.id.f_signup_address_step_edit_home);
        // The car page is expected after the address step for a driver.
        assertTrue(TestSupport.waitFor(10000, () -> signUp.findViewById(R.id.f_signup_car_step_edit_brand).isShown()));

        // Typed car fields without a colour keep the user on the car step.
        pick(signUp, R.id.f_signup_car_step_edit_brand, 4);
        ((OuiTextInputLayout) signUp.findViewById(R.id.f_signup_car_step_edit_model)).getEditText().setText("208");
        ((OuiTextInputLayout) signUp.findViewById(R.id.f_signup_car_step_edit_number)).getEditText().setText("AA-001-BB");
        submit(signUp, R.id.f_signup_car_step_edit_brand);
        TestSupport.idle(500);
        // The pager still shows page 3, the car step, until a colour is chosen.
        assertEquals(3, ((ViewPager) signUp.findViewById(R.id.f_sign_up_pager_steps)).getCurrentItem());
        ((ViewGroup) signUp.findViewById(R.id.f_signup_car_step_grid_colors)).getChildAt(0).performClick();
        submit(signUp, R.id.f_signup_car_step_edit_brand);

        finishesAtHome(signUp);
        JsonObject user = TestSupport.server().findUserByEmail("newdriver@test.fr");
        assertEquals("DRIVER", user.get("mode").getAsString());
        // groupId "1" must be the id of the chosen group.
        assertEquals("1", user.get("groupId").getAsString());
        JsonObject car = user.getAsJsonObject("userCar");
        assertEquals("Peugeot", car.get("make").getAsString());
        assertEquals("AA-001-BB", car.get("plateNumber").getAsString());
        // Two favourites are expected, one more than the single place picked here.
        assertEquals(2, user.getAsJsonArray("_favorites").size());
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefusedByTheBackendAndTheWizardStays() throws Exception {
        TestSupport.signUp("taken@test.fr", Profile.MODE_PEDESTRIAN);
        // Logging out leaves the mail registered on the server while the wizard runs with nobody
        // signed in.
        UserManager.getInstance().logout(RuntimeEnvironment.getApplication());
        Activity signUp = wizard(Profile.MODE_PEDESTRIAN);
        fillInfoFields(signUp, "taken@test.fr");
        submit(signUp, R.id.f_signup_info_step_edit_email);

        assertTrue(TestSupport.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This e-mail is already registered"));
        // Page 0 means the wizard stayed on the info step after the refusal.
        assertEquals(0, ((ViewPager) signUp.findViewById(R.id.f_sign_up_pager_steps)).getCurrentItem());
    }

    // ---- the wizard as a user drives it

    private static Activity wizard(int mode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned server is not used; the call only has to happen before onboarding opens.
        TestSupport.server();
        Activity onBoarding = TestSupport.open(OnBoardingActivity.newIntent(app, mode));
        onBoarding.findViewById(R.id.f_onboarding_button_sign_up).performClick();
        // The sign-up button's started intent is opened as a real activity, since the shadow only
        // queues it.
        Activity signUp = TestSupport.open(shadowOf(onBoarding).getNextStartedActivity());
        TestSupport.idle(300);
        return signUp;
    }

    private static void fillInfoFields(Activity signUp, String email) {
        type(signUp, R.id.f_signup_info_step_edit_email, email);
        type(signUp, R.id.f_signup_info_step_edit_password, "Secret12");
        // Chooses index 1 of the country list.
        pick(signUp, R.id.f_signup_info_step_edit_country, 1);
        type(signUp, R.id.f_signup_info_step_edit_mobile, "0612345678");
    }

    private static void fillInfo(Activity signUp, String email) {
        fillInfoFields(signUp, email);
        submit(signUp, R.id.f_signup_info_step_edit_email);
        // Waits up to 10 s for page 1, as the move may follow an asynchronous answer.
        assertTrue(TestSupport.waitFor(10000, () -> ((ViewPager) signUp.findViewById(R.id.f_sign_up_pager_steps)).getCurrentItem() == 1));
    }

    private static void fillPicture(Activity signUp, boolean withPicture) throws Exception {
        type(signUp, R.id.f_signup_pic_step_edit_first_name, "Anne");
        type(signUp, R.id.f_signup_pic_step_edit_last_name, "Martin");
        pick(signUp, R.id.f_signup_pic_step_edit_gender, 1);
        // Chooses index 10 of the birth-year list.
        pick(signUp, R.id.f_signup_pic_step_year_of_birth, 10);
        if (withPicture) {
            Application app = RuntimeEnvironment.getApplication();
            // The read permission and a gallery activity with an image ACTION_GET_CONTENT filter
            // let the pick intent resolve.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
            IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);

            // Opens a sheet dialog; the loop clicks each row whose MenuItem title equals the
            // choose-photo string.
            signUp.findViewById(R.id.f_signup_pic_step_layout_pic_container).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            AdapterView<?> choices = findAdapterView(sheet.getWindow().getDecorView());
            for (int i = 0; i < choices.getCount(); i++) {
                Object choice = choices.getItemAtPosition(i);
                if (choice instanceof MenuItem && app.getString(R.string.action_choose_photo).equals(((MenuItem) choice).getTitle().toString())) {
                    choices.performItemClick(null, i, choices.getItemIdAtPosition(i));
                }
            }
            TestSupport.idle(300);
            Intent pickIntent = shadowOf(signUp).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
            File photo = new File(app.getCacheDir(), "gallery-photo.jpg");
            // A seven-byte file in the cache directory is returned as the gallery's result through
            // its file URI.
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
            shadowOf(signUp).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            TestSupport.idle(300);
            // Once a picture is set, the first text under the picture label becomes the
            // edit-picture hint.
            assertEquals(app.getString(R.string.authentication_signup_field_hint_edit_picture),
                    TestSupport.texts(signUp.findViewById(R.id.f_signup_pic_step_text_select_pic)).get(0));
        }
        submit(signUp, R.id.f_signup_pic_step_edit_first_name);
        TestSupport.idle(300);
        // Page 2 is the address step, so the picture step was accepted.
        assertEquals(2, ((ViewPager) signUp.findViewById(R.id.f_sign_up_pager_steps)).getCurrentItem());
    }

    /** A tap on the field opens the Places screen; its result comes back as the Places SDK returns it. */
    private static void pickPlace(Activity signUp, int fieldId, String name, String address, double lat, double lng) {
        signUp.findViewById(fieldId).performClick();
        Intent places = shadowOf(signUp).getNextStartedActivity();
        // The place id is "place-" plus the name; the Place goes back under
        // Autocomplete.EXTRA_PLACE, as the Places SDK returns it.
        Place place = Place.builder().setId("place-" + name).setName(name).setAddress(address).setLatLng(new LatLng(lat, lng)).build();
        shadowOf(signUp).receiveResult(places, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
        // Waits until the field shows the picked address.
        assertTrue(TestSupport.waitFor(10000, () -> TestSupport.texts(signUp.findViewById(fieldId)).contains(address)));
    }

    private static void finishesAtHome(Activity signUp) {
        // A one-slot array lets the lambda keep the dialog it finds, since lambdas may capture
        // only effectively final locals.
        Dialog[] mail = new Dialog[1];
        assertTrue(TestSupport.waitFor(15000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog with the activation-mail text counts; any other latest dialog
            // is passed over and polling goes on.
            if (d != null && d.isShowing() && TestSupport.texts(d.getWindow().getDecorView()).contains(signUp.getString(R.string.one_of_your_account_activation_email))) mail[0] = d;
            return mail[0] != null;
        }));
        // Dismissing the mail dialog must then start home and finish the wizard.
        mail[0].dismiss();
        TestSupport.idle(300);
        assertEquals(HomeActivity_.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signUp.isFinishing());
    }

    /** The submit button of the wizard page that holds the given field. */
    private static void submit(Activity signUp, int fieldOnPage) {
        View page = signUp.findViewById(fieldOnPage);
        while (!(page.getParent() instanceof ViewPager)) page = (View) page.getParent();
        // Every page has a submit button with the same id, so the search starts from the page to
        // reach its own button.
        page.findViewById(R.id.f_sign_up_button_submit).performClick();
        TestSupport.idle(300);
    }

    private static void type(Activity screen, int id, String text) {
        ((OuiTextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    /** Chooses a row of a drop-down field's list. */
    private static void pick(Activity screen, int id, int position) {
        ((OuiTextInputLayout) screen.findViewById(id)).onItemClick(null, null, position, position);
    }

    /**
     * Depth-first search that returns the first AdapterView in the tree, or null when none is
     * found.
     */
    private static AdapterView<?> findAdapterView(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findAdapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findRowWithText(ViewGroup list, String text) {
        // Only rows the list has laid out are its children; the first row whose texts contain the
        // text gives back its clickable container.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = TestSupport.texts(list.getChildAt(i));
            if (texts.contains(text)) return list.getChildAt(i).findViewById(R.id.i_business_group_layout_container);
        }
        // No matching row fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }
}
