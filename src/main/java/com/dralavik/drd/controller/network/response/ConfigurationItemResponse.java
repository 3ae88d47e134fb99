/*
 * Holds one immutable name/value string pair; Lombok generates the getters, equals, hashCode,
 * toString and the two-argument constructor.
 */
package com.dralavik.drd.controller.network.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Payload of a configuration item (name/value pair)
 */
@Data
@AllArgsConstructor
public final class ConfigurationItemResponse {
    @SerializedName("name")
    private final String name;
    @SerializedName("value")
    private final String value;
}
