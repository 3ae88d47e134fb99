/*
 * Runs the profile picture step of sign-up. It inflates a form with first name, last name, gender
 * and birth year fields plus a picture, fills them from a Profile, and writes each edit straight
 * back into that Profile. One shared watcher sends every text change to a per-field handler, which
 * updates the profile and records the field's validity in the bitmask kept by ProfileSection.
 * Calls must run in order: initiateView binds the views and fills the dropdown adapters, then
 * bindData supplies the profile that the handlers and gender lookups depend on. Picture picks are
 * requested through ImagePickerHelper and come back as EventBus events, so the holder stays
 * registered from construction until destroyView.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImageSelectedEvent;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureViewHolder extends ProfileSection {

    /**
     * Each field owns one distinct bit (1, 2, 4, 8), so their invalid states can be combined in,
     * and tested against, the single mask in ProfileSection.
     */
    private static final int FIELD_FIRST_NAME = 0x1;
    private static final int FIELD_LAST_NAME = 0x1 << 1;
    private static final int FIELD_GENDER = 0x1 << 2;
    private static final int FIELD_BIRTH_YEAR = 0x1 << 3;

    @BindView(R.id.f_signup_pic_step_edit_first_name)
    OuiTextInputLayout firstNameInputLayout;
    @BindView(R.id.f_signup_pic_step_edit_last_name)
    OuiTextInputLayout lastNameInputLayout;
    @BindView(R.id.f_signup_pic_step_edit_gender)
    OuiTextInputLayout genderInputLayout;
    @BindView(R.id.f_signup_pic_step_year_of_birth)
    OuiTextInputLayout birthYearNameInputLayout;
    @BindView(R.id.f_signup_pic_step_image_profile)
    ImageView profilePictureImageView;
    @BindView(R.id.f_signup_pic_step_text_select_pic)
    TextView editPicLabelTextView;

    /**
     * Filled in initiateView; until then the gender lookups below return an empty label or 0.
     */
    private ArrayAdapter<GenderDisplay> genderAdapter;
    private ArrayAdapter<String> yearsAdapter;
    /**
     * Set by bindData and then edited in place by every change handler and by onImageSelected.
     */
    private Profile profile;
    private ImagePickerHelper imagePickerHelper;

    public PictureViewHolder(ImagePickerHelper imagePickerHelper){
        this.imagePickerHelper = imagePickerHelper;
        // Paired with the unregister in destroyView; until that runs, the event bus keeps
        // delivering picture events to this holder.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroyView() {
        EventBus.getDefault().unregister(this);
        super.destroyView();
    }

    @Override
    public boolean canGotoNextStep(boolean showErrors) {
        // Fast path: no bit set in the invalid mask means no field's last reported state was
        // anything but STATE_VALID.
        if (isAllFieldsValid()) {
            return true;
        }
        // STATE_INVALID still counts as invalid, because only STATE_VALID clears a bit, so later
        // calls keep returning false until the user corrects the field.
        if(showErrors){
            if(!isFieldValid(FIELD_FIRST_NAME)){
                updateTextInputLayoutState(FIELD_FIRST_NAME, firstNameInputLayout, OuiTextInputLayout.STATE_INVALID);
            }

            if(!isFieldValid(FIELD_LAST_NAME)){
                updateTextInputLayoutState(FIELD_LAST_NAME, lastNameInputLayout, OuiTextInputLayout.STATE_INVALID);
            }

            if(!isFieldValid(FIELD_GENDER)){
                updateTextInputLayoutState(FIELD_GENDER, genderInputLayout, OuiTextInputLayout.STATE_INVALID);
            }

            if(!isFieldValid(FIELD_BIRTH_YEAR)){
                updateTextInputLayoutState(FIELD_BIRTH_YEAR, birthYearNameInputLayout, OuiTextInputLayout.STATE_INVALID);
            }
        }
        return false;
    }

    @Override
    public int getFirstFocusableId() {
        return R.id.f_signup_pic_step_edittext_first_name;
    }

    @Override
    public View initiateView(ViewGroup container) {
        Context context = container.getContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_signup_step_pic, container, false);
        // Must run before any bound field below is touched; it fills the @BindView fields and
        // wires the picture container click.
        ButterKnife.bind(this, rootView);
        // All four layouts share one watcher, which tells them apart by comparing references.
        firstNameInputLayout.setTextChangedListener(textWatcher);
        lastNameInputLayout.setTextChangedListener(textWatcher);
        genderInputLayout.setTextChangedListener(textWatcher);
        birthYearNameInputLayout.setTextChangedListener(textWatcher);
        firstNameInputLayout.setHint(R.string.authentication_signup_field_hint_first_name);
        lastNameInputLayout.setHint(R.string.authentication_signup_field_hint_last_name);
        genderInputLayout.setHint(R.string.authentication_signup_field_hint_gender);
        birthYearNameInputLayout.setHint(R.string.authentication_signup_field_hint_birthday_year);

        genderInputLayout.setStartIcon(R.drawable.ic_sign_up_gender_gray);
        birthYearNameInputLayout.setStartIcon(R.drawable.ic_sign_up_calender_gray);

        //Setup gender and birth year drop down lists.
        genderAdapter = new ArrayAdapter<>(context, R.layout.item_dropdown_popup_list_row, R.id.i_dropdown_popup_text_name);
        yearsAdapter = new ArrayAdapter<>(context, R.layout.item_dropdown_popup_list_row, R.id.i_dropdown_popup_text_name);
        // Adapters are filled here, before bindData runs, because getGenderDisplay and getGender
        // search genderAdapter.
        genderAdapter.addAll(createGenderList(context));
        yearsAdapter.addAll(createYearList());
        genderInputLayout.setPopupMode(genderAdapter, R.drawable.ic_field_drop_down_arrow_gray);
        birthYearNameInputLayout.setPopupMode(yearsAdapter, R.drawable.ic_field_drop_down_arrow_gray);
        firstNameInputLayout.setEditorInputType(InputType.TYPE_CLASS_TEXT);
        lastNameInputLayout.setEditorInputType(InputType.TYPE_CLASS_TEXT);
        // Last name is the last typed field, so its keyboard shows a Done action.
        lastNameInputLayout.setImeOptions(EditorInfo.IME_ACTION_DONE);
        return rootView;
    }

    @Override
    public void bindData(Profile profile) {
        // Stored first: the change handlers write into this profile, so any text change reaching
        // them before this assignment would dereference null.
        this.profile = profile;
        firstNameInputLayout.setText(TextUtils.isEmpty(profile.getFirstName()) ? "" : profile.getFirstName());
        lastNameInputLayout.setText(TextUtils.isEmpty(profile.getLastName()) ? "" : profile.getLastName());
        birthYearNameInputLayout.setText(TextUtils.isEmpty(profile.getBirthYear()) ? "" : profile.getBirthYear());
        // Gender 0 means unset here, which matches the 0 that getGender returns for text that
        // matches no option.
        if (profile.getGender() != 0) {
            genderInputLayout.setText(getGenderDisplay(profile.getGender()));
        } else {
            genderInputLayout.setText("");
        }
        // With no stored image, the picture and label keep whatever they already show.
        if (!TextUtils.isEmpty(profile.getImage())) {
            ImageHelper.loadCircleImage(profilePictureImageView, profile.getImage());
            editPicLabelTextView.setText(R.string.authentication_signup_field_hint_edit_picture);
        }
    }

    @OnClick(R.id.f_signup_pic_step_layout_pic_container)
    void onImageContainerClick(){
        // This request code must match the one checked in onImageSelected, or the result is
        // ignored.
        imagePickerHelper.showImageSourceChooserDialog("sign_up_profile_picture");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(ImageSelectedEvent event) {
        // Events tagged with any other request code are left alone for other subscribers.
        if (!"sign_up_profile_picture".equals(event.getRequestCode())) return;
        profile.setImage(event.getFilePath().toString());
        ImageHelper.loadCircleImage(profilePictureImageView, profile.getImage());
        editPicLabelTextView.setText(R.string.authentication_signup_field_hint_edit_picture);
        // The event is reported as handled only after the profile and the image view are updated.
        event.markStickyHandled();
    }


    /*
    ===============================================================================================
     Validations/Other
    ===============================================================================================
     */

    private void onFirstNameTextChanged(CharSequence text) {
        // Blank text sets STATE_NORMAL rather than STATE_INVALID, so no error shows while typing,
        // yet the field's bit is still set and canGotoNextStep fails. For example, "  " leaves the
        // field invalid, while " Ann " is valid and is saved as "Ann".
        updateTextInputLayoutState(FIELD_FIRST_NAME, firstNameInputLayout,
                isValidName(text) ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL);
        profile.setFirstName(text.toString().trim());
    }

    private boolean isValidName(CharSequence text){
        // matches requires the whole text to fit the pattern, so this is true only when the text
        // holds at least one non-whitespace character; empty text counts as blank.
        return !Pattern.matches("\\s*", text);
    }

    private void onLastNameTextChanged(CharSequence text) {
        updateTextInputLayoutState(FIELD_LAST_NAME, lastNameInputLayout,
                isValidName(text) ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL);
        profile.setLastName(text.toString().trim());
    }

    private void onGenderChanged(CharSequence text) {
        updateTextInputLayoutState(FIELD_GENDER, genderInputLayout,
                text.length() > 0 ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL);
        // Maps the shown label back to its gender constant; text that matches no option stores 0.
        profile.setGender(getGender(text.toString()));
    }

    private void onBirthYearChanged(CharSequence text) {
        updateTextInputLayoutState(FIELD_BIRTH_YEAR, birthYearNameInputLayout,
                text.length() > 0 ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL);
        // Stored as the raw text, unlike the names, which are trimmed.
        profile.setBirthYear(text.toString());
    }

    private final OuiTextInputLayout.TextWatcher textWatcher = new OuiTextInputLayout.TextWatcher() {
        @Override
        public void afterTextChanged(View view, Editable s) {
            // Dispatch compares references, so each layout must be the exact instance bound in
            // initiateView.
            if (view == firstNameInputLayout) onFirstNameTextChanged(s);
            else if (view == lastNameInputLayout) onLastNameTextChanged(s);
            else if (view == genderInputLayout) onGenderChanged(s);
            else if (view == birthYearNameInputLayout) onBirthYearChanged(s);
        }
    };

    /**
     * Labels come from string resources, and getGender compares against this same text, so a
     * selected label maps back to its constant.
     */
    private List<GenderDisplay> createGenderList(Context context) {
        List<GenderDisplay> list = new ArrayList<>(2);
        list.add(new GenderDisplay(context.getString(R.string.profile_gender_male), Profile.GENDER_MALE));
        list.add(new GenderDisplay(context.getString(R.string.profile_gender_female), Profile.GENDER_FEMALE));
        return list;
    }

    private List<String> createYearList() {
        List<String> years = new ArrayList<>();
        int startYear = 1930;
        // Latest selectable year is the current year minus 18.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR) - 18;
        for (int i = startYear; i <= currentYear; i++) {
            // Inserting at index 0 reverses the loop order, so the list starts at the latest year
            // and ends at 1930; for a current year Y it reads Y-18, Y-19, down to 1930.
            years.add(0, i + "");
        }
        return years;
    }

    /**
     * Linear search of the adapter for the item holding this constant; returns "" when the views
     * are not yet inflated or no item matches, which clears the field.
     */
    private String getGenderDisplay(@Profile.Gender int gender) {
        if (genderAdapter == null)
            return "";
        for (int i = 0; i < genderAdapter.getCount(); i++) {
            if (genderAdapter.getItem(i) != null && genderAdapter.getItem(i).gender == gender) {
                return genderAdapter.getItem(i).display;
            }
        }
        return "";
    }

    private @Profile.Gender
    int getGender(String display) {
        // Here 0 doubles as the no-selection value that bindData treats as unset.
        if (genderAdapter == null) return 0;
        for (int i = 0; i < genderAdapter.getCount(); i++) {
            if (genderAdapter.getItem(i) != null && TextUtils.equals(genderAdapter.getItem(i).display, display)) {
                return genderAdapter.getItem(i).gender;
            }
        }
        return 0;
    }

    /**
     * Pairs a label from string resources with its gender constant.
     */
    private static final class GenderDisplay {
        private String display;
        private @Profile.Gender
        int gender;

        GenderDisplay(String display, @Profile.Gender int gender) {
            this.display = display;
            this.gender = gender;
        }

        /**
         * ArrayAdapter renders each row with toString, so this label is what the user sees and
         * what getGender later matches.
         */
        @Override
        public String toString() {
            return display;
        }
    }
}
