/*
 * Shows a live camera preview with a title, message and sample image supplied by the caller, and
 * returns the path of a captured photo. Tapping the button starts a capture. PictureCallback
 * writes the picture into a new JPEG file in the app's external pictures directory. When the file
 * is written, FileSavedCallback puts its absolute path into the "file_path" extra, sets RESULT_OK
 * and finishes. The camera is opened in onResume, closed in onPause and released in onDestroy.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.FileCallback;
import com.otaliastudios.cameraview.PictureResult;
import com.fennotro.bvmpe.R;
import com.fennotro.other_services.EditMember;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends AppCompatActivity {

    public final class PictureCallback extends CameraListener {

        public final class FileSavedCallback implements FileCallback {

            @Override
            public void onFileReady(File file) {
                Intent intent;
                // The flag only chooses which class the result intent names; the caller reads the
                // "file_path" extra.
                if(activity.isEditMember) {
                    intent = new Intent(activity, EditMember.class);
                } else {
                    intent = new Intent(activity, ProfileNew.class);
                }
                intent.putExtra("file_path", file.getAbsolutePath());
                // The result must be set before finish so the caller receives RESULT_OK along with
                // the path.
                activity.setResult(RESULT_OK, intent);
                activity.finish();
            }
        }

        public final CameraActivity activity;

        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            //Save image in external Directory
            try {
                // If the file cannot be created, the error is printed and swallowed, so no result
                // is set and the camera screen stays open.
                File file = createImageFile(activity);
                PictureResult pictureResult = result;
                FileCallback callback = new FileSavedCallback();
                // onFileReady in FileSavedCallback runs once the picture has been written to this
                // file.
                pictureResult.toFile(file, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PictureCallback(CameraActivity activity) {
            this.activity = activity;
        }
    }

    public TextView titleText, messageText;
    public CameraView cameraView;
    public ImageView photoPreview;
    public FloatingActionButton photoButton;
    public Boolean isEditMember = false;

    /**
     * createTempFile puts a random number between the prefix and ".jpg", so two captures in the
     * same second still get distinct names. If getExternalFilesDir returns null, createTempFile
     * falls back to the default temporary directory.
     */
    public static File createImageFile(CameraActivity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = TextFormat.concat("IMG_", timeStamp);
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        photoPreview = findViewById(R.id.imageView);

        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras are required. If any is missing, the layout's own text stays and
        // isEditMember stays false, even when that extra was sent.
        if(intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            // The extra is treated as a drawable resource id for the preview image.
            int photo = intent.getIntExtra("Photo", 0);

            titleText.setText(title);
            messageText.setText(message);
            photoPreview.setImageResource(photo);

            if(intent.hasExtra("isEditMember")) {
                isEditMember = intent.getBooleanExtra("isEditMember", false);
            }
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is delivered asynchronously to PictureCallback.onPictureTaken.
                cameraView.takePicture();
            }
        });

        cameraView.addCameraListener(new PictureCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with open in onResume, so the camera is released whenever the screen is not
        // in the foreground.
        cameraView.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.open();
    }
}
