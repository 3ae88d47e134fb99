/*
 * Hosts sign-in. On first creation it shows the sign-in fragment, and it acts as the container for
 * both the sign-in and Facebook login fragments. Callbacks from those fragments decide where to go
 * next: home, sign-up, a Facebook or forgot-password fragment pushed onto the back stack, or back
 * to the previous screen. mode and source come from the starting intent, and source changes what
 * "no account" does.
 */
package com.dralavik.drd.ui.authentication;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.home.HomeActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_common)
public class SignInActivity extends BaseActivity
        implements SignInFragment.FragmentContainer, FacebookLoginFragment.FragmentContainer {

    /**
     * Values for source, which tell where sign-in was opened from.
     */
    public static final int SOURCE_HOME = 1;
    public static final int SOURCE_ONBOARDING = 2;
    public static final int SOURCE_SPLASH = 3;
    private static final String KEY_MODE = "KEY_MODE";
    private static final String KEY_SOURCE = "KEY_SOURCE";

    @Extra(KEY_MODE)
    @Profile.Mode
    int mode;
    @Extra(KEY_SOURCE)
    int source;
    @ViewById(R.id.common_toolbar)
    Toolbar toolbar;

    public static void startActivity(Context context, @Profile.Mode int mode, int source) {
        SignInActivity_.intent(context)
                .extra(KEY_MODE, mode)
                .extra(KEY_SOURCE, source)
                .start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager already holds the fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            replaceFragment(R.id.a_common_layout_main_container,
                    SignInFragment.newInstance(), false);
        }
    }

    @AfterViews
    public void initiateViews() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean canDisplayInAppMessages() {
        return false;
    }
    @Override
    public void onHaveNoAccountClicked() {
        // When sign-in was opened from onboarding, finishing returns there instead of stacking a
        // sign-up screen on top.
        if (source == SOURCE_ONBOARDING) {
            finish();
        } else {
            SignUpActivity.startActivity(this, mode, null);
        }
    }

    @Override
    public void onSuccessfulLogin(Profile result) {
        startActivity(HomeActivity.newIntent(this));
    }

    @Override
    public void onLoginWithFacebook() {
        replaceFragment(R.id.a_sign_up_layout_container,
                FacebookLoginFragment.newInstance(), FRAGMENT_TRANSACTION_ANIMATION_FADE, true);
    }

    @Override
    public void onForgetPasswordClicked(@Nullable String email) {
        replaceFragment(R.id.a_sign_up_layout_container,
                ForgetPasswordFragment.newInstance(email), FRAGMENT_TRANSACTION_ANIMATION_ENTER_FROM_RIGHT, true);
    }

    @Override
    public void onLoginCancelled() {
        // Removes the Facebook fragment pushed by onLoginWithFacebook.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onFacebookLoginFailed(Throwable error) {
        getSupportFragmentManager().popBackStack();
        handleError(error, null);
    }

    @Override
    public void onFacebookLoginCompleted(Profile profile) {
        // The Facebook fragment is popped before either branch starts the next screen.
        getSupportFragmentManager().popBackStack();
        // A profile without id has no account yet and must sign up first
        if (TextUtils.isEmpty(profile.getId())) {
            SignUpActivity.startActivity(this, mode, profile);
        } else {
            startActivity(HomeActivity.newIntent(this));
        }
    }
}
