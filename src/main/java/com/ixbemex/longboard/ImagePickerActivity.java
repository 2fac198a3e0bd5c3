/*
 * Base activity for screens that take a picture. As the add-image dialog's listener, it starts
 * either the camera, which writes into a new cache file shared through a FileProvider, or a
 * content picker, whose result is copied into a cache file. onActivityResult then hands an
 * absolute file path to onImageSelected, which subclasses override. The camera file's path is kept
 * in a field and saved in the instance state, because the activity may be recreated while the
 * camera app is in front.
 */
package com.ixbemex.longboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.IOUtil;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.AddImageDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the screens that take a picture: answers the add-image dialog by starting the camera
 * or the gallery, and hands the picked file's path to onImageSelected.
 */
public class ImagePickerActivity extends AppCompatActivity implements AddImageDialog.AddImageListener {

    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result,
     * so the two must differ.
     */
    static final int REQUEST_CAMERA = 7001;
    static final int REQUEST_GALLERY = 7002;

    /**
     * Path of the file the camera was asked to write. It is set before the camera starts and read
     * back when its result arrives, possibly after a restore from the instance state.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    @Override
    public void onTakePhoto() {
        // The millisecond timestamp in the name gives each capture a new file, so an earlier photo
        // is not overwritten.
        File file = new File(getCacheDir(), "camera" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        // The authority is the package name plus ".files", which must match the FileProvider
        // declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".files", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app permission to write to the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onChoosePhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here without calling onImageSelected.
        if (resultCode != RESULT_OK) {
            return;
        }
        // For the camera, the image is already at cameraPath, so the intent data is not read.
        if (requestCode == REQUEST_CAMERA && cameraPath != null) {
            onImageSelected(cameraPath);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // Gallery results are content URIs rather than files, so they are copied first. A null
            // path means the copy failed and the user has already seen a toast.
            String path = copyToFile(data.getData());
            if (path != null) {
                onImageSelected(path);
            }
        }
    }

    /**
     * The picked content is copied into the cache so the screens can read it as a file.
     */
    private String copyToFile(Uri uri) {
        File file = new File(getCacheDir(), "picked" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // The finally block closes the streams whether the copy succeeds or throws.
            try {
                IOUtil.copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w("ImagePicker", "Couldn't read the picked image " + uri + ": " + e);
            Toast.makeText(this, R.string.oooops, Toast.LENGTH_LONG).show();
            // Null signals the failure to onActivityResult, which then skips onImageSelected.
            return null;
        }
    }

    /**
     * Called with the path of the picked or taken image.
     */
    public void onImageSelected(String path) {
    }
}
