package com.dralavik.drd.ui.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void aReturningUserSignsInFromTheSplashAndHomeOpens() throws Exception {
        Activity signIn = signInScreenFromStart("back@test.fr");

        type(signIn, R.id.f_sign_in_edit_mail, "back@test.fr");
        type(signIn, R.id.f_sign_in_edit_password, "secret12");
        signIn.findViewById(R.id.f_sign_in_button_sign_in).performClick();

        assertTrue(TestSupport.waitFor(10000, () -> shadowOf(signIn).peekNextStartedActivity() != null));
        assertEquals(HomeActivity_.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertEquals("back@test.fr", UserManager.getProfile().getEmail());
        assertEquals(UserManager.getProfile().getId(), TestSupport.server().userIdOfToken(UserManager.getAuthToken()));
    }

    @Test
    public void aWrongPasswordShowsTheBackendsErrorAndAnEmptyFieldSendsNothing() throws Exception {
        Activity signIn = signInScreenFromStart("wrongpw@test.fr");

        type(signIn, R.id.f_sign_in_edit_mail, "wrongpw@test.fr");
        signIn.findViewById(R.id.f_sign_in_button_sign_in).performClick();
        TestSupport.idle(1500);
        assertNull(ShadowDialog.getLatestDialog());

        type(signIn, R.id.f_sign_in_edit_password, "not-the-one");
        signIn.findViewById(R.id.f_sign_in_button_sign_in).performClick();

        assertTrue(TestSupport.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(error.getWindow().getDecorView()).contains("Wrong e-mail or password"));
        assertFalse(UserManager.isAuthenticated());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsResetByTheBackendAndConfirmed() throws Exception {
        Activity signIn = signInScreenFromStart("forgot@test.fr");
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
        assertEquals("forgot@test.fr", TestSupport.server().passwordResets().get(0));
    }

    /** An account in the backend stand-in, nobody signed in, onboarding already seen: the splash leads to sign-in. */
    private static Activity signInScreenFromStart(String email) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.signUp(email, Profile.MODE_PEDESTRIAN);
        UserManager.getInstance().logout(context);
        UserManager.markOnBoardingShown(context);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = TestSupport.follow(TestSupport.open(launcher), 4000);
        assertEquals(SignInActivity_.class, screen.getClass());
        assertNotNull(((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.a_common_layout_main_container));
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((OuiTextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }
}
