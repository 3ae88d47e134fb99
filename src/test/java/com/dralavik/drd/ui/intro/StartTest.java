/*
 * Robolectric tests of the app's entry flow, each starting from the package's launcher intent and
 * checking where the splash leads: on first run to a mode choice and then that mode's onboarding,
 * for a signed-in user straight home, and for a sign-up without a mode through a mode-selection
 * screen whose result shapes the sign-up wizard. Each started intent is read from the starting
 * activity's shadow and then opened with TestSupport.open, so a screen is only built when the test
 * asks for it. The mode travels as the int extra KEY_MODE, and the driver button yields 1.
 */
package com.dralavik.drd.ui.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.authentication.FacebookLoginFragment;
import com.dralavik.drd.ui.authentication.SignInActivity_;
import com.dralavik.drd.ui.authentication.SignUpActivity_;
import com.dralavik.drd.ui.home.HomeActivity_;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheModeChoiceThenOnboardingForTheChosenMode() throws Exception {
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved through the package manager, so the test starts at
        // whatever activity the manifest marks as launcher rather than at a named class.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = TestSupport.open(launcher);
        // The mode buttons are looked up on the splash itself only after 3500 ms have passed, so
        // by then the choice must be part of the splash's own layout.
        TestSupport.idle(3500);

        splash.findViewById(R.id.f_mode_selection_button_driver).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity_.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing KEY_MODE fails this check instead of passing
        // by default.
        assertEquals(1, next.getIntExtra("KEY_MODE", 0));
        // Choosing a mode must already have recorded that onboarding was shown, before the
        // onboarding screen is even opened.
        assertTrue(UserManager.isOnBoardingShown(context));

        // The driver's pages, one indicator icon each; the buttons come with the last page.
        Activity onBoarding = TestSupport.open(next);
        ViewPager pager = onBoarding.findViewById(R.id.f_onboarding_view_pager_steps);
        ViewGroup indicator = onBoarding.findViewById(R.id.f_onboarding_page_indicator);
        View buttons = onBoarding.findViewById(R.id.f_onboarding_layout_buttons_container);
        assertEquals(3, indicator.getChildCount());
        assertTrue(TestSupport.texts(pager).contains(context.getString(R.string.onboarding_driver_step1_desc)));
        assertEquals(View.GONE, buttons.getVisibility());
        // Two taps move the pager from page 0 to page 2; each tapPage clicks the pager's first
        // child and then waits 500 ms.
        tapPage(pager);
        tapPage(pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(2).isSelected());
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // A tap on the last page keeps the pager at index 2, so tapping never runs past the final
        // page.
        tapPage(pager);
        assertEquals(2, pager.getCurrentItem());

        onBoarding.findViewById(R.id.f_onboarding_button_sign_in).performClick();
        Intent signIn = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(SignInActivity_.class.getName(), signIn.getComponent().getClassName());
        assertEquals(1, signIn.getIntExtra("KEY_MODE", 0));
        onBoarding.findViewById(R.id.f_onboarding_button_sign_up).performClick();
        Intent signUp = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(SignUpActivity_.class.getName(), signUp.getComponent().getClassName());
        assertEquals(1, signUp.getIntExtra("KEY_MODE", 0));
        onBoarding.findViewById(R.id.f_onboarding_button_facebook).performClick();
        // The Facebook button places a FacebookLoginFragment in the onboarding's container, and
        // 300 ms pass before the fragment manager is queried.
        TestSupport.idle(300);
        assertTrue(((FragmentActivity) onBoarding).getSupportFragmentManager()
                .findFragmentById(R.id.a_onboarding_layout_fb_login_container) instanceof FacebookLoginFragment);
        // The fragment then starts the Facebook SDK's FacebookActivity, which is the next started
        // activity because the sign-in and sign-up intents were already taken from the queue.
        assertEquals(FacebookActivity.class.getName(), shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSplashTakesASignedInUserHome() throws Exception {
        // The user exists and is signed in before the launcher is opened, so the splash takes the
        // home branch.
        TestSupport.signUp("home@test.fr", Profile.MODE_DRIVER);
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = TestSupport.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        TestSupport.idle(3500);

        assertEquals(HomeActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself, so home is not stacked on top of it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signingUpWithoutAModeAsksForItFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.server();
        // Marking onboarding as shown beforehand skips the mode choice, and the activity
        // TestSupport.follow returns within 4000 ms is then used as the sign-in screen.
        UserManager.markOnBoardingShown(context);
        Activity signIn = TestSupport.follow(TestSupport.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())), 4000);
        signIn.findViewById(R.id.f_sign_in_text_no_account).performClick();
        Activity signUp = TestSupport.open(shadowOf(signIn).getNextStartedActivity());

        // With no mode known, sign-up starts SelectModeActivity_ at once, before anything is
        // tapped.
        Intent choose = shadowOf(signUp).getNextStartedActivity();
        assertEquals(SelectModeActivity_.class.getName(), choose.getComponent().getClassName());
        Activity selectMode = TestSupport.open(choose);
        selectMode.findViewById(R.id.f_mode_selection_button_pedestrian).performClick();
        assertTrue(selectMode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selectMode).getResultCode());
        // Robolectric does not carry results between activities, so the mode screen's result
        // intent is handed to the sign-up screen's shadow by hand.
        shadowOf(signUp).receiveResult(choose, Activity.RESULT_OK, shadowOf(selectMode).getResultIntent());
        TestSupport.idle(300);

        // The pedestrian's wizard: no car step.
        assertEquals(3, ((ViewPager) signUp.findViewById(R.id.f_sign_up_pager_steps)).getAdapter().getCount());
        assertEquals(View.GONE, signUp.findViewById(R.id.f_sign_up_image_step_icon_car).getVisibility());
    }

    /**
     * Advances the pager by clicking its first child view, which the onboarding treats as a step
     * forward; the 500 ms idle lets the page change settle before the next assertion.
     */
    private static void tapPage(ViewPager pager) {
        pager.getChildAt(0).performClick();
        TestSupport.idle(500);
    }
}
