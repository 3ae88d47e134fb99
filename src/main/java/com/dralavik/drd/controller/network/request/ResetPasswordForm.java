/*
 * Wraps one email address, sent by Gson under the email key and built through the Lombok builder.
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;

public class ResetPasswordForm {

    @SerializedName("email")
    String mail;

    @Builder
    ResetPasswordForm(String mail) {
        this.mail = mail;
    }
}
