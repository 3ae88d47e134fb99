/*
 * Models a proof document by its type and validation status, with constants for the known type and
 * status strings. The fields are package-private and read through getters, and a static lookup
 * picks the document of a given type out of a list.
 */
package com.dralavik.drd.model.money_api;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.utils.ListUtils;

import java.io.Serializable;
import java.util.List;

public class MoneyDocument implements Serializable {
    /**
     * These type values are what getDocumentFromList compares against the type field.
     */
    public static final String DOCUMENT_TYPE_ID = "PROOF_OF_ID";
    public static final String DOCUMENT_TYPE_IBAN = "PROOF_OF_IBAN";
    public static final String STATUS_CREATED = "CREATED";
    public static final String STATUS_TO_VALIDATE = "TO_VALIDATE";
    public static final String STATUS_VALID = "VALID";
    public static final String STATUS_INVALID = "INVALID";

    String type;
    String status;

    @SerializedName("validation_error")
    String validationError;

    @SerializedName("validation_desc")
    String validationDesc;

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getValidationError() {
        return validationError;
    }

    public String getValidationDesc() {
        return validationDesc;
    }

    /**
     * Returns the first non-null entry whose type equals documentType. It returns null when
     * ListUtils reports the list empty or when nothing matches. A null documentType throws once a
     * non-null entry is reached. Example: for [null, IBAN proof] and PROOF_OF_ID, the null entry
     * is skipped, the IBAN proof doesn't match, and the result is null.
     */
    public static MoneyDocument getDocumentFromList(List<MoneyDocument> moneyDocuments, String documentType) {
        if (ListUtils.isEmpty(moneyDocuments)) {
            return null;
        }

        for (MoneyDocument moneyDocument : moneyDocuments) {
            if (moneyDocument != null && documentType.equals(moneyDocument.type)) {
                return moneyDocument;
            }
        }
        return null;
    }

}
