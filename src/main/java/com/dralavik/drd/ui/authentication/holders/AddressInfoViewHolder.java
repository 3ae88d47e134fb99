/*
 * Drives the address step of the sign-up profile form. It shows the chosen enterprise and the home
 * and work addresses, and writes each change into the Profile it was bound to. Addresses come from
 * place autocompletion, which the parent fragment runs and which reports back through
 * onRequestCompletion. The enterprise comes from a business-group picker and is applied through
 * setSelectedEnterprise. Call initiateView first, then bindData, before any click or validation,
 * because later calls use the bound views and the profile.
 */
package com.dralavik.drd.ui.authentication.holders;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.libraries.places.api.model.Place;
import com.dralavik.drd.R;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.authentication.SelectBusinessGroupFragment;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

public class AddressInfoViewHolder extends ProfileSection implements BaseFragment.RequestHandler<Place> {

    /**
     * Passed to startPlaceAutoCompletion and handed back to onRequestCompletion, where they tell
     * whether a result belongs to the home or the work field.
     */
    private static final int REQUEST_CODE_HOME_ADDRESS = 1;
    private static final int REQUEST_CODE_WORK_ADDRESS = 2;

    /**
     * Distinct single-bit ids (1, 2, 4) for the fields this step reports through updateFieldState
     * and checks with isFieldValid.
     */
    private static final int FIELD_ADDRESS_HOME = 1;
    private static final int FIELD_ADDRESS_WORK = 1 << 1;
    private static final int FIELD_ENTERPRISE = 1 << 2;

    @BindView(R.id.f_signup_address_step_edit_enterprise)
    OuiTextInputLayout enterpriseInputLayout;

    @BindView(R.id.f_signup_address_step_text_home)
    TextView homeTextView;
    @BindView(R.id.f_signup_address_step_edit_home)
    TextView homeEditText;

    @BindView(R.id.f_signup_address_step_text_work)
    TextView workTextView;
    @BindView(R.id.f_signup_address_step_edit_work)
    TextView workEditText;

    @BindView(R.id.f_signup_address_delete_home)
    View viewDeleteHome;

    @BindView(R.id.f_signup_address_delete_work)
    View viewDeleteWork;

    /**
     * Its activity and child fragment manager open the business-group picker, and it runs place
     * autocompletion on this holder's behalf.
     */
    private BaseFragment parentFragment;
    /**
     * Container in the parent's child fragment manager where the business-group picker fragment is
     * placed.
     */
    @IdRes
    private final int rootViewId;

    /**
     * Set by bindData and changed in place by every address and enterprise handler, which use it
     * without a null check.
     */
    private Profile profile;

    public AddressInfoViewHolder(BaseFragment baseFragment,
                                 @IdRes int rootViewId) {
        parentFragment = baseFragment;
        this.rootViewId = rootViewId;
    }

    /**
     * With no business group the step always passes. With one, both the home and the work address
     * must be valid.
     */
    @Override
    public boolean canGotoNextStep(boolean isSwipe) {
        BusinessGroup businessGroup = profile.getBusinessGroup();

        if (businessGroup == null) {
            return true;
        }

        // Both fields are checked and marked before returning, so the user sees every missing
        // address at once rather than only the first.
        if (!isFieldValid(FIELD_ADDRESS_HOME)) {
            ImageHelper.setCompoundRightVectorDrawable(homeEditText, R.drawable.ic_field_invalid_x_red);
        }
        if (!isFieldValid(FIELD_ADDRESS_WORK)) {
            ImageHelper.setCompoundRightVectorDrawable(workEditText, R.drawable.ic_field_invalid_x_red);
        }
        return isFieldValid(FIELD_ADDRESS_HOME) && isFieldValid(FIELD_ADDRESS_WORK);
    }

    @Override
    public View initiateView(ViewGroup parent) {
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View addressInfoView = inflater.inflate(R.layout.item_signup_address_info, parent, false);
        // Must run before the lines below, which use the bound fields.
        ButterKnife.bind(this, addressInfoView);

        enterpriseInputLayout.setEndIcon(R.drawable.ic_search_gray);
        // TYPE_NULL keeps the keyboard from editing the enterprise name, so the field acts as a
        // button that opens the picker through onSearchForEnterpriseClicked.
        enterpriseInputLayout.setEditorInputType(InputType.TYPE_NULL);
        enterpriseInputLayout.setHint(R.string.authentication_signup_field_hint_enterprise_name);

        Resources resources = context.getResources();
        homeTextView.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat.create(resources, R.drawable.ic_sign_up_home_gray, context.getTheme()),
                null, null, null);
        workTextView.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat.create(resources, R.drawable.ic_sign_up_work_gray, context.getTheme()),
                null, null, null);

        return addressInfoView;
    }

    @Override
    public void bindData(Profile profile) {
        // Stored first because the address handlers called below write into this profile.
        this.profile = profile;

        BusinessGroup businessGroup = profile.getBusinessGroup();
        if (businessGroup != null) {
            enterpriseInputLayout.setText(profile.getBusinessGroup().getName());
            updateFieldState(FIELD_ENTERPRISE, true);
        } else {
            updateFieldState(FIELD_ENTERPRISE, false);
        }

        // Going through the change handlers makes the texts, delete buttons and field states match
        // the stored addresses, and the handlers write the same addresses back into the profile.
        onWorkAddressChanged(profile.getWorkAddress());
        onHomeAddressChanged(profile.getHomeAddress());
    }

    @OnClick(R.id.f_signup_address_step_edit_enterprise)
    void onSearchForEnterpriseClicked() {
        // Shows the business-group picker for the profile's country in the rootViewId container
        // with a slide-up animation.
        parentFragment.getBaseActivity()
                .replaceFragment(parentFragment.getChildFragmentManager(), rootViewId,
                        SelectBusinessGroupFragment.newInstance(profile.getCountry()), BaseActivity.FRAGMENT_TRANSACTION_ANIMATION_SLIDE_UP, true);
    }

    @OnClick(R.id.f_signup_address_step_edit_home)
    void onEditHomeAddressClicked(View view) {
        // This holder is passed as the handler, so the result comes back to onRequestCompletion
        // tagged with REQUEST_CODE_HOME_ADDRESS.
        parentFragment.startPlaceAutoCompletion(view, REQUEST_CODE_HOME_ADDRESS,
                profile.getCountryIsoCode(), this);
    }

    @OnClick(R.id.f_signup_address_step_edit_work)
    void onEditWorkAddressClicked(View view) {
        parentFragment.startPlaceAutoCompletion(view, REQUEST_CODE_WORK_ADDRESS,
                profile.getCountryIsoCode(), this);
    }

    @Override
    public void onRequestCompletion(int requestCode, @Nullable Place place,
                                    @Nullable Address address, @Nullable Throwable exception) {
        // Any request code other than the home one is treated as work.
        TextView targetEditText = requestCode == REQUEST_CODE_HOME_ADDRESS ? homeEditText : workEditText;

        // On failure only the target field gets a red marker. The previous address stays in the
        // field and in the profile.
        if (exception != null) {
            ImageHelper.setCompoundRightVectorDrawable(targetEditText, R.drawable.ic_field_invalid_x_red);
            return;
        }

        if (requestCode == REQUEST_CODE_HOME_ADDRESS) {
            onHomeAddressChanged(Address.createAddressObject(place, address));
        } else {
            onWorkAddressChanged(Address.createAddressObject(place, address));
        }
    }

    /**
     * Applies the enterprise chosen in the picker; null clears the choice.
     */
    public void setSelectedEnterprise(@Nullable BusinessGroup selectedGroup) {
        // The work address is replaced by the group's address only when the group has one.
        // Otherwise the current work address is kept.
        if (selectedGroup != null && selectedGroup.getAddress() != null) {
            onWorkAddressChanged(selectedGroup.getAddress());
        }

        profile.setBusinessGroup(selectedGroup);

        // A chosen group marks the field valid. Null returns it to the normal state, restores the
        // search icon and empties the text.
        int state = selectedGroup != null ? OuiTextInputLayout.STATE_VALID : OuiTextInputLayout.STATE_NORMAL;
        updateTextInputLayoutState(FIELD_ENTERPRISE, enterpriseInputLayout, state);

        if (selectedGroup == null) {
            enterpriseInputLayout.setEndIcon(R.drawable.ic_search_gray);
            enterpriseInputLayout.setText(null);
        } else {
            enterpriseInputLayout.setText(selectedGroup.getName());
        }
    }

    /**
     * Single path for changing the work address: null empties the text, marks the field unfilled
     * and hides the delete button, and a non-null address does the opposite.
     */
    private void onWorkAddressChanged(@Nullable Address address) {

        if (address != null) {
            workEditText.setText(address.getAddress());
            updateFieldState(FIELD_ADDRESS_WORK, true);
            viewDeleteWork.setVisibility(View.VISIBLE);
        } else {
            workEditText.setText(null);
            updateFieldState(FIELD_ADDRESS_WORK, false);
            viewDeleteWork.setVisibility(View.GONE);
        }

        // Resource 0 removes the right-hand icon, clearing any red marker left by canGotoNextStep
        // or a failed autocompletion.
        ImageHelper.setCompoundRightVectorDrawable(workEditText, 0);
        profile.setWorkAddress(address);
    }

    private void onHomeAddressChanged(@Nullable Address address) {

        if (address != null) {
            homeEditText.setText(address.getAddress());
            updateFieldState(FIELD_ADDRESS_HOME, true);
            viewDeleteHome.setVisibility(View.VISIBLE);
        } else {
            homeEditText.setText(null);
            updateFieldState(FIELD_ADDRESS_HOME, false);
            viewDeleteHome.setVisibility(View.GONE);
        }

        ImageHelper.setCompoundRightVectorDrawable(homeEditText, 0);
        profile.setHomeAddress(address);
    }

    @OnClick(R.id.f_signup_address_delete_home)
    void onDeleteHomeClicked() {
        // Clearing goes through the change handler, so the delete button hides and the profile's
        // home address becomes null.
        onHomeAddressChanged(null);
    }

    @OnClick(R.id.f_signup_address_delete_work)
    void onDeleteWorkClicked() {
        onWorkAddressChanged(null);
    }

    @Override
    public int getFirstFocusableId() {
        return R.id.f_signup_address_step_edit_enterprise;
    }
}
