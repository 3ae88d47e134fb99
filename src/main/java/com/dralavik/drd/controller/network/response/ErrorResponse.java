/*
 * Maps a server error payload onto the Error model. Gson fills it through the no-argument
 * constructor, while the other constructor and the setters let code build or adjust one directly.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.Error;

public class ErrorResponse implements ResponseModel<Error> {
    @SerializedName("errorCode")
    int errorCode;

    @SerializedName("clientError")
    boolean clientError;

    @SerializedName("userMessage")
    String userMessage;

    @SerializedName("exceptionMessage")
    String exceptionMessage;

    /**
     * Default constructor to be used by Gson
     */
    public ErrorResponse(){
    }

    /**
     * Argument order matches field order, which differs from the order used for the Error
     * constructor in toModel.
     */
    public ErrorResponse(int errorCode, boolean clientError, String userMessage, String exceptionMessage) {
        this.errorCode = errorCode;
        this.clientError = clientError;
        this.userMessage = userMessage;
        this.exceptionMessage = exceptionMessage;
    }

    public void setClientError(boolean clientError) {
        this.clientError = clientError;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    /**
     * Only the code and both messages reach the model, with exceptionMessage passed before
     * userMessage; clientError is kept here but dropped by the conversion.
     */
    @Override
    public Error toModel() {
        return new Error(errorCode, exceptionMessage, userMessage);
    }
}
