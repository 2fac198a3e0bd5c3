/*
 * Static helpers with no shared state, each called on its own: a storage-state check, an album
 * directory lookup, memory-bounded bitmap decoding, a connectivity check and a raw-file HTTP
 * upload. upload reuses copy for both the request body and the response, and turns every I/O
 * failure into a logged null instead of an exception.
 */
package android.support.v7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Storage, bitmap and network helpers.
 */
public class IOUtil {

    /** Where pictures are uploaded: the bucket and the file name are appended. */
    private static final String UPLOAD_URL = "https://backend.example/upload/";

    public static boolean isExternalStorageMounted() {
        // A read-only mount reports a different state, so it counts as not mounted here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's picture directory for the album on external storage, made when missing.
     */
    public static File getAlbumDir(Context context, String albumName) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs runs only when the directory is missing; a failure is just logged and the File is
        // still returned, so callers can't assume it exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("IOUtil", "Couldn't create the album directory " + dir);
        }
        return dir;
    }

    /**
     * Decodes the image file, sampled down by powers of two while it stays at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while the next halving still meets both minimums: a 4000x3000
        // file asked for 1000x750 passes at 2 and 4, stops at 8 (500 < 1000), and decodes with
        // sampleSize 4 to 1000x750.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * Uploads the file at path into the bucket and returns the URL the server gives it, or null
     * when the upload fails.
     */
    public static String upload(String bucket, String path) {
        HttpURLConnection connection = null;
        try {
            File file = new File(path);
            // The address is the upload base, the bucket, a slash and the file's own name, so two
            // files with the same name in one bucket go to the same address.
            connection = (HttpURLConnection) new URL(UPLOAD_URL + bucket + "/" + file.getName()).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "image/jpeg");
            InputStream in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            // Any status other than 200, including other 2xx codes, is treated as a failed upload.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream response = connection.getInputStream();
            try {
                copy(response, body);
            } finally {
                response.close();
            }
            // The response body is taken as the file's URL, with surrounding whitespace such as a
            // trailing newline trimmed.
            return body.toString("UTF-8").trim();
        } catch (IOException e) {
            Log.w("IOUtil", "Couldn't upload " + path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies until read returns -1; neither stream is closed here, so callers own and close both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
