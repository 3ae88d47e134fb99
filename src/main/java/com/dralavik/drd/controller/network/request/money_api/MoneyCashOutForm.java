/*
 * Builds the body for a cash-out from a wallet to a bank account. The constructor is
 * package-private, so code in other packages must use the nested builder, and Gson writes each
 * field under its snake_case key.
 */
package com.dralavik.drd.controller.network.request.money_api;

import com.google.gson.annotations.SerializedName;

/**
 * Request life cycle:
 * <ol>
 * <li><b>New creation</b>-> Cash out from a wallet to a bank account</li>
 * </ol>
 */
public class MoneyCashOutForm {

    /**
     * This initial value is always replaced, since the only constructor assigns partnerRef from
     * its argument.
     */
    @SerializedName("partner_ref")
    String partnerRef = "YOUR_PARTNER_REF";
    @SerializedName("sender_wallet_id")
    String senderWalletId;
    @SerializedName("amount")
    double amount;
    @SerializedName("bankaccount_id")
    String bankAccountId;

    MoneyCashOutForm(String partnerRef, String senderWalletId, double amount,
                     String bankAccountId) {
        this.partnerRef = partnerRef;
        this.senderWalletId = senderWalletId;
        this.amount = amount;
        this.bankAccountId = bankAccountId;
    }

    public static MoneyCashOutFormBuilder builder() {
        return new MoneyCashOutFormBuilder();
    }

    public static class MoneyCashOutFormBuilder {
        private double amount;
        private String bankAccountId;
        private String partnerRef;
        private String senderWalletId;

        MoneyCashOutFormBuilder() {
        }

        public MoneyCashOutFormBuilder amount(double amount) {
            this.amount = amount;
            return this;
        }

        public MoneyCashOutFormBuilder bankAccountId(String bankAccountId) {
            this.bankAccountId = bankAccountId;
            return this;
        }

        /**
         * Passes every builder field as it stands, so an uncalled setter yields null for a string
         * and 0.0 for amount. In particular, partnerRef becomes null rather than the field's
         * initial value.
         */
        public MoneyCashOutForm build() {
            return new MoneyCashOutForm(this.partnerRef, this.senderWalletId, this.amount,
                    this.bankAccountId);
        }

        public MoneyCashOutFormBuilder partnerRef(String partnerRef) {
            this.partnerRef = partnerRef;
            return this;
        }

        public MoneyCashOutFormBuilder senderWalletId(String senderWalletId) {
            this.senderWalletId = senderWalletId;
            return this;
        }

        /**
         * Lists the builder's current values in the order partnerRef, senderWalletId, amount,
         * bankAccountId; this describes the builder, not the built form.
         */
        public String toString() {
            return "MoneyCashOutForm.MoneyCashOutFormBuilder(partnerRef=" + this.partnerRef +
                    ", senderWalletId=" + this.senderWalletId + ", amount=" + this.amount + ", " +
                    "bankAccountId=" + this.bankAccountId + ")";
        }
    }
}
