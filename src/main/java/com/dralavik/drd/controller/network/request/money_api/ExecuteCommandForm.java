/*
 * Packs an HTTP method, a request path and a JSON body string into one object, and the field names
 * become its JSON keys.
 */
package com.dralavik.drd.controller.network.request.money_api;

public class ExecuteCommandForm {
    String requestType;
    String requestUrl;
    String jsonBody;

    public ExecuteCommandForm(String requestType, String requestUrl, String jsonBody) {
        this.requestType = requestType;
        this.requestUrl = requestUrl;
        this.jsonBody = jsonBody;
    }
}
