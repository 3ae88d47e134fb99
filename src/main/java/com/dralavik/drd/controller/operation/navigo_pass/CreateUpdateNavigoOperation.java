/*
 * Saves a Navigo card on the server and returns the server's copy in the response. doMain updates
 * the card when it already has an id and creates it when it does not. When a local image file is
 * given and exists, it then uploads the image through ApiManager and fetches the card again, so
 * the returned card reflects the upload.
 */
package com.dralavik.drd.controller.operation.navigo_pass;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.DralaVikService;
import com.dralavik.drd.controller.network.ParseUtils;
import com.dralavik.drd.model.NavigoCard;

import java.io.File;
import java.net.URI;

public class CreateUpdateNavigoOperation extends OuiBaseOperation<CreateUpdateNavigoOperation.OperationResponse> {

    NavigoCard navigoCard;
    /**
     * Expected to be a file URI string, because it is turned into a File through URI.create; an
     * empty or null value skips the upload.
     */
    String fileLocalUri;

    public CreateUpdateNavigoOperation(Object tag, Context context, NavigoCard navigoCard, String localImageFile) {
        super(tag, context, OperationResponse.class);
        this.navigoCard = navigoCard;
        this.fileLocalUri = localImageFile;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {

        DralaVikService service = ApiManager.getInstance().getApiServices().getDralaVikService();

        if (navigoCard.getId() != null) {
            // The image is uploaded separately, so it is left out of the update request
            NavigoCard cloned = ParseUtils.clone(navigoCard, NavigoCard.class);
            cloned.setImageUrl(null);
            // OuiCall.execute throws an EndPointError for a non-2xx response, so a server error never
            // reaches these assignments.
            response.navigoCard = service.updateNavigoCard(cloned).execute().body();
        } else {
            response.navigoCard = service.createNavigoCard(navigoCard).execute().body();
        }

        if (!TextUtils.isEmpty(fileLocalUri) && new File(URI.create(fileLocalUri)).exists()) {
            ApiManager.getInstance().uploadNavigoCardImage(context, fileLocalUri);
            // Replaces the create or update result with a fresh fetch, so the response carries the
            // card as stored after the image upload.
            response.navigoCard = ApiManager.getInstance().getNavigoCard();
        }

        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse {
        NavigoCard navigoCard;
    }
}
