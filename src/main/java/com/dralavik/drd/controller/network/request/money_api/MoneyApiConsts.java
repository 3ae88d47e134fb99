/*
 * Collects string constants and path builders for the Money API: HTTP method names, endpoint
 * paths, currency and country codes, a date pattern and document type names. Each static builder
 * joins its arguments into a relative path, with query parameters where the endpoint takes them.
 */
package com.dralavik.drd.controller.network.request.money_api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MoneyApiConsts {
    public static final String REQUEST_TYPE_PUT = "PUT";
    public static final String REQUEST_TYPE_POST = "POST";
    public static final String REQUEST_TYPE_DELETE = "DELETE";
    public static final String REQUEST_TYPE_GET = "GET";

    public static final String API_CREATE_ACCOUNT = "/accounts/standard";
    public static final String API_CASH_OUT = "/cash-out";
    public static final String API_CREATE_WALLET = "/wallets";
    public static final String API_CREATE_BANK_ACCOUNT = "/bankaccounts";

    public static final String CURRENCY_CAD = "CAD";
    public static final String CURRENCY_EUR = "EUR";

    public static final String COUNTERY_FRA = "FRA";
    public static final String COUNTERY_CAN = "CAN";

    public static final String BIRTH_DATE_FORMAT = "yyyy-MM-dd";

    public static final String FILE_IBAN = "proof_of_iban_image";

    public static final String FILE_ID_1 = "proof_of_id_image_1";

    public static String createGetWalletUrl(String walletId) {
        return "/wallets/" + walletId;
    }

    /**
     * Builds a paged cash-out transaction query, with pages sent as per_page. For example,
     * walletId "12", page 1 and pages 20 give
     * "/transactions?walletId=12&page=1&per_page=20&type=CASH_OUT".
     */
    public static String createWalletTransactionsUrl(String walletId, int page, int pages) {
        return "/transactions?walletId=" + walletId
                + "&page=" + page
                + "&per_page=" + pages
                + "&type=CASH_OUT";
    }

    public static String createGetAccountUrl(String accountId) {
        return "/accounts/" + accountId;
    }

    public static String createUpdateAccountUrl(String accountId) {
        return "/accounts/" + accountId + "/standard";
    }

    /**
     * Returns the same path as createGetDocumentsUrl.
     */
    public static String createUpdateDocumentsUrl(String accountId) {
        return "/accounts/" + accountId + "/documents";
    }

    public static String createGetDocumentsUrl(String accountId) {
        return "/accounts/" + accountId + "/documents";
    }

    public static String createGetBankAccount(String bankAccountId) {
        return "/bankaccounts/" + bankAccountId;
    }

    public static String createRequestKYC(String accountId) {
        return "/accounts/" + accountId + "/validations/LEVEL_2/submit";
    }

    public static String createAccountByEmail(String email) {
        try {
            return "/accounts/standard?email=" + URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only wraps the checked
            // exception to keep it out of the method signature.
            throw new IllegalStateException(e);
        }
    }

    public static String getBankAccountList(String senderAccountID) {
        return "/bankaccounts?account_id=" + senderAccountID;
    }
}
