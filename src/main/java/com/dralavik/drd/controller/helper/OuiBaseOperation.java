/*
 * Extends BaseOperation with a response type that records network, server and HTTP error details.
 * The final error hook runs the base handling, then fills those fields from the failure and
 * reports it to TrackersManager. Endpoint errors give the status code and server error; plain I/O
 * failures mark a network error. doMain returns the response unchanged unless a subclass overrides
 * it.
 */
package com.dralavik.drd.controller.helper;

import android.content.Context;

import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.controller.network.EndPointError;
import com.dralavik.drd.model.Error;

import java.io.IOException;

public class OuiBaseOperation<ResponseType extends OuiBaseOperation.OperationResponse> extends BaseOperation<ResponseType> {

    /**
     * Default values
     */
    public OuiBaseOperation(Object operationController, Context context, Class<? extends BaseOperation.OperationResponse> responseType) {
        super(operationController, false, context, responseType);
    }

    /**
     * For chaining operations
     */
    public OuiBaseOperation(BaseOperation operation, Class<? extends BaseOperation.OperationResponse> responseType) {
        super(operation, responseType);
    }


    /**
     * Handle the error first before doing anything
     */
    @Override
    public final void handleErrorInBackground(ResponseType response, Throwable t) {
        // Base handling runs first, before the error fields are filled.
        super.handleErrorInBackground(response, t);

        // -1 marks a failure that carried no HTTP status; only an EndPointError overwrites it.
        response.setHttpErrorStatusCode(-1);
        EndPointError endPointError = null;
        if (t instanceof EndPointError) {
            endPointError = (EndPointError) t;

            if (endPointError.getServerError() != null) {
                response.setServerError(endPointError.getServerError());
            }

            response.setHttpErrorStatusCode(endPointError.getCode());
            // An endpoint error counts as a network error only when its cause is an IOException.
            response.setNetworkError(endPointError.getCause() instanceof IOException);
        }
        else if (t instanceof IOException) {
            response.setNetworkError(true);
        }

        // Endpoint errors go to the endpoint tracker, every other throwable to the generic
        // handled-exception tracker.
        if (endPointError != null) {
            TrackersManager.trackEndpointException(endPointError);
        }
        else {
            TrackersManager.trackHandledException(t);
        }
    }


    @Override
    public ResponseType doMain(ResponseType response) throws Throwable {
        return response;
    }


    /**
     * Operation ResponseType
     */
    public static class OperationResponse<OperationType> extends BaseOperation.OperationResponse<OperationType> {
        private boolean networkError;
        private Error serverError;
        private int httpErrorStatusCode;

        public OperationResponse() {
        }

        public void setNetworkError(boolean networkError) {
            this.networkError = networkError;
        }

        public void setHttpErrorStatusCode(int httpErrorStatusCode) {
            this.httpErrorStatusCode = httpErrorStatusCode;
        }

        public void setServerError(Error serverError) {
            this.serverError = serverError;
        }

        public boolean isNetworkError() {
            return networkError;
        }

        public Error getServerError() {
            return serverError;
        }

        public int getHttpErrorStatusCode() {
            return httpErrorStatusCode;
        }

        /**
         * reset the error to null
         */
        public void resetError() {
            // Clears server and network errors and sets the status code back to 0.
            this.serverError = null;
            this.networkError = false;
            serverError = null;
            this.httpErrorStatusCode = 0;
        }

        public int getServerCode() {
            // Prefers the server error's own code, else the HTTP status; e.g. after a plain I/O
            // failure this returns -1.
            return getServerError() == null ? getHttpErrorStatusCode() : getServerError().getCode();
        }
    }


}
