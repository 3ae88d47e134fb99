/*
 * Hosts the onboarding screens for a mode passed as an intent extra. It serves as the container
 * for both the onboarding fragment and the Facebook login fragment. Sign-in and sign-up clicks
 * start their own activities. A Facebook click places the login fragment in a second container,
 * and each login callback pops the back stack to take it away. After a completed login, a profile
 * without an id goes on to sign-up and any other profile goes to the home screen.
 */
package com.dralavik.drd.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.authentication.FacebookLoginFragment;
import com.dralavik.drd.ui.authentication.SignInActivity;
import com.dralavik.drd.ui.authentication.SignUpActivity;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.home.HomeActivity;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public class OnBoardingActivity extends BaseActivity implements OnBoardingFragment.FragmentContainer,
        FacebookLoginFragment.FragmentContainer {

    /**
     * Same key string as MODE_EXTRA in OnBoardingActivity_, which reads the extra back.
     */
    private final static String KEY_MODE = "KEY_MODE";

    @Profile.Mode
    @Extra(KEY_MODE)
    int mode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_on_boarding);
        // OnBoardingActivity_ has already injected mode before this runs, so the fragment receives
        // the launch mode.
        replaceFragment(R.id.a_onboarding_layout_root_container,
                OnBoardingFragment.newInstance(mode), FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT, false);
    }

    public static Intent newIntent(final Context context, @Profile.Mode int mode) {
        // Targets OnBoardingActivity_ so that the mode extra is copied into the field; starting
        // OnBoardingActivity itself would leave mode at 0.
        return OnBoardingActivity_.intent(context).extra(KEY_MODE, mode).get();
    }

    @Override
    public void onFacebookClicked(@Profile.Mode int mode) {
        replaceFragment(R.id.a_onboarding_layout_fb_login_container,
                FacebookLoginFragment.newInstance(), FRAGMENT_TRANSACTION_ANIMATION_FADE, true);
    }

    @Override
    public void onSignInClicked(@Profile.Mode int mode) {

        SignInActivity.startActivity(this, mode, SignInActivity.SOURCE_ONBOARDING);

    }

    @Override
    public void onSignUpClicked(@Profile.Mode int mode) {
        SignUpActivity.startActivity(this, mode, null);
    }

    @Override
    public void onLoginCancelled() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onFacebookLoginFailed(Throwable throwable) {
        getSupportFragmentManager().popBackStack();
        handleError(throwable, null);
    }

    @Override
    public void onFacebookLoginCompleted(Profile profile) {
        getSupportFragmentManager().popBackStack();
        // TextUtils.isEmpty treats null and "" alike, and both lead to sign-up with the Facebook
        // profile passed on.
        if (TextUtils.isEmpty(profile.getId())) {
            SignUpActivity.startActivity(this, mode, profile);
        } else {
            startActivity(HomeActivity.newIntent(this));
        }
    }

    @Override
    public boolean canDisplayInAppMessages() {
        return false;
    }
}
