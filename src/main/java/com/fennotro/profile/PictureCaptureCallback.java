/*
 * When the camera library reports a picture, creates a file with createImageFile and has the
 * picture written there, with FileSaveCallback handling completion; any failure is printed and the
 * screen stays open.
 */
package com.fennotro.profile;

import com.otaliastudios.cameraview.PictureResult;

import java.io.File;

public final class PictureCaptureCallback extends com.otaliastudios.cameraview.CameraListener {

    public final PhotoCameraActivity activity;

    @Override
    public void onPictureTaken(PictureResult result) {
        try {
            File photoFile = PhotoCameraActivity.createImageFile(activity);
            result.toFile(photoFile, new FileSaveCallback(PictureCaptureCallback.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PictureCaptureCallback(PhotoCameraActivity activity) {
        this.activity = activity;
    }
}
