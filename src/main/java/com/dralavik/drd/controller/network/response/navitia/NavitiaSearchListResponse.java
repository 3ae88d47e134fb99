package com.dralavik.drd.controller.network.response.navitia;

import com.google.gson.annotations.SerializedName;
import com.dralavik.drd.controller.network.common.ResponseModel;
import com.dralavik.drd.model.NavitiaSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A navitia.io places reply limited to stop areas, e.g.
 * {"places":[{"name":"Gare de Lyon (Paris)","stop_area":{"name":"Gare de Lyon","coord":{"lat":"48.84","lon":"2.37"}}}]}
 */
public class NavitiaSearchListResponse implements ResponseModel<List<NavitiaSearchResult>> {

    @SerializedName("places")
    List<Place> places;

    /**
     * The stop area name is the result's name and the place's full label its address. No places
     * gives an empty list.
     */
    @Override
    public List<NavitiaSearchResult> toModel() {
        List<NavitiaSearchResult> results = new ArrayList<>();
        if (places == null) return results;
        for (Place place : places) {
            results.add(new NavitiaSearchResult(place.stopArea.name, place.name,
                    place.stopArea.coord.lat, place.stopArea.coord.lon));
        }
        return results;
    }

    static class Place {
        @SerializedName("name")
        String name;

        @SerializedName("stop_area")
        StopArea stopArea;
    }

    static class StopArea {
        @SerializedName("name")
        String name;

        @SerializedName("coord")
        Coord coord;
    }

    /**
     * navitia sends the numbers as strings; Gson reads them into doubles.
     */
    static class Coord {
        @SerializedName("lat")
        double lat;

        @SerializedName("lon")
        double lon;
    }
}
