package com.dralavik.drd.ui.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dralavik.drd.R;
import com.dralavik.drd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheModeChoiceThenOnboardingForTheChosenMode() throws Exception {
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = TestSupport.open(launcher);
        TestSupport.idle(3500);

        splash.findViewById(R.id.f_mode_selection_button_driver).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("KEY_MODE", 0));
    }
}
