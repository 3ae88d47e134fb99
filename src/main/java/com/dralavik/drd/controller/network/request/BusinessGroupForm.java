/*
 * Wraps a single group id as a request body serialized under the key "id". The constructor is
 * package-private, so callers outside the package create it through builder().id(...).build().
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.annotations.SerializedName;

public class BusinessGroupForm {

    @SerializedName("id")
    String id;

    BusinessGroupForm(String id) {
        this.id = id;
    }

    public static BusinessGroupFormBuilder builder() {
        return new BusinessGroupFormBuilder();
    }

    public static class BusinessGroupFormBuilder {
        private String id;

        BusinessGroupFormBuilder() {
        }

        public BusinessGroupFormBuilder id(String id) {
            this.id = id;
            return this;
        }

        /**
         * A null id is passed through unchanged, because build() checks nothing.
         */
        public BusinessGroupForm build() {
            return new BusinessGroupForm(id);
        }

        public String toString() {
            return "BusinessGroupForm.BusinessGroupFormBuilder(id=" + this.id + ")";
        }
    }
}
