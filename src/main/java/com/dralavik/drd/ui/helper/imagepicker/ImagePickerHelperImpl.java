/*
 * Runs the image-picking flows for an activity or fragment host: a bottom-sheet chooser leads,
 * after Dexter permission checks, to a gallery pick, a camera capture into a FileProvider file, or
 * a multiple pick. Each launch stores the caller's string request code, and for the camera the
 * output Uri and file, in fields that onSaveInstanceState and the constructor carry across
 * recreation. In onActivityResult, gallery images are copied into app storage and camera photos
 * are optionally rotated off the main thread. An ImageSelectedEvent or
 * GalleryMultipleImageSelectedEvent is then fired sticky, and the pending fields are cleared.
 */
package com.dralavik.drd.ui.helper.imagepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cocosw.bottomsheet.BottomSheet;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.dralavik.drd.R;
import com.dralavik.drd.controller.TrackersManager;
import com.dralavik.drd.ui.helper.ImageHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImagePickerHelperImpl implements ImagePickerHelper {
    /**
     * Integer codes passed to startActivityForResult; onActivityResult tells the gallery,
     * multiple-pick and camera flows apart by them, while the String request code says which image
     * the caller asked for.
     */
    private static final int REQ_CODE_PICK_IMAGE = 93;
    private static final int REQ_CODE_PICK_MULTIPLE_IMAGE = 94;
    private static final int REQUEST_IMAGE_CAPTURE = 95;
    /**
     * Extra key under which the maximum selectable count is sent to the multiple-pick intent.
     */
    private static final String MAX_IMAGE_COUNT = "MAX_IMAGE_COUNT";

    private static final String IMAGE_TYPE = "image/*";
    /**
     * Bundle keys written in onSaveInstanceState and read back in the constructor; both sides must
     * use the same constants.
     */
    private static final String KEY_IMAGE_PATH = "com.lykehq.ui.core.ImageHelper.KEY_IMAGE_PATH";
    private static final String KEY_REQUEST_CODE = "com.lykehq.ui.core.ImageHelper.KEY_REQUEST_CODE";
    private static final String KEY_PHOTO_FILE = "com.lykehq.ui.core.ImageHelper.KEY_PHOTO_FILE";

    /**
     * When set, activities are started through the fragment so the result arrives in the
     * fragment's onActivityResult; otherwise the activity starts them.
     */
    @Nullable
    private final Fragment fragment;
    /**
     * Off by default; only camera captures are rotated, and only when this is set before the
     * camera result is handled.
     */
    private boolean rotationRequired = false;
    @NonNull
    private final Activity activity;
    @Nullable
    private Uri currentPhotoPath;
    @Nullable
    private String requestCode;
    @Nullable
    private BottomSheet bottomSheet;
    @Nullable
    private File photoFile;

    public ImagePickerHelperImpl(@NonNull Activity activity, @Nullable Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.activity = activity;
        this.fragment = fragment;
        // Restores the pending photo Uri, photo file and request code so a result that arrives
        // after recreation can still be matched.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getParcelable(KEY_IMAGE_PATH);
            requestCode = savedInstanceState.getString(KEY_REQUEST_CODE);
            String photoFilePath = savedInstanceState.getString(KEY_PHOTO_FILE);
            if (photoFilePath != null) {
                photoFile = new File(photoFilePath);
            }
        }
    }

    /**
     * Has effect only if called before the camera result is handled; gallery and multiple picks
     * ignore it.
     */
    public void setRotationRequired(boolean rotationRequired) {
        this.rotationRequired = rotationRequired;
    }

    /**
     * Show image source chooser dialog (gallery or camera)
     *
     * @param requestCodeParam used to identify the picked image
     */
    @Override
    public void showImageSourceChooserDialog(@NonNull @RequestCode String requestCodeParam) {

        // The PopupMenu is never shown; it only supplies a Menu to inflate the chooser items into,
        // so their ids, icons and titles can be copied into the bottom sheet.
        PopupMenu popup = new PopupMenu(activity, null);
        Menu menu = popup.getMenu();
        activity.getMenuInflater().inflate(R.menu.menu_image_picker, menu);


        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            builder = builder.sheet(menuItem.getItemId(), menuItem.getIcon(), menuItem.getTitle());
        }

        builder.listener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Both branches pass on the request code given to this call, so the picked image
                // is tagged for the caller that opened the chooser; any other item id does
                // nothing.
                switch (menuItem.getItemId()) {
                    case R.id.action_choose_photo:
                        //- pick from gallery
                        onSelectPicturesClicked(requestCodeParam);
                        break;
                    case R.id.action_take_photo:
                        //- pick from camera
                        onCameraIntent(requestCodeParam);
                        break;
                }
                // Reset after any item click so onPause will not try to dismiss a sheet that has
                // already acted.
                bottomSheet = null;
                return true;
            }
        }).show();

    }

    @Override
    public void onPause() {
        // Dismisses a chooser still open when the host pauses, then drops the reference.
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.dismiss();
            bottomSheet = null;
        }
    }

    /**
     * check permission and open gallery
     *
     * @param requestCodeParam used to identify the picked image
     */
    @Override
    public void onSelectPicturesClicked(@NonNull @RequestCode String requestCodeParam) {
        // Only storage read permission is requested for the gallery; on denial nothing happens,
        // and the rationale callback neither continues nor cancels the token.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        openImagePickerScreen(requestCodeParam);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {

                    }


                })
                .check();
    }

    /**
     * Open gallery screen
     *
     * @param requestCodeParam used to identify the picked image
     */
    void openImagePickerScreen(String requestCodeParam) {
        // save the request code to use later in case of gallery
        requestCode = requestCodeParam;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(IMAGE_TYPE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // Without a handler the user gets a toast and the case is tracked, instead of starting the
        // intent, which would throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            showToast(R.string.error_can_not_capture_image);
            TrackersManager.trackHandledException(new IllegalStateException("Can't find application that support picking image from gallery"));
        } else {
            startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
        }
    }

    /**
     *
     * @param requestCodeParam used to identify the picked image
     */
    @Override
    public void onSelectMultiplePicturesClicked(@NonNull @RequestCode String requestCodeParam, int maxAllowedAmount) {
        // save the request code to use later in case of gallery
        requestCode = requestCodeParam;

        // Starts the multiple-pick intent directly; its result is forwarded later as the raw
        // Intent, with no copying into app storage.
        final Intent galleryIntent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        // The limit reaches the picker only through this extra; maxAllowedAmount is not checked
        // here, so zero or negative values pass through unchanged.
        galleryIntent.putExtra(MAX_IMAGE_COUNT, maxAllowedAmount);
        startActivityForResult(galleryIntent, REQ_CODE_PICK_MULTIPLE_IMAGE);

    }

    /**
     * check permission and open camera
     *
     * @param requestCodeParam used to identify the picked image
     */
    @Override
    public void onCameraIntent(@NonNull @RequestCode String requestCodeParam) {
        // The camera path asks for storage read and camera permission together and opens the
        // camera only when every one is granted; a partial grant does nothing.
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        super.onPermissionsChecked(report);
                        if (report.areAllPermissionsGranted()) {
                            // open camera
                            openCamera(requestCodeParam);
                        }
                    }
                })
                .check();
    }

    /**
     * Open the camera screen
     *
     * @param requestCodeParam used to identify the picked image
     */
    private void openCamera(String requestCodeParam) {
        // save the request code to use later
        requestCode = requestCodeParam;

        // Any failure from creating the file to starting the activity, including FileProvider
        // rejecting the path, ends in the catch below.
        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // get the file where we will store captured picture
            photoFile = ImageHelper.createImageFile(activity);
            // The authority is the package name plus .fileprovider; it must match the provider
            // declared for the app, or getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".fileprovider",
                    photoFile);
            // Stored before the resolve check below, so it stays set even if the camera is not
            // started, until the next handled result clears it.
            currentPhotoPath = photoURI;
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            // Cause all potential sharing targets are resolved using the package manager,
            // re-grant all sharing targets to access the file
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(takePictureIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Read and write are granted because the camera app writes the capture into this
                // Uri; the grant goes to each package that has an activity able to handle the
                // capture intent.
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                activity.grantUriPermission(packageName, photoURI, flags);
            }
            // check if the camera intent can be handled
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
                showToast(R.string.error_camera_app_not_found);
                TrackersManager.trackHandledException(new IllegalStateException("Can't find application that support capturing images"));
            } else {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } catch (Exception error) {
            // Every exception here is reported to the user as a file-creation failure, whatever
            // its real cause.
            showToast(R.string.error_file_not_created);
            TrackersManager.trackHandledException(new IllegalStateException("Can't take camera image", error));
        }
    }

    /**
     * Handle the image result from gallery OR camera
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a failed or cancelled gallery or camera result gets a toast, and it returns before
        // the pending fields are cleared; a non-OK multiple-pick result still goes on to the
        // switch.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_PICK_IMAGE || requestCode == REQUEST_IMAGE_CAPTURE) {
                showToast(R.string.error_can_not_capture_image);
                return;
            }
        }
        // The int requestCode parameter shadows the String field, so this.requestCode is used
        // wherever the caller's tag is meant.
        switch (requestCode) {
            case REQ_CODE_PICK_IMAGE:
                // copy the file from gallery app to app private path
                Uri selectedImage = data.getData();
                // The event carries a file Uri of the private copy, not the gallery Uri; a null
                // copy leads to a toast and no event.
                Uri fileUri = copyFileFromGalleryToLocaleAppStorage(selectedImage);
                if (fileUri != null) {
                    new ImageSelectedEvent(this.requestCode, fileUri, ImageSelectedEvent.IMAGE_SOURCE_GALLERY).fireSticky();
                } else {
                    showToast(R.string.error_can_not_capture_image);
                }
                break;
            case REQ_CODE_PICK_MULTIPLE_IMAGE:
                // The raw Intent is wrapped as-is; the subscriber has to extract the picked images
                // from it.
                GalleryMultipleImageSelectedEvent multipleImageSelectedEvent = new GalleryMultipleImageSelectedEvent(data);
                EventBus.getDefault().postSticky(multipleImageSelectedEvent);
                break;
            case REQUEST_IMAGE_CAPTURE:
                if (currentPhotoPath != null) {
                    // Copied into locals because the fields are nulled at the end of this method,
                    // before onPostExecute runs on a later main-thread turn.
                    final String requestCodeLocal = this.requestCode;
                    final Uri photoUri = currentPhotoPath;
                    if (rotationRequired) {
                        // Rotation decodes and re-encodes the full image, so it runs in
                        // doInBackground, and the event is fired only after the file has been
                        // rewritten.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                rotateImageIfNeeded(photoFile.getAbsolutePath());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                new ImageSelectedEvent(requestCodeLocal, photoUri, ImageSelectedEvent.IMAGE_SOURCE_CAMERA).fireSticky();

                            }
                        }.execute();
                    } else {
                        new ImageSelectedEvent(requestCodeLocal, photoUri, ImageSelectedEvent.IMAGE_SOURCE_CAMERA).fireSticky();
                    }

                } else {
                    // Without a stored camera Uri no event is fired; the user gets a toast
                    // instead.
                    showToast(R.string.error_can_not_capture_image);
                }
                break;
            default:
                break;
        }

        // Cleared for every result that reaches this point, including unknown codes, so a later
        // result cannot reuse a stale tag or Uri.
        this.requestCode = null;
        this.currentPhotoPath = null;
    }

    @WorkerThread
    private void rotateImageIfNeeded(String path) {

        // Decodes at full size; if decoding fails and returns null, the NullPointerException from
        // getWidth is caught below with the other errors.
        Bitmap bitmap = readImageFile(path);
        Matrix matrix = new Matrix();
        // Example: EXIF ORIENTATION_ROTATE_90 gives 90, so a 4000x3000 bitmap comes out 3000x4000.
        // With an angle of 0 the image is still re-encoded and rewritten.
        matrix.postRotate(getImageOrientation(path));
        try {
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Overwrites the original path, so the camera Uri carried by the event then points at
            // the rotated image.
            saveBitmapToFile(path, rotatedBitmap);
        } catch (Throwable throwable) {
            TrackersManager.trackHandledException(throwable);
        }


    }

    /**
     * Writes PNG bytes to the given path whatever its extension; failures are tracked rather than
     * thrown, and the stream is closed in finally.
     */
    private void saveBitmapToFile(String path, Bitmap bitmap) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);

            // PNG is a lossless format, the compression factor (100) is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            TrackersManager.trackHandledException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                TrackersManager.trackHandledException(e);
            }
        }
    }


    /**
     * Maps the EXIF orientation tag to degrees. A missing tag defaults to ORIENTATION_NORMAL;
     * flips, transposes, unknown values and an IOException all give 0.
     */
    public static int getImageOrientation(String fileUri) {
        int exifOrientation, rotate = 0;
        try {
            File imageFile = new File(fileUri);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * No sampling is applied, so memory grows with the full pixel count: at 4 bytes per pixel, a
     * 4000x3000 image takes 48,000,000 bytes.
     */
    private Bitmap readImageFile(String path) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // source bitmap, result bitmap
        return BitmapFactory.decodeFile(path, bitmapOptions);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The host must call this and pass the same Bundle to the constructor on recreation; a
        // null photoFile is stored as a null string.
        outState.putParcelable(KEY_IMAGE_PATH, currentPhotoPath);
        outState.putString(KEY_REQUEST_CODE, requestCode);
        outState.putString(KEY_PHOTO_FILE, photoFile != null ? photoFile.getAbsolutePath() : null);
    }

    /**
     * Show toast
     */
    private void showToast(@StringRes int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Copy the file from gallery app to app private path
     */
    @Nullable
    private Uri copyFileFromGalleryToLocaleAppStorage(Uri selectedImage) {
        try {
            // The destination is created before the source is opened, so a null descriptor returns
            // null after that file already exists.
            File destinationFile = ImageHelper.createImageFile(activity);
            // For an unreadable Uri, openFileDescriptor throws FileNotFoundException, an
            // IOException, which the outer catch turns into null.
            ParcelFileDescriptor parcelFileDescriptor =
                    activity.getContentResolver().openFileDescriptor(selectedImage, "r");
            if (parcelFileDescriptor == null) {
                return null;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            InputStream input = new FileInputStream(fileDescriptor);
            try {
                // copy file
                OutputStream output = new BufferedOutputStream(new FileOutputStream(
                        destinationFile));
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte
                    // image needs at least three reads, for example 1024, 1024 and 452 bytes.
                    while ((len = input.read(buf)) != -1) {
                        output.write(buf, 0, len);
                    }

                    Uri fileUri = Uri.fromFile(destinationFile);
                    // The return sits inside both finally blocks, so output, then input and the
                    // descriptor, are closed before the Uri reaches the caller.
                    return fileUri;
                } finally {
                    output.close();
                }
            } finally {
                input.close();
                parcelFileDescriptor.close();
            }
        } catch (IOException e) {
            // Any IOException, including one thrown while closing, is tracked and gives null,
            // which the caller turns into a toast.
            TrackersManager.trackHandledException(new IllegalStateException("Can't load file from gallery", e));
            return null;
        }
    }

    @Nullable
    private String getFilePathFromGalleryIntent(Context context, Uri uri) {
        String filePath = null;
        String[] filePathColumn = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            } catch (Throwable throwable) {
                TrackersManager.trackHandledException(new IllegalStateException("couldn't get the image from gallery"));
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * The fragment takes precedence when both exist, so results reach whichever host must pass
     * them back to onActivityResult here.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
