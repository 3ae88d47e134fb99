/*
 * Parcelable trip between a named source and destination address, typed as home-to-work or
 * work-to-home. createJourney fills both ends from a Profile's home and work addresses with
 * localized labels, and the parcel constructor and writeToParcel move the same five fields in the
 * same order.
 */
package com.dralavik.drd.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.dralavik.drd.R;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Journey implements Parcelable {
    public static final int JOURNEY_HOME_TO_WORK = 1;
    public static final int JOURNEY_WORK_TO_HOME = 2;

    /**
     * Restricted by lint to the JourneyType constants; a Journey built with the no-args
     * constructor leaves it 0, which matches neither.
     */
    @JourneyType
    private int type;

    private String srcName;
    private Address srcAddress;
    private String destName;
    private Address destAddress;

    protected Journey(Parcel in) {
        type = in.readInt();
        srcName = in.readString();
        srcAddress = in.readParcelable(Address.class.getClassLoader());
        destName = in.readString();
        destAddress = in.readParcelable(Address.class.getClassLoader());
    }

    /**
     * Swaps which profile address is the source: for type 2 (JOURNEY_WORK_TO_HOME) the source is
     * the work address labelled as work and the destination is the home address; type 1 reverses
     * this. Any other value, such as an int that slips past the annotation, throws
     * RuntimeException.
     */
    public static Journey createJourney(@NonNull Context context, @NonNull Profile profile, @JourneyType int type) {
        Journey journey = new Journey();
        journey.setType(type);
        if (type == JOURNEY_WORK_TO_HOME) {
            journey.setSrcAddress(profile.getWorkAddress());
            journey.setSrcName(context.getString(R.string.general_destination_work));
            journey.setDestAddress(profile.getHomeAddress());
            journey.setDestName(context.getString(R.string.general_destination_home));
        } else if (type == JOURNEY_HOME_TO_WORK) {
            journey.setDestAddress(profile.getWorkAddress());
            journey.setDestName(context.getString(R.string.general_destination_work));
            journey.setSrcAddress(profile.getHomeAddress());
            journey.setSrcName(context.getString(R.string.general_destination_home));
        } else {
            throw new RuntimeException("Unsupported Journey type " + type);
        }

        return journey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(srcName);
        dest.writeParcelable(srcAddress, flags);
        dest.writeString(destName);
        dest.writeParcelable(destAddress, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Journey> CREATOR = new Creator<Journey>() {
        @Override
        public Journey createFromParcel(Parcel in) {
            return new Journey(in);
        }

        @Override
        public Journey[] newArray(int size) {
            return new Journey[size];
        }
    };

    /**
     * Lets lint flag arguments to createJourney that are not one of the two constants.
     */
    @IntDef({JOURNEY_HOME_TO_WORK, JOURNEY_WORK_TO_HOME})
    public @interface JourneyType {
    }
}
