package com.dralavik.drd.controller.network.response.ireby;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of every Ireby call: error 0 means success, otherwise status tells what went wrong.
 */
public class IrebyResponse {

    @SerializedName("error")
    public int error;

    @SerializedName("status")
    public String status;
}
