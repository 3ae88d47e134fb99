/*
 * Carries four credential strings as a request body: email, password, externalId and accessToken,
 * each written by Gson under a key equal to its field name. Nothing in this code makes any field
 * required, so build() accepts any combination and leaves unset fields null. Outside the package,
 * instances come only from builder().
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

public class LoginForm {

    @SerializedName("email")
    String email;

    @SerializedName("password")
    String password;

    @SerializedName("externalId")
    String externalId;

    @SerializedName("accessToken")
    String accessToken;

    LoginForm(String email, String password, String externalId, String accessToken) {
        this.email = email;
        this.password = password;
        this.externalId = externalId;
        this.accessToken = accessToken;
    }

    public static LoginFormBuilder builder() {
        return new LoginFormBuilder();
    }

    public static class LoginFormBuilder {
        private String email;
        private String password;
        private String externalId;
        private String accessToken;

        LoginFormBuilder() {
        }

        public LoginFormBuilder email(String email) {
            this.email = email;
            return this;
        }

        public LoginFormBuilder password(String password) {
            this.password = password;
            return this;
        }

        public LoginFormBuilder externalId(String externalId) {
            this.externalId = externalId;
            return this;
        }

        public LoginFormBuilder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * No check is made here, so a form with every field null is built without error.
         */
        public LoginForm build() {
            return new LoginForm(email, password, externalId, accessToken);
        }

        public String toString() {
            return "LoginForm.LoginFormBuilder(email=" + this.email + ", password=" + this.password + ", externalId=" + this.externalId + ", accessToken=" + this.accessToken + ")";
        }
    }
}
