/*
 * Local-broadcast event wrapping one PushNotification, parcelled the same way as
 * NotificationReceivedEvent: writeToParcel stores only the notification, and the protected
 * constructor reads it back with PushNotification's class loader. Lombok supplies getNotification
 * and an equals/hashCode based only on that field.
 */
package com.dralavik.drd.events;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dralavik.drd.controller.helper.events.LocalBroadcastEvent;
import com.dralavik.drd.model.PushNotification;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class NotifyCommunityEvent extends LocalBroadcastEvent implements Parcelable {
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_HIGH = 1;

    private final PushNotification notification;

    public NotifyCommunityEvent(@NonNull PushNotification notification) {
        this.notification = notification;
    }

    protected NotifyCommunityEvent(Parcel in) {
        // The read must mirror writeToParcel exactly, since the Parcel holds nothing else.
        notification =  in.readParcelable(PushNotification.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract so the framework can recreate the event or allocate
     * arrays of it.
     */
    public static final Creator<NotifyCommunityEvent> CREATOR = new Creator<NotifyCommunityEvent>() {
        @Override
        public NotifyCommunityEvent createFromParcel(Parcel in) {
            return new NotifyCommunityEvent(in);
        }

        @Override
        public NotifyCommunityEvent[] newArray(int size) {
            return new NotifyCommunityEvent[size];
        }
    };

    public String getMessage() {
        // Returns the wrapped notification's message unchanged.
        return notification.getMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeParcelable(notification, flags);
    }
}
