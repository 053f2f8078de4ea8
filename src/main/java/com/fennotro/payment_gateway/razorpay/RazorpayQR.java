/*
 * Shows a payment QR code whose image address comes from the server, and lets the user save or
 * share it. onCreate requests the QR details; onResult loads the image with Volley, and the save
 * and share buttons appear only once the bitmap arrives. Both buttons set buttonClicked and go
 * through the storage-permission check to saveQrToGallery. That method writes the bitmap as a
 * JPEG, then either shares the resulting Uri or opens it in a viewer, depending on buttonClicked.
 * Below Android 10 the write can wait for the permission answer in onRequestPermissionsResult.
 */
package com.fennotro.payment_gateway.razorpay;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

import com.android.volley.toolbox.ImageRequest;

public class RazorpayQR extends AppCompatActivity implements ResponseListener {

    public ImageView ivQR;
    public LinearLayout buttonLayout;
    /**
     * Non-cancelable spinner shown while the QR bitmap downloads.
     */
    public Dialog progressDialog;
    /**
     * 1 means share after saving, and 2 means view after saving. It must be set before
     * checkStoragePermissionAndSave, because the save may resume later from the permission
     * callback.
     */
    public int buttonClicked = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_qr);

        ivQR = findViewById(R.id.ivQR);
        buttonLayout = findViewById(R.id.buttonLayout);

        progressDialog = new Dialog(RazorpayQR.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        // A transparent window background leaves only the progress layout visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The buttons stay hidden until a bitmap is loaded, so in this flow saveQrToGallery is not
        // reached while the ImageView is empty.
        buttonLayout.setVisibility(View.GONE);
        HashMap<String, String> data = new HashMap<String, String>();
        new ApiRequestTask(RazorpayQR.this, this, ApiUrls.GET_QR_CODE, data, this, Boolean.TRUE).send();
    }

    @Override
    public final void onResult(String result, boolean status) {
        // Only replies with status false are handled.
        if(!status) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status_code = jsonObject.getString("status");
                if (status_code.equals("1")) {
                    // A missing or empty img_url leaves the screen with no image and no buttons,
                    // and shows no message.
                    String imageURL = jsonObject.has("img_url") ? jsonObject.getString("img_url") : "";
                    if(!imageURL.equals("")) {
                        try {
                            // show and dismiss are wrapped in try blocks because they can throw if
                            // the activity window is already gone.
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ImageRequest imageRequest = new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ivQR.setImageBitmap(response);
                                buttonLayout.setVisibility(View.VISIBLE);
                            }
                        }, 0, 0, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                AppUtils.showToast(RazorpayQR.this, error.getMessage());
                            }
                        });
                        // The request runs on the queue from ClientAdapter, and both callbacks
                        // dismiss the progress dialog.
                        ClientAdapter.getInstance(getApplicationContext()).initClient().add(imageRequest);
                    }
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSaveClick(View v) {
        buttonClicked = 2;
        checkStoragePermissionAndSave();
    }

    public void onShareClick(View v) {
        buttonClicked = 1;
        checkStoragePermissionAndSave();
    }

    public final void checkStoragePermissionAndSave() {
        // From Android 10 the MediaStore insert needs no storage permission, so only older
        // versions check WRITE_EXTERNAL_STORAGE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(RazorpayQR.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrToGallery();
        } else {
            // The answer arrives in onRequestPermissionsResult under code 1234, which resumes the
            // save.
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, perms, 1234);
            } else {
                ActivityCompat.requestPermissions(this, perms, 1234);
            }
        }
    }

    public final void saveQrToGallery() {
        // There is nothing to save before the QR image has been set.
        if (ivQR.getDrawable() == null) return;

        // Assumes the ImageView holds a BitmapDrawable, which setImageBitmap provides.
        Bitmap bitmap = ((BitmapDrawable) ivQR.getDrawable()).getBitmap();
        String fileName = getResources().getString(R.string.app_name) + " QR Code";

        try {
            Uri galleryUri;
            OutputStream fos;

            // Android 10 and above insert a MediaStore row under Pictures and write through its
            // content Uri. Older versions write the file directly into the public Pictures folder
            // and expose it through the FileProvider authority made of the package name plus
            // ".fileprovider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                galleryUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A failed insert throws here and ends in the catch below with the generic error
                // toast.
                Objects.requireNonNull(galleryUri);
                fos = contentResolver.openOutputStream(galleryUri);
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, fileName + ".jpg");

                fos = new FileOutputStream(image);
                galleryUri = FileProvider.getUriForFile(RazorpayQR.this, RazorpayQR.this.getPackageName() + ".fileprovider", image);
            }

            // Quality 100 is the highest JPEG setting, so the QR is saved with the least
            // compression loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos);
            fos.close();

            // Any value other than 1 opens the saved image in a viewer, with read access granted
            // to that app.
            if(buttonClicked == 1) {
                shareQrImage(galleryUri);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(galleryUri, "image/jpeg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    AppUtils.showToast(RazorpayQR.this, e.getMessage());
                }
            }
        } catch( Exception e) {
            e.printStackTrace();
            AppUtils.showToast(RazorpayQR.this, getResources().getString(R.string.something_went_wrong));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
            case 1234: {
                // Only the first result decides whether the save goes ahead; given the order in
                // perms, that is WRITE_EXTERNAL_STORAGE.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrToGallery();
                } else {
                    AppUtils.showToast(RazorpayQR.this, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Sends the saved image as a stream, with subject and text both set to the app-name caption,
     * and grants read access to the receiving app.
     */
    public final void shareQrImage(Uri uri) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String shareBody = getResources().getString(R.string.app_name) + " QR Code";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        sharingIntent.setType("image/jpg");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sharingIntent.putExtra(Intent .EXTRA_STREAM, uri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }
}
