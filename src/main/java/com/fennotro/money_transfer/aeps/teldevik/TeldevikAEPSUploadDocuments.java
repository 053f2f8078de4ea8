/*
 * Screen for uploading identity images: the user picks PAN or Aadhaar with a radio group, chooses
 * the needed gallery images plus a passbook image, and then sends them. Each choose button sets
 * fileTarget and calls chooseFile, which either asks for the media permission or opens the gallery
 * picker. onActivityResult then writes the picked file's display name and URI string into the text
 * views for that slot. Those URI text views are the shared state: onUploadClick checks them, and
 * UploadDocumentsRequest reads them back through ProgressDialogHolder.outer when it builds the
 * multipart body. The response and error listeners dismiss the holder's progress dialog.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.ViewUtils;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class TeldevikAEPSUploadDocuments extends AppCompatActivity {

    public RadioButton panRadioButton, aadhaarRadioButton;
    public RadioGroup radioGroup;
    public RelativeLayout panLayout;
    public LinearLayout aadhaarLayout;
    /**
     * Each *UriText view holds the chosen content URI as text; validation treats empty text as no
     * file chosen, and the request reads the URIs from here when it sends.
     */
    public TextView panFileNameText, panUriText, aadhaarFrontFileNameText, aadhaarFrontUriText, aadhaarBackFileNameText, aadhaarBackUriText, passbookFileNameText, passbookUriText;
    public Button panChooseButton, aadhaarFrontChooseButton, aadhaarBackChooseButton, passbookChooseButton, uploadButton;

    /**
     * Filled from the "bene_id" extra when present, otherwise it stays empty; it is sent as
     * bene_id inside the encrypted payload.
     */
    public String beneId = "";
    /**
     * Slot that the next gallery result fills: 0 PAN, 1 Aadhaar front, 2 Aadhaar back, 3 passbook;
     * while it is -1, onActivityResult matches no slot and stores nothing.
     */
    public int fileTarget = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsupload_documents);

        getSupportActionBar().setTitle(R.string.upload_documents);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        panRadioButton = findViewById(R.id.rbPAN);
        aadhaarRadioButton = findViewById(R.id.rbAadhaar);

        panLayout = findViewById(R.id.pan_layout);
        panFileNameText = findViewById(R.id.tvPanFileName);
        panUriText = findViewById(R.id.tvUriPanFileName);
        panChooseButton = findViewById(R.id.btnPanChooseFile);

        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        aadhaarFrontFileNameText = findViewById(R.id.tvAadhaarFrontFileName);
        aadhaarFrontUriText = findViewById(R.id.tvUriAadhaarFrontFileName);
        aadhaarFrontChooseButton = findViewById(R.id.btnAadhaarFrontChooseFile);
        aadhaarBackFileNameText = findViewById(R.id.tvAadhaarBackFileName);
        aadhaarBackUriText = findViewById(R.id.tvUriAadhaarBackFileName);
        aadhaarBackChooseButton = findViewById(R.id.btnAadhaarBackChooseFile);

        passbookFileNameText = findViewById(R.id.tvPassbookFileName);
        passbookUriText = findViewById(R.id.tvUriPassbookFileName);
        passbookChooseButton = findViewById(R.id.btnPassbookChooseFile);

        uploadButton = findViewById(R.id.btnUpload);

        radioGroup = findViewById(R.id.radioGroup);

        // Only the PAN section is visible at start; after that the radio listener switches between
        // the two sections.
        aadhaarLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("bene_id")) beneId = intent.getStringExtra("bene_id");

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rbPAN shows the Aadhaar section, so the two sections
                // are never visible together.
                if (checkedId == R.id.rbPAN) {
                    panLayout.setVisibility(View.VISIBLE);
                    aadhaarLayout.setVisibility(View.GONE);
                } else {
                    panLayout.setVisibility(View.GONE);
                    aadhaarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        ViewUtils.applyStyle(panChooseButton, aadhaarFrontChooseButton, aadhaarBackChooseButton, passbookChooseButton, uploadButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onPANFileClick(View view) {
        // Must be set before chooseFile, because every picker result comes back with the same
        // request code 100 and this field alone says which slot it belongs to.
        fileTarget = 0;
        chooseFile();
    }

    public void onAadhaarFrontFileClick(View view) {
        fileTarget = 1;
        chooseFile();
    }

    public void onAadhaarBackFileClick(View view) {
        fileTarget = 2;
        chooseFile();
    }

    public void onPassbookFileClick(View view) {
        fileTarget = 3;
        chooseFile();
    }

    public void chooseFile() {
        // From Android 13 (TIRAMISU) on, gallery images need READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            String[] neededPermissions = { permission };
            // Both branches send the same request with code 7844, which onRequestPermissionsResult
            // matches.
            if (shouldShowRequestPermissionRationale(permission)) {
                ActivityCompat.requestPermissions(TeldevikAEPSUploadDocuments.this, neededPermissions, 7844);
            } else {
                ActivityCompat.requestPermissions(TeldevikAEPSUploadDocuments.this, neededPermissions, 7844);
            }
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 100 is the one onActivityResult accepts.
            startActivityForResult(galleryIntent, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7844) {
            // An empty grantResults array counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picker reopens once access is granted, and fileTarget still holds the slot
                // from the button press.
                startActivityForResult(galleryIntent, 100);
            } else {
                AppUtils.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public void onUploadClick(View view) {
        Boolean isValid;

        // Only the first missing item is reported; for example, in Aadhaar mode with neither side
        // chosen, only the front-side message appears. The passbook is required in both modes.
        if (panRadioButton.isChecked() && FormFields.trimmedTextEquals(panUriText, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_pan_card));
        } else if (aadhaarRadioButton.isChecked() && FormFields.trimmedTextEquals(aadhaarFrontUriText, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
        } else if (aadhaarRadioButton.isChecked() && FormFields.trimmedTextEquals(aadhaarBackUriText, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
        } else if (FormFields.trimmedTextEquals(passbookUriText, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikAEPSUploadDocuments.this, getResources().getString(R.string.please_upload_passbook));
        } else {
            isValid = true;
        }

        if (isValid) {
            // Building the holder shows the progress dialog at once; the same holder goes to the
            // request and to both listeners, so either callback can dismiss it and reach this
            // activity.
            final TeldevikAEPSUploadDocuments.ProgressDialogHolder holder = new TeldevikAEPSUploadDocuments.ProgressDialogHolder();
            UploadDocumentsRequest uploadDocuments = new UploadDocumentsRequest(holder, ApiUrls.UPLOAD_AEPS_DOCUMENTS,
                    new UploadResponseListener(holder), new UploadErrorListener(holder));
            RequestQueue requestQueue = ClientAdapter.getInstance(getApplicationContext()).initClient();
            // 60000 ms timeout, 0 retries and backoff 1.0, so the upload is attempted once and
            // fails after a minute without a reply.
            uploadDocuments.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
            requestQueue.add(uploadDocuments);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so any earlier selection stays.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The display name comes from the content resolver; any failure, such as a null cursor
            // or a missing name column, is caught and printed before either view is set, so the
            // slot keeps its earlier text.
            try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
                int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                c.moveToFirst();
                if (fileTarget == 0) {
                    panFileNameText.setText(c.getString(nameIndex));
                    // The name is only shown to the user; the URI string is what validation and
                    // the upload read.
                    panUriText.setText(uri.toString());
                } else if (fileTarget == 1) {
                    aadhaarFrontFileNameText.setText(c.getString(nameIndex));
                    aadhaarFrontUriText.setText(uri.toString());
                } else if (fileTarget == 2) {
                    aadhaarBackFileNameText.setText(c.getString(nameIndex));
                    aadhaarBackUriText.setText(uri.toString());
                } else if (fileTarget == 3) {
                    passbookFileNameText.setText(c.getString(nameIndex));
                    passbookUriText.setText(uri.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Shows a non-cancelable progress dialog for the running upload request.
    public final class ProgressDialogHolder {
        /**
         * Read by both listeners, which dismiss it when the request ends.
         */
        public Dialog progressDialog;
        /**
         * The activity that the request and listeners use to read form views, show toasts and
         * finish the screen.
         */
        public final TeldevikAEPSUploadDocuments outer = TeldevikAEPSUploadDocuments.this;

        public ProgressDialogHolder() {
            // A new holder always starts with this field null, so each upload builds its own
            // non-cancelable dialog; the transparent window background leaves only the layout's
            // content visible.
            if (progressDialog == null) {
                progressDialog = new Dialog(TeldevikAEPSUploadDocuments.this);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Shown at construction, which is before the request is queued.
            progressDialog.show();
        }
    }
}
