/*
 * Registers a user with the money API in three ordered steps: the account, then a wallet, then a
 * bank account. It finishes by writing the three resulting ids into the user's profile. After each
 * step the ids gathered so far are saved to a local cache file. A rerun after an interruption
 * restores them, updates the account instead of creating it, and skips a wallet or bank account
 * that was already created. An "already exists" error is recovered by looking up the existing
 * account by email, or the existing bank account by IBAN. The wallet and bank account forms both
 * need the account id that the first step sets, and the cache file is deleted only after the
 * profile update succeeds.
 */
package com.dralavik.drd.controller.operation.money_api;

import android.content.Context;

import com.dralavik.drd.controller.UserManager;
import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.helper.PersistenceHelper;
import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.controller.network.request.money_api.BankAccountForm;
import com.dralavik.drd.controller.network.request.money_api.MoneyApiConsts;
import com.dralavik.drd.controller.network.request.money_api.StandardAccountForm;
import com.dralavik.drd.controller.network.request.money_api.WalletForm;
import com.dralavik.drd.controller.network.response.money_api.MoneyBankAccountResponse;
import com.dralavik.drd.controller.network.response.money_api.MoneyIdResponse;
import com.dralavik.drd.controller.operation.UpdateProfileOperation;
import com.dralavik.drd.model.Profile;
import com.dralavik.drd.utils.ListUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The fields hold the caller's input for the whole run; the constructor's iban argument is stored
 * in bankAccountId.
 */
public class RegisterCardOperation extends MoneyApiBaseOperation<RegisterCardOperation.OperationResponse> {

    private static final String TAG = "RegisterCardOperation";

    String firstName;
    String lastName;
    Date birthDate;
    String moneyNationalityCode;
    String birthCity;
    String birthCountry;
    String bankAccountId;
    String bankId;
    Profile profile;

    public RegisterCardOperation(Object callback,
                                 Context context,
                                 Profile profile,
                                 String bankId,
                                 String iban,
                                 String firstName,
                                 String lastName,
                                 Date birthDate,
                                 String moneyNationalityCode,
                                 String birthCity,
                                 String birthCountry) {
        super(callback, context, RegisterCardOperation.OperationResponse.class);
        this.bankId = bankId;
        // The IBAN is sent in the bank account form and is also matched against the masked IBANs
        // that getBankAccount receives.
        this.bankAccountId = iban;
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.birthCity = birthCity;
        this.birthCountry = birthCountry;
        this.moneyNationalityCode = moneyNationalityCode;
        this.profile = profile;
    }

    @Override
    public RegisterCardOperation.OperationResponse doMain(RegisterCardOperation.OperationResponse response) throws Throwable {
        // When no earlier run left ids behind, savedIds is null and every step below creates its
        // resource; otherwise the restored ids decide which steps are skipped.
        CachingClass savedIds = PersistenceHelper.loadObject(context, "AAAAAAAAAAAAAAAAAAAJ", CachingClass.class);
        if (savedIds != null) copyInfoToResponse(response, savedIds);

        //If the account already exists, it is fetched by email and updated instead
        try {
            postAccount(response, savedIds);
        } catch (EndPointError error) {
            // In this recovery path the account id comes from the email lookup and is cached
            // before the PUT update is sent.
            if (isAccountAlreadyExists(error)) {
                getAccountByEmail(response, profile.getEmail());
                editMoneyAccount(response);
            } else {
                throw error;
            }
        }

        // Wallet creation must follow the account step because its form uses
        // response.accountResponse.id, which is set by whichever branch above ran.
        postWallet(response, savedIds);
        try {
            postBankAccount(response, savedIds);
        } catch (EndPointError error) {
            if (isAccountAlreadyExists(error)) {
                // The existing bank account is found by matching the entered IBAN; if nothing
                // matches, the run fails and leaves the cache file in place for the next attempt.
                getBankAccount(response.accountResponse.id, response, bankAccountId);
                if (response.bankAccountResponse == null) {
                    throw new RuntimeException("No bank account found matching the entered IBAN");
                }
            } else {
                throw error;
            }
        }

        // The profile is re-read from UserManager and saved synchronously, so the cache is deleted
        // only after the ids are stored in the profile; a failure before this point keeps the
        // cache.
        new UpdateProfileOperation(UpdateProfileOperation.class, context, cloneAndUpdateProfile(UserManager.getProfile(), response)).executeSync();
        context.deleteFile("AAAAAAAAAAAAAAAAAAAJ");

        return response;
    }

    /**
     * Walks every bank account of the money account and keeps the id of the one whose masked IBAN
     * fits the entered IBAN; each match overwrites the previous one, so the last matching entry
     * wins.
     */
    private void getBankAccount(String moneyAccountId, RegisterCardOperation.OperationResponse response, String bankAccountId) throws Throwable {
        BankAccountsList list = requestMoneyApi("getMoneyBankAccountList", BankAccountsList.class, null, MoneyApiConsts.getBankAccountList(moneyAccountId), "GET");
        for (MoneyBankAccountResponse moneyBankAccountResponse : list) {
            //We have to filter the bank account list because the iban is returned masked with "XXXXX"
            String[] ibanStartAndEndChars = moneyBankAccountResponse.iban.split("XX+");
            // Example: the masked value FR76XXXXXX1234 splits into FR76 and 1234, and the entered
            // FR7612345678901234 starts and ends with those, so it matches. A masked value with no
            // run of X yields one element and is skipped.
            if (ibanStartAndEndChars.length > 1 && bankAccountId.startsWith(ibanStartAndEndChars[0]) && bankAccountId.endsWith(ibanStartAndEndChars[1])) {
                response.bankAccountResponse = new MoneyIdResponse(moneyBankAccountResponse.id);
            }
        }
    }

    /**
     * Sends the same form as postAccount's update branch, without email, to the account id found
     * by the email lookup.
     */
    private void editMoneyAccount(RegisterCardOperation.OperationResponse response) throws Throwable {
        requestMoneyApi("moneyActionRequest", Void.class,
                        createAccountForm(profile, firstName, lastName, birthDate, moneyNationalityCode, false),
                        MoneyApiConsts.createUpdateAccountUrl(response.accountResponse.id), "PUT"
        );
    }


    /**
     * These concrete list subclasses give requestMoneyApi a class whose element type survives
     * erasure, so list responses deserialize into the right element type.
     */
    static public class AccountsList extends ArrayList<MoneyIdResponse> {}

    static public class BankAccountsList extends ArrayList<MoneyBankAccountResponse> {}

    private void getAccountByEmail(RegisterCardOperation.OperationResponse response, String email) throws Throwable {
        // Only the first account returned for the email is used.
        AccountsList list = requestMoneyApi("filterByEmail", AccountsList.class, null, MoneyApiConsts.createAccountByEmail(email), "GET");
        if (ListUtils.isEmpty(list)) {
            throw new RuntimeException("No account found with this email: " + email);
        } else {
            response.accountResponse = list.get(0);
            cacheResponse(response);
        }
    }

    /**
     * Snapshot of the ids saved between steps, written under the same key each time, so each save
     * replaces the last.
     */
    public static class CachingClass {
        MoneyIdResponse accountResponse;
        MoneyIdResponse walletResponse;
        MoneyIdResponse bankAccountResponse;
        boolean hasValidated;

        public CachingClass(MoneyIdResponse accountResponse, MoneyIdResponse walletResponse, MoneyIdResponse bankAccountResponse, boolean hasValidated) {
            this.accountResponse = accountResponse;
            this.walletResponse = walletResponse;
            this.bankAccountResponse = bankAccountResponse;
            this.hasValidated = hasValidated;
        }

        public CachingClass() {}
    }

    /**
     * Restores the ids cached by a previous, interrupted run into the response.
     * @param response
     * @param savedIds
     */
    private void copyInfoToResponse(RegisterCardOperation.OperationResponse response, CachingClass savedIds) {
        // Null entries stay null in the response, and the matching post method then creates that
        // resource.
        response.accountResponse = savedIds.accountResponse;
        response.walletResponse = savedIds.walletResponse;
        response.bankAccountResponse = savedIds.bankAccountResponse;
    }

    private void postBankAccount(RegisterCardOperation.OperationResponse response, CachingClass savedIds) throws Throwable {
        // Creation is skipped only when an earlier run already cached a bank account id.
        if (savedIds == null || savedIds.bankAccountResponse == null) {
            response.bankAccountResponse = requestMoneyApi("moneyCreateApi", MoneyIdResponse.class,
                                                           createBankAccountForm(response.accountResponse.id), "/bankaccounts", "POST"
            );
            // Caching right after creation keeps the new id if a later step fails, so a rerun will
            // not create a second bank account.
            cacheResponse(response);
        }
    }

    private void postWallet(RegisterCardOperation.OperationResponse response, CachingClass savedIds) throws Throwable {
        if (savedIds == null || savedIds.walletResponse == null) {
            response.walletResponse = requestMoneyApi("moneyCreateApi", MoneyIdResponse.class,
                                                      createWalletForm(response.accountResponse.id), "/wallets", "POST"
            );
            cacheResponse(response);
        }
    }

    private void postAccount(RegisterCardOperation.OperationResponse response, CachingClass savedIds) throws Throwable {
        // The account id was already copied into the response from the cache, so updating it
        // leaves response.accountResponse unchanged.
        if (savedIds != null && savedIds.accountResponse != null) {
            requestMoneyApi("moneyActionRequest", Void.class,
                            createAccountForm(profile, firstName, lastName, birthDate, moneyNationalityCode, false),
                            MoneyApiConsts.createUpdateAccountUrl(savedIds.accountResponse.id), "PUT"
            );
        } else {
            //account creation
            response.accountResponse = requestMoneyApi("moneyCreateApi", MoneyIdResponse.class,
                                                       createAccountForm(profile, firstName, lastName, birthDate, moneyNationalityCode, true),
                                                       "/accounts/standard", "POST"
            );
        }
        cacheResponse(response);
    }

    private Profile cloneAndUpdateProfile(Profile profile, RegisterCardOperation.OperationResponse response) {
        // A JSON round trip through gson yields a separate Profile, so the copy is changed without
        // touching the profile held by UserManager.
        Profile newProfile = gson.fromJson(gson.toJson(profile), Profile.class);
        newProfile.setMoneyAccountId(response.accountResponse.id);
        newProfile.setMoneyWalletId(response.walletResponse.id);
        newProfile.setMoneyBankAccountId(response.bankAccountResponse.id);
        return newProfile;
    }

    private void cacheResponse(RegisterCardOperation.OperationResponse response) throws IOException {
        // Saves the current ids together with the response's hasValidated flag under the cache
        // key.
        PersistenceHelper.saveObject(context, "AAAAAAAAAAAAAAAAAAAJ", new CachingClass(response.accountResponse, response.walletResponse, response.bankAccountResponse, response.hasValidated));
    }

    private WalletForm createWalletForm(String moneyAccountId) {
        // A profile country of "CA" gives a CAD wallet; any other value, including null, gives
        // EUR.
        return new WalletForm(moneyAccountId, "CA".equals(profile.getCountry()) ? "CAD" : "EUR");
    }

    private BankAccountForm createBankAccountForm(String moneyAccountId) {
        return new BankAccountForm(moneyAccountId,
                                   bankAccountId,
                                   bankId, firstName + " " + lastName
        );
    }

    private StandardAccountForm createAccountForm(Profile profile, String firstName, String lastName, Date birthDate, String nationalityCode, boolean requireEmail) {
        // The birth date must not be null and is formatted as, for example, 1990-03-07; a new
        // formatter is built on each call.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        StandardAccountForm accountForm;
        StandardAccountForm.StandardAccountFormBuilder formBuilder = StandardAccountForm.builder();
        // The last flag is true for every profile whose country is not France.
        formBuilder.subscriber(new StandardAccountForm.Subscriber(
                firstName,
                lastName,
                nationalityCode,
                format.format(birthDate),
                birthCity,
                birthCountry,
                !profile.isCountryFrance()
        ));
        //only for account creation is the email property mandatory
        if (requireEmail) formBuilder.email(profile.getEmail());
        accountForm = formBuilder.build();
        return accountForm;
    }

    /**
     * Carries the three ids from step to step and back to the caller.
     */
    public static class OperationResponse extends OuiBaseOperation.OperationResponse<RegisterCardOperation> {

        MoneyIdResponse accountResponse;
        MoneyIdResponse walletResponse;
        MoneyIdResponse bankAccountResponse;
        boolean hasValidated;
        Profile profile;
    }

}
