/*
 * Adds the extras injection and view wiring that the sign-in activity's annotations ask for.
 * onCreate reads mode and source from the intent before the parent runs, then sets the layout.
 * Every setContentView variant then triggers onViewChanged, which finds the toolbar and calls
 * initiateViews. IntentBuilder_ builds the starting intent with these extras, and it can start the
 * activity for a result from an activity, a platform fragment or a support fragment.
 */
package com.dralavik.drd.ui.authentication;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.dralavik.drd.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignInActivity_ extends SignInActivity
    implements HasViews, OnViewChangedListener {

  public static final String MODE_EXTRA = "KEY_MODE";
  public static final String SOURCE_EXTRA = "KEY_SOURCE";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is made current only for the duration of onCreate, so that init_
    // registers the listener on it.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout here goes through the override below and so triggers onViewChanged.
    setContentView(R.layout.activity_common);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each setContentView variant notifies, so the views are re-bound whichever form is used.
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

  public static SignInActivity_.IntentBuilder_ intent(Context context) {
    return new SignInActivity_.IntentBuilder_(context);
  }

  public static SignInActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new SignInActivity_.IntentBuilder_(fragment);
  }

  public static SignInActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new SignInActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = (Toolbar) hasViews.internalFindViewById(R.id.common_toolbar);
    // The toolbar is assigned first, since initiateViews hides it.
    initiateViews();
  }

  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      // Absent keys leave the int fields at their default of zero.
      if (extras_.containsKey(MODE_EXTRA)) {
        mode = extras_.getInt(MODE_EXTRA);
      }
      if (extras_.containsKey(SOURCE_EXTRA)) {
        source = extras_.getInt(SOURCE_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // A replacement intent re-reads mode and source, so the fields follow the latest intent.
    injectExtras_();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<SignInActivity_.IntentBuilder_> {

    private Fragment fragment_;

    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, SignInActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), SignInActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
      super(fragmentSupport.getActivity(), SignInActivity_.class);
      fragmentSupport_ = fragmentSupport;
    }

    /**
     * Starts from the support fragment if there is one, otherwise from the platform fragment,
     * otherwise from the context when it is an Activity. A context of any other kind uses plain
     * startActivity, which returns no result.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_ != null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    public SignInActivity_.IntentBuilder_ mode(int mode) {
      return super.extra(MODE_EXTRA, mode);
    }

    public SignInActivity_.IntentBuilder_ source(int source) {
      return super.extra(SOURCE_EXTRA, source);
    }
  }
}
