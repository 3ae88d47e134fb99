/*
 * Parcelable value object for a group with id, name, image URL and address; Lombok generates
 * accessors, equals/hashCode and an all-fields constructor, and a factory builds a placeholder for
 * a user with no partner group.
 */
package com.dralavik.drd.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dralavik.drd.R;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class BusinessGroup implements Parcelable {

    /**
     * Sentinel id marking the placeholder built by createEmptyObject, so callers can tell it apart
     * from a real group.
     */
    public static final String ID_NOT_PARTNER = "ID_NOT_PARTNER";

    private String id;
    private String name;
    private String imageUrl;
    private Address address;

    public static BusinessGroup createEmptyObject(Context context) {
        return new BusinessGroup(ID_NOT_PARTNER, context.getString(R.string.not_working_in_partner), null, null);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering either side breaks
     * unparcelling.
     */
    protected BusinessGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeParcelable(address, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BusinessGroup> CREATOR = new Creator<BusinessGroup>() {
        @Override
        public BusinessGroup createFromParcel(Parcel in) {
            return new BusinessGroup(in);
        }

        @Override
        public BusinessGroup[] newArray(int size) {
            return new BusinessGroup[size];
        }
    };
}
