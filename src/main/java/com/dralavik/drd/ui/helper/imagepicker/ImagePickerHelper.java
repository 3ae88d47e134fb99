/*
 * Contract for picking images from the gallery or camera, with single or multiple selection.
 * Callers tag each request with one of the string request codes below, which comes back on the
 * resulting event so they can tell which image was filled. The host must forward its
 * onActivityResult, onSaveInstanceState and onPause calls so pending picks survive recreation and
 * are delivered.
 */
package com.dralavik.drd.ui.helper.imagepicker;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringDef;

public interface ImagePickerHelper {

    String REQUEST_CODE_IMAGE_ID_1 = "REQUEST_CODE_IMAGE_ID_1";
    String REQUEST_CODE_IMAGE_ID_2 = "REQUEST_CODE_IMAGE_ID_2";
    String REQUEST_CODE_FREEPASS_ID = "freepass_id_request_code";
    String REQUEST_CODE_IMAGE_NAVIGO = "REQUEST_CODE_IMAGE_NAVIGO";
    String REQUEST_CODE_IMAGE_IBAN = "REQUEST_CODE_IMAGE_IBAN";
    String REQUEST_CODE_SIGN_UP_PROFILE = "sign_up_profile_picture";
    String REQUEST_PROFILE_PIC = "profile_picture";

    void showImageSourceChooserDialog(@RequestCode String requestCode);

    void onCameraIntent(@RequestCode String requestCode);

    void onSaveInstanceState(Bundle outState);

    void onSelectPicturesClicked(@RequestCode String requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSelectMultiplePicturesClicked(@RequestCode String requestCode, int maxAllowedAmount);

    void onPause();

    @StringDef({REQUEST_CODE_IMAGE_ID_1, REQUEST_CODE_IMAGE_ID_2, REQUEST_CODE_FREEPASS_ID
            , REQUEST_CODE_IMAGE_NAVIGO, REQUEST_CODE_IMAGE_IBAN, REQUEST_CODE_SIGN_UP_PROFILE, REQUEST_PROFILE_PIC})
    @interface RequestCode {
    }

}
