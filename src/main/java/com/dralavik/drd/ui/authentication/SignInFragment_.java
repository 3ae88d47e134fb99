/*
 * Subclass of SignInFragment that supplies the layout, looks up the annotated views, attaches the
 * click listeners and then calls initViews. In onCreate it installs its own OnViewChangedNotifier
 * while registering, so onViewChanged is tied to this instance. onViewCreated fires that notifier
 * after the parent's onViewCreated, binding views each time a view is created, and onDestroyView
 * drops the view references. The nested builder creates the instance that
 * SignInFragment.newInstance returns.
 */
package com.dralavik.drd.ui.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavik.drd.R;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignInFragment_
    extends SignInFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so this
    // fragment's notifier is installed first and the previous one put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView or after onDestroyView, and onViewChanged then skips
    // listener setup for any view it cannot find.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // If the parent returns no view, the sign-in layout is inflated without being attached to the
    // container.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_sign_in, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The references are released with the destroyed hierarchy; the next onViewChanged binds fresh
    // ones.
    contentView_ = null;
    mailEditText = null;
    passwordEditText = null;
    facebookTextView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the parent's onViewCreated, so EventBus registration comes before view binding
    // and initViews.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * The Builder for the {@link SignInFragment}.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, SignInFragment> {

    @Override
    public SignInFragment build() {
      SignInFragment_ fragment_ = new SignInFragment_();
      // args is the builder's argument bundle; nothing is added to it here.
      fragment_.setArguments(args);
      return fragment_;
    }
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mailEditText = hasViews.internalFindViewById(R.id.f_sign_in_edit_mail);
    passwordEditText = hasViews.internalFindViewById(R.id.f_sign_in_edit_password);
    facebookTextView = hasViews.internalFindViewById(R.id.f_sign_in_button_facebook);
    View view_text_no_account = hasViews.internalFindViewById(R.id.f_sign_in_text_no_account);
    View view_text_forget_password = hasViews.internalFindViewById(R.id.f_sign_in_text_forget_password);
    View view_button_sign_in = hasViews.internalFindViewById(R.id.f_sign_in_button_sign_in);
    View view_text_terms = hasViews.internalFindViewById(R.id.f_sign_in_text_terms);
    // Each listener is attached only when its view exists in the layout, so a missing id is
    // skipped rather than causing a failure.
    if (view_text_no_account != null) {
      view_text_no_account.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInFragment_.this.onHaveNoAccountClicked();
        }
      });
    }
    if (view_text_forget_password != null) {
      view_text_forget_password.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInFragment_.this.onForgetPasswordClicked();
        }
      });
    }
    if (facebookTextView != null) {
      facebookTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInFragment_.this.onSignInWithFacebookClicked();
        }
      });
    }
    if (view_button_sign_in != null) {
      view_button_sign_in.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInFragment_.this.onSignInButtonClicked();
        }
      });
    }
    if (view_text_terms != null) {
      view_text_terms.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SignInFragment_.this.onTermsClicked();
        }
      });
    }
    // initViews runs last, once every field and listener is in place, because it dereferences all
    // three view fields.
    initViews();
  }
}
