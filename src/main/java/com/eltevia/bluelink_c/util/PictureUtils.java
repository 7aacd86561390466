package com.eltevia.bluelink_c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Photo file helpers for the camera and gallery pictures.
 */
public class PictureUtils {

    /**
     * Deletes a picture: an absolute path is deleted as a file, a bare name as a file of the app's
     * private storage (openFileOutput). True when a file was deleted.
     */
    public static boolean deleteBitmapFile(Context context, String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.isAbsolute()) {
            return file.delete();
        }
        return context.deleteFile(path);
    }

    /**
     * Decodes the file at path, keeping one pixel of every inSampleSize in each direction (2 gives
     * half the width and height). Null when the file cannot be decoded.
     */
    public static Bitmap getSampleSizeBitmap(String path, int inSampleSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The rotation the EXIF orientation of the file asks for: 0, 90, 180 or 270. */
    public static int exifOrientationToDegrees(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by degrees. The source is recycled when a new bitmap replaces
     * it. Null stays null, and 0 degrees returns the same bitmap.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }
}
