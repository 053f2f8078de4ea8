/*
 * Shows a receipt for one stored transaction passed in the launching intent and turns the
 * on-screen receipt into a PDF that can be opened, shared or printed. onCreate fills the views
 * from the Transaction extra. A menu item or the print click handler records the chosen follow-up
 * in the action field and calls checkPermissionsAndSave. That method either calls save directly or
 * asks for storage permission and lets onRequestPermissionsResult call save once it is granted.
 * save reads action only after the file is written, so action must be set before the save chain
 * starts.
 */
package com.fennotro.recharge;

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
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionStatus;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

public class BillPaymentReceipt extends AppCompatActivity {

    /**
     * Chosen follow-up after the PDF is written: 1 opens it, 2 shares it and 3 prints it. The
     * starting value 0 writes the file and does nothing more. The field keeps its last value, so a
     * save that a permission grant triggers later uses the action picked before the request.
     */
    public int action = 0;
    public TextView dateView, amountView, consumerNumberView, consumerNameView, operatorNameView, serviceView, transactionIdView, operatorReferenceView, statusView, messageView, billAmountView;
    public ImageView operatorImageView;
    public LinearLayout receiptLayout;
    public LinearLayout consumerNameLayout;
    public LinearLayout serviceChargesLayout;
    /**
     * Holds the latest snapshot of the receipt; save first stores the full-size capture here and
     * then replaces it with the copy scaled to page size.
     */
    public Bitmap bitmap;

    // Renders the receipt layout into a one-page PDF, then views, shares or prints it
    public void save() {
        // Captures the receipt layout at its current on-screen size, so the layout must already be
        // measured and laid out; a zero width or height would make createBitmap fail.
        Bitmap view_to_bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(view_to_bitmap);
        receiptLayout.draw(canvas);
        bitmap = view_to_bitmap;

        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Page height keeps the layout's aspect ratio at the display width. For example, a 540
            // by 1200 pixel layout on a 1080-pixel-wide display gives 1080 * (1200 / 540) = 2400,
            // a 1080 by 2400 page; the cast drops any fraction.
            int height = (int) (width * ((double) receiptLayout.getHeight() / (double) receiptLayout.getWidth()));

            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas c = page.getCanvas();
            Paint p = new Paint();
            // Fills the whole page with the default paint before the bitmap is drawn over it; the
            // scaled bitmap has the page's exact size, so it covers that fill entirely.
            c.drawPaint(p);

            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            p.setColor(Color.BLUE);
            c.drawBitmap(bitmap, 0, 0, p);
            document.finishPage(page);

            // The file name is built from the consumer number and transaction ID in the visible
            // views; for example 12345 and TX9 give "12345 (TX9)", and ".pdf" is added below.
            String file = consumerNumberView.getText().toString().trim() + " (" + transactionIdView.getText().toString().trim() + ")";
            Uri uri;
            OutputStream fos;
            // From Android 10 on, the PDF is inserted through MediaStore into Documents/<app
            // name>/, and the returned content URI is used both for writing and for the later
            // intents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file + ".pdf");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                Uri collection = MediaStore.Files.getContentUri("external");
                // insert can return null. In that case requireNonNull throws and the outer catch
                // only logs it, so no file is written and no follow-up runs.
                uri = resolver.insert(collection, values);
                fos = Objects.requireNonNull(resolver).openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Before Android 10, the file is written directly into the public Documents/<app
                // name> folder, and mkdirs creates any missing folders. On these versions, saving
                // the same receipt again overwrites the earlier file of that name.
                String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File dir = new File(directory_path);
                if (!dir.exists())
                    dir.mkdirs();
                File _file = new File(directory_path, file + ".pdf");
                fos = new FileOutputStream(_file);
                // Other apps get a FileProvider content URI rather than a file path. The authority
                // built here must match a provider declared for this package, or getUriForFile
                // throws and the follow-up is skipped.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", _file);
            }

            // The nested finally blocks close the PdfDocument even when writing or closing the
            // stream throws; the exception still reaches the outer catch.
            try {
                document.writeTo(fos);
            } finally {
                try {
                    Objects.requireNonNull(fos).close();
                } finally {
                    document.close();
                }
            }

            // The URI from either branch is handed on, so each follow-up works the same way on
            // every Android version.
            if (action == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Lets the receiving viewer read the content URI without holding any storage
                // permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (action == 2) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the target app each time, and the read grant
                // travels with the shared URI.
                startActivity(Intent.createChooser(intent, "Share using"));
            } else if (action == 3) {
                FileOpener.printPdf(this, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // From Android 10 on the file goes through MediaStore and needs no storage permission
    public void checkPermissionsAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            save();
        } else {
            // Below Android 10, save runs at once only when WRITE_EXTERNAL_STORAGE is already
            // granted. Otherwise a request is made, and save runs later from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                save();
            } else {
                String[] permissionsNeededList;
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionsNeededList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                } else {
                    permissionsNeededList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                // Request code 1234 is the one onRequestPermissionsResult checks; both read and
                // write are asked for, whichever branch ran above.
                ActivityCompat.requestPermissions(this, permissionsNeededList, 1234);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button and closes the receipt.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each menu item sets action before starting the save, so the matching follow-up runs
        // after the file is written; any other item only gets the default handling below.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            action = 1;
            checkPermissionsAndSave();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            action = 2;
            checkPermissionsAndSave();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            action = 3;
            checkPermissionsAndSave();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234:
                // Only the first result, for the write permission listed first in the request,
                // decides the outcome. An empty result array, as when the request is cancelled,
                // counts as denied.
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    save();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_receipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountView = (TextView) findViewById(R.id.tvAmount);
        dateView = (TextView) findViewById(R.id.tvDate);
        operatorImageView = (ImageView) findViewById(R.id.ivOperatorImage);
        operatorNameView = (TextView) findViewById(R.id.tvOperatorName);
        consumerNumberView = (TextView) findViewById(R.id.tvConsumerNumber);
        serviceView = (TextView) findViewById(R.id.tvService);
        statusView = (TextView) findViewById(R.id.tvStatus);
        transactionIdView = (TextView) findViewById(R.id.tvTransactionID);
        operatorReferenceView = (TextView) findViewById(R.id.tvOperatorReference);
        messageView = (TextView) findViewById(R.id.tvMessage);
        receiptLayout = (LinearLayout) findViewById(R.id.linear_layout);
        consumerNameView = (TextView) findViewById(R.id.tvConsumerName);
        consumerNameLayout = (LinearLayout) findViewById(R.id.consumerNameLayout);
        serviceChargesLayout = (LinearLayout) findViewById(R.id.serviceChargesLayout);
        billAmountView = (TextView) findViewById(R.id.tvBillAmount);
        // The service charges row is hidden for every receipt shown here.
        serviceChargesLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without the Transaction extra the screen keeps the layout's default texts, and a later
        // save writes those.
        if (intent.hasExtra("Transaction")) {
            Transaction history = (Transaction) intent.getSerializableExtra("Transaction");
            dateView.setText(history.getTransactionDateTime());
            AppUtils.loadBannerImage(this, operatorImageView, history.getOperatorImage());
            operatorNameView.setText(history.getOperator());
            consumerNumberView.setText(history.getNumber());
            serviceView.setText(history.getServiceType());
            transactionIdView.setText(history.getTransactionID());
            operatorReferenceView.setText(history.getOperatorReference());
            messageView.setText(history.getError());
            consumerNameView.setText(history.getConsumerName());
            // The bill amount and the paid amount both show the transaction amount.
            billAmountView.setText(history.getAmount());
            amountView.setText(history.getAmount());

            // The status string is compared with the enum names. A status matching none of the
            // five leaves the status view as the layout defines it.
            if (history.getStatus().equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (history.getStatus().equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (history.getStatus().equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (history.getStatus().equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (history.getStatus().equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // An empty consumer name hides its whole row instead of showing a blank label.
            if (history.getConsumerName().equals("")) {
                consumerNameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler, and has the same effect as the print menu
     * item.
     */
    public void onPrintClick(View view){
        action = 3;
        checkPermissionsAndSave();
    }
}
