/*
 * Shows a money-transfer receipt built from intent extras and exports that on-screen receipt as a
 * one-page PDF. onCreate fills the text views, hides rows whose values are blank or the text
 * "null", works out a total from the success amount or the full amount plus charges, and colors
 * the status. A menu item or the print button stores the chosen action in pendingAction and calls
 * checkPermissionAndExport. That method either renders at once or asks for storage permission, and
 * onRequestPermissionsResult resumes the export once permission is granted. createReceiptPdf draws
 * receiptLayout into a bitmap, writes the PDF to shared Documents storage, then views, shares or
 * prints it according to pendingAction.
 */
package com.fennotro.money_transfer.dmt;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FileOpener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public class DMTReceipt extends AppCompatActivity {
    public TextView beneficiaryCodeView, beneficiaryNameView, accountNumberView, bankView, ifscView, modeView, amountView, referenceNumberView, requestIdView, messageView, successAmountView, failedAmountView, totalAmountView, dateView, ccfView, ccfLabelView, statusView;
    public LinearLayout receiptLayout, beneficiaryCodeLayout, bankLayout, ifscLayout, senderMobileLayout;
    public ImageView statusIcon;
    public TextView senderView;

    /**
     * Snapshot of receiptLayout taken during export; createReceiptPdf replaces it with a copy
     * scaled to the PDF page size.
     */
    public Bitmap receiptBitmap;
    /**
     * Must be set before checkPermissionAndExport is called, because createReceiptPdf reads it
     * only after the file is saved and it survives the permission round trip; the value 0 saves
     * the PDF with no follow-up action.
     */
    public int pendingAction = 0; // 1 = Download, 2 = Share, 3 = Print

    // onCreate() method is used to perform initial setup when this activity is created.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryCodeView = findViewById(R.id.tvBeneficiaryCode);
        beneficiaryNameView = findViewById(R.id.tvBeneficiaryName);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        bankView = findViewById(R.id.tvBank);
        ifscView = findViewById(R.id.tvIFSCCode);
        modeView = findViewById(R.id.tvMode);
        amountView = findViewById(R.id.tvAmount);
        referenceNumberView = findViewById(R.id.tvReferenceNumber);
        requestIdView = findViewById(R.id.tvRequestID);
        messageView = findViewById(R.id.tvMessage);
        successAmountView = findViewById(R.id.tvSuccessAmount);
        failedAmountView = findViewById(R.id.tvFailedAmount);
        receiptLayout = findViewById(R.id.linear_layout);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        dateView = findViewById(R.id.tvDate);
        ccfView = findViewById(R.id.tvCCF);
        ccfLabelView = findViewById(R.id.tvCCFLabel);
        statusView = findViewById(R.id.tvStatus);
        beneficiaryCodeLayout = findViewById(R.id.beneCodeLayout);
        bankLayout = findViewById(R.id.bankLayout);
        ifscLayout = findViewById(R.id.ifscLayout);
        statusIcon = findViewById(R.id.ivStatus);
        senderMobileLayout = findViewById(R.id.senderMobileLayout);
        senderView = findViewById(R.id.tvSender);

        // The icon starts hidden; the status branches further down change only its image and tint,
        // not its visibility.
        statusIcon.setVisibility(View.GONE);
        ccfLabelView.setText(R.string.charges);

        // The current time is shown first as a fallback; a TransactionDate extra, when present,
        // replaces it further down.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        dateView.setText(dateFormat.format(new Date()));

        Intent intent = getIntent();
        // All fourteen extras listed here must be present, or none of the fields below are filled
        // and the layout keeps its defaults; Sender and TransactionDate are optional and checked
        // separately inside.
        if(intent.hasExtra("BeneficiaryCode") && intent.hasExtra("BeneficiaryName") && intent.hasExtra("AccountNumber") && intent.hasExtra("Bank") && intent.hasExtra("IFSCode") && intent.hasExtra("Mode") && intent.hasExtra("Amount") && intent.hasExtra("ReferenceNumber") && intent.hasExtra("RequestID") && intent.hasExtra("CCF") && intent.hasExtra("Message") && intent.hasExtra("SuccessAmount") && intent.hasExtra("FailedAmount") && intent.hasExtra("Status")) {
            String BeneficiaryCode = intent.getStringExtra("BeneficiaryCode");
            String BeneficiaryName = intent.getStringExtra("BeneficiaryName");
            String AccountNumber = intent.getStringExtra("AccountNumber");
            String Bank = intent.getStringExtra("Bank");
            String IFSC = intent.getStringExtra("IFSCode");
            String Mode = intent.getStringExtra("Mode");
            String Amount = intent.getStringExtra("Amount");
            String ReferenceNumber = intent.getStringExtra("ReferenceNumber");
            String RequestID = intent.getStringExtra("RequestID");
            String Message = intent.getStringExtra("Message");
            String SuccessAmount = intent.getStringExtra("SuccessAmount");
            String FailedAmount = intent.getStringExtra("FailedAmount");
            String CCF = intent.getStringExtra("CCF");
            String Status = intent.getStringExtra("Status");

            // A value that is empty or the literal text "null" hides the whole row instead of
            // showing a blank; bank and IFSC use the same check below.
            if(!BeneficiaryCode.equals("") && !BeneficiaryCode.equals("null")) {
                beneficiaryCodeView.setText(BeneficiaryCode);
            } else {
                beneficiaryCodeLayout.setVisibility(View.GONE);
            }
            beneficiaryNameView.setText(BeneficiaryName);
            accountNumberView.setText(AccountNumber);
            if(!Bank.equals("") && !Bank.equals("null")) {
                bankView.setText(Bank);
            } else {
                bankLayout.setVisibility(View.GONE);
            }
            if(!IFSC.equals("") && !IFSC.equals("null")) {
                ifscView.setText(IFSC);
            } else {
                ifscLayout.setVisibility(View.GONE);
            }
            modeView.setText(Mode);
            amountView.setText(Amount);
            referenceNumberView.setText(ReferenceNumber);
            requestIdView.setText(RequestID);
            messageView.setText(Message);
            successAmountView.setText(SuccessAmount);
            failedAmountView.setText(FailedAmount);
            statusView.setText(Status);

            // Text that BigDecimal cannot parse, such as "" or "1,000", falls back to zero, so a
            // bad amount never stops the screen from loading; note that failedAmount is read from
            // the Amount extra, not from FailedAmount.
            BigDecimal successAmount, failedAmount, ccfAmount, totalAmount;
            try {
                successAmount = new BigDecimal(SuccessAmount);
            } catch (Exception e) {
                successAmount = BigDecimal.ZERO;
            }

            try {
                ccfAmount = new BigDecimal(CCF);
            } catch (Exception e) {
                ccfAmount = BigDecimal.ZERO;
            }

            try {
                failedAmount = new BigDecimal(Amount);
            } catch (Exception e) {
                failedAmount = BigDecimal.ZERO;
            }

            // A positive success amount is used as the base, otherwise the full Amount is used,
            // and charges are added either way. For example, SuccessAmount "0", Amount "500" and
            // CCF "5.00" give 505.00, while SuccessAmount "1000.50" with CCF "10" gives 1010.50.
            if (successAmount.compareTo(BigDecimal.ZERO) == 1) {
                totalAmount = successAmount.add(ccfAmount);
            }else{
                totalAmount = failedAmount.add(ccfAmount);
            }
            // stripTrailingZeros alone would turn 500 into 5E+2, so toPlainString is needed to
            // print "500"; 1010.50 prints as "1010.5".
            totalAmountView.setText(totalAmount.stripTrailingZeros().toPlainString());
            ccfView.setText(ccfAmount.stripTrailingZeros().toPlainString());

            if (intent.hasExtra("TransactionDate")) {
                dateView.setText(intent.getStringExtra("TransactionDate"));
            }

            // Status Stuff
            if (Status.equals(getResources().getString(R.string.success))) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                // Set icon to tick or cancel based on status
                statusIcon.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                statusIcon.setColorFilter(getResources().getColor(R.color.green));
            } else if (Status.equals(getResources().getString(R.string.failed))) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                // Set icon to tick or cancel based on status
                statusIcon.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                statusIcon.setColorFilter(getResources().getColor(android.R.color.holo_red_dark));
            } else if (Status.equals(getResources().getString(R.string.pending))) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusIcon.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                statusIcon.setColorFilter(getResources().getColor(R.color.yellow));
            } else if (Status.equals(getResources().getString(R.string.refund))) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusIcon.setImageResource(R.drawable.ic_refund);
                statusIcon.setColorFilter(getResources().getColor(R.color.blue));
            } else if (Status.equals(getResources().getString(R.string.request))) {
                // The request status reuses the clock icon but tints it gray instead of yellow.
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusIcon.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                statusIcon.setColorFilter(getResources().getColor(R.color.gray));
            }

            // The sender row appears only when a Sender extra exists, even if its value is empty.
            if(intent.hasExtra("Sender")) {
                senderMobileLayout.setVisibility(View.VISIBLE);
                senderView.setText(intent.getStringExtra("Sender"));
            } else {
                senderMobileLayout.setVisibility(View.GONE);
            }
        }
    }

    // checkPermissionAndExport() method is used to check storage permission based on Android version and start PDF export accordingly.
    public final void checkPermissionAndExport() {
        // From Android 10 (Q) onward, the file is saved through MediaStore, which needs no storage
        // permission, so the export runs directly; older versions need WRITE_EXTERNAL_STORAGE
        // granted first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(DMTReceipt.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            createReceiptPdf();
        } else {
            // Both permissions are requested under code 1234, which is the only code
            // onRequestPermissionsResult handles; both branches below make the same request.
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, permissions, 1234);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1234);
            }
        }
    }

    // createReceiptPdf() method is used to generate receipt as PDF, save it to device, and perform the selected action such as view, share, or print.
    public final void createReceiptPdf() {
        // The bitmap matches the layout's current pixel size, so the layout must already be
        // measured with a nonzero width and height; this step runs outside the try block below.
        receiptBitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(receiptBitmap);
        receiptLayout.draw(canvas);

        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // The page is as wide as the screen and keeps the layout's aspect ratio. For example,
            // a 1080-pixel screen and a 720×1440 layout give a page height of 1080 × 2.0 = 2160.
            int height = (int) (width * ((double) receiptLayout.getHeight() / receiptLayout.getWidth()));

            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas page_canvas = page.getCanvas();
            Paint paint = new Paint();
            // The page is first filled with the default paint, then the scaled bitmap is drawn
            // over the entire page from the top-left corner.
            page_canvas.drawPaint(paint);
            receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, width, height, true);
            paint.setColor(Color.BLUE);
            page_canvas.drawBitmap(receiptBitmap, 0, 0, paint);
            document.finishPage(page);

            // The file name comes from the request ID and the beneficiary name as shown on screen,
            // e.g. "12345 (Name)", which then gets ".pdf" added.
            String name = requestIdView.getText().toString().trim() + " (" + beneficiaryNameView.getText().toString().trim() + ")";

            Uri fileUri;
            OutputStream outputStream;
            // On Q and later, a MediaStore row is inserted under Documents/<app name>/ and the PDF
            // is streamed to its content URI; earlier versions write the file directly, and an
            // existing file with the same name is truncated.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                String relativePath = Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/";
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                fileUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                outputStream = resolver.openOutputStream(Objects.requireNonNull(fileUri));
            } else {
                String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File dir = new File(downloadsPath);
                if (!dir.exists()) dir.mkdirs();
                File file = new File(downloadsPath, name + ".pdf");
                outputStream = new FileOutputStream(file);
                // The authority is the package name plus ".fileprovider", so it must match the
                // provider declared for this app, or getUriForFile throws.
                fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }

            // The finally block closes the document and the stream even when writeTo fails; that
            // exception then reaches the outer catch, so no view, share or print follows.
            try {
                document.writeTo(outputStream);
            } finally {
                document.close();
                Objects.requireNonNull(outputStream).close();
            }

            // The read-URI flag lets the receiving app open the file through the content URI
            // without holding storage permission itself.
            if (pendingAction == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(DMTReceipt.this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (pendingAction == 2) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share using"));
            } else if (pendingAction == 3) {
                // Printing is handed to FileOpener.printPdf with the saved file's URI.
                FileOpener.printPdf(this, fileUri);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // onRequestPermissionsResult() method is used to handle the result of permission request and proceed with PDF export if granted.
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result is checked, which corresponds to WRITE_EXTERNAL_STORAGE
                // because it is first in the requested array; an empty result array counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createReceiptPdf();
                } else {
                    AppUtils.showToast(DMTReceipt.this, getResources().getString(R.string.permission_denied));
                }
                return;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    // onCreateOptionsMenu() method is used to initialize the options menu in the action bar.
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // onOptionsItemSelected() method is used to handle clicks on menu items.
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each item records its action before starting the export; any other item id falls through
        // to the superclass.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            pendingAction = 1;
            checkPermissionAndExport();
        } else if (item.getItemId() == R.id.miShareReceipt){
            pendingAction = 2;
            checkPermissionAndExport();
        } else if (item.getItemId() == R.id.miPrintReceipt){
            pendingAction = 3;
            checkPermissionAndExport();
        }
        return super.onOptionsItemSelected(item);
    }

    // onPrintClick() method is used to handle click on print button.
    public void onPrintClick(View view) {
        // Does the same as the print menu item.
        pendingAction = 3;
        checkPermissionAndExport();
    }
}
