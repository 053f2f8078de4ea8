/*
 * Shows the current user's QR code, requested from the server with a fixed amount of "0", and
 * saves or shares a picture of the details area as a JPEG. onCreate starts the QR request, and
 * onStatus draws the returned content into the image view or closes the screen on failure. A share
 * or save click records the choice in saveAction and goes through the permission check before
 * saveQrImage captures the layout, writes it to the Pictures collection and then shares or opens
 * it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.QRCodeGenerator;
import com.fennotro.data.QrRequestHandler;
import com.fennotro.data.StatusCallback;
import com.fennotro.data.ViewUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * As the StatusCallback this activity receives the QR reply in onStatus. This screen has no
 * customer-support lookup.
 */
public class QRActivity1 extends AppCompatActivity implements StatusCallback {

    public ImageView qrImageView;
    public LinearLayout detailsLayout, buttonLayout, shareLayout, saveLayout;
    /**
     * Holds the most recent capture of detailsLayout. It is reassigned on every save, and that
     * capture is the one compressed into the file.
     */
    public Bitmap qrBitmap;
    public TextView customerNameView;
    /**
     * Set to 1 for share and 2 for save. Any value other than 1 opens the saved image in a viewer.
     */
    public int saveAction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qractivity1);

        shareLayout = findViewById(R.id.shareLayout);
        saveLayout = findViewById(R.id.saveLayout);
        qrImageView = findViewById(R.id.ivQRCode);
        customerNameView = findViewById(R.id.tvCustomerName);
        buttonLayout = findViewById(R.id.buttonLayout);
        detailsLayout = findViewById(R.id.detailsLayout);

        // Requires AppUtils.currentUser to be set before this screen opens, because the name is
        // read with no null check.
        customerNameView.setText(AppUtils.currentUser.getBusiness_name());
        // The amount is fixed at "0" here. The reply is handled in onStatus.
        new QrRequestHandler(QRActivity1.this, QRActivity1.this, "0", "2", this, true).sendRequest();
        ViewUtils.applyClickEffect(shareLayout, saveLayout);
    }

    /**
     * From API 29 (Q) on, MediaStore writes need no permission, so the save is immediate. Below
     * that it runs only with write permission already granted. Otherwise both storage permissions
     * are requested under code 1234, and the save continues in onRequestPermissionsResult.
     */
    public final void checkPermissionAndSave() {
        // Android 10+ does not require WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(QRActivity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(QRActivity1.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1234);
            } else {
                // Directly request permission
                ActivityCompat.requestPermissions(QRActivity1.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1234);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1234 is handled, and only the first result (write) is checked. An empty
        // result array, as when the dialog is cancelled, is treated as a denial.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrImage();
            } else {
                AppUtils.showToast(QRActivity1.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * buttonLayout is set to GONE before detailsLayout is drawn into the bitmap and set back to
     * VISIBLE right after. The capture uses the layout's current width and height, so the view
     * must already have been laid out.
     */
    public final void saveQrImage() {
        buttonLayout.setVisibility(View.GONE);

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

        qrBitmap = bitmap;

        buttonLayout.setVisibility(View.VISIBLE);

        String appName = QRActivity1.this.getResources().getString(R.string.app_name);
        // With an app_name of "Pay" the display name becomes "Pay QR Code.jpg".
        String name = appName + " QR Code";

        try {
            OutputStream fos;
            Uri imageUri;

            // A null insert result fails requireNonNull and ends in the catch below with nothing
            // shared or opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29+ the image is registered in the shared images collection under
                // Pictures, and the returned content Uri is used both for writing and for sharing.
                ContentResolver resolver = QRActivity1.this.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Below API 29 the file is written directly to the public Pictures folder, and an
                // earlier file with the same name is overwritten. The FileProvider authority
                // package name + ".fileprovider" must match a manifest provider whose paths
                // include this folder, or getUriForFile throws into the catch below.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, name + ".jpg");
                fos = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(QRActivity1.this, QRActivity1.this.getPackageName() + ".fileprovider", image);
            }

            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Closing before the Uri is handed out makes sure the receiving app sees the complete
            // JPEG.
            Objects.requireNonNull(fos).close();

            // ✅ Share or open the saved image
            if (saveAction == 1) {
                shareImage(imageUri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpeg");
                // setFlags clears any earlier flags, so the read grant is added after it, which
                // lets the viewer open the content Uri.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(QRActivity1.this, e.getMessage());
                }
            }

        } catch (Exception e) {
            // Every failure on the write path, including a null MediaStore Uri, ends here with a
            // single generic message.
            e.printStackTrace();
            AppUtils.showToast(QRActivity1.this, getResources().getString(R.string.something_went_wrong));
        }
    }


    /**
     * Opens the system chooser with the image as EXTRA_STREAM and "<app name> QR Code" as both
     * subject and text. The read-grant flag gives the chosen app access to the Uri.
     */
    public final void shareImage(Uri imageUri) {
        String appName = QRActivity1.this.getResources().getString(R.string.app_name);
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
     * The choice has to be stored first, because the save may only complete later, after the user
     * answers the permission dialog.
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
    public void onStatus(String result, Boolean success) {
        if (success) {
            QRCodeGenerator qrCodeGenerator = QRCodeGenerator.getInstance(this);
            qrCodeGenerator.content = result;
            qrCodeGenerator.errorCorrection = ErrorCorrectionLevel.Q;
            qrCodeGenerator.margin = 2;

            Bitmap bitmap = qrCodeGenerator.generateQrBitmap();
            qrImageView.setImageBitmap(bitmap);
        } else {
            AppUtils.showToast(QRActivity1.this, getResources().getString(R.string.failed_to_generate_qr_code));
            finish();
        }
    }
}
