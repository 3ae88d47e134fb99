/*
 * Carries five per-user trip counters as a Lombok @Data Parcelable; writeToParcel and the Parcel
 * constructor handle the fields in one fixed order, and CREATOR rebuilds an instance from that
 * stream.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class UserStatistics implements Parcelable {

  public static final Creator<UserStatistics> CREATOR =
      new Creator<UserStatistics>() {
        @Override
        public UserStatistics createFromParcel(Parcel in) {
          return new UserStatistics(in);
        }

        @Override
        public UserStatistics[] newArray(int size) {
          return new UserStatistics[size];
        }
      };

  private float connectedKms;
  private int driveTime;
  private int numOfTrips;
  private int numOfHop;
  private int numOfHopiz;

  public UserStatistics() {}

  /**
   * Read order must match the write order below; all five fields are primitives, so none can come
   * back null.
   */
  protected UserStatistics(Parcel in) {
    connectedKms = in.readFloat();
    driveTime = in.readInt();
    numOfTrips = in.readInt();
    numOfHop = in.readInt();
    numOfHopiz = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeFloat(connectedKms);
    dest.writeInt(driveTime);
    dest.writeInt(numOfTrips);
    dest.writeInt(numOfHop);
    dest.writeInt(numOfHopiz);
  }
}
