/*
 * Runs the second registration form: home address, postal code, city, nationality, and photos of
 * an identity document and an IBAN proof. Photo clicks ask ImagePickerHelper for a source under a
 * request-code string. The result comes back as an ImageSelectedEvent on EventBus and is matched
 * by that same code, so registerEventBus must be active for photos to arrive. bindMoneyData shows
 * existing server documents as missing, rejected or accepted. A document counts as present if a
 * new photo was picked or the server copy is not INVALID.
 */
package com.dralavik.drd.ui.cash_out.fragments.vh;

import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralavik.drd.R;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyBankAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.model.money_api.MoneyNationality;
import com.dralavik.drd.ui.helper.ImageHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImagePickerHelper;
import com.dralavik.drd.ui.helper.imagepicker.ImageSelectedEvent;
import com.dralavik.drd.ui.widget.OuiTextInputLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterStep2ViewHolder extends BaseRegisterViewHolder {
    @BindView(R.id.f_money_register_home_address)
    OuiTextInputLayout textInputLayoutHomeAddress;
    @BindView(R.id.f_money_register_home_postal_code)
    OuiTextInputLayout textInputLayoutPostalCode;
    @BindView(R.id.f_money_register_home_city)
    OuiTextInputLayout textInputLayoutCity;

    @BindView(R.id.f_money_register_home_image_id_1)
    ImageView imageViewId1;
    @BindView(R.id.f_money_register_home_image_iban)
    ImageView imageViewIBAN;

    @BindView(R.id.f_money_register_nationality)
    OuiTextInputLayout textInputLayoutNationality;
    ArrayAdapter nationalityAdapter;

    @BindView(R.id.f_money_register_tv_id_error)
    TextView textViewIdError;
    @BindView(R.id.f_money_register_tv_iban_error)
    TextView textViewIbanError;

    /**
     * Local paths of picked photos, written only by onImageSelected and passed on unchanged by
     * onProceedClicked.
     */
    String idImage1Path;
    String idImage2Path;
    String iBANImagePath;

    /**
     * Defaults to false, and while it is false validateData returns true without checking any
     * field.
     */
    boolean isDataMandatory;
    MoneyNationality selectedNationality;
    MoneyNationality[] nationalities;
    /**
     * Server documents from bindMoneyData. validateData accepts one of these in place of a newly
     * picked photo.
     */
    MoneyDocument idDoc;
    MoneyDocument ibanDoc;

    private ImagePickerHelper imagePickerHelper;

    View rootView;
    ViewHolderContainer viewHolderContainer;

    /**
     * Receiver of the step's values; nationality is passed as the object and may be null when the
     * data is not mandatory.
     */
    public interface ViewHolderContainer{
        void onRegisterStep2Clicked(String homeAddress, String homePostalCode, String homeCity, String id1Path, String id2Path, String iBANPath, MoneyNationality nationality);
    }

    public View getRootView() {
        return rootView;
    }

    public void setDataMandatory(boolean dataMandatory) {
        isDataMandatory = dataMandatory;
    }

    /**
     * Binding must come before initViewHolder, because it uses the bound nationality field.
     */
    public RegisterStep2ViewHolder(View view, ImagePickerHelper imagePickerHelper, ViewHolderContainer viewHolderContainer){
        this.rootView = view;
        this.imagePickerHelper = imagePickerHelper;
        this.viewHolderContainer = viewHolderContainer;

        ButterKnife.bind(this, view);
        initViewHolder();
    }

    private void initViewHolder(){
        nationalityAdapter = new ArrayAdapter<String>(rootView.getContext(),  android.R.layout.simple_spinner_dropdown_item);
        textInputLayoutNationality.setPopupMode(nationalityAdapter, R.drawable.ic_field_drop_down_arrow_gray);
        textInputLayoutNationality.setTextChangedListener(new OuiTextInputLayout.TextWatcher() {
            @Override
            public void afterTextChanged(View editText, Editable editable) {
                super.afterTextChanged(editText, editable);
                int i = MoneyNationality.getSelectedNationalityIndex(nationalities, editable.toString());
                // Clears the selection when the text matches no nationality, so a stale choice is
                // not kept.
                selectedNationality = i != -1 ? nationalities[i] : null;
            }
        });
    }

    /**
     * The check is needed because EventBus throws when the same subscriber registers twice.
     */
    public void registerEventBus(){
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pair this with registerEventBus, so that picked images stop reaching a view holder that is
     * gone.
     */
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the popup list and refreshes it; nationality lookups use this same array.
     */
    public void setNationalities(MoneyNationality[] nationalities) {
        this.nationalities = nationalities;
        nationalityAdapter.clear();
        nationalityAdapter.addAll(nationalities);
        nationalityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProceedClicked(){
        viewHolderContainer.onRegisterStep2Clicked(
                textInputLayoutHomeAddress.getText(),
                textInputLayoutPostalCode.getText(),
                textInputLayoutCity.getText(),
                idImage1Path, idImage2Path,
                iBANImagePath,
                selectedNationality);
    }

    /**
     * The text fields and nationality are marked either valid or invalid. The photo checks only
     * ever mark failure, in red; onImageSelected clears that when a photo arrives.
     */
    public boolean validateData(){
        boolean valid = true;
        if(!isDataMandatory){
            return valid;
        }
        if(TextUtils.isEmpty(textInputLayoutHomeAddress.getText())){
            OuiTextInputLayout.updateState(textInputLayoutHomeAddress, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutHomeAddress, OuiTextInputLayout.STATE_VALID);
        }

        if(TextUtils.isEmpty(textInputLayoutPostalCode.getText())){
            OuiTextInputLayout.updateState(textInputLayoutPostalCode, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutPostalCode, OuiTextInputLayout.STATE_VALID);
        }

        if(TextUtils.isEmpty(textInputLayoutCity.getText())){
            OuiTextInputLayout.updateState(textInputLayoutCity, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutCity, OuiTextInputLayout.STATE_VALID);
        }

        // Passes if a new photo path exists, or if the server document exists and is not INVALID.
        // With no new photo and a server status of "INVALID", it fails.
        if(TextUtils.isEmpty(idImage1Path) && !isValidDocument(idDoc)){
            imageViewId1.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
            imageViewId1.setColorFilter(ContextCompat.getColor(imageViewId1.getContext(), R.color.colorRed), android.graphics.PorterDuff.Mode.SRC_IN);
            valid = false;
        }

        if(TextUtils.isEmpty(iBANImagePath) && !isValidDocument(ibanDoc)){
            imageViewIBAN.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
            imageViewIBAN.setColorFilter(ContextCompat.getColor(imageViewIBAN.getContext(), R.color.colorRed), android.graphics.PorterDuff.Mode.SRC_IN);
            valid = false;
        }

        if(selectedNationality == null){
            OuiTextInputLayout.updateState(textInputLayoutNationality, OuiTextInputLayout.STATE_INVALID);
            valid = false;
        }
        else{
            OuiTextInputLayout.updateState(textInputLayoutNationality, OuiTextInputLayout.STATE_VALID);
        }
        return valid;
    }

    /**
     * The address fields are filled only when the account has an address, but account.subscriber
     * is read without a check.
     */
    public void bindMoneyData(MoneyAccount account, MoneyBankAccount bankAccount, MoneyDocument document1, MoneyDocument document2){
        if (account.address != null) {
            textInputLayoutHomeAddress.setText(account.address.addressText);
            textInputLayoutPostalCode.setText(account.address.zipCode);
            textInputLayoutCity.setText(account.address.city);
        }
        // Stored so that validateData can accept these documents later without a newly picked
        // photo.
        this.idDoc = document1;
        this.ibanDoc = document2;

        bindDoc(imageViewId1, textViewIdError, idDoc);
        bindDoc(imageViewIBAN, textViewIbanError, ibanDoc);

        // When the nationality is not in nationalities, both the field and selectedNationality are
        // left unchanged.
        int nationalityIndex = MoneyNationality.getSelectedNationalityIndex(nationalities, account.subscriber.nationality);
        if(nationalityIndex != -1) {
            textInputLayoutNationality.setText(nationalities[nationalityIndex].toString());
            selectedNationality = nationalities[nationalityIndex];
        }
    }

    /**
     * A null document fails. Any status other than the exact string "INVALID", including a null
     * status, passes.
     */
    private boolean isValidDocument(MoneyDocument document) {
        return document != null && !"INVALID".equals(document.getStatus());
    }

    /**
     * Prefills the address from the profile only when it has a home address.
     */
    public void bindData(Profile profile){
        if(profile.getHomeAddress() != null) {
            textInputLayoutHomeAddress.setText(profile.getHomeAddress().getAddress());
            textInputLayoutPostalCode.setText(profile.getHomeAddress().getZipCode());
            textInputLayoutCity.setText(profile.getHomeAddress().getCity());
        }
    }

    /**
     * Shows one of three icons: add-photo for none, red cross with the server's validation text
     * for INVALID, and green check otherwise. The error text is set only in the INVALID case.
     */
    private void bindDoc(ImageView imageView, TextView errorView, MoneyDocument doc){
        if(doc == null){
            imageView.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
        }
        else if("INVALID".equals(doc.getStatus())){
            imageView.setImageResource(R.drawable.ic_x_close_red_24);
            errorView.setText(doc.getValidationDesc());
        }
        else {
            imageView.setImageResource(R.drawable.ic_check_green_24dp);
        }
    }

    /**
     * Runs on the main thread because it changes views. The request code tells which photo was
     * picked and must match the strings used by the click handlers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(ImageSelectedEvent imageSelectedEvent) {
        if("REQUEST_CODE_IMAGE_ID_1".equals(imageSelectedEvent.getRequestCode())){
            idImage1Path = imageSelectedEvent.getFilePath().toString();
            // Removes the red tint that validateData may have applied, and clears any server error
            // shown for that document.
            imageViewId1.setColorFilter(null);
            ImageHelper.loadImage(imageViewId1, idImage1Path);
            textViewIdError.setText("");
        }
        else if("REQUEST_CODE_IMAGE_IBAN".equals(imageSelectedEvent.getRequestCode())){
            iBANImagePath = imageSelectedEvent.getFilePath().toString();
            imageViewIBAN.setColorFilter(null);
            ImageHelper.loadImage(imageViewIBAN, iBANImagePath);
            textViewIbanError.setText("");
        }
        // The event is marked handled for every code, including codes that match neither photo.
        imageSelectedEvent.markStickyHandled();
    }

    /**
     * Each layout click starts the picker with its own request code, which is how onImageSelected
     * later tells the two photos apart.
     */
    @OnClick(R.id.f_money_register_home_image_id_1_layout)
    void onIdImageLayoutClicked(){
        imagePickerHelper.showImageSourceChooserDialog("REQUEST_CODE_IMAGE_ID_1");
    }

    @OnClick(R.id.f_money_register_home_image_iban_layout)
    void onIbanImageLayoutClicked(){
        imagePickerHelper.showImageSourceChooserDialog("REQUEST_CODE_IMAGE_IBAN");
    }

    /**
     * GONE rather than INVISIBLE, so the hidden step takes no space in the layout.
     */
    public void setVisibility(boolean visibility) {
        rootView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
