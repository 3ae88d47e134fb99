/*
 * Subclass of SignUpActivity that fills mode and fbProfile from the intent extras and saved state,
 * sets the activity_sign_up layout and runs initViews whenever the content view is set. onCreate
 * injects the fields before calling super.onCreate, so SignUpActivity already knows the mode when
 * it chooses between the picker and the form. The layout is set only after that call. The nested
 * IntentBuilder_ builds launch intents using the same extra keys.
 */
package com.dralavik.drd.ui.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignUpActivity_
    extends SignUpActivity
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * These strings equal KEY_MODE and KEY_FB_PROFILE, which SignUpActivity.startActivity writes
   * under and injectExtras_ reads with these constants.
   */
  public static final String MODE_EXTRA = "KEY_MODE";
  public static final String FB_PROFILE_EXTRA = "KEY_FB_PROFILE";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Extras are injected and saved state restored before super.onCreate, and the previous
    // notifier is put back before setContentView, which fires this instance's notifier directly.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Because the layout is set after super.onCreate, initViews runs only now through
    // onViewChanged, after SignUpActivity.onCreate has already requested its first fragment.
    setContentView(R.layout.activity_sign_up);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    injectExtras_();
    // Restoring after injection lets a saved mode override the launch extra, for example a mode
    // picked in SelectModeActivity after the activity was launched with MODE_UNDEFINED.
    restoreSavedInstanceState_(savedInstanceState);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView variant notifies, so initViews runs again whenever the content view is
    // replaced.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SignUpActivity_.IntentBuilder_ intent(Context context) {
    return new SignUpActivity_.IntentBuilder_(context);
  }

  public static SignUpActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new SignUpActivity_.IntentBuilder_(fragment);
  }

  public static SignUpActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new SignUpActivity_.IntentBuilder_(supportFragment);
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    // A field is overwritten only when its key is present; a missing key leaves the field as it
    // was.
    if (extras_!= null) {
      if (extras_.containsKey(MODE_EXTRA)) {
        mode = extras_.getInt(MODE_EXTRA);
      }
      if (extras_.containsKey(FB_PROFILE_EXTRA)) {
        fbProfile = ((Profile) extras_.getParcelable(FB_PROFILE_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A new intent reads the extras again, which can overwrite a mode restored from saved state.
    injectExtras_();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Saved under "mode", the key restoreSavedInstanceState_ reads back.
    savedInstanceState.putInt("mode", mode);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    mode = savedInstanceState.getInt("mode");
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    initViews();
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<SignUpActivity_.IntentBuilder_> {

    private Fragment fragment;
    private androidx.fragment.app.Fragment fragmentSupport;

    public IntentBuilder_(Context context) {
      super(context, SignUpActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SignUpActivity_.class);
      this.fragment = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), SignUpActivity_.class);
      fragmentSupport = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The result is routed to the support fragment first, then the platform fragment, then an
      // Activity context. Any other context starts the activity without a result, so requestCode
      // is not used.
      if (fragmentSupport!= null) {
        fragmentSupport.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public SignUpActivity_.IntentBuilder_ mode(int mode) {
      // Uses the keys injectExtras_ reads, so values set here reach mode and fbProfile.
      return super.extra(MODE_EXTRA, mode);
    }

    public SignUpActivity_.IntentBuilder_ fbProfile(Profile fbProfile) {
      return super.extra(FB_PROFILE_EXTRA, fbProfile);
    }
  }
}
