/*
 * Parcelable error carrying a numeric code plus optional technical and user-facing messages; it
 * picks which message to display and classifies codes as authentication problems.
 */
package com.dralavik.drd.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Error implements Parcelable {

    // Error codes definition
    public static final int INVALID_SPONSOR_CODE = 101;
    public static final int AUTH_EXPIRED = 110; //expired auth key
    public static final int INVALID_CREDENTIAL = 121;
    public static final int AOUNT_NOT_VERIFIED = 123;
    public static final int INVALID_AUTH_TOKEN = 122;
    public static final int USER_ALREADY_REGISTERED = 131;
    public static final int INVALID_PASSWORD_VALUE = 132;
    public static final int NO_USER_FOUND = 139;

    /**
     * ErrorCode lets lint check that only the listed constants are assigned to code; it has no
     * effect at runtime.
     */
    @ErrorCode
    private int code;
    private String message;
    private String userMessage;

    /**
     * Prefers userMessage, falls back to message, and returns null when both are null or empty,
     * since TextUtils.isEmpty treats both as empty.
     */
    public String getDisplayMessage() {
        if (!TextUtils.isEmpty(userMessage)) {
            return userMessage;
        }

        if (!TextUtils.isEmpty(message)) {
            return message;
        }

        return null;
    }

    /**
     * True for codes 121 through 124 inclusive, which covers INVALID_CREDENTIAL,
     * INVALID_AUTH_TOKEN and AOUNT_NOT_VERIFIED; AUTH_EXPIRED (110) falls outside and returns
     * false.
     */
    public boolean isAuthenticationProblem() {
        return code >= INVALID_CREDENTIAL && code <= AOUNT_NOT_VERIFIED + 1;
    }

    /**
     * Reads code and both messages in the same order writeToParcel writes them.
     */
    protected Error(Parcel in) {
        code = in.readInt();
        message = in.readString();
        userMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(userMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    @IntDef({INVALID_SPONSOR_CODE, AUTH_EXPIRED, INVALID_CREDENTIAL, INVALID_AUTH_TOKEN, USER_ALREADY_REGISTERED, INVALID_PASSWORD_VALUE, NO_USER_FOUND, AOUNT_NOT_VERIFIED})
    public @interface ErrorCode {
    }
}
