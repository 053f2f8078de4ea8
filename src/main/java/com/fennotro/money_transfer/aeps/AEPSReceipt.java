/*
 * Builds a receipt screen for an AEPS transaction from Intent extras and exports it as a PDF.
 * onCreate adds one label-and-value row per extra through addRow, which skips missing values, and
 * keeps the transaction id's view so that export can name the file after it. export draws the
 * laid-out rows into a bitmap and copies it onto a single PDF page. The file is written through
 * MediaStore on Android 10 and later, or into the app's own external storage before that, and is
 * then viewed, shared or printed through its content URI.
 */
package com.fennotro.money_transfer.aeps;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FileOpener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The receipt of an AEPS transaction: every detail the calling screen passes (amount, date,
 * beneficiary, account, bank, IFSC, operator, RRN, transaction id, commission, message, status,
 * masked Aadhaar number, order id, and the account balance when known), one row each. The menu
 * saves it as a PDF, shares it or prints it.
 */
public class AEPSReceipt extends AppCompatActivity {

    /**
     * Action codes for export, chosen by the menu item; any value other than DOWNLOAD or SHARE
     * falls through to printing.
     */
    private static final int DOWNLOAD = 1, SHARE = 2, PRINT = 3;

    public LinearLayout receiptLayout;
    /**
     * Set only when a transaction id was passed; otherwise it stays null and export names the file
     * after the current time.
     */
    public TextView transactionIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps_receipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        receiptLayout = findViewById(R.id.receiptLayout);
        Intent intent = getIntent();
        // Rows appear in the order of these calls, and an extra that is absent or empty gets no
        // row.
        addRow(getString(R.string.status), intent.getStringExtra("Status"));
        addRow(getString(R.string.amount), intent.getStringExtra("Amount"));
        addRow(getString(R.string.date), intent.getStringExtra("Date"));
        addRow(getString(R.string.beneficiary_name), intent.getStringExtra("BeneficiaryName"));
        addRow(getString(R.string.aadhaar_number), intent.getStringExtra("AadhaarNumber"));
        addRow(getString(R.string.account_number), intent.getStringExtra("AccountNumber"));
        addRow(getString(R.string.bank), intent.getStringExtra("Bank"));
        addRow(getString(R.string.ifsc_code), intent.getStringExtra("IFSCCode"));
        addRow(getString(R.string.operator), intent.getStringExtra("Operator"));
        addRow(getString(R.string.rrn), intent.getStringExtra("RRN"));
        // The returned view is kept for the PDF file name; it is null when the extra is missing.
        transactionIdView = addRow(getString(R.string.transaction_id), intent.getStringExtra("TransactionID"));
        addRow(getString(R.string.order_id), intent.getStringExtra("OrderID"));
        // The label comes from the Intent here, so if CommissionLabel is missing while Commission
        // is set, the value shows with an empty label.
        addRow(intent.getStringExtra("CommissionLabel"), intent.getStringExtra("Commission"));
        addRow(getString(R.string.account_balance), intent.getStringExtra("AccountBalance"));
        addRow(getString(R.string.message), intent.getStringExtra("Message"));
    }

    /** Adds "label: value" unless the value is missing; returns the value's view (or null). */
    private TextView addRow(String label, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView labelView = new TextView(this);
        // A null label becomes empty text, so the row still shows its value.
        labelView.setText(label == null ? "" : label);
        TextView valueView = new TextView(this);
        valueView.setText(value);
        // Both views get width 0 and weight 1, so the label takes the left half of the row and the
        // value the right half, whatever the text lengths.
        row.addView(labelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(valueView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        receiptLayout.addView(row);
        return valueView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the download, share and print items, whose selections arrive in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            export(DOWNLOAD);
        } else if (item.getItemId() == R.id.miShareReceipt) {
            export(SHARE);
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            export(PRINT);
        }
        // Every item, handled or not, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /** Draws the receipt into a one-page PDF in Documents/&lt;app name&gt;, then opens, shares or prints it. */
    public void export(int action) {
        // The size comes from the laid-out view, which is 0 by 0 before layout; Math.max keeps the
        // bitmap at least 1 by 1 pixel because createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(receiptLayout.getWidth(), 1), Math.max(receiptLayout.getHeight(), 1), Bitmap.Config.ARGB_8888);
        receiptLayout.draw(new Canvas(bitmap));
        PdfDocument document = new PdfDocument();
        // A single page exactly the size of the bitmap, page number 1, so the receipt is copied at
        // full size with no scaling.
        PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), 1).create());
        page.getCanvas().drawBitmap(bitmap, 0, 0, null);
        // The page must be finished before writeTo is called.
        document.finishPage(page);

        // For example, a transaction id of " TX123 " is trimmed and gives AEPS_TX123.pdf; without
        // an id, the current time in milliseconds is used instead.
        String name = "AEPS_" + (transactionIdView != null ? transactionIdView.getText().toString().trim() : String.valueOf(System.currentTimeMillis())) + ".pdf";
        // Relative path under shared storage, used only by the MediaStore branch.
        String folder = Environment.DIRECTORY_DOCUMENTS + "/" + getString(R.string.app_name);
        Uri uri;
        try {
            OutputStream out;
            // From Android 10 (Q), MediaStore creates the entry in the shared Documents folder;
            // older versions write into the app's own external Documents directory and expose the
            // file through the FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                // insert can return null, and opening a stream on a null URI then throws; the
                // catch below turns that into a toast.
                uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                out = getContentResolver().openOutputStream(uri);
            } else {
                File dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                File file = new File(dir, name);
                // The authority is the package name plus ".fileprovider"; getUriForFile throws
                // IllegalArgumentException when the file lies outside the paths configured for
                // that provider.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                out = new FileOutputStream(file);
            }
            // The inner finally closes the stream even when writing fails; the outer finally
            // closes the document on every path, including the early return.
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure, not only a refused permission, shows this message and
            // ends the export before any intent is sent.
            AppUtils.showToast(this, getString(R.string.permission_denied));
            return;
        } finally {
            document.close();
        }

        if (action == DOWNLOAD) {
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(uri, "application/pdf");
            // Lets the viewing app read the content URI without holding a storage permission of
            // its own.
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(view);
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed app can view application/pdf.
                AppUtils.showToast(this, getString(R.string.no_application_available_to_view_pdf));
            }
        } else if (action == SHARE) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser makes the user pick the target app each time.
            startActivity(Intent.createChooser(share, getString(R.string.share_receipt)));
        } else {
            // Reached for PRINT and for any other action value.
            FileOpener.printPdf(this, uri);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
