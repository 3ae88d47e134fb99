/*
 * Wraps the raw result Intent of a multiple-image pick so it can be posted as a sticky event.
 */
package com.dralavik.drd.ui.helper.imagepicker;

import android.content.Intent;

public class GalleryMultipleImageSelectedEvent {
    private final Intent intent;

    public GalleryMultipleImageSelectedEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
