package com.dralavik.drd.controller.network.common;

import com.dralavik.drd.controller.network.ParseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list response entity.
 */
@SuppressWarnings("WeakerAccess")
public class ListResponse<ModelType, ResponseModelType extends ResponseModel<ModelType>> extends ArrayList<ResponseModelType> implements ResponseModel<List<ModelType>> {

    /**
     * Converts to data models.
     *
     * @return list of data models
     */
    @Override
    public ArrayList<ModelType> toModel() {
        // Hands this list of network entries to ParseUtils and returns the converted data models
        // it builds.
        return ParseUtils.parseModelResponseList(this);
    }

}
