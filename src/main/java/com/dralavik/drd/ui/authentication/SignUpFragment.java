/*
 * Runs a multi-step sign-up wizard in a view pager that cannot be swiped: info, picture and
 * addresses, plus a car step that is added unless the mode is pedestrian. Each step pairs a title,
 * a header icon and a ProfileSection, and all sections bind to one shared Profile. That profile is
 * restored from saved state, seeded from fbProfile, or created empty. Every page's submit button
 * calls onSubmitButtonClicked, which checks the current section and then either moves forward or
 * starts an async operation. That operation's EventBus response, filtered by the fragment's unique
 * id, advances the pager or finishes sign-up, while back moves one page back or closes the
 * activity on the first page.
 */
package com.dralavik.drd.ui.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.libraries.places.api.model.Place;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.operation.AddAddressesUsingDeviceIdOperation;
import com.dralavik.drd.controller.operation.CheckEmailExistsOperation;
import com.dralavik.drd.controller.operation.SignUpOperation;
import com.dralavik.drd.model.Address;
import com.dralavik.drd.model.BusinessGroup;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.ui.authentication.holders.AddressInfoViewHolder;
import com.dralavik.drd.ui.authentication.holders.CarViewHolder;
import com.dralavik.drd.ui.authentication.holders.InfoViewHolder;
import com.dralavik.drd.ui.authentication.holders.PictureViewHolder;
import com.dralavik.drd.ui.authentication.holders.ProfileSection;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelperImpl;
import com.dralavik.drd.ui.widget.OuiViewPager;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;
import com.dralavik.drd.utils.KeyboardUtils;
import com.dralavik.drd.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment to handle sign up steps
 */
@EFragment(R.layout.fragment_sign_up)
public class SignUpFragment extends BaseFragment<SignUpFragment.FragmentContainer> implements SelectBusinessGroupFragment.FragmentContainer {

    /**
     * Argument keys for the two injected fields; the subclass SignUpFragment_ reads and writes the
     * same literal strings.
     */
    protected static final String KEY_MODE = "KEY_MODE";
    protected static final String KEY_FB_PROFILE = "KEY_FB_PROFILE";

    /**
     * Decides whether the car step exists, which address-required message is shown, and where the
     * flow goes after the address step.
     */
    @FragmentArg(KEY_MODE)
    @Profile.Mode int mode;
    /**
     * May be null; when present it seeds the profile and sets the first and third InfoViewHolder
     * flags.
     */
    @FragmentArg(KEY_FB_PROFILE)
    Profile fbProfile;

    /**
     * Saved and restored with the instance state, so onCreate keeps it instead of re-seeding from
     * fbProfile after recreation.
     */
    @InstanceState
    Profile profile;

    @ViewById(R.id.f_sign_up_image_step_icon_info)
    ImageView infoStepIconView;
    @ViewById(R.id.f_sign_up_image_step_icon_pic)
    ImageView picStepIconView;
    @ViewById(R.id.f_sign_up_image_step_icon_loc)
    ImageView locStepIconView;
    @ViewById(R.id.f_sign_up_image_step_icon_car)
    ImageView carStepIconView;
    @ViewById(R.id.f_sign_up_sep_step_car)
    View carIconSeparatorView;
    @ViewById(R.id.f_sign_up_pager_steps)
    OuiViewPager stepsViewPager;

    /**
     * Filled in initViews from list positions; in pedestrian mode STEP_INDEX_CAR keeps its default
     * 0, equal to STEP_INDEX_INFO, but the info branch is tested first in onSubmitButtonClicked,
     * so the car branch is not reached.
     */
    private int STEP_INDEX_INFO;
    private int STEP_INDEX_PICTURE;
    private int STEP_INDEX_ADDRESS;
    private int STEP_INDEX_CAR;
    private int STEP_INDEX_LAST;

    private ToolbarWithMiddleTitle toolbarViewHolder;

    private ImagePickerHelper imagePickerHelper;

    /**
     * Ordered exactly as the pager pages, and the same list instance is handed to the pager
     * adapter, so a step's index is also its page position.
     */
    private List<SignUpStep> stepList;

    /**
     * Stores mode and fbProfile as fragment arguments through the builder, so they survive
     * recreation and are injected before onCreate runs.
     */
    public static SignUpFragment newInstance(@Profile.Mode int mode, @Nullable Profile fbProfile) {
        return SignUpFragment_.builder()
                .mode(mode)
                .fbProfile(fbProfile)
                .build();
    }

    /**
     * Implemented by the host and called with the profile from a successful SignUpOperation
     * response.
     */
    public interface FragmentContainer {
        void onSuccessfulSignUp(Profile profile);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A profile restored from instance state is non-null here and wins; otherwise the Facebook
        // profile is reused as-is, or a blank one is created.
        if (profile == null) {
            profile = (fbProfile != null) ? fbProfile : new Profile();
        }
        // Mode is reapplied every time, including after restore, so the profile matches the
        // fragment argument.
        profile.setMode(mode);
        // The saved bundle is passed so the picker can restore its own state; the same helper is
        // later given the save, pause and result callbacks.
        imagePickerHelper = new ImagePickerHelperImpl(getActivity(), this, savedInstance);
    }

    /**
     * Invoked after the views are injected, so the icon and pager fields are non-null here.
     */
    @AfterViews
    void initViews() {
        //Toolbar
        toolbarViewHolder = new ToolbarWithMiddleTitle(findViewById(R.id.f_sign_up_layout_toolbar), this);

        //Step icons
        infoStepIconView.setImageDrawable(ImageHelper.createSignUpStepIcon(getContext(), R.drawable.ic_sign_up_info_blue, R.drawable.ic_sign_up_info_gray));
        picStepIconView.setImageDrawable(ImageHelper.createSignUpStepIcon(getContext(), R.drawable.ic_sign_up_pic_blue, R.drawable.ic_sign_up_pic_gray));
        locStepIconView.setImageDrawable(ImageHelper.createSignUpStepIcon(getContext(), R.drawable.ic_sign_up_loc_blue, R.drawable.ic_sign_up_loc_gray));
        carStepIconView.setImageDrawable(ImageHelper.createSignUpStepIcon(getContext(), R.drawable.ic_car_blue, R.drawable.ic_car_gray));

        //Steps
        stepList = new ArrayList<>();
        //Step 1: Info
        InfoViewHolder infoSection = new InfoViewHolder(fbProfile != null, false, fbProfile != null && Patterns.EMAIL_ADDRESS.matcher(fbProfile.getEmail()).matches());
        // Both true flags require fbProfile, and the third also requires its email to match the
        // standard email pattern.
        stepList.add(new SignUpStep(R.string.authentication_signup_step1_title, infoStepIconView, infoSection));
        // Each index is read as size minus one right after its add, e.g. info 0, picture 1,
        // address 2, car 3.
        STEP_INDEX_INFO = stepList.size() - 1;
        //Step 2: Picture
        stepList.add(new SignUpStep(R.string.authentication_signup_step2_title, picStepIconView, new PictureViewHolder(imagePickerHelper)));
        STEP_INDEX_PICTURE = stepList.size() - 1;
        //Step 3: Address information
        stepList.add(new SignUpStep(R.string.authentication_signup_step3_title, locStepIconView, new AddressInfoViewHolder(this, R.id.f_sign_up_layout_container_overlay)));
        STEP_INDEX_ADDRESS = stepList.size() - 1;

        //Step 4: Car info (skipped in mode 2)
        if (mode == Profile.MODE_PEDESTRIAN) {
            // Hiding the car icon and its separator keeps the header showing three steps to match
            // the three pages.
            carStepIconView.setVisibility(View.GONE);
            carIconSeparatorView.setVisibility(View.GONE);
        } else {
            stepList.add(new SignUpStep(R.string.authentication_signup_step4_title, carStepIconView, new CarViewHolder(getContext())));
            STEP_INDEX_CAR = stepList.size() - 1;
        }

        // 3 when the car step exists, 2 in pedestrian mode.
        STEP_INDEX_LAST = stepList.size() - 1;

        stepsViewPager.setAdapter(new SignUpStepsPagerAdapter(getContext(), stepList, profile));
        // With swiping disabled, pages change only through moveToStep, driven by submit and back.
        stepsViewPager.setPagingEnabled(false);
        // A limit equal to the page count keeps every step page alive, so section views and their
        // input are not destroyed when moving between steps.
        stepsViewPager.setOffscreenPageLimit(stepsViewPager.getAdapter().getCount());
        stepsViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(final int position) {
                KeyboardUtils.hideSoftKeyboard(stepsViewPager);
            }
        });

        // Marks the header icon of the page the pager starts on, position 0 on a fresh pager.
        stepList.get(stepsViewPager.getCurrentItem()).onStepSelected();

        setHasOptionsMenu(true);
        // Must match the unregister in onDestroyView; the operation responses below only arrive
        // while registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the current page's title, so a restored pager position shows the right title.
        setSupportActionBarTitle(stepList.get(stepsViewPager.getCurrentItem()).title);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePickerHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overridden only so the annotation runs the inherited lookup on a background thread.
     */
    @Override
    @Background
    protected void getPlaceDetails(int requestCode, Place place, BaseFragment.RequestHandler requestHandler) {
        super.getPlaceDetails(requestCode, place, requestHandler);
    }

    /**
     * Overridden only so the annotation runs the inherited notification on the UI thread.
     */
    @Override
    @UiThread
    protected void notifyView(int requestCode, Place place, Address address, BaseFragment.RequestHandler requestHandler) {
        super.notifyView(requestCode, place, address, requestHandler);
    }

    @Override
    @Nullable
    public Class<FragmentContainer> getFragmentContainerClass() {
        return FragmentContainer.class;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops operation responses from calling moveToStep or finishSignUp
        // while the step views are being torn down.
        EventBus.getDefault().unregister(this);
        for (SignUpStep step : stepList) {
            step.destroyView();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            //Action bar back button
            case android.R.id.home:
                return onActionBarBackClicked();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Always consumes the event: it steps back one page, or finishes the activity when already on
     * the first page.
     */
    private boolean onActionBarBackClicked() {
        if (stepsViewPager.getCurrentItem() > 0) {
            moveToStep(stepsViewPager.getCurrentItem() - 1);
        } else {
            getActivity().finish();
        }
        return true;
    }

    @Override
    public boolean onBackClicked() {
        return onActionBarBackClicked();
    }

    /**
     * The old icon is only unselected, not deactivated, so visited steps keep the activated state
     * while only the current one is selected; step must be a valid list index.
     */
    private void moveToStep(int step) {
        stepList.get(stepsViewPager.getCurrentItem()).onStepUnselected();
        stepsViewPager.setCurrentItem(step, true);
        SignUpStep signUpStep = stepList.get(step);
        signUpStep.onStepSelected();
        setSupportActionBarTitle(signUpStep.title);
    }

    /**
     * Handles submit for whichever page is current; the info step and the address step finish
     * asynchronously and continue in the EventBus handlers below.
     */
    void onSubmitButtonClicked() {
        SignUpStep currentStep = stepList.get(stepsViewPager.getCurrentItem());
        KeyboardUtils.hideSoftKeyboard(getActivity());
        if (stepsViewPager.getCurrentItem() == STEP_INDEX_INFO) {
            // True makes the section run its own check before the email is checked on the server.
            if (currentStep.canGotoNextStep(true)) {
                // The overlay is hidden in onCheckEmailExistsCompleted, whatever the result.
                showLoadingFragment(getFragmentManager(), R.id.f_sign_up_layout_container_overlay);
                new CheckEmailExistsOperation(getUniqueId(), getContext(), profile.getEmail()).executeAsync();
            }
        } else if (stepsViewPager.getCurrentItem() == STEP_INDEX_PICTURE) {
            if (currentStep.canGotoNextStep(true)) {
                TrackersManager.onSignUpPictureCompleted();
                moveToStep(stepsViewPager.getCurrentItem() + 1);
            }
        } else if (stepsViewPager.getCurrentItem() == STEP_INDEX_ADDRESS) {
            // The return value is ignored here; whether to continue depends only on the profile's
            // two addresses below.
            currentStep.canGotoNextStep(true);
            if (profile.getHomeAddress() == null || profile.getWorkAddress() == null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.authentication_signup_address_required_title);
                if (mode == Profile.MODE_DRIVER) {
                    alertDialog.setMessage(R.string.authentication_signup_address_required_driver_message);
                } else {
                    alertDialog.setMessage(R.string.authentication_signup_address_required_ped_message);
                }
                // Skip is offered only with no business group and an empty sponsor code; otherwise
                // the dialog has just OK and the user stays on the address step.
                if (profile.getBusinessGroup() == null && TextUtils.isEmpty(profile.getSponsorCode())) {
                    // A null listener just dismisses the dialog, leaving the user on the address
                    // step to fill in addresses.
                    alertDialog.setPositiveButton(R.string.authentication_signup_address_required_cta_fillin, null);
                    alertDialog.setNeutralButton(R.string.authentication_signup_address_required_cta_skip, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // With neither address, nothing is saved: drivers go on to the car
                            // step, pedestrians finish directly; with one address, that one is
                            // saved and the flow continues in onSignUpCompleted.
                            if (profile.getHomeAddress() == null && profile.getWorkAddress() == null) {
                                if (mode == Profile.MODE_DRIVER) {
                                    moveToStep(stepsViewPager.getCurrentItem() + 1);
                                } else {
                                    finishSignUp(false);
                                }
                            } else {
                                showLoadingFragment(getFragmentManager(), R.id.f_sign_up_layout_container_overlay);
                                new AddAddressesUsingDeviceIdOperation(getUniqueId(), getContext(), profile.getHomeAddress(), profile.getWorkAddress(), mode).executeAsync();
                            }
                        }
                    });
                } else {
                    alertDialog.setPositiveButton(android.R.string.ok, null);
                }
                alertDialog.show();
            } else {
                showLoadingFragment(getFragmentManager(), R.id.f_sign_up_layout_container_overlay);
                // Both addresses are set, so they are saved without asking; the response is
                // handled in the AddAddressesUsingDeviceIdOperation subscriber.
                new AddAddressesUsingDeviceIdOperation(getUniqueId(), getContext(), profile.getHomeAddress(), profile.getWorkAddress(), mode).executeAsync();
            }
        } else if (stepsViewPager.getCurrentItem() == STEP_INDEX_CAR) {
            if (currentStep.canGotoNextStep(true)) {
                // The car is optional here: tracking needs a car, but sign-up finishes either way
                // once the section check passes.
                if (profile.getCar() != null) {
                    TrackersManager.onSignUpCarInfoCompleted();
                }
                finishSignUp(false);
            }
        }
    }

    /**
     * Called back by SelectBusinessGroupFragment; it restores the current step's title and passes
     * the choice, which may be null, to the address section.
     */
    @Override
    public void onEnterpriseSelected(@Nullable BusinessGroup businessGroup) {
        setSupportActionBarTitle(stepList.get(stepsViewPager.getCurrentItem()).title);
        // Guards both the index range and the section type before the cast.
        if (STEP_INDEX_ADDRESS < stepList.size() && stepList.get(STEP_INDEX_ADDRESS).section instanceof AddressInfoViewHolder) {
            ((AddressInfoViewHolder) stepList.get(STEP_INDEX_ADDRESS).section).setSelectedEnterprise(businessGroup);
        }
    }

    private void onPrivacyPolicyLinkClicked() {
        Utils.openUrlOnBrowser(getContext(), getString(R.string.url_privacy_policy));
    }

    /**
     * EventBus delivers to every registered subscriber, so responses whose id differs from this
     * fragment's unique id are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignUpCompleted(AddAddressesUsingDeviceIdOperation.OperationResponse response) {
        if (!getUniqueId().equals(response.getOperationId())) {
            return;
        }
        if (response.isSuccess()) {
            if (profile.getHomeAddress() != null && profile.getWorkAddress() != null) {
                // Tracked only when both addresses were saved, not after a skip that saved just
                // one.
                TrackersManager.onSignUpAddressCompleted();
            }
            if (mode == Profile.MODE_DRIVER) {
                // Drivers go on to the car step, so the overlay is hidden; pedestrians finish with
                // the overlay still shown, hence finishSignUp(true).
                hideLoadingFragment();
                moveToStep(stepsViewPager.getCurrentItem() + 1);
            } else {
                finishSignUp(true);
            }
        } else {
            hideLoadingFragment();
            handleOperationError(response);
        }
    }

    /**
     * The id checked here is the same unique id that finishSignUp passes to startSignupActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignUpCompleted(SignUpOperation.OperationResponse response) {
        if (!getUniqueId().equals(response.getOperationId())) {
            return;
        }
        hideLoadingFragment();
        if (response.isSuccess()) {
            // Hands the profile from the response, not the local one, to the host container.
            fragmentContainer.onSuccessfulSignUp(response.getProfile());
        } else {
            handleOperationError(response);
        }
    }

    /**
     * On failure the error is handled and the user stays on the info step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckEmailExistsCompleted(CheckEmailExistsOperation.OperationResponse response) {
        if (!getUniqueId().equals(response.getOperationId())) {
            return;
        }
        hideLoadingFragment();
        if (response.isSuccess()) {
            TrackersManager.onSignUpInfoCompleted();
            moveToStep(stepsViewPager.getCurrentItem() + 1);
        } else {
            handleOperationError(response);
        }
    }

    /**
     * alreadyLoading avoids adding a second overlay when called from the address response, where
     * the overlay is still shown.
     */
    private void finishSignUp(boolean alreadyLoading) {
        if (!alreadyLoading) {
            showLoadingFragment(getFragmentManager(), R.id.f_sign_up_layout_container_overlay);
        }
        // The host activity must be a SignUpActivity for the cast below to succeed.
        profile.setMode(mode);
        ((SignUpActivity) getActivity()).startSignupActivity(getUniqueId(), profile);
    }

    /**
     * Swaps the fragment's profile and rebinds every step section to the new instance.
     */
    private void refreshData(Profile profile) {
        this.profile = profile;
        for (SignUpStep step : stepList) {
            step.bindData(profile);
        }
    }

    @Override
    public ToolbarWrapper getToolbarWrapper() {
        return toolbarViewHolder;
    }

    /**
     * An inner pager adapter showing one page per sign up step.
     */
    private class SignUpStepsPagerAdapter extends PagerAdapter {

        /**
         * The same list instance as the fragment's stepList, so page count and positions match the
         * step indices.
         */
        private List<SignUpStep> stepList;
        private Profile profile;
        private Context context;

        private SignUpStepsPagerAdapter(Context context, List<SignUpStep> stepList, Profile profile) {
            this.stepList = stepList;
            this.profile = profile;
            this.context = context;
        }

        @Override
        public int getCount() {
            return stepList.size();
        }

        /**
         * Each page wraps its section's view in a common layout with a submit button and a privacy
         * link; submit goes to the fragment, which acts on the pager's current item rather than
         * this position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_signup_step_wrapper, container, false);

            final ViewGroup containerViewGroup = (ViewGroup) rootView.findViewById(R.id.f_sign_up_step_wrapper_layout_container);
            rootView.findViewById(R.id.f_sign_up_button_submit).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View view) {
                    onSubmitButtonClicked();
                }
            });

            rootView.findViewById(R.id.f_sign_up_privacy_link).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    onPrivacyPolicyLinkClicked();
                }
            });

            // The section inflates against the pager container but is added to the wrapper's inner
            // container; it is bound to the shared profile before display.
            View contentView = stepList.get(position).initiateView(container);
            stepList.get(position).bindData(profile);
            containerViewGroup.addView(contentView);

            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the wrapper view; the section's own destroyView runs from the
            // fragment's onDestroyView.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * A pojo for holding information about sign up steps.
     */
    public static class SignUpStep {
        /**
         * The title is a string resource shown in the action bar when this step becomes current.
         */
        private final
        @StringRes
        int title;
        private final ImageView headerImageView;
        private final ProfileSection section;

        public SignUpStep(@StringRes int title, ImageView headerImageView, ProfileSection section) {
            this.title = title;
            this.headerImageView = headerImageView;
            this.section = section;
        }

        /**
         * Activated stays set once a step has been reached, while selected marks only the current
         * step; both states drive the two-drawable icon built in initViews.
         */
        private void onStepSelected() {
            headerImageView.setActivated(true);
            headerImageView.setSelected(true);
        }

        private void onStepUnselected() {
            headerImageView.setSelected(false);
        }

        /**
         * Delegates to the section, passing the flag through unchanged.
         */
        boolean canGotoNextStep(boolean externalRefresh) {
            return section.canGotoNextStep(externalRefresh);
        }

        View initiateView(ViewGroup parent) {
            return section.initiateView(parent);
        }

        void bindData(Profile profile) {
            section.bindData(profile);
        }

        protected void destroyView() {
            section.destroyView();
        }
    }
}
