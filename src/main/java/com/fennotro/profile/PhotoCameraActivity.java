/*
 * Shows a camera preview with a title, message and sample image taken from the launching intent,
 * and takes a picture when the shutter button is pressed. The picture goes to
 * PictureCaptureCallback, which writes it to a file made by createImageFile. FileSaveCallback then
 * returns the file path to the caller and closes this screen. The front and back buttons switch
 * the lens, and the camera is opened in onResume and closed in onPause.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.fennotro.bvmpe.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCameraActivity extends AppCompatActivity {

    public TextView titleView, messageView;
    public CameraView cameraView;
    public FloatingActionButton photoButton, frontCameraButton, backCameraButton;
    public ImageView photoImageView;
    /**
     * Read by FileSaveCallback to pick the class put on the result intent.
     */
    public Boolean isEditMember = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_camera);

        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMessage);
        cameraView = (CameraView) findViewById(R.id.camera);
        photoButton = (FloatingActionButton) findViewById(R.id.photoButton);
        photoImageView = (ImageView) findViewById(R.id.imageView);
        frontCameraButton = (FloatingActionButton) findViewById(R.id.frontButton);
        backCameraButton = (FloatingActionButton) findViewById(R.id.backButton);

        // Binds the camera view to this activity's lifecycle, in addition to the explicit open,
        // close and destroy calls below.
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras must be present; otherwise the views keep their layout defaults, and
        // isEditMember stays false even when it was passed.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            String title = intent.getStringExtra("Title");
            String message = intent.getStringExtra("Message");
            // Photo is used as a drawable resource id for the sample image.
            int photo = intent.getIntExtra("Photo", 0);

            titleView.setText(title);
            messageView.setText(message);
            photoImageView.setImageResource(photo);
            if (intent.hasExtra("isEditMember")) {
                isEditMember = intent.getBooleanExtra("isEditMember", false);
            }
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });

        // Registered once here; this listener is what handles each picture taken with the shutter
        // button.
        cameraView.addCameraListener(new PictureCaptureCallback(PhotoCameraActivity.this));

        frontCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one of the two lens buttons is visible at a time, offering the lens not
                // currently in use.
                frontCameraButton.setVisibility(View.GONE);
                backCameraButton.setVisibility(View.VISIBLE);
                cameraView.setFacing(Facing.FRONT);
            }
        });

        backCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontCameraButton.setVisibility(View.VISIBLE);
                backCameraButton.setVisibility(View.GONE);
                cameraView.setFacing(Facing.BACK);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.open();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraView.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    /**
     * Creates a new empty file in the app's external Pictures directory. Its name starts with
     * "IMG_" plus a yyyyMMdd_HHmmss timestamp, File.createTempFile adds random characters so names
     * stay unique, and it ends in ".jpg". The IOException is passed to the caller.
     */
    public static File createImageFile(PhotoCameraActivity activity) throws IOException {
        Date now = new Date();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(now);
        String imageFileName = TextFormat.concat("IMG_", timeStamp);
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
}
