/*
 * Fetches a QR image from the server, shows it, and lets the user share it or save it as a JPEG.
 * onCreateView builds a non-cancelable progress dialog, hides the button row and sends the
 * request. onResult reads img_url and queues a Volley ImageRequest; when it succeeds, the bitmap
 * goes into qrView and the buttons appear. Share and Save each set saveMode and then go through
 * checkStoragePermission. That method either saves at once or asks for permission and resumes in
 * onRequestPermissionsResult. saveQrToGallery writes the file and, depending on saveMode, passes
 * its URI to shareQr or to an image viewer.
 */
package app.listeners;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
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

public class QrPreviewFragment extends Fragment implements ResponseListener {
    public ImageView qrView;
    public Button shareButton, saveButton;
    public LinearLayout buttonLayout;
    /**
     * Created per view in onCreateView and shown only while the image download runs; both Volley
     * callbacks dismiss it.
     */
    public Dialog progressDialog;
    /**
     * Read by saveQrToGallery after the file is written: 1 shares it and any other value opens a
     * viewer. It stays 0 until one of the buttons is pressed.
     */
    public int saveMode = 0;


    public QrPreviewFragment() {
    }

    /**
     * On API 29 and above no runtime storage permission is checked, because saving goes through
     * MediaStore. Below that, the save runs only if write permission is already held. Otherwise
     * write and read are requested under code 1234, and the save continues in
     * onRequestPermissionsResult.
     */
    public static void checkStoragePermission(QrPreviewFragment fragment) {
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_q_r2, container, false);

        qrView = view.findViewById(R.id.ivQR);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        shareButton = view.findViewById(R.id.btnShare);
        saveButton = view.findViewById(R.id.btnSave);
        // The dialog is not cancelable, so the user cannot close it while the image loads. Its
        // transparent window background shows only the progress layout, without the default dialog
        // frame.
        progressDialog = new Dialog(requireContext());



        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);

        Window window = progressDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Share and Save stay hidden until a bitmap arrives, so neither can run against an empty
        // qrView.
        buttonLayout.setVisibility(View.GONE);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check because, when a prompt is needed, the save
                // resumes later in onRequestPermissionsResult and reads this field at that point.
                saveMode = 1;
                checkStoragePermission(QrPreviewFragment.this);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 2 matters only as "not 1"; it makes saveQrToGallery open a viewer
                // instead of sharing.
                saveMode = 2;
                checkStoragePermission(QrPreviewFragment.this);
            }
        });

        // Posts an empty parameter map to qrImageUrl, with this fragment as the listener, so the
        // reply arrives in onResult.
        new ApiRequestTask(requireContext(), requireActivity(), ApiUrls.qrImageUrl, new HashMap<>(), this, true).send();

        return view;
    }

    @Override
    public void onResult(String result, boolean validate) {
        // Replies passed with validate set to true are ignored entirely.
        if (!validate) {
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                // Status is compared as the string "1". Any other status shows the server's
                // message field as a toast.
                if (status.equals("1")) {
                    // A missing img_url becomes an empty string, and then nothing happens: no
                    // dialog appears and the buttons stay hidden.
                    String imageURL = response.has("img_url") ? response.getString("img_url") : "";

                    if (!imageURL.equals("")) {
                        try {
                            // show and dismiss are wrapped so that an exception from the dialog
                            // window only prints a trace and does not abort the image load.
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Max width and height of 0 tell Volley to decode the bitmap at its full
                        // size.
                        ImageRequest imageRequest = new ImageRequest(imageURL,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        qrView.setImageBitmap(response);
                                        // Buttons are revealed only after the bitmap is set, which
                                        // keeps the drawable check in saveQrToGallery from failing
                                        // on a normal tap.
                                        buttonLayout.setVisibility(View.VISIBLE);
                                    }
                                }, 0, 0, null, null,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Not once the fragment has left its screen.
                                        if (isAdded()) AppUtils.showToast(requireContext(), error.getMessage());
                                    }
                                });

                        // The request runs on the queue from ClientAdapter, built with the
                        // application context; its listeners above run when the download finishes.
                        ClientAdapter.getInstance(requireActivity().getApplicationContext()).initClient().add(imageRequest);
                    }
                } else {
                    // If message is absent, getString throws and the catch below only prints it,
                    // so no toast appears.
                    String message = response.getString("message");
                    AppUtils.showToast(requireContext(), message);
                }
            } catch (Exception e) {
                // Malformed JSON or a missing status field ends here with only a stack trace; the
                // progress dialog was never shown on that path.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE, the first
                // entry of the array sent with code 1234. Other request codes fall through without
                // any action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    saveQrToGallery();
                else
                    AppUtils.showToast(requireContext(), getResources().getString(R.string.permission_denied));
                break;
        }
    }

    public void saveQrToGallery() {
        // Does nothing until an image has been loaded into qrView.
        if (qrView.getDrawable() != null) {
            // The cast holds because setImageBitmap leaves a BitmapDrawable in the ImageView.
            Bitmap bitmap = ((BitmapDrawable) qrView.getDrawable()).getBitmap();
            // The same name is used on every save, for example "<app name> QR Code.jpg". Before
            // API 29 the FileOutputStream overwrites an earlier file of that name.
            String fileName = getResources().getString(R.string.app_name) + " QR Code";

            Uri uri;
            OutputStream fos;
            try {
                // API 29 and above insert a new row into the shared Pictures collection. If the
                // insert returns null, requireNonNull throws, and the catch below shows the
                // generic toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = requireContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    fos = resolver.openOutputStream(Objects.requireNonNull(uri));
                } else {
                    // Older devices write straight into the public Pictures folder. FileProvider
                    // then gives a content URI other apps can read; its authority must match the
                    // provider declared as package name plus ".fileprovider".
                    String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                    File image = new File(imagesDir, fileName + ".jpg");
                    fos = new FileOutputStream(image);
                    uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", image);
                }
                // Quality 100 is the highest JPEG setting. The stream is closed before the URI is
                // handed to another app, so the receiver reads a complete file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                Objects.requireNonNull(fos).close();

                // saveMode 1 shares the file. Any other value, including 0, opens it in a viewer.
                if (saveMode == 1) shareQr(uri);
                else {
                    Intent cameraIntent = new Intent(Intent.ACTION_VIEW);
                    cameraIntent.setDataAndType(uri, "image/jpeg");
                    cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags above replaces all flags, so the read grant has to be added
                    // afterwards; without it the viewer could not open the content URI.
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(cameraIntent);
                    } catch (ActivityNotFoundException e) {
                        // Reaching this point means the file is already saved; only opening it
                        // failed, and the exception message is shown.
                        AppUtils.showToast(requireContext(), e.getMessage());
                    }
                }
            } catch (Exception e) {
                // Any failure while creating or writing the file ends with a stack trace and the
                // generic error toast.
                e.printStackTrace();
                AppUtils.showToast(requireContext(), getResources().getString(R.string.something_went_wrong));
            }
        }
    }

    public void shareQr(Uri uri) {
        // Sends the JPEG as a stream with a read grant through a chooser titled "Share using". The
        // subject and text both carry the app name plus " QR Code".
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }
}
