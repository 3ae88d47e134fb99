/*
 * Bundles a trip's route and location data for Gson to serialize under the keys named in its
 * annotations. The route can travel as a full directions JsonObject, which Gson embeds as a nested
 * JSON object rather than a string, alongside two encoded polyline strings. Instances come from
 * the Lombok builder generated for the package-private constructor, which stores every argument
 * unchanged.
 */
package com.dralavik.drd.controller.network.request;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;

public class TripForm {

    @SerializedName("id")
    private String id;

    @SerializedName("googleDirections")
    private JsonObject googleDirections;

    @SerializedName("wazePolyline")
    private String wazePolyline;

    @SerializedName("googlePolyline")
    private String googlePolyline;

    /**
     * This is an int, so a builder that never sets it sends 0 instead of leaving the key out.
     */
    @SerializedName("activeAfter")
    private int activeAfter;

    @SerializedName("endCity")
    private String endCity;

    /**
     * The Java name is cased differently from startZipcode, but the annotations send both under
     * camel-case ZipCode keys.
     */
    @SerializedName("endZipCode")
    private String endzipcode;

    @SerializedName("startCity")
    private String startCity;

    @SerializedName("startZipCode")
    private String startZipcode;

    @SerializedName("pedestrianDestinationId")
    private String pedestrianDestinationId;

    @Builder
    TripForm(String id, JsonObject googleDirections, String wazePolyline, String googlePolyline, int activeAfter, String endCity, String endzipcode, String startCity, String startZipcode, String pedestrianDestinationId) {
        this.id = id;
        this.googleDirections = googleDirections;
        this.wazePolyline = wazePolyline;
        this.googlePolyline = googlePolyline;
        this.activeAfter = activeAfter;
        this.endCity = endCity;
        this.endzipcode = endzipcode;
        this.startCity = startCity;
        this.startZipcode = startZipcode;
        this.pedestrianDestinationId = pedestrianDestinationId;
    }

}
