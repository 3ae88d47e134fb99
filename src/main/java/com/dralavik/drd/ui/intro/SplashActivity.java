/*
 * Shows the splash screen for three seconds while starting a profile fetch and clearing earning
 * rules. It then routes the user to home when authenticated, to mode selection on first run, and
 * otherwise to sign-in. The delay is this Runnable posted on the activity's Handler and cancelled
 * in onDestroy. Choosing a mode in the embedded fragment starts onboarding for that mode.
 */
package com.dralavik.drd.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.EarningRulesManager;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.GetProfileOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.authentication.SignInActivity;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.SelectModeFragment;
import com.dralavik.drd.ui.home.HomeActivity_;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity implements
        Runnable, SelectModeFragment.FragmentContainer{

    /**
     * Delay in milliseconds before run() calls openNextScreen.
     */
    private static final int DURATION_SPLASH = 3000;
    private static final String KEY_OPEN_ANY_WAY = "KEY_OPEN_ANY_WAY";

    @ViewById(R.id.a_splash_view_top_space)
    View topSpaceView;
    private Handler handler = new Handler();

    /**
     * NEW_TASK together with CLEAR_TASK makes the splash the root of a fresh task; openAnyWay lets
     * onCreate skip its not-task-root check.
     */
    public static Intent newIntent(Context packageContext, boolean openAnyWay) {
        return SplashActivity_.intent(packageContext)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .extra(KEY_OPEN_ANY_WAY, openAnyWay)
                .get();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean openAnyWay = getIntent().getBooleanExtra(KEY_OPEN_ANY_WAY, false);
        // finish() does not return, so return at once: the delayed callback and the calls below
        // are skipped for a splash that is closing.
        if (!isTaskRoot() && !openAnyWay)  {
            finish();
            return;
        }
        handler.postDelayed(this, DURATION_SPLASH);
        (new GetProfileOperation(null, getApplicationContext())).executeAsync();
        EarningRulesManager.getInstance().clearRules();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending delayed run so openNextScreen cannot fire on a destroyed activity.
        handler.removeCallbacks(this);
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onModeSelected(@Profile.Mode int mode) {
        // The splash is not finished here, so it stays beneath onboarding.
        startActivity(
                OnBoardingActivity.newIntent(this, mode));
    }

    @Override
    public void run() {
        openNextScreen();
    }

    void openNextScreen() {
        if (UserManager.isAuthenticated()) {
            HomeActivity_.intent(this).start();
            finish();
        } else if (!UserManager.isOnBoardingShown(this)) {
            TrackersManager.onAppFirstRun();
            topSpaceView.setVisibility(View.VISIBLE);
            // First run stays on this screen and shows the mode selection fragment here. The flag
            // is then set so the next launch takes the sign-in branch.
            replaceFragment(R.id.a_splash_layout_mode_selection,
                    SelectModeFragment.newInstance(true), false);
            UserManager.markOnBoardingShown(this);
        } else {
            // Onboarding was already shown but no user is signed in, so sign-in opens with no mode
            // chosen.
            SignInActivity.startActivity(this, Profile.MODE_UNDEFINED, SignInActivity.SOURCE_SPLASH);
            finish();
        }
    }

    @Override
    public boolean canDisplayInAppMessages() {
        return false;
    }
}
