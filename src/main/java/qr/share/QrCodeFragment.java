/*
 * Shows a QR code for the current business with its customer-care number, and lets the user share
 * or save a picture of it. Requests chain through the single pendingRequest field: the
 * customer-support reply fills the care number, decides from vpa whether a VPA exists, and
 * requests company details. A received token then either posts to the QR-generate URL or, through
 * requestVpa, to the VPA URL, whose reply onResult decodes as a Base64 image. Share and save set
 * shareMode, pass the storage-permission check, and saveQrImage writes the rendered details panel
 * before sharing or viewing it.
 */
package qr.share;

import android.Manifest;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class QrCodeFragment extends Fragment implements ResponseListener, TokenCallback, VpaCallback {

    /**
     * Selects what saveQrImage does after writing the image: 1 opens the share chooser, and any
     * other value (the save button uses 2) opens the image in a viewer; it stays 0 until a button
     * is tapped.
     */
    public int shareMode = 0;

    public ImageView qrImageView;
    public LinearLayout buttonLayout;
    public LinearLayout detailsLayout;
    public TextView companyNameView;
    public TextView customerCareView;
    public Button shareButton;
    public Button saveButton;

    /**
     * Filled from the "vpa" argument in onCreate; an empty string or the literal "null" counts as
     * no VPA when the support result arrives.
     */
    public String vpa = "";
    public String token = "";
    /**
     * Set together from vpa in onResult so that exactly one is true; onTokenReceived uses them to
     * choose between generating a QR and calling the VPA endpoint.
     */
    public Boolean hasVpa = false;
    public Boolean needsVpa = false;
    // Tells which request the next result belongs to
    public Integer pendingRequest = 0;
    /**
     * Compared with pendingRequest in onResult through compareTo, so the int values, not Integer
     * identity, decide the branch.
     */
    public final Integer qrRequest = 1;
    public final Integer supportRequest = 2;

    public QrCodeFragment() { }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them vpa keeps its empty default.
        if (getArguments() != null) {
            vpa = getArguments().getString("vpa");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashfree_q_r, container, false);

        qrImageView = view.findViewById(R.id.ivQR);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        companyNameView = view.findViewById(R.id.tvCompanyName);
        customerCareView = view.findViewById(R.id.tvCustomerCare);
        detailsLayout = view.findViewById(R.id.detailsLayout);
        shareButton = view.findViewById(R.id.btnShare);
        saveButton = view.findViewById(R.id.btnSave);

        // Needs AppUtils.currentUser to be set already when the view is built.
        companyNameView.setText(AppUtils.currentUser.getBusiness_name());
        // Share and save stay hidden until onResult decodes a QR bitmap, so by the time they can
        // be tapped the drawable check in saveQrImage normally passes.
        buttonLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 1;
                checkStoragePermission();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMode = 2;
                checkStoragePermission();
            }
        });

        ViewUtils.applyButtonEffects(shareButton, saveButton);

        // Set before sending so the reply goes to the customer-support branch of onResult, which
        // then starts the next request.
        pendingRequest = supportRequest;
        HashMap<String, String> params = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.CUSTOMER_SUPPORT_URL, params, QrCodeFragment.this, true);
        apiRequestTask.send();

        return view;
    }

    /**
     * Renders detailsLayout, not just the QR image, into an ARGB bitmap of its current size and
     * writes it as a JPEG; it does nothing while no QR drawable is set. The layout must already be
     * measured, because createBitmap rejects a zero width or height.
     */
    public final void saveQrImage() {
        if (qrImageView.getDrawable() != null) {
            Bitmap bitmap = Bitmap.createBitmap(detailsLayout.getWidth(), detailsLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            detailsLayout.draw(canvas);

            String fileName = getResources().getString(R.string.app_name) + " QR Code";
            try {
                OutputStream stream;
                Uri imageUri;
                // From Android 10 the image is inserted through MediaStore under Pictures and
                // needs no storage permission; older versions write a file into the public
                // Pictures directory and expose it through a FileProvider URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = requireContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    stream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                } else {
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File imageFile = new File(imagesDir, fileName + ".jpg");
                    stream = new FileOutputStream(imageFile);
                    // The authority is the package name plus ".fileprovider" and must match a
                    // provider declared for this app, or getUriForFile throws and the catch below
                    // shows the generic toast.
                    imageUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", imageFile);
                }

                // Quality 100 is the highest JPEG setting; the stream is closed before the URI is
                // handed to another app.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                Objects.requireNonNull(stream);
                stream.close();

                // shareMode 1 shares; any other value opens a viewer with read permission granted
                // on the URI.
                if (shareMode == 1) {
                    shareQrImage(imageUri);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(imageUri, "image/jpeg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(requireContext(), e.getMessage());
                    }
                }

            } catch (Exception e) {
                // Any failure from insert, opening the stream, compress or the FileProvider lookup
                // ends here with a generic toast.
                e.printStackTrace();
                AppUtils.showToast(requireContext(), getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    /**
     * On Android 10 and later it saves at once. Below that it needs WRITE_EXTERNAL_STORAGE;
     * without it, write and read are requested together under code 1234, and
     * onRequestPermissionsResult resumes the save.
     */
    public final void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveQrImage();
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveQrImage();
        } else {
            Activity activity = requireActivity();
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1234);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result, the write permission, is checked; an empty array, as from
                // a cancelled request, counts as denied.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    saveQrImage();
                } else {
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public final void onResult(String result, boolean isUpdate) {
        // Update results are ignored; pendingRequest decides which JSON shape is parsed.
        if (!isUpdate) {
            if (pendingRequest.compareTo(qrRequest) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    // status is compared as the string "1"; on any other value the server's
                    // message is shown instead.
                    if (object.getString("status").equals("1")) {
                        String qrString = "";
                        if (object.has("qr")) {
                            qrString = object.getString("qr");
                        }

                        if (!qrString.equals("")) {
                            // Strips a data-URI prefix, so "data:image/png;base64,AAAA" becomes
                            // "AAAA"; with no comma indexOf returns -1 and substring(0) keeps the
                            // whole string.
                            qrString = qrString.substring(qrString.indexOf(",") + 1);
                            byte[] decodedString = Base64.decode(qrString, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            qrImageView.setImageBitmap(decodedByte);
                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppUtils.showToast(requireContext(), object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingRequest.compareTo(supportRequest) == 0) {
                try {
                    JSONObject object = new JSONObject(result);
                    String customerSupport = object.getString("customer_support");

                    // Only the first of several comma-separated numbers is shown, so "1800 111,
                    // 1800 222" becomes "1800 111".
                    if (customerSupport.contains(",")) {
                        String[] number = customerSupport.split(",");
                        customerSupport = number[0].trim();
                    }

                    customerCareView.setText(customerSupport);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sits outside the try, so the VPA flags are set even when the support JSON fails
                // to parse.
                if (vpa.equals("") || vpa.equals("null")) {
                    needsVpa = true;
                    hasVpa = false;
                } else {
                    needsVpa = false;
                    hasVpa = true;
                }

                // Company details are fetched next; the QR flow continues later in onTokenReceived
                // or onVpaReceived.
                requestSupportInfo();
            }
        }
    }

    /**
     * Stores the token, then posts it encrypted to the QR-generate URL when no VPA was supplied,
     * or goes through requestVpa when one was; if neither flag is set yet, only the token is kept.
     */
    @Override
    public final void onTokenReceived(String generatedToken) {
        this.token = generatedToken;
        if (needsVpa) {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppUtils.encrypt(this.token));
            EcommerceApiCallback apiCallback = new EcommerceApiCallback(requireContext(), requireActivity(), ApiUrls.QR_GENERATE_URL, params, QrCodeFragment.this, true, 4);
            apiCallback.execute();
        } else if (hasVpa) {
            requestVpa();
        }
    }

    @Override
    public final void onVpaReceived(String generatedVpa) {
        // Replaces any VPA that came from the arguments before the request is sent.
        this.vpa = generatedVpa;
        requestVpa();
    }

    /**
     * Sends the encrypted token to the VPA URL and marks the reply as a QR result, so onResult
     * decodes the returned image.
     */
    public final void requestVpa() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", AppUtils.encrypt(this.token));
        pendingRequest = qrRequest;

        ApiRequestTask apiRequestTask = new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.VPA_URL, params, QrCodeFragment.this, true);
        apiRequestTask.send();
    }

    /**
     * Issues a request for company details with empty params and leaves pendingRequest unchanged.
     */
    public final void requestSupportInfo() {
        HashMap<String, String> params = new HashMap<>();
        GetApiTask apiCallback = new GetApiTask(requireContext(), requireActivity(), ApiUrls.COMPANY_DETAILS_URL, params, QrCodeFragment.this, true, 4);
        apiCallback.execute();
    }

    /**
     * Offers the saved image through a chooser; FLAG_GRANT_READ_URI_PERMISSION lets the receiving
     * app read the MediaStore or FileProvider URI.
     */
    public final void shareQrImage(Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }
}
