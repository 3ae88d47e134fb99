/*
 * Carries one wallet's currency details, balances and counters as a Lombok @Data Parcelable. The
 * only declared constructor reads from a Parcel, so @Data adds no constructor and CREATOR is how
 * this class builds instances. writeToParcel writes the same fourteen fields in the same order the
 * constructor reads them.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class WalletObject implements Parcelable {

  /**
   * Fields without a modifier can also be read and changed directly by other classes in this
   * package, bypassing the generated accessors.
   */
  long id;
  String currencyCode;
  String currencyImageCheckSum;
  double balance;
  double totalBalance;
  double onHoldBalance;
  int sharedTripsCount;
  int pedestrianBoardedRequestsCount;
  String currencySign;
  private double gain;
  private String currency;
  private String country;
  private String currencyPhotoChecksum;
  private String Active;

  /**
   * Reads must follow the order of writeToParcel exactly; a string field comes back null when null
   * was written.
   */
  protected WalletObject(Parcel in) {
    id = in.readLong();
    currencyCode = in.readString();
    currencyImageCheckSum = in.readString();
    balance = in.readDouble();
    totalBalance = in.readDouble();
    onHoldBalance = in.readDouble();
    sharedTripsCount = in.readInt();
    pedestrianBoardedRequestsCount = in.readInt();
    currencySign = in.readString();
    gain = in.readDouble();
    currency = in.readString();
    country = in.readString();
    currencyPhotoChecksum = in.readString();
    Active = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(currencyCode);
    dest.writeString(currencyImageCheckSum);
    dest.writeDouble(balance);
    dest.writeDouble(totalBalance);
    dest.writeDouble(onHoldBalance);
    dest.writeInt(sharedTripsCount);
    dest.writeInt(pedestrianBoardedRequestsCount);
    dest.writeString(currencySign);
    dest.writeDouble(gain);
    dest.writeString(currency);
    dest.writeString(country);
    dest.writeString(currencyPhotoChecksum);
    dest.writeString(Active);
  }

  public static final Creator<WalletObject> CREATOR =
      new Creator<WalletObject>() {
        @Override
        public WalletObject createFromParcel(Parcel in) {
          return new WalletObject(in);
        }

        @Override
        public WalletObject[] newArray(int size) {
          return new WalletObject[size];
        }
      };
}
