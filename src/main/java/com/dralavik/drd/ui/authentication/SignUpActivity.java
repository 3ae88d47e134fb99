/*
 * Hosts the sign-up flow. It first makes sure a mode is known, asking SelectModeActivity for one
 * if needed, then shows SignUpFragment in the container. After a successful sign-up it may store
 * the credentials. A pedestrian profile with both home and work addresses then goes through two
 * EditTripSOIFragment steps (work to home, then home to work) and a NotificationSetupFragment
 * before the mail validation dialog; other profiles go straight to that dialog. Dismissing the
 * dialog opens HomeActivity and finishes this one.
 */
package com.dralavik.drd.ui.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.operation.SignUpOperation;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.AutocompleteMailPassword;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.DialogHelper;
import com.dralavik.drd.ui.home.HomeActivity;
import com.dralavik.drd.ui.intro.SelectModeActivity;
import com.dralavik.drd.ui.intro.SelectModeActivity_;
import com.dralavik.drd.ui.mynetwork.NotificationSetupFragment;
import com.dralavik.drd.ui.trips.EditTripSOIFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;

@EActivity(R.layout.activity_sign_up)
public class SignUpActivity extends BaseActivity implements SignUpFragment.FragmentContainer,
    EditTripSOIFragment.FragmentContainer, NotificationSetupFragment.FragmentContainer {

  private static final int REQUEST_CODE_SELECT_MODE = 1;

  protected final static String KEY_MODE = "KEY_MODE";
  protected final static String KEY_FB_PROFILE = "KEY_FB_PROFILE";

  /**
   * Set by startSignupActivity so onSuccessfulSignUp can read the email and password; it is not
   * kept in saved state, so it must be set before a success is reported.
   */
  Profile profileToSubmit;

  /**
   * Read from the KEY_MODE extra and then from saved state, which takes precedence on recreation;
   * MODE_UNDEFINED makes onCreate open the mode picker.
   */
  @Profile.Mode
  @InstanceState
  @Extra(KEY_MODE)
  int mode;

  @Extra(KEY_FB_PROFILE)
  Profile fbProfile;

  /**
   * Launches through SignUpActivity_, the subclass that reads these extras into mode and
   * fbProfile.
   */
  public static void startActivity(Context context, @Profile.Mode int mode,
      @Nullable Profile fbProfile) {
    SignUpActivity_.intent(context)
        .extra(KEY_MODE, mode)
        .extra(KEY_FB_PROFILE, fbProfile)
        .start();
  }

  @Override
  public boolean canDisplayInAppMessages() {
    return false;
  }

  //----------------------------------------------------------------------------------------------
  // Lifecycle
  //----------------------------------------------------------------------------------------------

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On recreation savedInstanceState is non-null, so neither the picker nor the first fragment
    // is started again.
    if (savedInstanceState == null) {
      // No mode chosen yet: ask the user first
      if (mode == Profile.MODE_UNDEFINED) {
        SelectModeActivity_
            .intent(this)
            .startForResult(REQUEST_CODE_SELECT_MODE);

      } else {
        BaseFragment fragment = SignUpFragment.newInstance(mode, fbProfile);
        replaceFragment(R.id.a_sign_up_layout_container, fragment, false);
      }
    }
  }

  @AfterViews
  protected void initViews() {
    Toolbar toolbar = findViewById(R.id.common_toolbar);
    initializeToolbar(toolbar);
  }

  @Override
  public void onSuccessfulSignUp(Profile profile) {
    // A null password skips saving to the autocomplete store, but profileToSubmit itself must
    // already be set here.
    if (profileToSubmit.getPassword() != null) {
      AutocompleteMailPassword.addLoggedItem(this, profileToSubmit.getEmail(),
          profileToSubmit.getPassword());
    }
    // Only a pedestrian with both addresses goes through the trip and notification steps; everyone
    // else, including a pedestrian missing one address, goes straight to the dialog.
    if (profile.getMode() == Profile.MODE_PEDESTRIAN && profile.getWorkAddress() != null
        && profile.getHomeAddress() != null) {
      BaseFragment fragment = EditTripSOIFragment.newInstance(Journey.JOURNEY_WORK_TO_HOME, EditTripSOIFragment.SOURCE_REGISTER);
      replaceFragment(R.id.a_sign_up_layout_container, fragment, true);

    } else {
      onRequestSucceed();
    }
  }

  /**
   * Stores the profile before starting the asynchronous request, so it is already set when a
   * success is reported; uniqueId tags the operation.
   */
  public void startSignupActivity(String uniqueId, Profile profileToSubmit) {
    this.profileToSubmit = profileToSubmit;
    SignUpOperation operation = new SignUpOperation(uniqueId, this, profileToSubmit);
    operation.executeAsync();
  }

  private void onRequestSucceed() {
    showValidateMailDialog();
  }

  private void showValidateMailDialog() {
    DialogHelper.showValidateMailDialog(this, new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        finishSignUp();
      }
    });
  }

  private void finishSignUp() {
    startActivity(HomeActivity.newIntent(this));
    finish();
  }

  @Override
  public void onSOIEditCanceled(@Journey.JourneyType int journeyType) {
    // Cancelling the home-to-work step pops back to the previous step; cancelling work-to-home
    // does nothing, so the user stays on it.
    if (journeyType == Journey.JOURNEY_HOME_TO_WORK) {
      getSupportFragmentManager().popBackStack();
    }
  }

  @Override
  public void onSOIEditCompleted(@Journey.JourneyType int journeyType) {
    // Completing work-to-home opens home-to-work; completing any other journey type opens
    // notification setup in pedestrian mode.
    if (journeyType == Journey.JOURNEY_WORK_TO_HOME) {
      BaseFragment fragment = EditTripSOIFragment.newInstance(Journey.JOURNEY_HOME_TO_WORK, EditTripSOIFragment.SOURCE_REGISTER);
      replaceFragment(R.id.a_sign_up_layout_container, fragment, true);

    } else {
      BaseFragment fragment = NotificationSetupFragment.newInstance(Profile.MODE_PEDESTRIAN);
      replaceFragment(R.id.a_sign_up_layout_container, fragment, true);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_SELECT_MODE) {
      // Backing out of the mode picker ends sign-up, since no mode is available to build the form.
      if (resultCode == RESULT_CANCELED) {
        finish();

      } else {
        // The chosen mode replaces the field, and saved state keeps it if the activity is
        // recreated later.
        mode = SelectModeActivity.extractMode(data);
        BaseFragment fragment = SignUpFragment.newInstance(mode, fbProfile);
        replaceFragment(R.id.a_sign_up_layout_container, fragment, false);
      }
    }
  }

  @Override
  public void onNotificationsSetupCancelled() {
    // Pops the back stack to step back from the notification setup.
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void onNotificationsSetupSaved() {
    // Saving the notification settings ends the pedestrian path at the same dialog the other
    // profiles reach.
    showValidateMailDialog();
  }
}
