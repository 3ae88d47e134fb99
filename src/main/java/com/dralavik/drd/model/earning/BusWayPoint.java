/*
 * Describes one stop of a bus line: its position in the line, map point, required flag, radius,
 * name and description. Lombok generates the accessors, and the Parcelable round trip uses a fixed
 * field order.
 */
package com.dralavik.drd.model.earning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class BusWayPoint implements Parcelable {

  String id;
  String lineId;
  long position;
  LatLng point;
  boolean required;
  double radius;
  String name;
  String desc;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.lineId);
    dest.writeLong(this.position);
    dest.writeParcelable(this.point, flags);
    // The flag is stored as byte 1 or 0, and the Parcel constructor treats any nonzero byte as
    // true.
    dest.writeByte(this.required ? (byte) 1 : (byte) 0);
    dest.writeDouble(this.radius);
    dest.writeString(this.name);
    dest.writeString(this.desc);
  }

  protected BusWayPoint(Parcel in) {
    this.id = in.readString();
    this.lineId = in.readString();
    this.position = in.readLong();
    this.point = in.readParcelable(LatLng.class.getClassLoader());
    this.required = in.readByte() != 0;
    this.radius = in.readDouble();
    this.name = in.readString();
    this.desc = in.readString();
  }

  public static final Parcelable.Creator<BusWayPoint> CREATOR = new Parcelable.Creator<BusWayPoint>() {
    @Override
    public BusWayPoint createFromParcel(Parcel source) {
      return new BusWayPoint(source);
    }

    @Override
    public BusWayPoint[] newArray(int size) {
      return new BusWayPoint[size];
    }
  };
}
