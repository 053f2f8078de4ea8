/*
 * Receives the saved photo file, sets RESULT_OK with the file's absolute path under "file_path",
 * and closes the camera activity.
 */
package com.fennotro.profile;

import android.app.Activity;
import android.content.Intent;

import com.fennotro.other_services.EditMember;

import java.io.File;

public final class FileSaveCallback implements com.otaliastudios.cameraview.FileCallback {

    public final PictureCaptureCallback pictureCallback;

    @Override
    public void onFileReady(File file) {
        Intent intent;
        // The result intent's class depends on the isEditMember flag taken from the launching
        // intent.
        if (pictureCallback.activity.isEditMember) {
            intent = new Intent(pictureCallback.activity, EditMember.class);
        } else {
            intent = new Intent(pictureCallback.activity, ProfileNew.class);
        }
        intent.putExtra("file_path", file.getAbsolutePath());
        pictureCallback.activity.setResult(Activity.RESULT_OK, intent);
        pictureCallback.activity.finish();
    }

    public FileSaveCallback(PictureCaptureCallback pictureCallback) {
        this.pictureCallback = pictureCallback;
    }
}
