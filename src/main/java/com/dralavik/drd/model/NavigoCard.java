/*
 * Parcelable card holder record whose fields Gson fills from JSON; Lombok generates accessors and
 * an empty constructor for it.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NavigoCard implements Parcelable {

    String id;

    /**
     * Gson reads this from the JSON key vianavigoPass rather than the field name; id, firstName
     * and lastName use their own names.
     */
    @SerializedName("vianavigoPass")
    String cardNumber;

    String firstName;

    String lastName;

    /**
     * Filled from the JSON key vianavigoPassPhoto.
     */
    @SerializedName("vianavigoPassPhoto")
    String imageUrl;

    /**
     * Field order matches writeToParcel exactly; a mismatch would shift values into the wrong
     * fields.
     */
    protected NavigoCard(Parcel in) {
        id = in.readString();
        cardNumber = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(cardNumber);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigoCard> CREATOR = new Creator<NavigoCard>() {
        @Override
        public NavigoCard createFromParcel(Parcel in) {
            return new NavigoCard(in);
        }

        @Override
        public NavigoCard[] newArray(int size) {
            return new NavigoCard[size];
        }
    };
}
