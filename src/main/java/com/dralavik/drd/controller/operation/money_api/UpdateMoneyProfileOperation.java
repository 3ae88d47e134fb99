/*
 * Pushes a user's edits to an existing money API account. It sends changed address or identity
 * details, replaces the bank account when both a new IBAN and a new BIC are given, and uploads the
 * proof-of-ID and proof-of-IBAN images whose files exist. It then requests KYC level 2 once both
 * documents and a complete address are at hand. Every call uses the account ids of the profile
 * read when the operation is built. A bank account is normally replaced by creating the new one,
 * recording its id in the profile, and then deleting the old one; on server error 2307 the old one
 * is deleted first. Steps run in order, and any thrown error stops the ones after it.
 */
package com.dralavik.drd.controller.operation.money_api;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.controller.network.request.money_api.BankAccountForm;
import com.dralavik.drd.controller.network.request.money_api.DocumentImagesForm;
import com.dralavik.drd.controller.network.request.money_api.MoneyApiConsts;
import com.dralavik.drd.controller.network.request.money_api.StandardAccountForm;
import com.dralavik.drd.controller.network.response.money_api.MoneyIdResponse;
import com.dralavik.drd.controller.operation.UpdateProfileOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.model.money_api.MoneyAccount;
import com.dralavik.drd.model.money_api.MoneyDocument;
import com.dralavik.drd.utils.FileUtils;
import com.dralavik.drd.utils.ListUtils;
import com.dralavik.drd.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpdateMoneyProfileOperation extends MoneyApiBaseOperation<UpdateMoneyProfileOperation.OperationResponse> {

    /**
     * This profile is read once when the operation is built, and every request below takes its
     * money account and bank account ids from it.
     */
    Profile profile = UserManager.getProfile();
    //params
    MoneyAccount.Subscriber subscriber;
    MoneyAccount.Address address;
    String newIbanNumber;
    String newBicNumber;
    Date newBirthDate;
    String idImage1Path;
    String ibanImagePath;
    MoneyDocument[] currentDocs;

    public UpdateMoneyProfileOperation(Object callback,
                                      Context context,
                                      MoneyAccount.Subscriber subscriber,
                                      MoneyAccount.Address address,
                                      String ibanNumber,
                                      String bicNumber,
                                      Date newBirthDate,
                                      String idImage1Path,
                                      String ibanImagePath,
                                      MoneyDocument[] currentDocs
    ) {
        super(callback, context, UpdateMoneyProfileOperation.OperationResponse.class);
        this.subscriber = subscriber;
        this.address = address;
        this.newIbanNumber = ibanNumber;
        this.newBicNumber = bicNumber;
        this.newBirthDate = newBirthDate;
        this.idImage1Path = idImage1Path;
        this.ibanImagePath = ibanImagePath;
        this.currentDocs = currentDocs;
    }


    @Override
    public UpdateMoneyProfileOperation.OperationResponse doMain(UpdateMoneyProfileOperation.OperationResponse response) throws Throwable {
        LogUtils.here();
        // The PUT is sent only when there is something to change; createUpdateProfileForm includes
        // only the parts that are non-null.
        if (address != null || subscriber != null) {
            requestMoneyApi("moneyActionRequest", Void.class,
                            createUpdateProfileForm(),
                            MoneyApiConsts.createUpdateAccountUrl(profile.getMoneyAccountId()), "PUT"
            );
        }
        //in case the iban or bic number changed (BankAccount)
        if (newIbanNumber != null && newBicNumber != null) {
            // The old id is captured before creation so it can still be deleted once the profile
            // holds the new id.
            String currentMoneyBankAccountId = profile.getMoneyBankAccountId();
            try {
                String newMoneyBankAccountId = postBankAccount(profile.getMoneyAccountId());
                // The profile is updated before the old account is deleted, so if the delete fails
                // the profile already points at the new bank account.
                new UpdateProfileOperation(UpdateProfileOperation.class, context, cloneAndUpdateProfile(UserManager.getProfile(), newMoneyBankAccountId)).executeSync();
                deleteCurrentBankAccount(currentMoneyBankAccountId);
            } catch (Throwable throwable) {
                //on server error 2307 the old bank account is deleted first, then the new one is created
                if (throwable instanceof EndPointError && ((EndPointError) throwable).getServerError().getCode() == 2307) {
                    // This retry is not wrapped, so a failure in either call goes straight to the
                    // caller.
                    deleteCurrentBankAccount(currentMoneyBankAccountId);
                    String newMoneyBankAccountId = postBankAccount(profile.getMoneyAccountId());
                    new UpdateProfileOperation(UpdateProfileOperation.class, context, cloneAndUpdateProfile(UserManager.getProfile(), newMoneyBankAccountId)).executeSync();
                } else {
                    throw throwable;
                }
            }

        }
        if (!TextUtils.isEmpty(idImage1Path) && new File(URI.create(idImage1Path)).exists()) {
            // Each document type is sent in its own PUT that carries a single image.
            requestMoneyApi("moneyActionRequest", Void.class, createDocumentsList("PROOF_OF_ID", "proof_of_id_image_1", idImage1Path), MoneyApiConsts.createUpdateDocumentsUrl(profile.getMoneyAccountId()), "PUT");
        }
        if (!TextUtils.isEmpty(ibanImagePath) && new File(URI.create(ibanImagePath)).exists()) {
            requestMoneyApi("moneyActionRequest", Void.class, createDocumentsList("PROOF_OF_IBAN", "proof_of_iban_image", ibanImagePath), MoneyApiConsts.createUpdateDocumentsUrl(profile.getMoneyAccountId()), "PUT");
        }
        // Example: a new ID image, a PROOF_OF_IBAN already among currentDocs and an address with
        // zip code, city and text together trigger the KYC request.
        if (isAllDataReady()) requestKycLevel2();
        return super.doMain(response);
    }

    private boolean isAllDataReady() {
        // Only the address passed to this run is checked, so a run without a new address never
        // requests KYC.
        return hasDocument(idImage1Path, currentDocs, "PROOF_OF_ID") &&
                hasDocument(ibanImagePath, currentDocs, "PROOF_OF_IBAN") &&
                hasCompletedAddress(address);
    }

    private boolean hasCompletedAddress(MoneyAccount.Address address) {
        // All three fields must be non-empty; the country is not checked here.
        return address != null &&
                !TextUtils.isEmpty(address.zipCode) &&
                !TextUtils.isEmpty(address.city) &&
                !TextUtils.isEmpty(address.addressText);
    }

    /**
     * Requests the KYC level 2 upgrade for the current money account.
     * @throws Throwable
     */
    private void requestKycLevel2() throws Throwable {
       requestMoneyApi("moneyActionRequest", Void.class, null, MoneyApiConsts.createRequestKYC(profile.getMoneyAccountId()), "PUT");
    }

    private boolean hasDocument(String imagePath, MoneyDocument[] currentDocs, String typeDocument) {
        // A non-empty path counts as present only when the file exists, as the upload above does.
        return ((!TextUtils.isEmpty(imagePath) && new File(URI.create(imagePath)).exists()) || MoneyDocument.getDocumentFromList(ListUtils.toList(currentDocs), typeDocument) != null);
    }

    private void deleteCurrentBankAccount(String currentMoneyBankAccountId) throws Throwable {
        // The DELETE goes to the URL that createGetBankAccount builds for that bank account id.
        requestMoneyApi("moneyActionRequest", Void.class,
                        null,
                        MoneyApiConsts.createGetBankAccount(currentMoneyBankAccountId), "DELETE"
        );
    }

    private Profile cloneAndUpdateProfile(Profile profile, String newMoneyBankAccountId) {
        Profile newProfile = gson.fromJson(gson.toJson(profile), Profile.class);
        newProfile.setMoneyBankAccountId(newMoneyBankAccountId);
        return newProfile;
    }

    private List<DocumentImagesForm> createDocumentsList(String documentType, final String documentTypeId, String sourceImagePath) throws IOException, URISyntaxException {
        // The list holds a single entry: one document type with one base64-encoded image.
        List<DocumentImagesForm> list = new ArrayList<>(2);
        // The whole image file is read and encoded in memory; a malformed path throws
        // URISyntaxException.
        DocumentImagesForm.DocumentFileForm file = new DocumentImagesForm.DocumentFileForm(documentTypeId, FileUtils.imageToBase64(new File(new URI(sourceImagePath))));
        DocumentImagesForm documentImagesForm = new DocumentImagesForm(documentType, ListUtils.toList(new DocumentImagesForm.DocumentFileForm[]{file}));
        list.add(documentImagesForm);
        return list;
    }

    private Object createUpdateProfileForm() {
        StandardAccountForm.StandardAccountFormBuilder builder = StandardAccountForm.builder();
        // The address country is derived from the profile country, not from the edited address.
        if (address != null) {
            builder.address(new StandardAccountForm.Address(address.addressText,
                                                            address.zipCode,
                                                            address.city,
                                                            getCountry(profile)
            ));
        }
        if (subscriber != null) {
            String birthDay = null;
            // A new birth date, formatted for example as 1985-11-02, replaces the subscriber's
            // existing birthDate string.
            if (newBirthDate != null) birthDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(newBirthDate);
            builder.subscriber(new StandardAccountForm.Subscriber(
                    subscriber.firstName,
                    subscriber.lastName,
                    subscriber.nationality,
                    birthDay != null ? birthDay : subscriber.birthDate,
                    subscriber.birthCity,
                    subscriber.birthCountry,
                    !profile.isCountryFrance()
            ));

        }
        return builder.build();
    }

    private String getCountry(Profile profile) {
        // FR maps to FRA and CA to CAN; any other country gives an empty string.
        if ("FR".equals(profile.getCountry())) return "FRA";
        if ("CA".equals(profile.getCountry())) return "CAN";
        return "";
    }

    private BankAccountForm createBankAccountForm(String moneyAccountId) {
        // The holder name is read from subscriber, so replacing the bank account needs a non-null
        // subscriber.
        return new BankAccountForm(moneyAccountId,
                                   newIbanNumber,
                                   newBicNumber,
                                   subscriber.firstName + " " + subscriber.lastName
        );
    }


    /**
     * @param moneyAccountId
     * @return the id of the newly created money bank account
     * @throws Throwable
     */
    private String postBankAccount(String moneyAccountId) throws Throwable {
        // Only the id of the created bank account is returned to the caller.
        return requestMoneyApi("moneyCreateApi", MoneyIdResponse.class, createBankAccountForm(moneyAccountId), "/bankaccounts", "POST").id;
    }

    /**
     * Adds no fields to the base response.
     */
    public static class OperationResponse extends OuiBaseOperation.OperationResponse<UpdateMoneyProfileOperation> {}
}
