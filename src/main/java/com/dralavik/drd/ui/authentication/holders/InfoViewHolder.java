/*
 * Drives the account-info step of a sign-up form: it inflates and sets up the email, password,
 * country, mobile and sponsor-code fields and two switches, copies a Profile into them, and writes
 * every edit straight back into that same Profile. initiateView has to run before bindData,
 * because it binds the views and builds the country adapter that bindData and the country lookups
 * read. One shared text watcher sends each field's change to its handler, which updates the
 * Profile and marks the field valid or normal. The invalid state only appears when canGotoNextStep
 * is asked to show errors. The chosen country feeds mobile validation through the countryCode
 * field.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import androidx.annotation.IdRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.helper.ValidationHelper;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.MobileNumberHelper;
import com.dralavik.drd.ui.widget.OuiSwitchCompat;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class InfoViewHolder extends ProfileSection implements CompoundButton.OnCheckedChangeListener {

    /**
     * These are distinct powers of two, so any set of these field flags can be held as bits of one
     * int.
     */
    private static final int FIELD_EMAIL = 1;
    private static final int FIELD_PASSWORD = 2;
    private static final int FIELD_COUNTRY = 4;
    private static final int FIELD_MOBILE = 8;
    private static final int FIELD_ZIP_CODE = 16;

    /**
     * Used only by validateMobileNumber: a mobile number for the "OTHER" country counts as valid
     * once it is longer than this many characters.
     */
    private static final int MIN_LENGTH_PASSWORD = 6;

    @BindView(R.id.f_signup_info_step_edit_email)
    OuiTextInputLayout     emailInputLayout;
    @BindView(R.id.f_signup_info_step_edit_password)
    OuiTextInputLayout     passwordInputLayout;
    @BindView(R.id.f_signup_info_step_view_password_separator)
    View                   passwordSeparatorView;
    @BindView(R.id.f_signup_info_step_edit_country)
    OuiTextInputLayout     countryInputLayout;
    @BindView(R.id.f_signup_info_step_edit_mobile)
    OuiTextInputLayout     mobileInputLayout;
    @BindView(R.id.f_signup_info_step_sponsor_code)
    OuiTextInputLayout     sponsorCodeInputLayout;
    @BindView(R.id.f_signup_info_step_swtich_receive_updates)
    OuiSwitchCompat        receiveUpdatesSwitch;
    @BindView(R.id.f_signup_info_step_swtich_send_ride_sharing_data)
    OuiSwitchCompat        sendRSDataSwitch;

    /**
     * Set once by the constructor; bindData applies hidePassword and hideSponsorCode to view
     * visibility and disableMail to the email editor.
     */
    private boolean                       hidePassword;
    private boolean                       hideSponsorCode;
    private boolean                       disableMail;
    /**
     * Holds MobileNumberHelper.getCountryCode for the chosen country's display text and is the
     * code mobile numbers are checked against; it stays null until the country field first
     * changes.
     */
    private String                        countryCode;
    /**
     * Every handler below writes edits into this object, so bindData must set it before any text
     * or switch callback fires.
     */
    private Profile                       profile;
    /**
     * Created in initiateView; while it is still null, the two lookup helpers return an empty
     * string or null.
     */
    private ArrayAdapter<CountryDisplay>  countryListAdapter;

    /**
     * The same watcher is attached to all five text fields and picks a handler by comparing view
     * identity, so a view not listed here gets no handling.
     */
    private final OuiTextInputLayout.TextWatcher textWatcher = new OuiTextInputLayout.TextWatcher() {
        @Override
        public void afterTextChanged(View view, Editable source) {
            if (view == emailInputLayout) {
                onEmailTextChanged(source);
            } else if (view == passwordInputLayout) {
                onPasswordTextChanged(source);
            } else if (view == countryInputLayout) {
                onCountryChanged(source);
            } else if (view == mobileInputLayout) {
                onMobileNumberChanged(source);
            } else if (view == sponsorCodeInputLayout) {
                onSponsorCodeChange(source);
            }
        }
    };

    public InfoViewHolder(boolean hidePassword, boolean hideSponsorCode, boolean disableMail) {
        this.hidePassword = hidePassword;
        this.hideSponsorCode = hideSponsorCode;
        this.disableMail = disableMail;
    }

    /**
     * Returns true as soon as every field passes; otherwise, when asked, it puts each failing
     * field into the invalid state, skipping the password while it is hidden and never checking
     * the sponsor code.
     */
    @Override
    public boolean canGotoNextStep(boolean displayErrors) {
        if (isAllFieldsValid()) {
            return true;
        }
        if (displayErrors) {
            if (!isFieldValid(FIELD_EMAIL)) {
                updateTextInputLayoutState(FIELD_EMAIL, emailInputLayout, OuiTextInputLayout.STATE_INVALID);
            }
            if (!hidePassword && !isFieldValid(FIELD_PASSWORD)) {
                updateTextInputLayoutState(FIELD_PASSWORD, passwordInputLayout, OuiTextInputLayout.STATE_INVALID);
            }
            if (!isFieldValid(FIELD_COUNTRY)) {
                updateTextInputLayoutState(FIELD_COUNTRY, countryInputLayout, OuiTextInputLayout.STATE_INVALID);
            }
            if (!isFieldValid(FIELD_MOBILE)) {
                updateTextInputLayoutState(FIELD_MOBILE, mobileInputLayout, OuiTextInputLayout.STATE_INVALID);
            }
        }
        // Reached whenever any field fails, whether or not errors were shown.
        return false;
    }

    @Override
    public View initiateView(ViewGroup parent) {

        Context context = parent.getContext();
        View infoView = LayoutInflater.from(context).inflate(R.layout.item_signup_step_info, parent, false);
        ButterKnife.bind(this, infoView);
        emailInputLayout.setEditorInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInputLayout.setEditorInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        mobileInputLayout.setEditorInputType(EditorInfo.TYPE_CLASS_PHONE);
        sponsorCodeInputLayout.setEditorInputType(EditorInfo.TYPE_CLASS_TEXT);
        emailInputLayout.setTextChangedListener(textWatcher);
        passwordInputLayout.setTextChangedListener(textWatcher);
        countryInputLayout.setTextChangedListener(textWatcher);
        mobileInputLayout.setTextChangedListener(textWatcher);
        sponsorCodeInputLayout.setTextChangedListener(textWatcher);
        // ArrayAdapter renders each row with CountryDisplay.toString(), the display name; bindData
        // and onCountryChanged translate between that name and the stored code.
        countryListAdapter = new ArrayAdapter<>(context, R.layout.item_dropdown_popup_list_row, R.id.i_dropdown_popup_text_name);
        countryListAdapter.addAll(createCountryList(context));
        emailInputLayout.setStartIcon(R.drawable.ic_envlope_picto_gray);
        passwordInputLayout.setStartIcon(R.drawable.ic_password_picto_gray);
        countryInputLayout.setStartIcon(R.drawable.ic_sign_up_flag_gray);
        countryInputLayout.setPopupMode(countryListAdapter, R.drawable.ic_field_drop_down_arrow_gray);
        mobileInputLayout.setStartIcon(R.drawable.ic_sign_up_mobile_gray);
        sponsorCodeInputLayout.setStartIcon(R.drawable.ic_sign_up_zip_gray);
        emailInputLayout.setHint(R.string.authentication_signup_field_hint_email);
        passwordInputLayout.setHint(R.string.authentication_signup_field_hint_password);
        countryInputLayout.setHint(R.string.authentication_signup_field_hint_country);
        mobileInputLayout.setHint(R.string.authentication_signup_field_hint_mobile);
        sponsorCodeInputLayout.setHint(R.string.authentication_signup_field_hint_sponsor_code);
        // The sponsor code is the last field in the form, so its keyboard shows a done action.
        sponsorCodeInputLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        receiveUpdatesSwitch.setOnCheckedChangeListener(this);
        sendRSDataSwitch.setOnCheckedChangeListener(this);
        return infoView;
    }

    /**
     * Stores the profile first because the text and switch handlers write into it; a null or empty
     * email, mobile, sponsor code or password is shown as an empty field.
     */
    @Override
    public void bindData(Profile profile) {
        this.profile = profile;
        hidePassword(hidePassword);
        emailInputLayout.setText(TextUtils.isEmpty(profile.getEmail()) ? "" : profile.getEmail());
        // Translates the stored code to its label, so "FR" becomes "France"; an unknown or null
        // code gives an empty field.
        countryInputLayout.setText(getCountryDisplay(profile.getCountry()));
        mobileInputLayout.setText(TextUtils.isEmpty(profile.getMobileNumber()) ? "" : profile.getMobileNumber());
        sponsorCodeInputLayout.setText(TextUtils.isEmpty(profile.getSponsorCode()) ? "" : profile.getSponsorCode());
        passwordInputLayout.setText(TextUtils.isEmpty(profile.getPassword()) ? "" : profile.getPassword());
        receiveUpdatesSwitch.setChecked(profile.isReceiveUpdates());
        sendRSDataSwitch.setChecked(profile.isSendRSData());
        sponsorCodeInputLayout.setVisibility(hideSponsorCode ? View.GONE : View.VISIBLE);
        // Only the input type blocks editing, so the field still shows the email set above.
        setEmailReadOnly(disableMail);
    }

    /**
     * Also rewrites the hidePassword field, which onPasswordTextChanged and canGotoNextStep read.
     */
    private void hidePassword(boolean hidePassqwor) {
        hidePassword = hidePassqwor;
        passwordInputLayout.setVisibility(hidePassqwor ? View.GONE : View.VISIBLE);
        passwordSeparatorView.setVisibility(hidePassqwor ? View.GONE : View.VISIBLE);
    }

    /**
     * The profile is updated on every change, valid or not; the field turns valid only when
     * Patterns.EMAIL_ADDRESS matches the whole text, and otherwise drops back to normal rather
     * than invalid.
     */
    private void onEmailTextChanged(CharSequence source) {
        updateTextInputLayoutState(
                FIELD_EMAIL,
                emailInputLayout,
                Patterns.EMAIL_ADDRESS.matcher(source).matches() ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL
        );
        profile.setEmail(source.toString());
    }

    private void onPasswordTextChanged(CharSequence source) {
        // Nothing is stored while the field is hidden, and for a profile that already has an id,
        // an emptied field leaves the stored password and the field state as they were.
        if (hidePassword || (!TextUtils.isEmpty(profile.getId()) && source.length() == 0)) {
            return;
        }
        updateTextInputLayoutState(
                FIELD_PASSWORD,
                passwordInputLayout,
                ValidationHelper.validatePassword(source.toString()) ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL
        );
        profile.setPassword(source.toString());
    }

    private void onCountryChanged(CharSequence source) {
        String countryDisplay = source.toString();
        // Kept in a field so later mobile edits are checked against this country as well.
        this.countryCode = MobileNumberHelper.getCountryCode(countryDisplay);
        // The profile stores the adapter code, so "Canada" becomes "CA" and unmatched text stores
        // null; this must come before the mobile check, which reads profile.getCountry() to detect
        // OTHER.
        profile.setCountry(getCountryCode(countryDisplay));
        updateTextInputLayoutState(FIELD_COUNTRY, countryInputLayout, TextUtils.isEmpty(source) ? OuiTextInputLayout.STATE_NORMAL : OuiTextInputLayout.STATE_VALID);
        // Re-checks the existing number because its validity depends on the country just chosen.
        validateMobileNumber(FIELD_MOBILE, mobileInputLayout, countryCode, profile.getMobileNumber());
    }

    private void onMobileNumberChanged(CharSequence source) {
        profile.setMobileNumber(source.toString());
        validateMobileNumber(FIELD_MOBILE, mobileInputLayout, countryCode, profile.getMobileNumber());
    }

    /**
     * For the OTHER country only length counts: "1234567" (seven characters) is valid while
     * "123456" stays normal. Every other case, including a null number, goes to MobileNumberHelper
     * with the code from the last country change.
     */
    private void validateMobileNumber(int addedField, OuiTextInputLayout mobileInputLayout, String countryCode, String mobileNumber) {

        if ("OTHER".equals(profile.getCountry()) && (
                mobileNumber != null)) {
            updateTextInputLayoutState(
                    addedField,
                    mobileInputLayout,
                    (mobileNumber.length() > MIN_LENGTH_PASSWORD) ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL
            );
            return;
        }

        updateTextInputLayoutState(
                addedField,
                mobileInputLayout,
                MobileNumberHelper.isValidMobileNumber(countryCode, mobileNumber) ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL
        );
    }

    private void onSponsorCodeChange(CharSequence source) {
        profile.setSponsorCode(source.toString());
    }

    private List<CountryDisplay> createCountryList(Context context) {
        // The third entry's label comes from resources, but its code stays "OTHER", which
        // validateMobileNumber compares against.
        final List<CountryDisplay> countryList = new ArrayList<>(3);
        countryList.add(new CountryDisplay("Canada", "CA"));
        countryList.add(new CountryDisplay("France", "FR"));
        countryList.add(new CountryDisplay(context.getString(R.string.profile_country_code_other), "OTHER"));
        return countryList;
    }

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The two switches are told apart by view id; any other id is ignored.
        switch (compoundButton.getId()) {
            case R.id.f_signup_info_step_swtich_receive_updates:
                profile.setReceiveUpdates(isChecked);
                break;
            case R.id.f_signup_info_step_swtich_send_ride_sharing_data:
                profile.setSendRSData(isChecked);
                break;
        }
    }

    /**
     * Scans the adapter and compares codes with equals, so a null code matches nothing and yields
     * an empty string.
     */
    private String getCountryDisplay(String code) {

        if (countryListAdapter == null) {
            return "";
        }

        for (int i = 0; i < countryListAdapter.getCount(); i++) {
            if (countryListAdapter.getItem(i) != null) {
                if (countryListAdapter.getItem(i).countryCode.equals(code)) {
                    return countryListAdapter.getItem(i).display;
                }
            }
        }
        return "";
    }

    /**
     * The reverse of getCountryDisplay, matching display text with the null-safe TextUtils.equals;
     * it returns null when no entry matches.
     */
    private String getCountryCode(String display) {

        if (countryListAdapter == null) {
            return null;
        }

        for (int i = 0; i < countryListAdapter.getCount(); i++) {
            if (countryListAdapter.getItem(i) != null) {
                if (TextUtils.equals(countryListAdapter.getItem(i).display, display)) {
                    return countryListAdapter.getItem(i).countryCode;
                }
            }
        }
        return null;
    }

    /**
     * TYPE_NULL takes keyboard input away from the editor; passing false restores the email input
     * type that initiateView sets.
     */
    public void setEmailReadOnly(boolean readonly) {
        if (readonly) {
            emailInputLayout.setEditorInputType(InputType.TYPE_NULL);
        } else {
            emailInputLayout.setEditorInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }


    /**
     * The last visible field hands focus to nextId: the mobile field when the sponsor code is
     * hidden, otherwise the sponsor code field.
     */
    @Override  public void setNextFocusId(@IdRes int nextId) {
        if (hideSponsorCode) {
            mobileInputLayout.setNextFocusId(nextId);
        } else {
            sponsorCodeInputLayout.setNextFocusId(nextId);
        }
    }

    /**
     * Works the same way as setEmailReadOnly and restores the phone input type from initiateView.
     */
    public void setPhoneReadOnly(boolean readonly) {
        if (readonly) {
            mobileInputLayout.setEditorInputType(InputType.TYPE_NULL);
        } else {
            mobileInputLayout.setEditorInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    @Override public int getFirstFocusableId() {
        return R.id.f_signup_info_step_edittext_country;
    }

    /**
     * Pairs a label with the code stored in the profile; toString supplies the text the adapter
     * displays.
     */
    private static final class CountryDisplay {

        private String display;
        private String countryCode;

        CountryDisplay(String display, String countryCode) {
            this.display = display;
            this.countryCode = countryCode;
        }

        @Override
        public String toString() {
            return display;
        }
    }
}
