/*
 * Local-broadcast event that wraps one PushNotification and can cross process or component
 * boundaries as a Parcelable. writeToParcel writes only the notification, and the Parcel
 * constructor reads it back, so the two must stay in step if fields are added. Lombok generates
 * getNotification and an equals/hashCode that compares only the notification field, not any
 * superclass state.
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
public class NotificationReceivedEvent extends LocalBroadcastEvent implements Parcelable {
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_HIGH = 1;

    private final PushNotification notification;

    public NotificationReceivedEvent(@NonNull PushNotification notification) {
        this.notification = notification;
    }

    protected NotificationReceivedEvent(Parcel in) {
        // The PushNotification class loader lets readParcelable instantiate the app's own type
        // when unparcelling.
        notification =  in.readParcelable(PushNotification.class.getClassLoader());
    }

    /**
     * Android uses this CREATOR to rebuild events from a Parcel; newArray only allocates an empty
     * array of the given size.
     */
    public static final Creator<NotificationReceivedEvent> CREATOR = new Creator<NotificationReceivedEvent>() {
        @Override
        public NotificationReceivedEvent createFromParcel(Parcel in) {
            return new NotificationReceivedEvent(in);
        }

        @Override
        public NotificationReceivedEvent[] newArray(int size) {
            return new NotificationReceivedEvent[size];
        }
    };

    public String getMessage() {
        // Delegates to the wrapped notification, so the message always matches what was passed in
        // or unparcelled.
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
