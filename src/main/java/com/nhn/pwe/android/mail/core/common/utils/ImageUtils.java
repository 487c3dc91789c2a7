package com.nhn.pwe.android.mail.core.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Bitmap conversions for thumbnails: to and from the bytes kept in the database, and turning a
 * photo upright by its EXIF orientation.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Lossless PNG bytes of the bitmap.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Decodes the bytes with the given options (null for defaults); null when the bytes are empty or
     * no image.
     */
    public static Bitmap getBitmapFromBytes(byte[] bytes, BitmapFactory.Options options) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Clockwise degrees (0, 90, 180 or 270) that the EXIF orientation of the image file asks for;
     * 0 when the file has none or cannot be read.
     */
    public static int getRotateDegree(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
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
            NLog.w("Failed to read exif of " + filePath);
            return 0;
        }
    }

    /**
     * A copy of bitmap turned clockwise by degree. The source is recycled when a new bitmap was made.
     */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
