/*
 * Hosts an ImageCropFragment built from the image URI and UI state extras of the launching intent,
 * and turns the fragment's callbacks into an activity result. A non-empty cropped URI comes back
 * as RESULT_OK with an extraImageUri extra. An empty URI or a cancel gives RESULT_CANCELED. The
 * activity finishes in every case.
 */
package com.ixbemex.longboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.ixbemex.longboard.ui.fragments.ImageCropFragment;

/**
 * Crops images
 */
public class ActivityCropImagePhoto extends AppCompatActivity implements ImageCropFragment.ImageCropListener {

    private static final String TAG = "ActivityCropImagePhoto";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_photo);

        /* instantiate fragment */
        ImageCropFragment imageCropFragment = ImageCropFragment.newInstance(getIntent().getStringExtra("extraImageUri"),
                (ActivityImage.UiState)getIntent().getSerializableExtra("extraUIstate"));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, imageCropFragment);
        ft.commit();

    }

    @Override
    public void onImageCropped(String imageUriStr) {
        Log.d(TAG, "onImageCropped called, uri: " + imageUriStr);

        // TextUtils.isEmpty treats null and the empty string alike, so either one is reported as a
        // cancel, not as an empty result.
        if (!TextUtils.isEmpty(imageUriStr)) {
        /* prepare results which will be returned to calling activity */
            Intent intent = new Intent();
            intent.putExtra("extraImageUri", imageUriStr);
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void onCropCancelled() {
        Log.d(TAG, "onCropCanceled called");

        setResult(RESULT_CANCELED);

        finish();
    }
}
