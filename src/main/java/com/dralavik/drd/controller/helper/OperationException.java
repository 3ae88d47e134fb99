/*
 * Unchecked exception that carries a cause together with the BaseOperation.OperationResponse it
 * relates to, readable through getResponse.
 */
package com.dralavik.drd.controller.helper;

/**
 * Operation Exception
 */
class OperationException extends RuntimeException {

  BaseOperation.OperationResponse response;

    public BaseOperation.OperationResponse getResponse() {
        return response;
    }

    public  OperationException (Throwable throwable,BaseOperation.OperationResponse response ) {
        super(throwable);
        this.response = response;
    }

    }
