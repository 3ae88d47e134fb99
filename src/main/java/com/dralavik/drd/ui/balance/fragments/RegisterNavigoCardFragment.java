/*
 * Lets the user register or edit a transit pass card made of three text fields and a photo,
 * prefilled from the server. After the view is bound, a GetNavigoCardOperation runs in the
 * background. Its response arrives through EventBus in onGetNavigoCard, which replaces navigoCard
 * and fills the fields. The photo is chosen through ImagePickerHelper and comes back as an
 * ImageSelectedEvent, whose path is kept in selectedPhotoUri. Submitting validates the input,
 * copies it into navigoCard and runs CreateUpdateNavigoOperation. Its EventBus response either
 * reports an error or tells the host through onNavigoCardRegistered.
 */
package com.dralavik.drd.ui.balance.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.operation.navigo_pass.CreateUpdateNavigoOperation;
import com.dralavik.drd.controller.operation.navigo_pass.GetNavigoCardOperation;
import com.dralavik.drd.model.NavigoCard;
import com.dralavik.drd.ui.helper.BaseFragment;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelperImpl;
import com.dralavik.drd.ui.helper.imagepicker.ImageSelectedEvent;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWithMiddleTitle;
import com.dralavik.drd.ui.widget.toolbar.ToolbarWrapper;
import com.dralavik.drd.utils.KeyboardUtils;
import com.dralavik.drd.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterNavigoCardFragment extends BaseFragment<RegisterNavigoCardFragment.FragmentContainer> {
  @BindView(R.id.f_navigo_edit_first_name) OuiTextInputLayout textInputLayoutFirstName;
  @BindView(R.id.f_navigo_edit_last_name) OuiTextInputLayout textInputLayoutLastName;
  @BindView(R.id.f_navigo_edit_navigo_number) OuiTextInputLayout textInputLayoutNavigoNumber;
  @BindView(R.id.f_navigo_text_select_pic) TextView textViewImageText;
  @BindView(R.id.f_navigo_pic_step_image_pass) ImageView imageViewNavigoPhoto;
  @BindView(R.id.f_navigo_button_submit) Button buttonSubmit;

  private ToolbarWithMiddleTitle toolbarWrapper;
  private Unbinder unbinder;
  /**
   * Stays null until onImageSelected receives a photo with this screen's request code. It is
   * saved and restored with the instance state.
   */
  private String selectedPhotoUri;
  /**
   * Starts empty so a first-time user edits a blank card. onGetNavigoCard replaces it with the
   * server's card, so a later submit sends that card back, including its image URL, with the
   * edited names and number.
   */
  private NavigoCard navigoCard = new NavigoCard();

  //##############################################################################################
  // Constructor & LifeCycle
  //##############################################################################################

  public static RegisterNavigoCardFragment newInstance() {
    return new RegisterNavigoCardFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The helper gets the saved state so a pick in progress survives recreation. onPause,
    // onSaveInstanceState and onActivityResult all forward to it, so it has to exist before any of
    // them runs.
    imagePickerHelper = new ImagePickerHelperImpl(getActivity(), this, savedInstanceState);
    if (savedInstanceState != null) {
      selectedPhotoUri = savedInstanceState.getString("selected_photo_uri");
    }
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_register_navigo, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come before initViews and any field access: it fills the @BindView fields and
    // wires both @OnClick methods.
    unbinder = ButterKnife.bind(this, view);
    // initViews creates toolbarWrapper. onActivityCreated uses it, and it runs after
    // onViewCreated, so the wrapper is ready there.
    initViews();
    // The guard is needed because onResume registers as well, and greenrobot EventBus throws when
    // the same subscriber is registered twice. Registering before the request means its response
    // has a receiver.
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    requestNavigoCard();
  }

  private void requestNavigoCard() {
    // The loading screen stays up until onGetNavigoCard hides it, which happens for a success, a
    // failure and the no-card code alike.
    showLoadingFragment();
    new GetNavigoCardOperation(GetNavigoCardOperation.class, getBaseActivity()).executeAsync();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    imagePickerHelper.onPause();
    KeyboardUtils.hideSoftKeyboard(getView());
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // toolbarWrapper already exists at this point because onViewCreated ran first. The icon is
    // built from the vector resource with the current theme and set on the info item of
    // menu_navigo_pass.
    VectorDrawableCompat drawable =
        VectorDrawableCompat.create(getResources(), R.drawable.ic_info_white_15dp, getContext().getTheme());
    toolbarWrapper.onCreateOptionsMenu(R.menu.menu_navigo_pass);
    toolbarWrapper.findMenuItem(R.id.action_info).setIcon(drawable);
    toolbarWrapper.setTitle(R.string.pass_navigo);
    setSupportActionBarTitle(R.string.pass_navigo);
  }

  @Override
  public ToolbarWrapper getToolbarWrapper() {
    return toolbarWrapper;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    imagePickerHelper.onSaveInstanceState(outState);
    // The key has to match the one read back in onCreate.
    outState.putString("selected_photo_uri", selectedPhotoUri);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is passed to the picker helper whatever its request code; the fragment does no
    // filtering of its own.
    imagePickerHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onDestroyView() {
    // Unbinding nulls the view fields while the EventBus subscription lasts until onDestroy, which
    // is why onGetNavigoCard binds only when getView is non-null.
    if (unbinder != null) unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // The single unregister pairs with the guarded registrations in onViewCreated and onResume.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  //##############################################################################################
  // Menu
  //##############################################################################################

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The toolbar's up arrow acts like the system back button.
        getActivity().onBackPressed();
        return true;
      case R.id.action_info:
        // The info item is consumed and does nothing else.
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  //##############################################################################################
  // Local
  //##############################################################################################

  private void initViews() {
    toolbarWrapper = new ToolbarWithMiddleTitle(findViewById(R.id.common_toolbar), this);

    textViewImageText.setText(Utils.fromHtml(getString(R.string.navigo_image_faq_link)));
  }

  // States passed to OuiTextInputLayout.updateState: 3 marks an error, 1 a valid field
  private boolean validateData() {
    // Every check runs even after one fails, so all empty fields are marked in one pass. Each
    // non-empty field is reset to the normal state, which removes an error mark left by an earlier
    // attempt.
    boolean isDataValid = true;

    if (TextUtils.isEmpty(textInputLayoutFirstName.getText())) {
      isDataValid = false;
      OuiTextInputLayout.updateState(textInputLayoutFirstName, OuiTextInputLayout.STATE_INVALID);
    } else {
      OuiTextInputLayout.updateState(textInputLayoutFirstName, OuiTextInputLayout.STATE_NORMAL);
    }

    if (TextUtils.isEmpty(textInputLayoutLastName.getText())) {
      isDataValid = false;
      OuiTextInputLayout.updateState(textInputLayoutLastName, OuiTextInputLayout.STATE_INVALID);
    } else {
      OuiTextInputLayout.updateState(textInputLayoutLastName, OuiTextInputLayout.STATE_NORMAL);
    }

    if (TextUtils.isEmpty(textInputLayoutNavigoNumber.getText())) {
      isDataValid = false;
      OuiTextInputLayout.updateState(textInputLayoutNavigoNumber, OuiTextInputLayout.STATE_INVALID);
    } else {
      OuiTextInputLayout.updateState(textInputLayoutNavigoNumber, OuiTextInputLayout.STATE_NORMAL);
    }

    // A photo counts as present if one was just picked or the loaded card already has an image
    // URL, so someone editing an existing card need not pick again. With neither, the image is
    // tinted red until onImageSelected clears the filter.
    if (TextUtils.isEmpty(selectedPhotoUri) && TextUtils.isEmpty(navigoCard.getImageUrl())) {
      imageViewNavigoPhoto.setColorFilter(
          ContextCompat.getColor(getContext(), R.color.colorRed),
          android.graphics.PorterDuff.Mode.SRC_IN
      );
      isDataValid = false;
    }
    return isDataValid;
  }

  private void updateNavigoCardObject() {
    // Only the three text fields are copied. The image URL and any other data of the server card
    // stay as loaded.
    navigoCard.setFirstName(textInputLayoutFirstName.getText());
    navigoCard.setLastName(textInputLayoutLastName.getText());
    navigoCard.setCardNumber(textInputLayoutNavigoNumber.getText());
  }

  @OnClick(R.id.f_navigo_button_submit) void onSubmitButtonClicked() {
    if (validateData()) {
      updateNavigoCardObject();
      showLoadingFragment();
      // selectedPhotoUri is null here when the existing card image was accepted instead of a new
      // pick, and the operation receives that null.
      new CreateUpdateNavigoOperation(
          CreateUpdateNavigoOperation.class, getBaseActivity(), navigoCard, selectedPhotoUri
      ).executeAsync();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onNavigoCardCreated(CreateUpdateNavigoOperation.OperationResponse response) {
    hideLoadingFragment();
    if (response.isFailure()) {
      handleOperationError(response);
    } else {
      // A null activity means the fragment is detached, so the container call is skipped.
      if (getActivity() == null) return;
      fragmentContainer.onNavigoCardRegistered();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGetNavigoCard(GetNavigoCardOperation.OperationResponse response) {
    hideLoadingFragment();
    // Server code 112: no card registered yet
    if (response.getServerCode() == 112) return;
    // The no-card code returns before this failure check, so it is not shown as an error; the
    // blank card and empty fields stay.
    if (response.isFailure()) {
      handleOperationError(response);
    } else {
      if (getActivity() == null) return;
      // The server card replaces the local object even without a view, so a later submit updates
      // it. The fields are filled only while a view exists.
      navigoCard = response.getNavigoCard();
      if (getView() != null) bindCardData(response.getNavigoCard());
    }
  }

  private void bindCardData(NavigoCard navigoCard) {
    textInputLayoutFirstName.setText(navigoCard.getFirstName());
    textInputLayoutLastName.setText(navigoCard.getLastName());
    textInputLayoutNavigoNumber.setText(navigoCard.getCardNumber());
    // The add-a-photo drawable is passed to the loader as the placeholder.
    ImageHelper.loadImage(imageViewNavigoPhoto, navigoCard.getImageUrl(),
        R.drawable.ic_add_a_photo_black_24dp
    );
  }

  //##############################################################################################
  // Choose image
  //##############################################################################################

  private ImagePickerHelper imagePickerHelper;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onImageSelected(ImageSelectedEvent event) {
    // Only events carrying the request code passed in onImageClicked are handled, so the two
    // strings must stay identical.
    if ("REQUEST_CODE_IMAGE_NAVIGO".equals(event.getRequestCode())) {
      // Clearing the filter undoes the red mark set by validateData.
      imageViewNavigoPhoto.setColorFilter(null);
      // The path is kept as a string so it fits the saved instance state and the create/update
      // operation.
      selectedPhotoUri = event.getFilePath().toString();
      ImageHelper.loadImage(
          imageViewNavigoPhoto, selectedPhotoUri, R.drawable.ic_add_a_photo_black_24dp
      );
    }
  }

  @OnClick(R.id.f_navigo_pic_step_image_pass) void onImageClicked() {
    imagePickerHelper.showImageSourceChooserDialog("REQUEST_CODE_IMAGE_NAVIGO");
  }

  //##############################################################################################
  // Container
  //##############################################################################################

  public interface FragmentContainer {
    /**
     * Called only after a create or update succeeds and while the fragment is still attached.
     */
    void onNavigoCardRegistered();
  }

  /**
   * Matches the BaseFragment type parameter; onNavigoCardCreated calls fragmentContainer as this
   * type.
   */
  @Nullable @Override public Class<FragmentContainer> getFragmentContainerClass() {
    return FragmentContainer.class;
  }
}
