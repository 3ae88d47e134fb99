/*
 * Lets the user edit their profile on one screen and save it. onCreate gets the profile to edit
 * and sets up the image picker helper. initiateViews then builds info, picture, address and car
 * sections from holders that all bind to that same profile object, which is the one sent on save.
 * Validate checks each section and, when all pass, starts UpdateProfileOperation; its response
 * arrives through EventBus in onUpdateProfileCompleted, which closes the activity on success.
 * Cancel closes the activity without saving, and the Navigo card screen opens as a child fragment
 * in the layout container.
 */
package com.dralavik.drd.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.libraries.places.api.model.Place;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.operation.UpdateProfileOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.authentication.SelectBusinessGroupFragment;
import com.dralavik.drd.ui.authentication.holders.AddressInfoViewHolder;
import com.dralavik.drd.ui.authentication.holders.CarViewHolder;
import com.dralavik.drd.ui.authentication.holders.InfoViewHolder;
import com.dralavik.drd.ui.authentication.holders.PictureViewHolder;
import com.dralavik.drd.ui.balance.fragments.RegisterNavigoCardFragment;
import com.dralavik.drd.ui.helper.AutocompleteMailPassword;
import com.dralavik.drd.ui.helper.BaseActivity;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelperImpl;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithLeftRightButtons;
import com.dralavik.drd.utils.KeyboardUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_edit_profile)
public class EditProfileFragment extends BaseFragment
        implements SelectBusinessGroupFragment.FragmentContainer,
        RegisterNavigoCardFragment.FragmentContainer {

    @ViewById(R.id.f_edit_profile_layout_user_info)     ViewGroup userInfoLayout;
    @ViewById(R.id.f_edit_profile_layout_pic)           ViewGroup picLayout;
    @ViewById(R.id.f_edit_profile_layout_address)       ViewGroup addressLayout;
    @ViewById(R.id.f_edit_profile_layout_car)           ViewGroup carLayout;

    /**
     * Kept in the saved instance state, so pending edits survive recreation of the fragment.
     */
    @InstanceState                                      Profile profile;

    private InfoViewHolder          infoViewHolder;
    private PictureViewHolder       picViewHolder;
    private AddressInfoViewHolder   addressInfoViewHolder;
    private CarViewHolder           carViewHolder;
    private ImagePickerHelper       imagePickerHelper;
    private ToolbarWithLeftRightButtons toolbarWrapper;

    /**
     * Builds the fragment through the EditProfileFragment_ subclass from AndroidAnnotations, which
     * handles the annotated views, clicks and state.
     */
    public static EditProfileFragment newInstance() {
        return EditProfileFragment_.builder().build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper receives savedInstanceState so it can restore its own state.
        // onSaveInstanceState, onPause and onActivityResult below forward to it.
        imagePickerHelper = new ImagePickerHelperImpl(getActivity(), this, savedInstanceState);

        // A profile restored from instance state is kept. Only when none was restored does
        // UserManager load one for editing.
        if(profile == null){
            profile = UserManager.getInstance().loadProfileForEditing(getContext());
        }
    }

    @AfterViews
    void initiateViews(){
        toolbarWrapper = new ToolbarWithLeftRightButtons(findViewById(R.id.i_custom_toolbar_left_right_buttons_layout_container), this);
        toolbarWrapper.setTitle(R.string.edit_profile);
        toolbarWrapper.setButton(R.id.action_menu_left_action, android.R.string.cancel);
        toolbarWrapper.setButton(R.id.action_menu_right_action, R.string.general_action_validate);
        toolbarWrapper.showButton(R.id.action_menu_left_action, true);
        toolbarWrapper.showButton(R.id.action_menu_right_action, true);


        // The third argument is whether the stored email matches Patterns.EMAIL_ADDRESS.
        infoViewHolder = new InfoViewHolder(profile.isFacebookAccount(),
                true,
                Patterns.EMAIL_ADDRESS.matcher(profile.getEmail()).matches());
        picViewHolder = new PictureViewHolder(imagePickerHelper);
        addressInfoViewHolder = new AddressInfoViewHolder(this, R.id.f_edit_profile_layout_container);
        carViewHolder = new CarViewHolder(getContext());

        userInfoLayout.addView(infoViewHolder.initiateView(userInfoLayout));
        picLayout.addView(picViewHolder.initiateView(picLayout));
        addressLayout.addView(addressInfoViewHolder.initiateView(addressLayout));
        carLayout.addView(carViewHolder.initiateView(carLayout));

        infoViewHolder.bindData(profile);
        picViewHolder.bindData(profile);
        addressInfoViewHolder.bindData(profile);
        carViewHolder.bindData(profile);

        // Chains focus across the sections in screen order: info, then picture, then address, then
        // car. The car section is last and gets no next id.
        infoViewHolder.setNextFocusId(picViewHolder.getFirstFocusableId());
        picViewHolder.setNextFocusId(addressInfoViewHolder.getFirstFocusableId());
        addressInfoViewHolder.setNextFocusId(carViewHolder.getFirstFocusableId());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_menu_left_action:
                onCancelButtonClicked();
                return true;
            case R.id.action_menu_right_action:
                onSaveButtonClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration is paired with the unregister in onDestroyView, so profile update responses
        // are delivered only while the views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        imagePickerHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        imagePickerHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyboardUtils.hideSoftKeyboard(userInfoLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        imagePickerHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Background
    @Override
    protected void getPlaceDetails(int requestCode, Place place, RequestHandler handler) {
        super.getPlaceDetails(requestCode, place, handler);
    }

    @UiThread
    @Override
    protected void notifyView(int requestCode, Place place, Address contAddress, RequestHandler handler) {
        super.notifyView(requestCode, place, contAddress, handler);
    }

    private void onSaveButtonClicked(){
        // every holder is validated so that all of them show their errors
        boolean everythingOkForSave = true;
        // &= does not short-circuit, so every canGotoNextStep call runs even after one returns
        // false.
        everythingOkForSave &= infoViewHolder.canGotoNextStep(true);
        everythingOkForSave &= picViewHolder.canGotoNextStep(true);
        everythingOkForSave &= addressInfoViewHolder.canGotoNextStep(true);
        everythingOkForSave &= carViewHolder.canGotoNextStep(true);

        if(everythingOkForSave){

            // The loading fragment stays until onUpdateProfileCompleted hides it, whatever the
            // result.
            showLoadingFragment(getChildFragmentManager(), R.id.f_edit_profile_layout_container);
            new UpdateProfileOperation(getUniqueId(), getContext(), profile).executeAsync();
            KeyboardUtils.hideSoftKeyboard(userInfoLayout);
        }


    }

    @Override
    public boolean onBackClicked() {
        // A child fragment on the back stack is closed first; back leaves the screen only when
        // that stack is empty.
        if(getChildFragmentManager().getBackStackEntryCount() > 0){
            getChildFragmentManager().popBackStack();
            return true;
        }
        return super.onBackClicked();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateProfileCompleted(UpdateProfileOperation.OperationResponse response){
        hideLoadingFragment();
        if(response.isSuccess()){
            if(profile.getPassword() != null) {
                AutocompleteMailPassword.addLoggedItem(getActivity(), profile.getEmail(), profile.getPassword());
            }

            getBaseActivity().finish();
        }else{
            handleOperationError(response);
        }
    }

    @Click(R.id.f_edit_profile_layout_edit_navigo)
    void onPassNavigoCardEditClicked(){
        // Opens the Navigo card form over the profile in the same container;
        // onNavigoCardRegistered pops it once the card is registered.
        getBaseActivity().replaceFragment(getChildFragmentManager(), R.id.f_edit_profile_layout_container, RegisterNavigoCardFragment.newInstance(), BaseActivity.FRAGMENT_TRANSACTION_ANIMATION_SLIDE_UP, true);

    }

    private void onCancelButtonClicked(){
        getBaseActivity().finish();
    }

    @Override
    public void onEnterpriseSelected(@Nullable BusinessGroup businessGroup) {
        // Passes the chosen enterprise, which may be null, on to the address section.
        addressInfoViewHolder.setSelectedEnterprise(businessGroup);
    }

    @Nullable
    @Override
    public Class getFragmentContainerClass() {
        return null;
    }

    @Override
    public void onNavigoCardRegistered() {
        getChildFragmentManager().popBackStack();
    }
}
