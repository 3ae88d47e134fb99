/*
 * Holds a review: an id, a float rating, a message text and the author User. It is made Parcelable
 * so it can move between Android components, with the author nested as its own Parcelable.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Review implements Parcelable {

    private String id;
    private float rating;
    private String message;
    private User author;

    protected Review(Parcel in) {
        id = in.readString();
        rating = in.readFloat();
        message = in.readString();
        // The User class loader is passed so the nested author can be rebuilt. The field order
        // here must match writeToParcel.
        author = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeFloat(rating);
        dest.writeString(message);
        dest.writeParcelable(author, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Review> CREATOR = new Creator<Review>() {
        @Override
        public Review createFromParcel(Parcel in) {
            return new Review(in);
        }

        @Override
        public Review[] newArray(int size) {
            return new Review[size];
        }
    };
}
