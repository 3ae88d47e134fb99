/*
 * Holds the data carried by one push notification: a type code from a fixed set, trip and request
 * ids, sender and receiver ids, a message and the sender's position. It can travel between Android
 * components as a Parcelable, and it also stands in as a PreselectedTripData source. Lombok
 * generates the accessors. The constructor that reads a Parcel must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.google.android.gms.maps.model.LatLng;

import lombok.Data;

@Data
public class PushNotification implements PreselectedTripData, Parcelable {

    /**
     * Values accepted by the NotificationType annotation below; the type field starts at
     * TYPE_UNKNOWN.
     */
    public final static int TYPE_UNKNOWN = 0;
    public final static int TYPE_COMMUNITY_CREATED = 1;
    public final static int TYPE_COMMUNITY_MEMBER_ACTION = 2;
    public final static int TYPE_MIXPANEL = 3;
    public final static int TYPE_TIME_SAVING = 4;
    public final static int TYPE_REMINDER_ALARM = 5;
    public final static int TYPE_COMMUNITY_PEDESTRIAN_DESTINATION = 6;

    /**
     * 1000 * 60 * 15 = 900,000 milliseconds, the same span as MINUTES_TO_HIDE_NOTIFICATION
     * expressed in minutes.
     */
    public static final long FIFTEEN_MINUTES = 1000 * 60 * 15;
    public static final int MINUTES_TO_HIDE_NOTIFICATION = 15;

    @NotificationType private int type = TYPE_UNKNOWN;

    private String tripId;
    private String requestId;
    private String message;
    private String senderId;
    private String receiverId;
    private boolean accepted;
    private boolean playSound;
    private String announcementsURL;
    private String mode;
    @Journey.JourneyType private int direction;
    private double senderLat;
    private double senderLng;
    private long notificationTime;
    private int notificationId;
    private int additionalMinutes;

    public PushNotification() {
    }

    /**
     * As PreselectedTripData it has no TripRequest, so callers must handle a null request.
     */
    @Override
    public TripRequest getRequest() {
        return null;
    }

    @Override
    public boolean isPushNotification() {
        return true;
    }

    /**
     * Reads each field in the same order writeToParcel wrote it. Reordering either side shifts
     * every later value into the wrong field.
     */
    protected PushNotification(Parcel in) {
        type = in.readInt();
        tripId = in.readString();
        requestId = in.readString();
        message = in.readString();
        senderId = in.readString();
        receiverId = in.readString();
        accepted = in.readByte() != 0;
        announcementsURL = in.readString();
        direction = in.readInt();
        mode = in.readString();
        senderLat = in.readDouble();
        senderLng = in.readDouble();
        notificationTime = in.readLong();
        notificationId = in.readInt();
        additionalMinutes = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(tripId);
        dest.writeString(requestId);
        dest.writeString(message);
        dest.writeString(senderId);
        dest.writeString(receiverId);
        // Parcel has no boolean write here, so accepted is stored as a byte of 1 or 0, and the
        // reader maps any nonzero byte back to true.
        dest.writeByte((byte) (accepted ? 1 : 0));
        dest.writeString(announcementsURL);
        dest.writeInt(direction);
        dest.writeString(mode);
        dest.writeDouble(senderLat);
        dest.writeDouble(senderLng);
        dest.writeLong(notificationTime);
        dest.writeInt(notificationId);
        dest.writeInt(additionalMinutes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    /**
     * The sender of the notification is exposed as the driver when it is used as trip data.
     */
    @Override
    public String getDriverId() {
        return senderId;
    }

    /**
     * A null argument is ignored, so the previous coordinates are kept rather than being cleared.
     */
    public void setSenderLatLng(LatLng senderLatLng) {
        if (senderLatLng != null) {
            this.senderLat = senderLatLng.latitude;
            this.senderLng = senderLatLng.longitude;
        }
    }

    /**
     * Both coordinates at 0 are treated as "no position", so a real sender at (0,0) also comes
     * back as null.
     */
    public LatLng getSenderLatLng() {
        return this.senderLat != 0 || this.senderLng != 0
                ? new LatLng(senderLat, senderLng)
                : null;
    }

    @IntDef(value = {
            TYPE_UNKNOWN,
            TYPE_COMMUNITY_CREATED,
            TYPE_COMMUNITY_MEMBER_ACTION,
            TYPE_MIXPANEL,
            TYPE_TIME_SAVING,
            TYPE_REMINDER_ALARM,
            TYPE_COMMUNITY_PEDESTRIAN_DESTINATION
    })
    public @interface NotificationType {
    }
}
