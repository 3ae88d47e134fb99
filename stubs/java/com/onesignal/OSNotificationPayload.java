// Stand-in for the OneSignal SDK's OSNotificationPayload: what a push carries.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneSignal's payload has more fields, such as launchURL.
 */
public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("title", title).put("body", body).put("additionalData", additionalData);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
