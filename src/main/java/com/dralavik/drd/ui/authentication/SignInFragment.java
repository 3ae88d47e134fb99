/*
 * Sign-in screen that checks the email format as the user types, validates both fields when the
 * sign-in button is tapped, and starts an asynchronous SignInOperation tagged with this fragment's
 * unique id. The fragment subscribes to the default EventBus between onViewCreated and
 * onDestroyView. It reacts only to a SignInOperation.OperationResponse whose operation id matches
 * its own, so responses for other screens are ignored. Navigation choices (no account, forgotten
 * password, Facebook login, successful login) are not handled here but passed to the hosting
 * FragmentContainer. Views are bound, clicks wired and initViews run by the SignInFragment_
 * subclass, which newInstance builds.
 */
package com.dralavik.drd.ui.authentication;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.operation.SignInOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.AutocompleteMailPassword;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.WebViewActivity;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;
import com.dralavik.drd.utils.KeyboardUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_sign_in)
public class SignInFragment extends BaseFragment<SignInFragment.FragmentContainer> {

  //----------------------------------------------------------------------------------------------
  // Views
  //----------------------------------------------------------------------------------------------

  @ViewById(R.id.f_sign_in_edit_mail)
  OuiTextInputLayout mailEditText;

  @ViewById(R.id.f_sign_in_edit_password)
  OuiTextInputLayout passwordEditText;

  @ViewById(R.id.f_sign_in_button_facebook)
  TextView facebookTextView;

  //----------------------------------------------------------------------------------------------
  // Values
  //----------------------------------------------------------------------------------------------

  OuiTextInputLayout.TextWatcher textWatcher = new OuiTextInputLayout.TextWatcher() {
    @Override
    public void afterTextChanged(View view, Editable editable) {
      // One watcher serves both inputs and tells them apart by comparing the reporting view with
      // the bound fields, so it can only route events once those fields are assigned.
      if (view == mailEditText) {
        onEmailTextChanged(editable.toString());

      } else if (view == passwordEditText) {
        onPasswordTextChanged(editable.toString());
      }
    }
  };

  //----------------------------------------------------------------------------------------------
  // Instance
  //----------------------------------------------------------------------------------------------

  public static SignInFragment newInstance() {
    // Builds SignInFragment_ rather than this class, because that subclass binds the views, wires
    // the click handlers and calls initViews.
    return SignInFragment_.builder().build();
  }

  //----------------------------------------------------------------------------------------------
  // Initialisation
  //----------------------------------------------------------------------------------------------

  @AfterViews
  void initViews() {
    mailEditText.setStartIcon(R.drawable.ic_envlope_picto_gray);
    mailEditText.setHint(R.string.authentication_placeholder_email);
    mailEditText.setEditorInputType(InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

    passwordEditText.setStartIcon(R.drawable.ic_password_picto_gray);
    passwordEditText.setHint(R.string.authentication_placeholder_password);
    passwordEditText.setEditorInputType(InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    mailEditText.setTextChangedListener(textWatcher);
    passwordEditText.setTextChangedListener(textWatcher);

    ImageHelper.setCompoundLeftVectorDrawable(facebookTextView, R.drawable.ic_facebook_picto);
    // Gives the mail field's inner AutoCompleteTextView suggestions from AutocompleteMailPassword,
    // which also receives the password field; the cast throws ClassCastException if the mail
    // layout does not hold an AutoCompleteTextView.
    new AutocompleteMailPassword((AutoCompleteTextView) mailEditText.getEditText(),
        passwordEditText.getEditText(), getActivity()).initAdapter();
  }

  //----------------------------------------------------------------------------------------------
  // Lifecycle
  //----------------------------------------------------------------------------------------------

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Pairs with the unregister in onDestroyView, so sign-in responses are delivered only while
    // the views exist.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroyView() {
    // Unregistering before super.onDestroyView means no late response reaches the view fields that
    // SignInFragment_ clears right after this call.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  //----------------------------------------------------------------------------------------------
  // Text Change
  //----------------------------------------------------------------------------------------------

  private void onEmailTextChanged(String text) {
    boolean isValidLegend = Patterns.EMAIL_ADDRESS.matcher(text).matches();

    if (isValidLegend) {
      OuiTextInputLayout.updateState(mailEditText, OuiTextInputLayout.STATE_VALID);

    } else {
      OuiTextInputLayout.updateState(mailEditText, OuiTextInputLayout.STATE_NORMAL);
    }
  }

  private void onPasswordTextChanged(String text) {
    // Any edit resets the password field to normal, clearing an earlier STATE_INVALID; the text
    // itself is not checked here.
    OuiTextInputLayout.updateState(passwordEditText, OuiTextInputLayout.STATE_NORMAL);
  }

  //----------------------------------------------------------------------------------------------
  // Click Event
  //----------------------------------------------------------------------------------------------

  @Click(R.id.f_sign_in_text_no_account)
  void onHaveNoAccountClicked() {
    fragmentContainer.onHaveNoAccountClicked();
  }

  @Click(R.id.f_sign_in_text_forget_password)
  void onForgetPasswordClicked() {
    // Passes whatever is typed in the mail field, unvalidated and possibly empty.
    fragmentContainer.onForgetPasswordClicked(mailEditText.getText());
  }

  @Click(R.id.f_sign_in_button_facebook)
  void onSignInWithFacebookClicked() {
    fragmentContainer.onLoginWithFacebook();
  }

  @Click(R.id.f_sign_in_button_sign_in)
  void onSignInButtonClicked() {
    String email = mailEditText.getText();
    String password = passwordEditText.getText();
    boolean isEmailValid = true;

    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      isEmailValid = false;
      OuiTextInputLayout.updateState(mailEditText, OuiTextInputLayout.STATE_INVALID);
    }
    if (TextUtils.isEmpty(password)) {
      isEmailValid = false;
      OuiTextInputLayout.updateState(passwordEditText, OuiTextInputLayout.STATE_INVALID);
    }
    if (isEmailValid) {
      login(email, password);
    }
  }

  @Click(R.id.f_sign_in_text_terms)
  void onTermsClicked() {
    startActivity(WebViewActivity.newIntent(getContext(),
        getString(R.string.url_terms_and_conditions),
        getString(R.string.terms_conditions_title)));
  }

  //----------------------------------------------------------------------------------------------
  // Request - Login
  //----------------------------------------------------------------------------------------------

  private void login(String email, String password) {
    // The loading view stays up until a response with this fragment's id arrives, where it is
    // hidden for success and failure alike.
    showLoadingFragment();

    // The fragment's unique id tags the operation so onSignInRequestCompleted can recognise its
    // own response.
    SignInOperation operation = new SignInOperation(getUniqueId(), getContext(), email, password,
        null, null);
    operation.executeAsync();
  }

  //----------------------------------------------------------------------------------------------
  // Event
  //----------------------------------------------------------------------------------------------

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSignInRequestCompleted(SignInOperation.OperationResponse response) {
    // A response from an operation started elsewhere carries another id and is dropped without
    // hiding this loader.
    if (getUniqueId().equals(response.getOperationId())) {
      hideLoadingFragment();
      if (response.isSuccess()) {
        KeyboardUtils.hideSoftKeyboard(facebookTextView);
        // The credentials are read again from the fields rather than taken from the values sent,
        // so this stores whatever the fields hold when the response arrives.
        AutocompleteMailPassword.addLoggedItem(getActivity(), mailEditText.getText(),
            passwordEditText.getText());
        fragmentContainer.onSuccessfulLogin(response.getProfile());

      } else {
        handleOperationError(response);
      }
    }
  }

  //----------------------------------------------------------------------------------------------
  // Container
  //----------------------------------------------------------------------------------------------

  @Nullable
  @Override
  public Class<FragmentContainer> getFragmentContainerClass() {
    // Matches the type parameter given to BaseFragment, the type of the fragmentContainer the
    // click handlers call.
    return FragmentContainer.class;
  }

  /**
   * Callbacks the host activity implements; the email passed on a forgotten password may be null.
   */
  public interface FragmentContainer {
    void onHaveNoAccountClicked();

    void onForgetPasswordClicked(@Nullable String email);

    void onLoginWithFacebook();

    void onSuccessfulLogin(Profile profile);
  }
}
