package com.dralavik.drd.ui.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands texts and images to mail and social apps. An image is written to the cache and shared
 * through the "<package>.fileprovider" FileProvider.
 */
public final class SharingHelper {

    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_TWITTER = "com.twitter.android";

    private SharingHelper() {
    }

    /**
     * Opens a new mail holding text, for the user to address.
     */
    public static void sendMail(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    /**
     * target 1 shares to the Facebook app, 2 to the Twitter app. Without that app installed, any
     * app that takes an image may be picked.
     */
    public static void shareBitmapToFbOrTwitter(Context context, Bitmap bitmap, int target) {
        Intent intent = createBitmapIntent(context, bitmap);
        if (intent == null) {
            return;
        }
        intent.setPackage(target == 1 ? PACKAGE_FACEBOOK : PACKAGE_TWITTER);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        start(context, intent);
    }

    /**
     * Attaches the image to a new mail; the selector limits the choice to mail apps.
     */
    public static void sendBitmapByMail(Context context, Bitmap bitmap) {
        Intent intent = createBitmapIntent(context, bitmap);
        if (intent == null) {
            return;
        }
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        start(context, intent);
    }

    private static Intent createBitmapIntent(Context context, Bitmap bitmap) {
        // One file is reused, so only the latest shared image is kept in the cache.
        File directory = new File(context.getCacheDir(), "shared");
        directory.mkdirs();
        File file = new File(directory, "shared_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            TrackersManager.trackHandledException(e);
            Toast.makeText(context, R.string.error_file_not_created, Toast.LENGTH_LONG).show();
            return null;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        return new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static void start(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // A chooser started outside an activity needs its own task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
