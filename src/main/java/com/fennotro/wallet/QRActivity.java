/*
 * Shows a QR code for the current user's business, built from content the server returns for the
 * amount passed in the launching intent, and lets the user save or share a picture of the details
 * area as a JPEG. onCreate starts two requests. The customer-support reply reaches onResult and
 * fills the support text, and the QR reply reaches onStatus, where the returned string is drawn
 * into the image view. A share or save click first records the choice in saveAction and then goes
 * through the storage permission check. saveQrImage then runs, either directly or from
 * onRequestPermissionsResult, captures detailsLayout into the Pictures collection, and reads
 * saveAction to decide whether to share the file or open it.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.QRCodeGenerator;
import com.fennotro.data.QrRequestHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.StatusCallback;
import com.fennotro.data.ViewUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the listener for the customer-support request (onResult) and the status
 * callback for the QR request (onStatus), so each reply comes back to a method of this class on
 * the screen that asked for it.
 */
public class QRActivity extends AppCompatActivity implements ResponseListener, StatusCallback {

    public ImageView qrImageView;
    public TextView companyNameView, customerCareView;
    public LinearLayout detailsLayout;
    public Button shareButton, saveButton;
    /**
     * Set to 1 by the share click and 2 by the save click, and read after the file is written. Any
     * value other than 1, including the initial 0, opens the saved image in a viewer instead of
     * sharing it.
     */
    public int saveAction = 0;
    /**
     * Stays "0" unless the launching intent carries an "Amount" extra. The value is read only
     * once, in onCreate, when it is handed to the QR request.
     */
    public String Amount = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r);

        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        qrImageView = findViewById(R.id.ivQRCode);
        companyNameView = findViewById(R.id.tvCompanyName);
        detailsLayout = findViewById(R.id.detailsLayout);
        shareButton = findViewById(R.id.btnShare);
        saveButton = findViewById(R.id.btnSave);
        customerCareView = findViewById(R.id.tvCustomerCare);

        Intent intent = getIntent();
        if (intent.hasExtra("Amount")) {
            Amount = intent.getStringExtra("Amount");
        }

        // AppUtils.currentUser must already be set when this screen opens, because its business
        // name is read here with no null check.
        companyNameView.setText(AppUtils.currentUser.getBusiness_name());
        ViewUtils.applyClickEffect(shareButton, saveButton);

        // This activity is passed in as the listener, so the reply is handled in onResult, which
        // fills customerCareView.
        new ApiRequestTask(QRActivity.this, this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), this, true).send();

        // The reply to this request arrives in onStatus. On success the returned string becomes
        // the QR content, and on failure the screen closes.
        new QrRequestHandler(
                QRActivity.this,
                QRActivity.this,
                Amount,
                "2",
                this,
                true).sendRequest();
    }

    /**
     * On API 29 (Q) and above the image goes into MediaStore, which needs no storage permission,
     * so the save runs at once. On older versions it runs only if write permission is already
     * granted. Otherwise write and read access are requested under code 1234, and the save resumes
     * in onRequestPermissionsResult once the user answers.
     */
    public final void checkPermissionAndSave() {
        // Android 10+ does not require WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(QRActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(QRActivity.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1234);
            } else {
                // Directly request permission
                ActivityCompat.requestPermissions(QRActivity.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1234);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the 1234 request is handled here. Only the first result, the write permission,
        // decides the outcome. An empty grantResults array, as when the dialog is dismissed,
        // counts as a denial.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrImage();
            } else {
                AppUtils.showToast(QRActivity.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Captures detailsLayout at its current on-screen width and height, so it has to run after
     * layout has given the view a size. The capture is written as a JPEG, and the resulting Uri is
     * then either shared or opened, depending on saveAction.
     */
    public final void saveQrImage() {
        // Get the layout you want to capture (e.g., the layout containing the QR code)
        View rootView = detailsLayout;

// Create a bitmap with the dimensions of the layout
        Bitmap bitmap = Bitmap.createBitmap(
                rootView.getWidth(),
                rootView.getHeight(),
                Bitmap.Config.ARGB_8888
        );

// Create a canvas to draw on the bitmap
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas); // Draw the layout onto the canvas

// 'bitmap' now contains the screenshot of the rootView layout


        String appName = QRActivity.this.getResources().getString(R.string.app_name);
        // For an app_name of "Pay" this gives "Pay QR Code", which becomes the file name "Pay QR
        // Code.jpg".
        String name = appName + " QR Code";

        try {
            OutputStream fos;
            Uri imageUri;

            // A null insert result fails requireNonNull and lands in the catch below, so nothing
            // is shared or opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29+ a row is inserted into the shared images collection under Pictures.
                // The content Uri that comes back is used both to write the bytes and to hand the
                // file to other apps.
                ContentResolver resolver = QRActivity.this.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Before API 29 the file is written straight into the public Pictures folder, and
                // a file of the same name is overwritten. FileProvider then turns the File into a
                // content Uri under the authority package name + ".fileprovider". That authority
                // must match a provider in the manifest whose paths cover this folder; otherwise
                // getUriForFile throws, and the catch below reports it.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, name + ".jpg");
                fos = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(QRActivity.this, QRActivity.this.getPackageName() + ".fileprovider", image);
            }

            // Quality 100 is the highest JPEG setting. JPEG has no alpha channel, so the
            // transparency of the ARGB_8888 capture is not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is closed before the Uri is handed to another app, so the written data is
            // complete when that app reads it.
            Objects.requireNonNull(fos).close();

            // ✅ Share or open the saved image
            if (saveAction == 1) {
                shareImage(imageUri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpeg");
                // setFlags replaces all earlier flags, so the read grant is added afterwards with
                // addFlags. Without that grant the viewer could not open the content Uri.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app can view image/jpeg. The file stays saved even
                    // then.
                    AppUtils.showToast(QRActivity.this, e.getMessage());
                }
            }

        } catch (Exception e) {
            // Catches a null MediaStore Uri, I/O failures and FileProvider configuration errors
            // alike, and shows one generic message for all of them.
            e.printStackTrace();
            AppUtils.showToast(QRActivity.this, getResources().getString(R.string.something_went_wrong));
        }
    }


    /**
     * Sends the image through the system chooser, with the same "<app name> QR Code" text as both
     * subject and body. The read-grant flag lets the receiving app open the content Uri in
     * EXTRA_STREAM.
     */
    public final void shareImage(Uri imageUri) {
        String appName = QRActivity.this.getResources().getString(R.string.app_name);
        String msg = appName + " QR Code";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, msg);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * Takes the clicked View, which it ignores. The action is stored before the permission check
     * because the save may finish later, in onRequestPermissionsResult.
     */
    public void onShareClick(View view) {
        saveAction = 1;
        checkPermissionAndSave();
    }

    public void onSaveClick(View view) {
        saveAction = 2;
        checkPermissionAndSave();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onStatus(String result, Boolean success) {
        if (success) {
            QRCodeGenerator qrCodeGenerator = QRCodeGenerator.getInstance(this);
            qrCodeGenerator.content = result;
            qrCodeGenerator.errorCorrection = ErrorCorrectionLevel.Q;
            qrCodeGenerator.margin = 2;

            Bitmap bitmap = qrCodeGenerator.generateQrBitmap();
            qrImageView.setImageBitmap(bitmap);
        } else {
            AppUtils.showToast(QRActivity.this, getResources().getString(R.string.failed_to_generate_qr_code));
            finish();
        }
    }

    @Override
    public void onResult(String result, boolean isSuccess) {
        if (!isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String customerCare = jsonObject.getString("customer_support");

                if (customerCare.contains(",")) {
                    customerCare = customerCare.split(",")[0].trim();
                }

                customerCareView.setText(customerCare);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
