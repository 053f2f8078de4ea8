/*
 * Shows the logged-in retailer's QR code along with their name, business name and profile picture,
 * and saves or shares a picture of that card as a JPEG named after the retailer. onCreate requests
 * the retailer's details for the user's encrypted mobile number. The reply arrives in onDetails,
 * which fills the text views, starts ProfileImageTask to download the picture, and encodes the
 * retailer's fields as a JSON object into the QR bitmap. A share or save click records the choice
 * in saveAction, passes the permission check, and then saveQrImage captures detailsLayout, writes
 * it to Pictures, and shares or opens the file.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FiveFieldCallback;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.QRCodeGenerator;
import com.fennotro.data.ViewUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the FiveFieldCallback this activity receives the retailer details request's reply in
 * onDetails, which is where every label and the QR image get filled.
 */
public class RetailerQRView extends AppCompatActivity implements FiveFieldCallback {

    public ImageView profileImageView, qrImageView;
    public TextView retailerNameView, businessNameView, shareTextView, saveTextView;
    public LinearLayout buttonLayout, detailsLayout;
    /**
     * Holds the latest capture of detailsLayout. It is replaced on each save and is the bitmap
     * written to disk.
     */
    public Bitmap qrBitmap;
    /**
     * 1 after a share click and 2 after a save click. Any value other than 1 opens the saved file
     * in a viewer.
     */
    public int saveAction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrview);

        profileImageView = findViewById(R.id.civImage);
        retailerNameView = findViewById(R.id.tvRetailerName);
        businessNameView = findViewById(R.id.tvBusinessName);
        qrImageView = findViewById(R.id.ivQRCode);
        buttonLayout = findViewById(R.id.buttonLayout);
        shareTextView = findViewById(R.id.tvShare);
        saveTextView = findViewById(R.id.tvSave);
        detailsLayout = findViewById(R.id.detailsLayout);

        HashMap<String, String> params = new HashMap<>();
        // The mobile number is run through AppUtils.encrypt before it goes into the request
        // parameters. AppUtils.currentUser must already be set, because it is read with no null
        // check.
        params.put("retailer_mobile_number", AppUtils.encrypt(AppUtils.currentUser.getMobile()));
        // The reply, with the five retailer fields, comes back through onDetails.
        new GetApiTask(RetailerQRView.this, this, ApiUrls.RETAILER_DETAILS, params, this, true, 1).execute();

        ViewUtils.applyClickEffect(shareTextView, saveTextView);
    }

    /**
     * From API 29 (Q) on, saving through MediaStore needs no permission, so the save runs right
     * away. On older versions it needs write permission. If that is missing, both storage
     * permissions are requested under code 1234, and the save resumes in
     * onRequestPermissionsResult.
     */
    public final void checkPermissionAndSave() {
        // Android 10+ does not require WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(RetailerQRView.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(RetailerQRView.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1234);
            } else {
                // Directly request permission
                ActivityCompat.requestPermissions(RetailerQRView.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 1234);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 1234 is handled, and only grantResults[0], the write permission, is
        // checked. An empty array from a cancelled dialog counts as denied.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrImage();
            } else {
                AppUtils.showToast(RetailerQRView.this, getResources().getString(R.string.permission_denied));
            }
        }
    }


    /**
     * buttonLayout is set to GONE around the drawing of detailsLayout and made visible again
     * straight after. The bitmap takes the view's current laid-out size, so the view must already
     * be measured.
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

        // The file is named after the retailer name shown on screen, so a name of "Corner Shop"
        // gives "Corner Shop QR Code.jpg".
        String name = retailerNameView.getText().toString().trim() + " QR Code";

        try {
            OutputStream fos;
            Uri imageUri;

            // A null insert result fails requireNonNull and ends in the catch below with nothing
            // shared or opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29+ a row is added to the shared images collection under Pictures, and
                // its content Uri serves both for writing and for handing to other apps.
                ContentResolver resolver = RetailerQRView.this.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                // Below API 29 the JPEG goes straight into the public Pictures folder, replacing
                // any file with the same name. The FileProvider authority package name +
                // ".fileprovider" has to be declared with a path covering that folder, or
                // getUriForFile throws into the catch below.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, name + ".jpg");
                fos = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(RetailerQRView.this, RetailerQRView.this.getPackageName() + ".fileprovider", image);
            }

            qrBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is closed before sharing or opening, so the other app reads a complete
            // file.
            Objects.requireNonNull(fos).close();

            // ✅ Share or open the saved image
            if (saveAction == 1) {
                shareImage(imageUri);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpeg");
                // setFlags replaces previous flags, so the URI read grant must be added after it
                // for the viewer to open the file.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(RetailerQRView.this, e.getMessage());
                }
            }

        } catch (Exception e) {
            // Any failure while writing, including a null Uri from MediaStore, ends here with one
            // generic message.
            e.printStackTrace();
            AppUtils.showToast(RetailerQRView.this, getResources().getString(R.string.something_went_wrong));
        }
    }


    /**
     * The subject and text use the same retailer-name label as the file. The read grant lets the
     * app chosen in the system chooser open the stream Uri.
     */
    public final void shareImage(Uri imageUri) {
        String msg = retailerNameView.getText().toString().trim() + " QR Code";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, msg);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "Share using"));
    }


    /**
     * saveAction is stored first because the save may only run later, from
     * onRequestPermissionsResult.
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
    public void onDetails(String retailerID, String retailerName, String displayID, String businessName, String profileImage) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retailer_id", retailerID);
            jsonObject.put("retailer_name", retailerName);
            jsonObject.put("display_id", displayID);
            jsonObject.put("business_name", businessName);
            jsonObject.put("profile_image", profileImage);
            jsonObject.put("mobile_number", AppUtils.currentUser.getMobile());

            retailerNameView.setText(retailerName);
            businessNameView.setText(businessName);

            // The picture URL is AppConstants.IMAGE_BASE_URL followed directly by the profileImage
            // value from the reply.
            new ProfileImageTask().execute(new String[]{AppConstants.IMAGE_BASE_URL + profileImage});

            String text = jsonObject.toString();

            QRCodeGenerator qrCodeGenerator = QRCodeGenerator.getInstance(this);
            qrCodeGenerator.content = text;
            qrCodeGenerator.errorCorrection = ErrorCorrectionLevel.Q;
            qrCodeGenerator.margin = 2;

            Bitmap bitmap = qrCodeGenerator.generateQrBitmap();
            qrImageView.setImageBitmap(bitmap);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the profile picture. doInBackground runs off the main thread and returns the
     * decoded Bitmap, or null if opening or decoding fails. onPostExecute runs on the main thread
     * and puts the result into profileImageView, where null leaves the view with no image.
     */
    public final class ProfileImageTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String ImageUrl = ((String[]) objects)[0];
            Bitmap bitmap = null;
            // try-with-resources closes the network stream whether or not decoding succeeds.
            // decodeStream returns null for data it cannot decode.
            try (InputStream in = new URL(ImageUrl).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;

            super.onPostExecute(result);
            profileImageView.setImageBitmap(result);
        }
    }
}
