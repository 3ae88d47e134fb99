/*
 * Common read-only view of a place: its id, name, colours, code, position and address, passable as
 * a Parcelable.
 */
package com.dralavik.drd.model;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public interface SOI extends Parcelable {

    String getSoiId();

    String getColor();

    String getCode();

    String getTextColor();

    String getSoiName();

    LatLng getLatLng();

    Address getSoiAddress();
}
