/*
 * Unchecked exception holding what is known about a failed HTTP request: the status code, URL, raw
 * response body, parsed server error and underlying cause, any of which but the code may be null.
 */
package com.dralavik.drd.controller.network;

import androidx.annotation.Nullable;

import com.dralavik.drd.model.Error;

public class EndPointError extends RuntimeException
{
    private int     code;
    private Error   serverError;
    private String  responseBody;
    private String  url;

    public int getCode()
    {
        return code;
    }

    public String getUrl()
    {
        return url;
    }

    public Error getServerError()
    {
        return serverError;
    }

    public String getResponseBody()
    {
        return responseBody;
    }

    public EndPointError(int code, @Nullable String url, @Nullable String response, @Nullable Error error, Throwable e)
    {
        super(e);
        this.code = code;
        this.serverError = error;
        this.url = url;
        this.responseBody = response;
    }

    /**
     * Builds the text from the stored fields: code 404 with body x gives "Requesting <url> failed
     * with code 404", then a backend error x line, then a Cause line only when a cause exists; a
     * null URL prints as null.
     */
    @Override
    public String getMessage()
    {
        return "Requesting " + url + " failed with code " + code
                + (responseBody != null ? "\n backend error " + responseBody : "")
                + (getCause() != null ? "\nCause: " + getCause().getMessage() : "");
    }
}
