/*
 * Static helpers for a document-scanning app. They create the output folders on external storage,
 * check that the storage is mounted and writable, and record low free space on external or
 * internal storage through DocApplication setters that callers then read back. Other helpers build
 * timestamped paths, choose camera preview sizes and pixel formats, decode images scaled down to
 * size limits and turned by their EXIF orientation, and make thumbnails through ImageProcessor.
 * The storage-error dialog lives in one static field, so at most one is shown at a time and it can
 * be dismissed later from elsewhere.
 */
package com.ixletra.to.pdf.trial.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.valririx.docscanner.ExifInterface;
import com.valririx.docscanner.imageprocessing.ImageProcessor;
import com.ixletra.to.pdf.trial.DocApplication;
import com.ixletra.to.pdf.trial.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

public class DocUtil {
    /**
     * Aspect-ratio tolerance for getOptimalPreviewSize. For an 800x480 view (ratio 1.667), 640x480
     * (1.333, difference 0.333) is rejected, while 854x480 (1.779, difference 0.112) is accepted.
     */
    private static final double epsilon = 0.17;

    public static final String MARKET_LINK_DETAILS = "market://details?id=com.ixletra.to.pdf.trial";
    public static final String MARKET_LINK_FULL_VERSION = "market://search?q=pname:com.ixletra.to.pdf";

    /**
     * Read once when the class loads. Every folder path below ends with a slash, so callers can
     * append file names to it directly, and DIR_TEMP is the same folder as PDF_DIRECTORY.
     */
    private static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String PDF_DIRECTORY = STORAGE_DIRECTORY + "/ScanToPDF_Free/";
    private static final String PICTURES_DIRECTORY = STORAGE_DIRECTORY + "/ScanToPDF_Free/images/";
    private static final String PICTURES_THUMB_DIRECTORY = STORAGE_DIRECTORY + "/ScanToPDF_Free/thumbnails/";
    public static final String DIR_TEMP = STORAGE_DIRECTORY + "/ScanToPDF_Free/";

    /**Dialog*/
    private static AlertDialog mStorageErrorDialog;

    /**
     * Model strings compared exactly and case-sensitively by handleSamsungCamera.
     */
    private static String[] mSamsungModels = {
        "GT-i7500",
        "GT-i5700",
        "SHW-M100S",
        "GT-i9000",
        "T939",
        "GT-i5500",
        "i5801",
        "i8520",
        "GT-i8500",
        "P1000",
        "EPIC 4G",
        "i897",
        "SHW-M13OL",
        "SHW-M130K"
    };

    /**
     * The && chain stops at the first failure, so the later folders are not tried once an earlier
     * one could not be created.
     */
    public static boolean initDir() {
        if (checkDir(PDF_DIRECTORY) && checkDir(PICTURES_DIRECTORY) && checkDir(PICTURES_THUMB_DIRECTORY))
            return true;
        return false;
    }

    /**
     * Returns true when the path already exists and is not a regular file. A regular file in the
     * way is deleted and replaced by a folder; the delete result is not checked, so only the
     * mkdirs result is reported.
     */
    public static boolean checkDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }
        else if (file.isFile()) {
            file.delete();
            return file.mkdirs();
        }
        return true;
    }

    private static boolean checkFsWritable() {
        // Create a temporary file to see whether a volume is really writeable.
        // It's important not to put it in the root directory which may have a
        // limit on the number of files.
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        // A probe file in DCIM is created and then removed. Success proves that a real write
        // worked, not just that the mount state claims it would.
        File f = new File(directoryName, ".probe");
        try {
            // Remove stale file if any
            if (f.exists()) {
                f.delete();
            }
            // Because any stale probe was removed first, false here means the volume refused the
            // write rather than that the file already existed.
            if (!f.createNewFile()) {
                return false;
            }
            // Removed straight away so that a successful check leaves no file behind.
            f.delete();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public static boolean hasStorage() {
        return hasStorage(true);
    }

    /**
     * Mounted gives true, or the result of the write probe when writing is required. Read-only
     * gives true only when writing is not required. Every other state gives false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                return checkFsWritable();
            } else {
                return true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Rounds the orientation so that the UI is in a reasonable rotation
     * 
     * @param orientationInput
     * @return the rounded orientation
     */

    public static int roundOrientation(int orientationInput) {
        int orientation = orientationInput;
        // round to nearest cardinal orientation
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) orientation = 0;
        // Wraps values of 360 and above, so 400 becomes 40 and then 0. A negative input other than
        // -1 keeps a negative remainder, which falls into the first branch and gives 0.
        orientation = orientation % 360;
        int retVal;
        // Each band is centred on a right angle, 45 degrees either side. For example 100 gives 90,
        // 300 gives 270, and 320 gives 0 because it is past 315.
        if (orientation < (0 * 90) + 45) {
            retVal = 0;
        } else if (orientation < (1 * 90) + 45) {
            retVal = 90;
        } else if (orientation < (2 * 90) + 45) {
            retVal = 180;
        } else if (orientation < (3 * 90) + 45) {
            retVal = 270;
        } else {
            retVal = 0;
        }
        return retVal;
    }

    /**
     * Starts a plain-text share with no chooser. No exception is caught here, so an
     * ActivityNotFoundException reaches the caller.
     */
    public static void launchTellFriendIntent(Activity a) {
        Intent theShareItIntent = new Intent(Intent.ACTION_SEND);
        theShareItIntent.putExtra(Intent.EXTRA_SUBJECT, a.getString(R.string.tel_friend_subject));
        theShareItIntent.putExtra(Intent.EXTRA_TEXT, a.getString(R.string.tel_friend_message));
        theShareItIntent.setType("text/plain");
        a.startActivity(theShareItIntent);
    }

    public static void showRateApplicationDialog(final Activity activity) {
        // The positive button opens the store page through launchMarketDetails. The negative
        // button has a null listener, so it only closes the dialog.
        AlertDialog showRateApplicationDialog = new AlertDialog.Builder(activity)
        .setIcon(R.drawable.icon)
        .setTitle(R.string.app_name)
        .setMessage(activity.getResources().getString(R.string.rate_this_app_dialog_message)).setPositiveButton(
                R.string.rate_this_app_dialog_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchMarketDetails(activity);
                    }
                }).setNegativeButton(R.string.rate_this_app_dialog_negative, null).create();
        showRateApplicationDialog.show();
    }

    // Shows fatal error dialog, ends by finishing the activity
    public static void showFatalErrorAndFinish(final Activity activity, String title, String message) {
        final DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };

        // Not cancelable, so the back key cannot dismiss it; the only way out is the neutral
        // button, which finishes the activity.
        new AlertDialog.Builder(activity).setCancelable(false)
        .setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message).setNeutralButton(
                R.string.details_ok, buttonListener).create().show();
    }

    /**
     * Tries the market: URI first. If no activity can handle it, it opens the web address from the
     * scanner_url string resource instead; that second start is not wrapped in a try.
     */
    public static void launchMarketDetails(Context ctx) {
        Uri uri;
        try {
            uri = Uri.parse(MARKET_LINK_DETAILS);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            uri = Uri.parse(ctx.getString(R.string.scanner_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(intent);
        }
    }

    /**
     * Has no fallback: when no app handles the market: URI, the exception is swallowed and nothing
     * happens.
     */
    public static void getFullVersionFromMarket(Context ctx) {
        try {
            Uri uri = Uri.parse(MARKET_LINK_FULL_VERSION);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    public static void showStorageErrorAndFinish(final Activity activity) {
        // On click, storage is checked again with read-only accepted. If it is back, only the
        // dialog closes. If not, the activity ends with RESULT_FIRST_USER so its caller can tell
        // why it closed.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasStorage(false)) {
                    // Uses the static field, so it dismisses whichever dialog is stored when the
                    // click happens.
                    mStorageErrorDialog.dismiss();
                } else {
                    activity.setResult(Activity.RESULT_FIRST_USER);
                    activity.finish();
                }
            }
        };
        // A new dialog is built only when none is showing, so repeated calls while one is up do
        // not stack dialogs.
        if (mStorageErrorDialog == null || !mStorageErrorDialog.isShowing()) {
            mStorageErrorDialog = new AlertDialog.Builder(activity).setCancelable(false).setIcon(
                    android.R.drawable.ic_dialog_alert).setTitle(R.string.check_sdcard_error_title).setMessage(
                    R.string.check_sdcard_error_message).setNeutralButton(R.string.details_ok, buttonListener)
                    .create();
            mStorageErrorDialog.show();
        }
    }

    public static void dismissStorageErrorDialog() {
        // Does nothing when no dialog was ever created or the stored one is already hidden; the
        // reference is kept either way.
        if (mStorageErrorDialog != null && mStorageErrorDialog.isShowing()) {
            mStorageErrorDialog.dismiss();
        }
    }

    public static void checkLowExStorageFinished(final Context context) {
        // Only shows a long toast; the activity keeps running.
        Toast.makeText(context, R.string.not_enough_space, Toast.LENGTH_LONG).show();
    }

    /**
     * The flag is updated only when storage is mounted and writable. Otherwise DocApplication
     * keeps whatever value an earlier call set.
     */
    public static void checkLowExternalStorage(long threshold_storage_space) {
        if (DocUtil.hasStorage()) {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            // The block count is cast to long before the multiply so the product cannot overflow
            // int. For example, 2000 blocks of 4096 bytes is 8,192,000 bytes, which is not below
            // the 5,242,880 default, so storage is not low.
            long available_space = (long) stat.getAvailableBlocks() * stat.getBlockSize();

            if (available_space < threshold_storage_space) {
                DocApplication.setLowExternalStorage(true);
            } else {
                DocApplication.setLowExternalStorage(false);
            }
        }
    }

    public static boolean checkLowExternalStorageAndFinish(Context context) {
        // 5 MB
        return checkLowExternalStorageAndFinish(context, 5242880L);
    }

    /**
     * Returns true and shows the toast when the flag reads low after the refresh. Because the
     * refresh skips unmounted or unwritable storage, the answer can come from an earlier check.
     */
    public static boolean checkLowExternalStorageAndFinish(Context context, long threshold_storage_space) {
        checkLowExternalStorage(threshold_storage_space);
        if (DocApplication.isLowExternalStorage()) {
            checkLowExStorageFinished(context);
            return true;
        }
        return false;
    }

    public static void checkLowInStorageFinished(final Context context) {
        Toast.makeText(context, R.string.internal_storage_low, Toast.LENGTH_LONG).show();
    }

    public static void checkLowInternalStorage(long threshold_storage_space) {
        // Same calculation as for external storage, but on the data partition and with no mount
        // check, so the flag is updated on every call.
        String storageDirectory = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(storageDirectory);
        long available_space = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        if (available_space < threshold_storage_space) {
            DocApplication.setLowInternalStorage(true);
        } else {
            DocApplication.setLowInternalStorage(false);
        }
    }

    public static boolean checkLowInternalStorageAndFinish(Context context) {
        // 5 MB
        return checkLowInternalStorageAndFinish(context, 5242880L);
    }

    public static boolean checkLowInternalStorageAndFinish(Context context, long threshold_storage_space) {
        checkLowInternalStorage(threshold_storage_space);
        if (DocApplication.isLowInternalStorage()) {
            checkLowInStorageFinished(context);
            return true;
        }
        return false;
    }

    public static String createPdfPath(String docName) {
        // docName is used exactly as given; only the folder and the .pdf suffix are added.
        return PDF_DIRECTORY + docName + ".pdf";
    }

    public static boolean handleSamsungCamera(String model) {
        boolean ret = false;
        // Linear search with an exact equals, stopping at the first match. A null model throws
        // NullPointerException on the first comparison.
        for (int i = 0; i < mSamsungModels.length; ++i) {
            if (model.equals(mSamsungModels[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public static String createNamebyTime(String postfix) {
        long dateTaken = System.currentTimeMillis();
        // In Android DateFormat, kk is the hour from 1 to 24. Names only go down to the second, so
        // two calls in the same second give the same path.
        return PICTURES_DIRECTORY + DateFormat.format("yyyy-MM-dd.kk.mm.ss", dateTaken).toString() + postfix;
    }

    public static String createNamebyTime(String postfix, String path) {
        long dateTaken = System.currentTimeMillis();
        // Same as above, but path must end with a separator, because the timestamp is appended
        // directly.
        return path + DateFormat.format("yyyy-MM-dd.kk.mm.ss", dateTaken).toString() + postfix;
    }

    private static String createName(long dateTaken) {
        // Same pattern with a space between date and time and no folder or suffix.
        return DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
    }

    /**
     * Iterate over supported camera preview sizes to see which one best fits
     * the dimensions of the given view while maintaining the aspect ratio. If
     * none can, be lenient with the aspect ratio.
     * 
     * @param supportedPreviewSizes
     *            Supported camera preview sizes.
     * @param w
     *            The width of the view.
     * @param h
     *            The height of the view.
     * @return Best match camera preview size to fit in the view.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> supportedPreviewSizes, int w, int h) {
        final double ASPECT_TOLERANCE = epsilon;
        // Integer width over height as a double. A zero height gives an infinite or NaN ratio, so
        // no size passes the tolerance and the second pass decides.
        double aspectRatio = (double) w / h;
        // Try to find a size that matches aspect ratio and has the smallest size.
        Camera.Size optimalSize = null;
        for (Camera.Size size : supportedPreviewSizes) {
            double curAspectRatio = (double) size.width / size.height;
            if (Math.abs(aspectRatio - curAspectRatio) < ASPECT_TOLERANCE) {
                if (optimalSize != null) {
                    // A size replaces the current best only when it is strictly smaller in both
                    // width and height. The result therefore depends on list order: from 640x480,
                    // 320x240 and 176x144 in that order, with all three within tolerance, the
                    // result is 176x144, but a size smaller in only one dimension never wins.
                    if (optimalSize.height > size.height && optimalSize.width > size.width) {
                        optimalSize = size;
                    }
                } else {
                    optimalSize = size;
                }
            }
        }
        // Cannot find size that matches aspect ratio? Ignore the aspect ratio requirement
        if (optimalSize == null) {
            // Fallback pass using the same strictly-smaller rule over every size. An empty list
            // leaves both passes empty and returns null.
            for (Camera.Size size : supportedPreviewSizes) {
                if (optimalSize != null) {
                    if (optimalSize.height > size.height && optimalSize.width > size.width) {
                        optimalSize = size;
                    }
                } else {
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }

    /**
     * Prefers NV21, falls back to NV16; -1 if neither is supported
     * @param listOfFormats
     * @return
     */
    public static int getBestSupportedFormat(List<Integer> listOfFormats) {
        int bestFormat = -1;
        // NV21 stops the search at once. NV16 is remembered, but the loop keeps looking, so an
        // NV21 later in the list still wins.
        for(Integer value : listOfFormats){
            if(value == ImageFormat.NV21){
                bestFormat = ImageFormat.NV21;
                break;
            }else if(value == ImageFormat.NV16){
                bestFormat = ImageFormat.NV16;
            }
        }

        return bestFormat;
    }

    public static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // Rounds the raw factor up to a power of two when it is 8 or less, and up to a multiple of
        // 8 above that. For example 3 gives 4, 5 gives 8, 9 gives 16 and 17 gives 24.
        int initialSize = computeInitialSampleSize(
                options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Marks a limit the caller does not want applied.
     */
    private static final int UNCONSTRAINED = -1;
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // The smallest factor that brings the pixel count under the cap. A 4000x3000 image with a
        // 1,000,000 cap gives ceil(sqrt(12)) = ceil(3.46) = 4.
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 :
            (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // The largest factor that keeps both sides at least minSideLength. With 500 on the same
        // image this is min(8, 6) = 6, and because 6 is not below 4 the method returns 6.
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 :
            (int) Math.min(Math.floor(w / minSideLength),
                    Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel cap wins. A minSideLength of 1000 on that image
        // gives an upper bound of 3, below 4, so 4 is returned.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == UNCONSTRAINED) &&
                (minSideLength == UNCONSTRAINED)) {
            // With no limits at all the image is decoded at full size. The 128 default only
            // matters when a pixel cap is set alone, and that case returns the lower bound.
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static Bitmap makeBitmap(String filename,
            int minSideLength, int maxNumOfPixels) {
        // Delegates with EXIF rotation turned on.
        return makeBitmap(filename, minSideLength, maxNumOfPixels, true);
    }

    public static Bitmap makeBitmap(String filename,
            int minSideLength, int maxNumOfPixels, boolean orient) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // First pass reads only the header dimensions without allocating pixels. An outWidth
            // of -1 means the file could not be decoded, and the method then returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);

            if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
                options.inSampleSize = computeSampleSize(
                        options, minSideLength, maxNumOfPixels);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                // RGB_565 uses 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(filename, options);
                // Try rotating the image if we can.
                if (orient) {
                    ExifInterface exif = new ExifInterface(filename);
                    // A missing Orientation tag reads as 1 (upright), which skips the rotation.
                    int orientation = exif.getAttributeInt("Orientation", 1);
                    if (orientation != 1) {
                        Matrix m = new Matrix();
                        // Only EXIF values 3, 6 and 8 turn the image; any other value maps to 0
                        // degrees, so createBitmap copies the bitmap unturned.
                        int degree = getRotation(orientation);
                        m.postRotate(degree);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), m, false);
                    }
                }
            }
        } catch (OutOfMemoryError ex) {
            Log.e("Util", "OutOfMemoryError");
            bitmap = null;
        } catch (Exception ex) {
            Log.e("Util", "Can not read image");
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap makeBitmap(String filename) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Decodes at full resolution with no sampling, so large images use memory in full.
        Bitmap result = BitmapFactory.decodeFile(filename, options);
        try {
            ExifInterface exif = new ExifInterface(filename);
            int orientation = exif.getAttributeInt("Orientation", 1);
            // If decoding returned null and the image needs turning, getWidth throws
            // NullPointerException; it is caught and null is returned. An IOException from
            // ExifInterface leaves the unturned bitmap as the result.
            if (orientation != 1) {
                Matrix m = new Matrix();
                int degree = getRotation(orientation);
                m.postRotate(degree);
                result = Bitmap.createBitmap(result, 0, 0,
                        result.getWidth(), result.getHeight(), m, false);
            }
            System.gc();
        } catch (IOException ex) {
            Log.e("DocUtil", "Can't read image" + ex.getMessage());
        } catch (NullPointerException ex) {
            Log.e("DocUtil", "Can't read image" + ex.getMessage());
        }
        return result;
    }

    /**
     * Maps an EXIF orientation value to a rotation in degrees.
     */
    public static int getRotation(int orientation) {
        int rotation = 0;
        // Any value not listed, including the mirrored EXIF values, leaves the rotation at 0.
        switch (orientation) {
        case 1:
            rotation = 0;
            break;
        case 6:
            rotation = 90;
            break;
        case 3:
            rotation = 180;
            break;
        case 8:
            rotation = 270;
            break;
        }
        return rotation;
    }

    public static int getRotation(String filename) {
        // An unreadable file gives orientation 0, which also maps to 0 degrees.
        return getRotation(getOrientation(filename));
    }

    /**
     * Maps a rotation in degrees to an EXIF orientation value.
     */
    public static int getOrientation(int rotation) {
        int orientation = 1;
        // The inverse of getRotation(int) for 0, 90, 180 and 270 only; any other angle, such as
        // -90 or 450, gives 1.
        switch (rotation) {
        case 0:
            orientation = 1;
            break;
        case 90:
            orientation = 6;
            break;
        case 180:
            orientation = 3;
            break;
        case 270:
            orientation = 8;
            break;
        }
        return orientation;
    }

    public static int getImageRotation(String picture) {
        // A failed EXIF read leaves 1 in place, so the result is 0 degrees, the same as an upright
        // image.
        int orientation = 1;
        try {
            ExifInterface exif = new ExifInterface(picture);
            orientation = exif.getAttributeInt("Orientation", 1);
            Log.e("Util", "Exif Orientation");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Util", "Can't rotate image", e);
        }
        return getRotation(orientation);
    }

    public static int getOrientation(String picture) {
        // A failed read returns 0, which is not an EXIF value, while a readable file with no tag
        // returns 1.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(picture);
            orientation = exif.getAttributeInt("Orientation", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

    public static int[] getImageBound(String picture) {
        int[] bound = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Header-only decode: it returns the width and height without loading pixels, or null if
        // the file cannot be decoded.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(picture, options);
        if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
            bound = new int[] {
                options.outWidth,
                options.outHeight
            };
        }
        return bound;
    }

    public static String makeThumbnail(String filename) {
        // The thumbnail keeps the source's last path segment; a name with no slash gives
        // lastIndexOf -1, so the whole name is used.
        String thumb = new StringBuilder(PICTURES_THUMB_DIRECTORY)
                .append(
                        filename.substring(
                                filename.lastIndexOf('/') + 1,
                                filename.length()
                        )
                ).toString();
        try {
            int orientation = new ExifInterface(filename).getAttributeInt("Orientation", 1);
            int rotation = getRotation(orientation);
            Log.d("DocUtil", " exifOrientation = "+ orientation);
            Log.d("DocUtil", " imageOrientation = "+ rotation);
            // Passes both the raw EXIF value and the matching angle. Any non-zero return is
            // treated as failure and turned into null, as is an IOException from reading EXIF.
            if (ImageProcessor.getInstance().makeThumbnail(filename, thumb, orientation, rotation) != 0) {
                thumb = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            thumb = null;
        }
        return thumb;
    }

    public static void Assert(boolean cond) {
        // Throws whether or not JVM assertions are enabled, unlike the assert keyword.
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 into memory; a null bitmap returns null before any stream is made.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    private class StorageErrorClickListener implements DialogInterface.OnClickListener {
        private Activity mActivity;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (hasStorage(false)) {
                mStorageErrorDialog.dismiss();
            } else {
                mActivity.setResult(Activity.RESULT_FIRST_USER);
                mActivity.finish();
            }
        }
    }

    public static String fileSizeFormat(long size) {
        String text = "";
        // size / 1024 is long division, so fractions of a kilobyte are dropped before conversion.
        // For example 1536 bytes gives 1, shown as "1KB", and 5,000,000 bytes gives 4882, which is
        // over 1024, so it shows "4.77MB".
        double fSize = size / 1024;

        // Strictly greater, so exactly 1024 KB still prints as "1024KB". String.format uses the
        // default locale, so the decimal separator can differ.
        if (fSize > 1024.0) //MB
        {
            fSize = fSize / 1024.0;
            text = String.format("%.2fMB", fSize);
        } else {
            text = String.format("%.0fKB", fSize);
        }
        return text;
    }

    public static String getMimeType(String onlyfile) {
        String mime = null;
        // The text after the last dot, upper-cased, so matching ignores case. A name with no dot
        // uses the whole name, and any extension not listed, JPEG among them, returns null.
        String post = onlyfile.substring(onlyfile.lastIndexOf('.') + 1).toUpperCase();
        if (post.equals("CSV")) {
            mime = "text/csv";
        } else if (post.equals("TSV") || post.equals("TAB")) {
            mime = "text/tab-separated-values";
        } else if (post.equals("HTML") || post.equals("HTM")) {
            mime = "text/html";
        } else if (post.equals("DOC")) {
            mime = "application/msword";
        } else if (post.equals("DOCX")) {
            mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (post.equals("ODS")) {
            mime = "application/x-vnd.oasis.opendocument.spreadsheet";
        } else if (post.equals("ODT")) {
            mime = "application/vnd.oasis.opendocument.text";
        } else if (post.equals("RTF")) {
            mime = "application/rtf";
        } else if (post.equals("SXW")) {
            mime = "application/vnd.sun.xml.writer";
        } else if (post.equals("TXT")) {
            mime = "text/plain";
        } else if (post.equals("XLS")) {
            mime = "application/vnd.ms-excel";
        } else if (post.equals("XLSX")) {
            mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (post.equals("PDF")) {
            mime = "application/pdf";
        } else if (post.equals("PPT") || post.equals("PPS")) {
            mime = "application/vnd.ms-powerpoint";
        } else if (post.equals("PNG")) {
            mime = "image/png";
        } else if (post.equals("JPG")) {
            mime = "image/jpeg";
        }
        return mime;
    }

    public static String convertToString(InputStream is) throws IOException {
        if (is != null) {
            String encoding = "UTF-8";
            InputStreamReader isr = new InputStreamReader(is, encoding);
            BufferedReader br = new BufferedReader(isr);
            StringWriter sw = new StringWriter();
            char[] ch = new char[1024];
            // Reads as UTF-8 in 1024-character chunks; the stream is closed only after reading
            // finishes, and a null stream returns null.
            for (int count; (count = br.read(ch)) != -1;) {
                sw.write(ch, 0, count);
            }
            is.close();
            return sw.toString();
        }
        return null;
    }

    public static void write(File outputFile, InputStream is) throws IOException {
        // Truncates any existing file. The finally block closes both streams even when the copy
        // fails, so the caller's input stream cannot be used again.
        FileOutputStream fos = new FileOutputStream(outputFile);

        byte[] buffer = new byte[1024];
        try {
            for (int count; (count = is.read(buffer)) != -1;) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
    }

    public static void write(File outputFile, String s) throws IOException {
        FileOutputStream fos = new FileOutputStream(outputFile);
        // getBytes uses the platform default charset, which is UTF-8 on Android, and the file is
        // overwritten rather than appended.
        byte[] b = s.getBytes();
        try {
            fos.write(b);
        } finally {
            fos.close();
        }
    }

    public static void appendToTextFile(File outputFile, String line) throws IOException {
        // Opened in append mode and no newline is added, so the caller must include any line
        // separator in line.
        FileWriter fw = new FileWriter(outputFile, true);
        BufferedWriter bw = new BufferedWriter(fw);
        try {
            bw.write(line);
            bw.flush();
        } finally {
            bw.close();
        }
    }
}
