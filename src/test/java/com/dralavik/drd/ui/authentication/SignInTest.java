/*
 * Drives sign-in as a returning user would. Each test creates an account on the test server, logs
 * out and marks onboarding as seen. It then follows the launcher through the splash to the sign-in
 * screen. From there it types credentials, uses forgotten password, or runs a Facebook login whose
 * result is delivered to the activity. Results are read from the next started intent, the latest
 * dialog, UserManager's profile and token, and the server's records. The last test ends a session
 * from the about screen and from an authentication error; both must open the splash in a fresh
 * task.
 */
package com.dralavik.drd.ui.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.ui.about.AboutActivity;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.intro.SplashActivity_;
import com.facebook.FacebookActivity;

import androidx.fragment.app.FragmentActivity;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.FacebookSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void aReturningUserSignsInFromTheSplashAndHomeOpens() throws Exception {
        Activity signIn = signInScreenFromStart("back@test.fr");

        type(signIn, R.id.f_sign_in_edit_mail, "back@test.fr");
        type(signIn, R.id.f_sign_in_edit_password, "secret12");
        signIn.findViewById(R.id.f_sign_in_button_sign_in).performClick();

        // Polls for up to 10 s because the sign-in answer arrives asynchronously.
        assertTrue(TestSupport.waitFor(10000, () -> shadowOf(signIn).peekNextStartedActivity() != null));
        assertEquals(HomeActivity_.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals("back@test.fr", UserManager.getProfile().getEmail());
        // The token stored after sign-in must resolve, on the server, to the signed-in profile's
        // id.
        assertEquals(UserManager.getProfile().getId(), TestSupport.server().userIdOfToken(UserManager.getAuthToken()));
    }

    @Test
    public void aWrongPasswordShowsTheBackendsErrorAndAnEmptyFieldSendsNothing() throws Exception {
        Activity signIn = signInScreenFromStart("wrongpw@test.fr");

        type(signIn, R.id.f_sign_in_edit_mail, "wrongpw@test.fr");
        signIn.findViewById(R.id.f_sign_in_button_sign_in).performClick();
        // With the password still empty, the 1.5 s idle gives any request time to answer; a null
        // latest dialog means no error came back.
        TestSupport.idle(1500);
        assertNull(ShadowDialog.getLatestDialog());

        type(signIn, R.id.f_sign_in_edit_password, "not-the-one");
        signIn.findViewById(R.id.f_sign_in_button_sign_in).performClick();

        assertTrue(TestSupport.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog error = ShadowDialog.getLatestDialog();
        // texts collects the strings in the dialog's view tree; the server's wording must be among
        // them.
        assertTrue(TestSupport.texts(error.getWindow().getDecorView()).contains("Wrong e-mail or password"));
        assertFalse(UserManager.isAuthenticated());
        // peek, rather than get, checks without consuming anything: nothing was started, so home
        // did not open.
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsResetByTheBackendAndConfirmed() throws Exception {
        Activity signIn = signInScreenFromStart("forgot@test.fr");
        // The mail typed here is expected to carry over into the forgotten-password form.
        type(signIn, R.id.f_sign_in_edit_mail, "forgot@test.fr");

        signIn.findViewById(R.id.f_sign_in_text_forget_password).performClick();
        TestSupport.idle(300);
        View form = signIn.findViewById(R.id.f_forget_password_button_submit);
        assertTrue(form.isShown());
        assertEquals("forgot@test.fr", ((OuiTextInputLayout) signIn.findViewById(R.id.f_forget_password_text_input_mail)).getText());
        form.performClick();

        assertTrue(TestSupport.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(signIn.getString(R.string.reset_password_con_alert)));
        // The server's first recorded reset must be for this mail.
        assertEquals("forgot@test.fr", TestSupport.server().passwordResets().get(0));
    }

    @Test
    public void facebookLoginSignsInALinkedAccountAndSendsANewOneToAPrefilledSignUp() throws Exception {
        Activity signIn = signInScreenFromStart("fbfriend@test.fr");
        Profile linked = new Profile();
        linked.setEmail("linked@test.fr");
        linked.setFirstName("Lin");
        linked.setLastName("Ked");
        linked.setCountry("FR");
        linked.setMode(Profile.MODE_PEDESTRIAN);
        linked.setFbExternalId("fb-known");
        linked.setFbAccessToken("fb-token");
        // Registering straight through ApiManager links the Facebook id fb-known to an account;
        // fb-new stays unknown.
        ApiManager.getInstance().register(linked);

        // An unknown Facebook id leads to sign-up with a profile filled from these fields instead
        // of signing in.
        facebookLogin(signIn, "{\"id\":\"fb-new\",\"first_name\":\"Zoe\",\"last_name\":\"Fb\",\"email\":\"zoe@test.fr\",\"birthday\":\"07/14/1990\",\"gender\":\"female\"}");
        assertTrue(TestSupport.waitFor(10000, () -> shadowOf(signIn).peekNextStartedActivity() != null));
        Intent signUp = shadowOf(signIn).getNextStartedActivity();
        assertEquals(SignUpActivity_.class.getName(), signUp.getComponent().getClassName());
        Profile prefilled = signUp.getParcelableExtra("KEY_FB_PROFILE");
        assertEquals("fb-new", prefilled.getFbExternalId());
        assertEquals("zoe@test.fr", prefilled.getEmail());
        // The birthday 07/14/1990 yields the birth year "1990", and gender "female" is stored as
        // 2.
        assertEquals("1990", prefilled.getBirthYear());
        assertEquals(2, prefilled.getGender());
        assertFalse(UserManager.isAuthenticated());
        // once a mode is chosen, its steps show with the Facebook picture on the picture step
        Activity form = TestSupport.open(signUp);
        // Opening the sign-up form starts the mode selection at once, so that screen's intent is
        // the next started one.
        Intent choose = shadowOf(form).getNextStartedActivity();
        Activity selectMode = TestSupport.open(choose);
        selectMode.findViewById(R.id.f_mode_selection_button_pedestrian).performClick();
        // The selection screen's result goes back to the form under the same intent with
        // RESULT_OK, as Android would deliver it on return.
        shadowOf(form).receiveResult(choose, Activity.RESULT_OK, shadowOf(selectMode).getResultIntent());
        TestSupport.idle(300);
        // The Facebook first name showing on the form shows that the prefilled profile reached the
        // picture step.
        assertTrue(TestSupport.texts(form.getWindow().getDecorView()).contains("Zoe"));

        // The same sign-in screen is reused; this time the id is linked, so home opens directly.
        facebookLogin(signIn, "{\"id\":\"fb-known\",\"first_name\":\"Lin\",\"last_name\":\"Ked\",\"email\":\"linked@test.fr\"}");
        assertTrue(TestSupport.waitFor(10000, () -> shadowOf(signIn).peekNextStartedActivity() != null));
        assertEquals(HomeActivity_.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals("linked@test.fr", UserManager.getProfile().getEmail());
    }

    @Test
    public void logOutFromAboutOrOnAnAuthenticationErrorEndsTheSessionAndOpensTheSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Profile leaving = TestSupport.signUp("leaving@test.fr", Profile.MODE_PEDESTRIAN);
        Activity about = TestSupport.open(AboutActivity.newIntent(context));
        about.findViewById(R.id.a_about_text_logouts).performClick();
        assertFalse(UserManager.isAuthenticated());
        assertOpensSplashInANewTask(about);
        // With the session ended, the old account's request must throw EndPointError; fail()
        // catches a request that succeeds.
        try { // the old account's token is no longer sent
            ApiManager.getInstance().fetchUserProfile(leaving.getId());
            fail();
        } catch (EndPointError expected) {
        }

        // A session the backend no longer knows: its error, handed to a screen, logs out.
        Profile stale = TestSupport.signUp("stale@test.fr", Profile.MODE_PEDESTRIAN);
        Activity screen = TestSupport.open(AboutActivity.newIntent(context));
        // A token the server never issued makes the next request fail as an authentication error.
        ApiManager.getInstance().setAuthToken("expired-token");
        try {
            ApiManager.getInstance().fetchUserProfile(stale.getId());
            fail();
        } catch (EndPointError error) {
            ((BaseActivity) screen).handleError(error, null);
        }
        assertFalse(UserManager.isAuthenticated());
        // This path logs out without showing an error dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensSplashInANewTask(screen);
    }

    private static void assertOpensSplashInANewTask(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), next.getComponent().getClassName());
        // Only the two flags are masked, so other flags do not matter; both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(from.isFinishing());
    }

    /** The Facebook button starts the SDK's real login (FacebookActivity), which hands back the stand-in's result. */
    private static void facebookLogin(Activity signIn, String me) throws Exception {
        // Called before the click, so the login hands back this user's data.
        FacebookSignIn.signedInAs(me);
        signIn.findViewById(R.id.f_sign_in_button_facebook).performClick();
        TestSupport.idle(300);
        Intent login = shadowOf(signIn).getNextStartedActivity();
        // The click must start the Facebook SDK's own FacebookActivity; its OK result is then
        // delivered to the sign-in screen.
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(signIn).receiveResult(login, Activity.RESULT_OK, FacebookSignIn.acceptedLogin());
    }

    /** An account in the backend stand-in, nobody signed in, onboarding already seen: the splash leads to sign-in. */
    private static Activity signInScreenFromStart(String email) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logging out after signUp leaves the account on the server with no session on the device.
        TestSupport.signUp(email, Profile.MODE_PEDESTRIAN);
        UserManager.getInstance().logout(context);
        UserManager.markOnBoardingShown(context);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // follow moves from the launcher through the screens it starts, for up to 4 s, and returns
        // the screen where it stops.
        Activity screen = TestSupport.follow(TestSupport.open(launcher), 4000);
        assertEquals(SignInActivity_.class, screen.getClass());
        // The sign-in form fragment must also be attached in the main container, not just the
        // activity opened.
        assertNotNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.a_common_layout_main_container));
        return screen;
    }

    /**
     * Sets the inner EditText's text directly, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((OuiTextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }
}
