/*
 * Collects an email address and asks the backend to send a password reset. The optional email
 * argument pre-fills the field, and each edit marks the field valid or normal. On submit the
 * address is checked again; if it passes, a loading view is shown and ApiManager is called on a
 * background thread. The result returns on the UI thread, which hides the loading view and shows
 * either a confirmation alert or the activity's error handling. Confirming the alert pops this
 * fragment off the back stack.
 */
package com.dralavik.drd.ui.authentication;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;
import com.dralavik.drd.utils.KeyboardUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forget_password)
public class ForgetPasswordFragment extends BaseFragment {

    private static final String KEY_EMAIL = "KEY_EMAIL";
    /**
     * Built in initiateViews and returned by getToolbarWrapper, so it is null until the views
     * exist.
     */
    ToolbarWithMiddleTitle toolbarWithMiddleTitle;

    // Annotated properties
    @FragmentArg(ForgetPasswordFragment.KEY_EMAIL)
    String email; // optional, could be null

    // Annotated fields
    @ViewById(R.id.f_forget_password_text_input_mail)
    OuiTextInputLayout emailTextInput;

    // Methods: Factory

    public static ForgetPasswordFragment newInstance(@Nullable final String email) {
        return ForgetPasswordFragment_.builder()
                .email(email)
                .build();
    }

    // Methods: Annotated

    @AfterViews
    void initiateViews() {
        emailTextInput.setStartIcon(R.drawable.ic_envlope_picto_gray);
        emailTextInput.setHint(R.string.authentication_placeholder_email);
        emailTextInput.setEditorInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailTextInput.setTextChangedListener(textWatcher);
        emailTextInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        toolbarWithMiddleTitle = new ToolbarWithMiddleTitle(findViewById(R.id.f_forget_password_layout_toolbar), this);

        emailTextInput.setText(email); // Prefill when has value

        setSupportActionBarTitle(R.string.authentication_forget_password_title);
    }

    // Methods: Actions

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button acts the same as a back press.
                return onBackClicked();
        }

        return super.onOptionsItemSelected(item);
    }

    @EditorAction(R.id.f_forget_password_edit_mail)
    void onEditMailDoneActionClicked(EditText editText, int actionId) {
        // Only the Done key on the email field submits; other editor actions do nothing.
        if (actionId == EditorInfo.IME_ACTION_DONE)
            onSubmitMailClicked();
    }

    @Click(R.id.f_forget_password_button_submit)
    void onSubmitMailClicked() {
        boolean valid = true;
        String email = emailTextInput.getText();

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            // 3: invalid field state
            OuiTextInputLayout.updateState(emailTextInput, OuiTextInputLayout.STATE_INVALID);
        }

        if (valid) {
            // The loading view goes into the child container before the request starts and is
            // removed in handleRequestCompleted.
            showLoadingFragment(getChildFragmentManager(), R.id.f_forget_password_layout_loading);
            requestResetPassword(email);
        }
    }

    /**
     * Runs on a background thread. Any failure is caught and passed to the UI-thread handler, which
     * hides the loading view on both paths before the result is reported.
     */
    @Background
    void requestResetPassword(final String mail) {
        try {
            ApiManager.getInstance().resetPassword(mail);
        } catch (Throwable error) {
            handleRequestCompleted(error);
            // Returning here keeps the success call below from also running after a failure.
            return;
        }

        handleRequestCompleted(null);
    }

    @UiThread
    void handleRequestCompleted(@Nullable final Throwable error) {
        if (getContext() == null) // Skip at destroy
            return;

        // Hidden before the alert or error is shown, whichever path was taken.
        hideLoadingFragment(getChildFragmentManager());

        if (error == null)
            showPasswordSendAlert();
        else
            getBaseActivity().handleError(error, null);
    }

    // Methods: BaseFragment

    @Override
    public boolean onBackClicked() {
        // Removes this screen from the parent fragment manager and always reports the back press
        // as handled.
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public ToolbarWrapper getToolbarWrapper() {
        return toolbarWithMiddleTitle;
    }

    @Override
    @Nullable
    public Class getFragmentContainerClass() {
        // Null because this fragment has no container callbacks.
        return null;
    }

    // Methods: Internal

    private void onEmailTextChanged(String text) {
        // 2: valid field state, 1: typing field state
        if (Patterns.EMAIL_ADDRESS.matcher(text).matches())
            OuiTextInputLayout.updateState(emailTextInput, OuiTextInputLayout.STATE_VALID);
        else
            OuiTextInputLayout.updateState(emailTextInput, OuiTextInputLayout.STATE_NORMAL);
    }

    /**
     * The keyboard is closed first; the dialog cannot be cancelled, so the only way out is OK,
     * which goes back to the previous screen.
     */
    private void showPasswordSendAlert() {
        KeyboardUtils.hideSoftKeyboard(getActivity());

        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.attention))
                .setCancelable(false)
                .setMessage(getString(R.string.reset_password_con_alert))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onBackClicked())
                .show();
    }

    // Inner classes

    private final OuiTextInputLayout.TextWatcher textWatcher = new OuiTextInputLayout.TextWatcher() {
        @Override
        public void afterTextChanged(View source, Editable s) {
            // The watcher checks its source and reacts only to changes in the email field.
            if (source == emailTextInput)
                onEmailTextChanged(s.toString());
        }
    };

}
