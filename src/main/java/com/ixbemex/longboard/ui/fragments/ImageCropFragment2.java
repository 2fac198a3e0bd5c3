package com.ixbemex.longboard.ui.fragments;

/**
 * Holds the crop callbacks its hosts implement.
 */
public class ImageCropFragment2 {

    public interface ImageCropListener {
        void onImageCropped(String path);

        void onCropCancelled();
    }
}
