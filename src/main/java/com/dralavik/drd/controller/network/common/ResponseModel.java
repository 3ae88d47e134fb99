package com.dralavik.drd.controller.network.common;

/**
 * Represents a response model for a network entity, which converts a network model to a
 * local model.
 */
public interface ResponseModel<T> {

    /**
     * Converts to a data model.
     *
     * @return the data model that is equivalent of the network model
     */
    T toModel();
}
