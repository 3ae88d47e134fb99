/*
 * Immutable payload fired when one image has been obtained: the caller's string request code, a
 * Uri of the image file, and whether it came from the camera or the gallery.
 */
package com.dralavik.drd.ui.helper.imagepicker;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import com.dralavik.drd.controller.helper.events.BaseEvent;

public class ImageSelectedEvent extends BaseEvent {

    public static final String IMAGE_SOURCE_CAMERA = "CAMERA";
    public static final String IMAGE_SOURCE_GALLERY = "GALLERY";
    private final String requestCode;
    private final Uri filePath;
    @ImageSource
    private final String imageSource;

    public String getRequestCode() {
        return requestCode;
    }

    public Uri getFilePath() {
        return filePath;
    }

    public ImageSelectedEvent(@NonNull String requestCode, @NonNull Uri filePath, @ImageSource String imageSource) {
        this.requestCode = requestCode;
        this.filePath = filePath;
        this.imageSource = imageSource;
    }

    @ImageSource
    public String getImageSource() {
        return imageSource;
    }

    /**
     * Limits imageSource to CAMERA or GALLERY for lint only; other strings are not stopped at
     * runtime.
     */
    @StringDef({IMAGE_SOURCE_CAMERA, IMAGE_SOURCE_GALLERY})
    @interface ImageSource {
    }


}
