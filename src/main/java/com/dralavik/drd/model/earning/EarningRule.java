/*
 * Holds a named circular area with an id, centre coordinates, radius, group and zip code. It
 * exposes its centre as a Maps LatLng and parcels its fields in one fixed order.
 */
package com.dralavik.drd.model.earning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import lombok.Data;

@Data
public class EarningRule implements Parcelable {

  private long id;
  private double latitude;
  private double longitude;
  private double radius;
  private long groupId;
  private String zipCode;
  private String name;

  /**
   * Builds a new LatLng on each call; LatLng clamps latitude to the range -90 to 90 and wraps
   * longitude, so 190 becomes -170.
   */
  public LatLng getLatLng() {
    return new LatLng(latitude, longitude);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeDouble(this.latitude);
    dest.writeDouble(this.longitude);
    dest.writeDouble(this.radius);
    dest.writeLong(this.groupId);
    dest.writeString(this.zipCode);
    dest.writeString(this.name);
  }

  /**
   * This constructor has to be written out, because declaring the Parcel constructor below would
   * otherwise leave the class without a no-argument constructor.
   */
  public EarningRule() {
  }

  protected EarningRule(Parcel in) {
    this.id = in.readLong();
    this.latitude = in.readDouble();
    this.longitude = in.readDouble();
    this.radius = in.readDouble();
    this.groupId = in.readLong();
    this.zipCode = in.readString();
    this.name = in.readString();
  }

  public static final Parcelable.Creator<EarningRule> CREATOR = new Parcelable.Creator<EarningRule>() {
    @Override
    public EarningRule createFromParcel(Parcel source) {
      return new EarningRule(source);
    }

    @Override
    public EarningRule[] newArray(int size) {
      return new EarningRule[size];
    }
  };
}
