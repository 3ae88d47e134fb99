package com.dralavik.drd.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * A store region of a country, read as is from the server's JSON.
 */
@Data
public class Region {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;
}
