/*
 * Registers a place from a Navitia search as a stop of interest for one journey direction and
 * country, and returns the stop the API creates. The constructor stores the inputs, and doMain
 * passes them to ApiManager.addNavitiaSoi. The resulting NavitiaSoi is placed on the response,
 * where callers read it through getNavitiaSoi.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.model.Journey;
import com.dralavik.drd.model.NavitiaSearchResult;
import com.dralavik.drd.model.NavitiaSoi;

public class AddSoiOperation extends OuiBaseOperation<AddSoiOperation.OperationResponse> {

    NavitiaSearchResult navitiaPlace;
    @Journey.JourneyType
    int direction;

    public AddSoiOperation(Object tag, Context context, NavitiaSearchResult navitiaPlace, @Journey.JourneyType int direction, String country) {
        super(tag, context, AddSoiOperation.OperationResponse.class);
        this.navitiaPlace = navitiaPlace;
        this.direction = direction;
        this.country = country;
    }

    /**
     * Declared after the constructor but set there with the other inputs; it is passed unchanged
     * to the API call.
     */
    String country;

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        ApiManager apiManager = ApiManager.getInstance();
        NavitiaSoi navitiaSoi = apiManager.addNavitiaSoi(navitiaPlace, direction, country);

        response.navitiaSoi = navitiaSoi;
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<AddSoiOperation> {

        NavitiaSoi navitiaSoi;

        public NavitiaSoi getNavitiaSoi() {
            return navitiaSoi;
        }
    }
}
