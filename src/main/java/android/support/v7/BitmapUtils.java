/*
 * Rewrites a rotated photo file in place so its pixels are upright. The EXIF orientation is read
 * and mapped to an angle first, and only a nonzero angle leads to decoding, turning and saving
 * back to the same path. I/O failures are logged and end the method without throwing.
 */
package android.support.v7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for picked photos.
 */
public class BitmapUtils {

    /**
     * Turns the photo at the file uri upright when its EXIF orientation says it is rotated: the
     * file is decoded within maxWidth x maxHeight, rotated and written back as JPEG.
     */
    public static void fixImageOrientation(Context context, Uri uri, int maxWidth, int maxHeight) {
        String path = uri.getPath();
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored or transposed EXIF values fall
            // through to 0 and leave the file untouched.
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return;
            }
            // The decode is downsampled, so the rewritten file can have fewer pixels than the
            // original; a null result from an undecodable file ends the method with nothing
            // written.
            Bitmap bitmap = IOUtil.decodeSampledBitmap(path, maxWidth, maxHeight);
            if (bitmap == null) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // Opening this stream truncates the original file, which is why the bitmap is decoded
            // and rotated before it.
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Bitmap.compress writes no EXIF orientation, so a later call on the same file
                // finds the default and returns early.
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w("BitmapUtils", "Couldn't fix the orientation of " + path + ": " + e);
        }
    }
}
