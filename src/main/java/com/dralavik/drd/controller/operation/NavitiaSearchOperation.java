/*
 * doMain picks one of two NavitiaService autocomplete calls by country, runs it synchronously with
 * execute, and maps the body to NavitiaSearchResult models. Both calls take the same token and the
 * typed text; only the coverage argument differs.
 */
package com.dralavik.drd.controller.operation;

import android.content.Context;

import com.dralavik.drd.controller.helper.OuiBaseOperation;
import com.dralavik.drd.controller.network.ApiManager;
import com.dralavik.drd.controller.network.NavitiaService;
import com.dralavik.drd.controller.network.response.navitia.NavitiaSearchListResponse;
import com.dralavik.drd.model.NavitiaSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches navitia.io stop areas matching the typed text. French users search the Île-de-France
 * coverage (the region of the app's Navigo pass); other countries search every coverage.
 */
public class NavitiaSearchOperation extends OuiBaseOperation<NavitiaSearchOperation.OperationResponse> {

    private static final String NAVITIA_TOKEN = "YOUR_NAVITIA_TOKEN";
    private static final String COVERAGE_FRANCE = "fr-idf";

    private final String searchText;
    private final String country;

    public NavitiaSearchOperation(Object tag, Context context, String searchText, String country) {
        super(tag, context, OperationResponse.class);
        this.searchText = searchText;
        this.country = country;
    }

    @Override
    public OperationResponse doMain(OperationResponse response) throws Throwable {
        NavitiaService service = ApiManager.getInstance().getNavitiaService();
        // The literal is on the left of equalsIgnoreCase, so a null country takes the all-coverage
        // call instead of throwing, and "fr" or "Fr" count as France.
        NavitiaSearchListResponse body = "FR".equalsIgnoreCase(country)
                ? service.navitiaWithCoverageAutocomplete(NAVITIA_TOKEN, COVERAGE_FRANCE, searchText).execute().body()
                : service.navitiaAutocomplete(NAVITIA_TOKEN, searchText).execute().body();
        // Checked after the network round trip, so a search cancelled while it waited stops here
        // instead of delivering its results.
        terminateIfCancelled();
        // A missing body yields an empty list rather than null.
        response.navitiaSearchResults = body != null ? body.toModel() : new ArrayList<>();
        return response;
    }

    public static class OperationResponse extends OuiBaseOperation.OperationResponse<NavitiaSearchOperation> {
        private List<NavitiaSearchResult> navitiaSearchResults;

        public List<NavitiaSearchResult> getNavitiaSearchResults() {
            return navitiaSearchResults;
        }
    }
}
