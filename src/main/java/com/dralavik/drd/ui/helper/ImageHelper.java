/*
 * Static helpers that load remote images into ImageViews with Picasso, build and tint vector
 * drawables for views and bitmaps, and create a timestamped JPEG file in app storage. Every URL
 * loader follows one rule: an empty or null URL never starts a request. Instead it shows a
 * placeholder or a random solid color, or leaves the view unchanged. The tint helpers mutate, tint
 * and draw a drawable onto a new bitmap of its intrinsic size.
 */
package com.dralavik.drd.ui.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dralavik.drd.R;
import com.dralavik.drd.utils.ColorFactoryUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageHelper {

    /**
     * A file name is built from the prefix, the timestamp and this separator; File.createTempFile
     * then inserts a random part before the .jpg suffix.
     */
    private static final String IMAGE_FILE_NAME_PREFIX = "JPEG_";
    private static final String IMAGE_FILE_NAME_SUFFIX = "_";
    private static final String IMAGE_FILE_SUFFIX = ".jpg";
    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";


    /**
     * Loads the URL as a parsed Uri and crops it with RoundedImageTransformation. With an empty
     * URL and a null placeholder, the view is left as it is.
     */
    public static void loadCircleImage(ImageView imageView, String url, @Nullable Drawable placeDrawable) {
        if (!TextUtils.isEmpty(url))
            Picasso.get().load(Uri.parse(url))
                    .placeholder(placeDrawable)
                    .transform(new RoundedImageTransformation())
                    .into(imageView);
        else if (placeDrawable != null)
            imageView.setImageDrawable(placeDrawable);
    }

    /**
     * Same as the Uri form but loads the string URL and resizes it to a sizePx by sizePx square.
     */
    public static void loadCircleImage(ImageView imageView, String url, int sizePx, @Nullable Drawable placeDrawable) {
        if (!TextUtils.isEmpty(url))
            Picasso.get().load(url)
                    .placeholder(placeDrawable)
                    .transform(new RoundedImageTransformation())
                    .resize(sizePx, sizePx)
                    .into(imageView);
        else if (placeDrawable != null)
            imageView.setImageDrawable(placeDrawable);
    }

    public static void loadCircleImage(ImageView imageView, String url) {
        loadCircleImage(imageView, url, null);
    }

    /**
     * The placeholder is set only for a non-zero id. Without a URL, the resource is shown only
     * when the id is positive.
     */
    public static void loadImage(ImageView imageView, String url, int placeDrawableId) {
        if (!TextUtils.isEmpty(url)) {
            RequestCreator request = Picasso.get().load(url);
            if (placeDrawableId != 0)
                request.placeholder(placeDrawableId);
            request.into(imageView);
        } else if (placeDrawableId > 0)
            imageView.setImageResource(placeDrawableId);
    }

    /**
     * An empty URL gets a random solid color instead of an image.
     */
    public static void loadImageCenterInside(ImageView imageView, String url) {
        if (!TextUtils.isEmpty(url))
            Picasso.get().load(url)
                    .centerInside()
                    .into(imageView);
        else
            imageView.setImageDrawable(new ColorDrawable(ColorFactoryUtils.randomColor()));
    }

    public static void loadImage(ImageView imageView, String url) {
        loadImage(imageView, url, true);
    }

    /**
     * When mustLoadImage is set, the image is first fetched into Picasso's cache. Both callbacks,
     * success and error, call back with false, which loads it into the view; after an error that
     * second load tries the URL once more. An empty URL shows a random color whatever the flag.
     */
    public static void loadImage(final ImageView imageView, String url, boolean mustLoadImage) {
        if (!TextUtils.isEmpty(url) && mustLoadImage) {
            Picasso.get().load(url).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    loadImage(imageView, url, false);
                }

                @Override
                public void onError(Exception e) {
                    loadImage(imageView, url, false);
                }
            });
        } else if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(imageView);
        } else
            imageView.setImageDrawable(new ColorDrawable(ColorFactoryUtils.randomColor()));
    }

    public static void setVectorDrawable(ImageView imageView, @DrawableRes int drawableRes) {
        imageView.setImageDrawable(loadVectorDrawable(imageView.getContext(), drawableRes));
    }

    /**
     * Wraps the vector in a LayerDrawable and sets it as the only compound drawable, clearing the
     * other three slots. An id of 0 removes the right drawable.
     */
    public static void setCompoundRightVectorDrawable(TextView textView, @DrawableRes int drawableId) {
        final Context context = textView.getContext();

        Drawable drawable = drawableId != 0 ?
                new LayerDrawable(new Drawable[]{
                        VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme())
                }) : null;
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }


    /**
     * Same as the right-hand version but for the left slot; an id of 0 clears it.
     */
    public static void setCompoundLeftVectorDrawable(TextView textView, @DrawableRes int drawableId) {
        final Context context = textView.getContext();

        Drawable drawable = drawableId != 0 ?
                new LayerDrawable(new Drawable[]{
                        VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme())
                }) : null;
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }


    /**
     * Stacks the step background with a state list that shows the checked vector when the view is
     * activated and the unchecked vector otherwise.
     */
    public static Drawable createSignUpStepIcon(Context context, @DrawableRes int checkedDrawableId, @DrawableRes int uncheckedDrawableId) {
        Drawable bkg = ContextCompat.getDrawable(context, R.drawable.bkg_selector_sign_up_step_icon);
        StateListDrawable icon = new StateListDrawable();

        icon.addState(new int[]{android.R.attr.state_activated}, VectorDrawableCompat.create(context.getResources(), checkedDrawableId, context.getTheme()));
        icon.addState(new int[]{}, VectorDrawableCompat.create(context.getResources(), uncheckedDrawableId, context.getTheme()));

        LayerDrawable layers = new LayerDrawable(new Drawable[]{bkg, icon});
        // The icon layer is inset by half the size difference on each side so it sits centered;
        // for example, a 48px background with a 24px icon gives 12px insets all round.
        int yMargin = (bkg.getIntrinsicHeight() - icon.getIntrinsicHeight()) / 2;
        int xMargin = (bkg.getIntrinsicWidth() - icon.getIntrinsicWidth()) / 2;
        layers.setLayerInset(1, xMargin, yMargin, xMargin, yMargin);
        return layers;
    }

    public static VectorDrawableCompat loadVectorDrawable(@NonNull Context context, @DrawableRes int drawableRes) {
        return VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme());
    }

    /**
     * mutate gives this drawable its own state, so the tint does not change other drawables loaded
     * from the same resource. The bitmap takes the vector's intrinsic pixel size, which must be
     * positive or createBitmap throws.
     */
    public static Bitmap tintVectorDrawable(@NonNull Context context, @DrawableRes int resourceId, int color) {
        Drawable drawable = loadVectorDrawable(context, resourceId).mutate();
        DrawableCompat.setTint(drawable, color);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap tintDrawable(@NonNull Context context, @DrawableRes int resourceId, int color) {
        // Works for any drawable resource. A drawable with no intrinsic size reports -1, which
        // makes createBitmap throw.
        Drawable drawable = ContextCompat.getDrawable(context, resourceId).mutate();
        DrawableCompat.setTint(drawable, color);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Creates the file in a public_pics folder under the app's private files directory; mkdirs
     * does nothing when the folder already exists. The timestamp uses Locale.US so its digits are
     * always ASCII, and the random part added by createTempFile keeps two calls within the same
     * second from colliding.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
        String imageFileName = IMAGE_FILE_NAME_PREFIX + timeStamp + IMAGE_FILE_NAME_SUFFIX;
        File storageDir = new File(context.getFilesDir(), "public_pics");
        storageDir.mkdirs();
        return File.createTempFile(imageFileName, IMAGE_FILE_SUFFIX, storageDir);
    }
}
