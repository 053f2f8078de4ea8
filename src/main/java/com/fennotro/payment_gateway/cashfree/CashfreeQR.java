/*
 * Shows the merchant's payment QR code with the business name and support contact, and lets the
 * user share it or save it as a JPEG. Loading runs as a chain: onCreate asks for details, the
 * support branch of onResult reads the contact, chooses the VPA or token path through two pending
 * flags and calls requestCustomerSupport, and the token and VPA callbacks then lead to
 * requestQrCode, whose response the QR branch of onResult decodes into the image. requestType is
 * the one shared field that tells onResult which response arrived, so it must be set before each
 * request is sent. Share and save both pass through the permission check into saveQrToGallery, and
 * shareAction picks what follows the write.
 */
package com.fennotro.payment_gateway.cashfree;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.EcommerceApiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import qr.share.TokenCallback;
import qr.share.VpaCallback;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CashfreeQR extends AppCompatActivity implements ResponseListener, TokenCallback, VpaCallback {

    public ImageView qrImage;
    public LinearLayout detailsLayout, buttonLayout;
    public TextView companyNameText, customerCareText;
    /**
     * Stays 0 until a button is pressed; 1 means share after saving, and any other value (the save
     * button sets 2) opens the saved image in a viewer.
     */
    public int shareAction = 0;
    /**
     * vpa can come from the launching intent or from onVpaReceived, token only from
     * onTokenReceived; requestQrCode sends whatever token holds, even the initial empty string.
     */
    public String vpa = "", token = "";
    /**
     * onResult always sets these together so exactly one is true, and onTokenReceived reads them
     * to decide its next request; before that both are false.
     */
    public Boolean tokenFetchPending = false, vpaFetchPending = false;

    /**
     * One field serves every request, so a response is matched to whichever request type was set
     * last; boxed Integers are compared with compareTo rather than by identity.
     */
    public Integer requestType = 0;
    public final Integer QR_REQUEST = 1, CUSTOMER_SUPPORT_REQUEST = 2;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashfree_qr);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        qrImage = findViewById(R.id.ivQR);
        buttonLayout = findViewById(R.id.buttonLayout);
        companyNameText = findViewById(R.id.tvCompanyName);
        customerCareText = findViewById(R.id.tvCustomerCare);
        detailsLayout = findViewById(R.id.detailsLayout);
        companyNameText.setText(AppUtils.currentUser.getBusiness_name());
        buttonLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("vpa"))
            vpa = intent.getStringExtra("vpa");

        // Set before sending so the details response is handled by the support branch of onResult;
        // the request itself goes to QR_DETAILS_URL with no parameters.
        requestType = CUSTOMER_SUPPORT_REQUEST;
        ApiRequestTask task = new ApiRequestTask(CashfreeQR.this, CashfreeQR.this, ApiUrls.QR_DETAILS_URL, new HashMap<>(), CashfreeQR.this, true);
        task.send();
    }


    @Override
    public final void onResult(String result, boolean isFailed) {
        if (!isFailed) {
            if (requestType.compareTo(QR_REQUEST) == 0) {
                try {
                    JSONObject jsnobject = new JSONObject(result);
                    // status is compared as the string "1"; any other value only shows the
                    // server's message.
                    if (jsnobject.getString("status").equals("1")) {

                        String qr = "";

                        if (jsnobject.has("qr")) {
                            qr = jsnobject.getString("qr");
                        }

                        // An absent or empty qr leaves the image blank and the buttons hidden.
                        if (!qr.equals("")) {
                            // Strip a possible data URI prefix before decoding
                            String base64Image = qr.substring(qr.indexOf(",") + 1);
                            // If the text has no comma, indexOf returns -1 and substring(0) keeps
                            // the whole string, so plain base64 decodes unchanged.
                            final byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                            // BitmapFactory returns null for bytes it cannot decode, in which case
                            // the image view is cleared.
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            qrImage.setImageBitmap(decodedByte);
                            // The share and save buttons become visible only at this point, after
                            // a QR has been decoded.
                            buttonLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        AppUtils.showToast(CashfreeQR.this, jsnobject.getString("message"));
                    }
                } catch (Exception e) {
                    // Any parse or decode failure is only logged; the screen stays without a QR.
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(CUSTOMER_SUPPORT_REQUEST) == 0) {

                try {
                    JSONObject jsnobject = new JSONObject(result);
                    String customerSupportContact = jsnobject.getString("customer_support");
                    // Only the first of several comma-separated contacts is shown, for example "A
                    // , B" becomes "A".
                    if (customerSupportContact.contains(",")) {
                        String[] customer_support = customerSupportContact.split(",");
                        customerSupportContact = customer_support[0].trim();
                    }
                    customerCareText.setText(customerSupportContact);
                } catch (JSONException e) {
                    // A missing customer_support key leaves the text unchanged, but the flow still
                    // goes on to the flag choice and the next request below.
                    e.printStackTrace();
                }

                // With a known VPA the QR can be requested directly, otherwise a token is fetched first
                if (!vpa.equals("") && !vpa.equals("null")) {
                    // The literal string "null" is treated like an empty VPA and leads to the
                    // token path.
                    vpaFetchPending = true;
                    tokenFetchPending = false;
                } else {
                    vpaFetchPending = false;
                    tokenFetchPending = true;
                }
                requestCustomerSupport();
            }
        }
    }


    @Override
    public final void onTokenReceived(String token) {
        this.token = token;

        if (tokenFetchPending) {
            HashMap<String, String> validateData = new HashMap<>();
            validateData.put("token", AppUtils.encrypt(this.token));

            // On the token path the encrypted token is posted to CASHFREE_TOKEN_URL; requestType
            // is left unchanged by this call.
            EcommerceApiCallback apiCall = new EcommerceApiCallback(CashfreeQR.this, this, ApiUrls.CASHFREE_TOKEN_URL, validateData, this, true, 4);
            apiCall.execute();
        }else if (vpaFetchPending) {
            requestQrCode();
        }
    }


    @Override
    public final void onVpaReceived(String vpa) {
        this.vpa = vpa;
        requestQrCode();
    }

    public final void requestQrCode() {
        HashMap<String, String> validateData = new HashMap<>();
        validateData.put("token", AppUtils.encrypt(token));
        // Switching requestType here routes the coming response to the QR branch of onResult.
        requestType = QR_REQUEST;
        ApiRequestTask task = new ApiRequestTask(CashfreeQR.this, CashfreeQR.this, ApiUrls.CASHFREE_QR_URL, validateData, CashfreeQR.this, true);
        task.send();
    }

    public final void requestCustomerSupport() {
        GetApiTask task = new GetApiTask(CashfreeQR.this, CashfreeQR.this, ApiUrls.CUSTOMER_SUPPORT_URL, new HashMap<>(), CashfreeQR.this, true, 4);
        task.execute();
    }

    /**
     * The read-URI grant lets the receiving app open the content URI produced by saveQrToGallery.
     */
    public final void shareQrImage(Uri image) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        share.putExtra(Intent.EXTRA_STREAM, image);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share using"));
    }

    /**
     * Does nothing while no QR drawable is set; otherwise it snapshots the whole details layout
     * (QR, name and contact) at its current laid-out size.
     */
    public final void saveQrToGallery() {
        if (qrImage.getDrawable() != null) {
            // A layout with zero width or height makes createBitmap throw, which the outer catch
            // turns into the generic error toast.
            Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            detailsLayout.draw(canvas);

            String fileName = getResources().getString(R.string.app_name) + " QR Code";

            try {
                OutputStream fos;
                Uri contentUri;

                // From Android Q a MediaStore entry under Pictures is written without any storage
                // permission; a null insert fails requireNonNull and lands in the catch below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                    Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Objects.requireNonNull(imageUri);

                    fos = resolver.openOutputStream(imageUri);
                    contentUri = imageUri;
                } else {
                    // Before Q the file is written straight into public Pictures, which needs the
                    // write permission, and its URI comes from a FileProvider whose authority must
                    // match "<package>.fileprovider" in the manifest.
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File imageFile = new File(imagesDir, fileName + ".jpg");
                    fos = new FileOutputStream(imageFile);
                    contentUri = FileProvider.getUriForFile(CashfreeQR.this, CashfreeQR.this.getPackageName() + ".fileprovider", imageFile);
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos);
                // The stream is closed before the URI is handed to another app so that app reads
                // the finished file.
                fos.close();

                if (shareAction == 1) {
                    shareQrImage(contentUri);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, "image/jpeg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        // With no app able to view JPEGs, the exception's message is shown as a
                        // toast instead.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(CashfreeQR.this, e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(CashfreeQR.this, getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result, for WRITE_EXTERNAL_STORAGE, decides whether the save goes
                // ahead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrToGallery();
                } else {
                    AppUtils.showToast(CashfreeQR.this, getResources().getString(R.string.permission_denied));
                }
        }
    }

    public final void checkStoragePermissionAndSave() {
        // From Q on, the permission counts as granted, so the save runs at once.
        boolean hasWritePermission = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            hasWritePermission = ContextCompat.checkSelfPermission(CashfreeQR.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (hasWritePermission) {
            saveQrToGallery();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both branches request write and read permission under code 1234, and the save
                // then resumes in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(CashfreeQR.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                ActivityCompat.requestPermissions(CashfreeQR.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    public void onShareClick(View v) {
        shareAction = 1;
        checkStoragePermissionAndSave();
    }

    public void onSaveClick(View v) {
        shareAction = 2;
        checkStoragePermissionAndSave();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
