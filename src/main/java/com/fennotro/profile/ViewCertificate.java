/*
 * Shows the user's certificate. onCreate shows a progress dialog, downloads the template image
 * with Volley, and draws the current user's name, address, id and mobile onto a copy of it. The
 * finished bitmap goes into a zoomable PhotoView, and only then is the download button made
 * visible. onDownloadClick saves the displayed bitmap as a JPEG in Pictures and opens it. Before
 * Android Q it first asks for storage permission, and a granted result under request code 1234
 * leads back to the same save.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import androidx.core.app.ActivityCompat;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.ViewUtils;
import androidx.core.content.ContextCompat;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

public class ViewCertificate extends AppCompatActivity {

    /**
     * Used as the color of the progress dialog's window background; a color int of zero is fully
     * transparent.
     */
    public static final int NEW_FLAG = 0;

    public PhotoView certificateView;
    /**
     * Hidden in onCreate and shown only after the certificate has been drawn.
     */
    public ImageView downloadButton;

    /**
     * Shown while the template downloads and dismissed by both the success and the error callback.
     */
    public Dialog progressDialog;

    /**
     * Does nothing until an image is shown. It writes the displayed bitmap as "<app_name>
     * Certificate.jpg" and then opens it in an image viewer. Any failure while writing is logged
     * and told in a toast.
     */
    public final void saveCertificate() {
        if (certificateView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) certificateView.getDrawable()).getBitmap();
            String fileName = getResources().getString(R.string.app_name) + " Certificate";
            try {
                OutputStream out;
                Uri imageUri;
                // From Q on, the file goes through MediaStore into Pictures and needs no storage
                // permission; older versions write straight into the public Pictures directory.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    ContentResolver resolver = getContentResolver();
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // insert can return null. requireNonNull turns that into an exception, which
                    // the outer catch logs and shows, so nothing is written and no viewer opens.
                    out = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, fileName + ".jpg");
                    out = new FileOutputStream(image);
                    // This path needs a FileProvider with authority <package>.fileprovider to give
                    // a content URI the viewer can read, or getUriForFile throws into the outer
                    // catch.
                    imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
                }
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Objects.requireNonNull(out);
                out.close();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(imageUri, "image/jpeg");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The read grant lets the viewing app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app can view images, the exception's message is shown instead of the
                    // generic error.
                    AppUtils.showToast(ViewCertificate.this, e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(ViewCertificate.this, getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    public void onDownloadClick(View view) {
        // From Android Q on, no runtime permission is asked. Below it, WRITE_EXTERNAL_STORAGE must
        // already be granted to save at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveCertificate();
        } else {
            // Both branches make the same request; its outcome arrives in
            // onRequestPermissionsResult with code 1234.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_certificate);
        certificateView = findViewById(R.id.imageView);
        downloadButton = findViewById(R.id.ivDownload);
        progressDialog = new Dialog(ViewCertificate.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        // Not cancelable, so it stays until one of the Volley callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(NEW_FLAG));
        // Kept hidden so the user cannot save before a certificate bitmap exists.
        downloadButton.setVisibility(View.GONE);
        try {
            // A failure to show the dialog is only logged, so the download still starts.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request goes on the shared client built from the application context; 0 and 0 as max
        // width and height keep the image at its full decoded size.
        ClientAdapter.getInstance(getApplicationContext()).initClient().add(new ImageRequest(AppConstants.certificateUrl, new Response.Listener<Bitmap>() {
            @Override
            public final void onResponse(Bitmap bitmap) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) { e.printStackTrace(); }
                Bitmap newBitmap = null;
                try {
                    // A decoded bitmap can report a null config, so ARGB_8888 is used then to give
                    // createBitmap a valid one.
                    Bitmap.Config config = bitmap.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_8888;
                    }
                    // Text is drawn onto a new mutable copy because decoded bitmaps are immutable
                    // by default. All positions below come from the original's width and height,
                    // using integer division.
                    newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    // Name, address, id and mobile are drawn at fixed offsets on the certificate template
                    String text = AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname();
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.BLACK);
                    textPaint.setTextSize(20);
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    Rect bounds = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    // The name is centred on both axes, with y as the text baseline; for example,
                    // a 1000 by 700 image and a 200 by 20 text box give x = 400 and y = 340.
                    canvas.drawText(text, (bitmap.getWidth() - bounds.width()) / 2, (bitmap.getHeight() - bounds.height()) / 2, textPaint);

                    // Any null part is joined into the text as the word null.
                    String address = AppUtils.currentUser.getAddress() + ", " +
                            AppUtils.currentUser.getCity() + ", " +
                            AppUtils.currentUser.getTaluka() + ", " +
                            AppUtils.currentUser.getDist() + "-" +
                            AppUtils.currentUser.getPincode();
                    Paint addressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    addressPaint.setColor(Color.BLACK);
                    addressPaint.setTextSize(15);
                    addressPaint.setStyle(Paint.Style.FILL);
                    addressPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    Rect addressBounds = new Rect();
                    addressPaint.getTextBounds(address, 0, address.length(), addressBounds);
                    // Adding 120 before halving puts the address baseline 60 pixels below centre;
                    // with height 700 and text height 15 that gives (820 - 15) / 2 = 402.
                    canvas.drawText(address, (bitmap.getWidth() - addressBounds.width()) / 2, ((bitmap.getHeight() + 120) - addressBounds.height()) / 2, addressPaint);

                    String agentId = AppUtils.currentUser.getId();
                    Paint agentIdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    agentIdPaint.setColor(Color.BLACK);
                    agentIdPaint.setTextSize(15);
                    agentIdPaint.setStyle(Paint.Style.FILL);
                    agentIdPaint.setTypeface(Typeface.DEFAULT_BOLD);
                    Rect agentIdBounds = new Rect();
                    agentIdPaint.getTextBounds(agentId, 0, agentId.length(), agentIdBounds);
                    // Subtracting 220 shifts the id centre 110 pixels left, and adding 360 puts
                    // its baseline about 180 below centre; width 1000 and text width 80 give x =
                    // (780 - 80) / 2 = 350.
                    canvas.drawText(agentId, ((bitmap.getWidth() - 220) - agentIdBounds.width()) / 2, (bitmap.getHeight() + 360 - agentIdBounds.height()) / 2, agentIdPaint);

                    String mobile = AppUtils.currentUser.getMobile();
                    Paint mobilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mobilePaint.setColor(Color.BLACK);
                    mobilePaint.setTextSize(15);
                    mobilePaint.setStyle(Paint.Style.FILL);
                    mobilePaint.setTypeface(Typeface.DEFAULT_BOLD);
                    Rect mobileBounds = new Rect();
                    mobilePaint.getTextBounds(mobile, 0, mobile.length(), mobileBounds);
                    // Adding 440 and 405 before halving places the mobile number 220 pixels right
                    // of centre, with its baseline about 202 pixels below centre.
                    canvas.drawText(mobile, ((bitmap.getWidth() + 440) - mobileBounds.width()) / 2, (bitmap.getHeight() + 405 - mobileBounds.height()) / 2, mobilePaint);
                } catch (Exception e) {
                    // A failure after createBitmap leaves newBitmap set, so the partly drawn copy
                    // is still shown below.
                    e.printStackTrace();
                }
                // newBitmap is null only when the copy itself could not be created.
                if (newBitmap != null){
                    certificateView.setImageBitmap(newBitmap);
                    downloadButton.setVisibility(View.VISIBLE);
                } else {
                    AppUtils.showToast(ViewCertificate.this, "Something wrong in processing!");
                }
            }
        }, 0, 0, null, null, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) { e.printStackTrace(); }
                // The button stays hidden after a failed download, so nothing can be saved.
                AppUtils.showToast(ViewCertificate.this, error.getMessage());
            }
        }));
        ViewUtils.applyStyle(downloadButton);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are ignored.
        switch (requestCode) {
            case 1234:
                // Only the first result, WRITE_EXTERNAL_STORAGE, decides. An empty array, as when
                // the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCertificate();
                } else {
                    AppUtils.showToast(ViewCertificate.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }
}
