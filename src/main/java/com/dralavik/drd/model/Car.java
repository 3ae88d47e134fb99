/*
 * Parcelable car record with brand, model, number, an optional color and a business flag; Lombok
 * supplies accessors and both constructors.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Car implements Parcelable {
    /**
     * Sentinel stored in color when none is set; it is also the field default, so a Car made with
     * the no-args constructor reports hasColor() as false.
     */
    public static final int COLOR_NOT_SPECIFIED = -1;

    private String id;
    private String brand;
    private String model;
    private String number;
    private int color = COLOR_NOT_SPECIFIED;
    private boolean isBusinessCar;

    /**
     * Field order must match writeToParcel exactly.
     */
    protected Car(Parcel in) {
        id = in.readString();
        brand = in.readString();
        model = in.readString();
        number = in.readString();
        color = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 otherwise, mirroring writeToParcel;
        // any nonzero byte reads back as true.
        isBusinessCar = in.readByte() != 0;
    }

    public boolean hasColor() {
        return color != COLOR_NOT_SPECIFIED;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(number);
        dest.writeInt(color);
        dest.writeByte((byte) (isBusinessCar ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
