/*
 * Shows a QR code generated on the device together with the business name and customer support
 * number, and lets the user share or save a snapshot of the details layout. onCreateView sends two
 * independent requests. The customer support reply fills customerCareView in onResult, and the QR
 * content reply reaches onStatus, which renders the bitmap through QRCodeGenerator. Either reply
 * may arrive first, since each touches its own views. Share and Save set saveMode and go through
 * the same permission path as the preview screen, ending in saveQrToGallery, which draws
 * detailsLayout into a JPEG and shares or opens it.
 */
package app.listeners;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QrShareFragment extends Fragment implements ResponseListener, StatusCallback {
    /**
     * Fixed to "0" by the only constructor and passed to QrRequestHandler as the user for the QR
     * content request.
     */
    public final String userId;
    public ImageView qrImage;
    public TextView companyNameView, customerCareView;
    public LinearLayout detailsLayout;
    public Button shareButton, saveButton;

    public int saveMode = 0; // 0 = None, 1 = Share, 2 = Save

    public QrShareFragment() {
        userId = "0";
    }

    /**
     * On API 29 and above, or when write permission is already held, this saves at once. Otherwise
     * it asks for write and read permission under code 1234, and onRequestPermissionsResult
     * completes the save.
     */
    public static void checkStoragePermission(QrShareFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(fragment.requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            fragment.saveQrToGallery();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_q_r1, container, false);

        qrImage = view.findViewById(R.id.ivQRCode);
        companyNameView = view.findViewById(R.id.tvCompanyName);
        detailsLayout = view.findViewById(R.id.detailsLayout);
        shareButton = view.findViewById(R.id.btnShare);
        saveButton = view.findViewById(R.id.btnSave);
        customerCareView = view.findViewById(R.id.tvCustomerCare);


        // AppUtils.currentUser must already be set when the view is created, because
        // getBusiness_name is called on it directly.
        companyNameView.setText(AppUtils.currentUser.getBusiness_name());

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the permission check, since a granted prompt resumes the save
                // later and reads this field then.
                saveMode = 1;
                checkStoragePermission(QrShareFragment.this);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMode = 2;
                checkStoragePermission(QrShareFragment.this);
            }
        });

        ViewUtils.styleButtons(shareButton,saveButton);


        // The reply from customerSupportUrl lands in onResult and fills only the support number.
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.customerSupportUrl, new HashMap<>(), this, true).send();

        // The reply from this request arrives through onStatus, which this fragment implements as
        // the StatusCallback.
        new QrRequestHandler(requireContext(), requireActivity(), userId, "2", this,true
        ).sendRequest();

        return view;
    }

    // Callback with the QR content; a reply that comes after the fragment has left its screen is
    // dropped.
    @Override
    public void onStatus(String s, Boolean status) {
        if (!isAdded()) return;
        if (status) {
            // The content, error correction level Q and margin 2 are set on the generator instance
            // right before generateQrBitmap, which reads them from that instance.
            QRCodeGenerator qrCodeGenerator = QRCodeGenerator.getInstance(requireContext());
            qrCodeGenerator.content = s;
            qrCodeGenerator.errorCorrection = ErrorCorrectionLevel.Q;
            qrCodeGenerator.margin = 2;
            Bitmap qrBitmap = qrCodeGenerator.generateQrBitmap();
            qrImage.setImageBitmap(qrBitmap);
        } else {
            // If QR generation failed, show a toast message and close the activity
            AppUtils.showToast(requireContext(), getResources().getString(R.string.failed_to_generate_qr_code));
            requireActivity().finish();
        }
    }

    @Override
    public void onResult(String result, boolean validate) {
        // Only runs when validate is false; other replies leave the support number at whatever the
        // layout shows.
        if (!validate) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A comma-separated value keeps only its first entry, trimmed; for example "111,
                // 222" shows "111". A missing key throws JSONException, which is only printed.
                String customerCarNumber = jsonObject.getString("customer_support");
                if(customerCarNumber.contains(",")) {
                    String[] numbers = customerCarNumber.split(",");
                    customerCarNumber = numbers[0].trim();
                }
                customerCareView.setText(customerCarNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first grant result, the write permission, decides; denial shows the
                // permission_denied toast, and other request codes do nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    saveQrToGallery();
                else
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.permission_denied));
                break;
        }
    }


    public void saveQrToGallery() {
        // Captures detailsLayout as drawn at its current size. The layout must already be measured
        // with nonzero width and height, because Bitmap.createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
        detailsLayout.draw(new Canvas(bitmap));
        // Both files share one fixed name. Before API 29 a new save overwrites the previous file.
        String fileName = getResources().getString(R.string.app_name) + " QR Code";

        Uri uri;
        OutputStream fos;
        try {
            // API 29 and above add the image to the shared Pictures collection through MediaStore;
            // a null insert result becomes a NullPointerException handled by the catch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = requireContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Older devices write to the public Pictures directory. FileProvider turns the
                // file into a content URI that other apps can be granted access to.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, fileName + ".jpg");
                fos = new FileOutputStream(image);
                uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", image);
            }
            // The stream is closed before the URI leaves this method, so the share target or
            // viewer reads the finished JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();

            // saveMode 1 shares the image. Any other value opens it in a viewer with a read grant
            // on the URI.
            if (saveMode == 1) shareQr(uri);
            else {
                Intent cameraIntent = new Intent(Intent.ACTION_VIEW);
                cameraIntent.setDataAndType(uri, "image/jpeg");
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(cameraIntent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no app can view the image; the file itself has already been
                    // written.
                    AppUtils.showToast(requireContext(), e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from MediaStore, the file stream or compression all end with the generic
            // error toast.
            AppUtils.showToast(requireContext(), getResources().getString(R.string.something_went_wrong));
        }
    }

    public void shareQr(Uri uri) {
        // The chooser lists apps that accept ACTION_SEND. EXTRA_STREAM carries the image and
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }
}
