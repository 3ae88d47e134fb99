// Stand-in for the OneSignal SDK's OSNotification: a shown notification and its payload.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    public OSNotificationPayload payload;
    public int androidNotificationId;

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("androidNotificationId", androidNotificationId)
                    .put("payload", payload == null ? null : payload.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
