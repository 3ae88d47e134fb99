/*
 * Carries a document upload body: one type string plus a list of files, each a name and a content
 * string. Gson writes these under the keys type, files, file_name and content.
 */
package com.dralavik.drd.controller.network.request.money_api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocumentImagesForm {
    String type;
    List<DocumentFileForm> files;

    public DocumentImagesForm(String type, List<DocumentFileForm> files) {
        this.type = type;
        this.files = files;
    }

    public static class DocumentFileForm {
        @SerializedName("file_name")
        String fileName;
        String content;

        public DocumentFileForm(String fileName, String content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
