/*
 * Shows the outcome of a card-terminal cash withdrawal or balance enquiry from the launching
 * Intent's extras. It can turn the on-screen receipt into a one-page PDF that is then opened,
 * shared or printed. A menu item or the print button first sets pendingAction, then calls
 * checkStoragePermissionAndSave. That method either saves at once or asks for storage permission,
 * and onRequestPermissionsResult resumes the same save once permission is granted. saveReceiptPdf
 * reads pendingAction only after the file is written, so the field must be set before the
 * permission check begins. The PDF is named after the text of transactionIdView, which onCreate
 * fills from the TxnId extra.
 */
package com.fennotro.money_transfer.matm;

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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FileOpener;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class MATMReceipt extends AppCompatActivity {

    /**
     * Views bound and filled in onCreate; the text of transactionIdView also becomes the saved
     * PDF's file name.
     */
    public TextView serviceView, dateView, amountView, balanceView, bankView, cardNumberView, cardTypeView,
            statusView, bankRrnView, transactionIdView, transactionTypeView, messageView, typeView, terminalIdView;
    /**
     * receiptLayout is the whole receipt that is drawn into the PDF; the other layouts are rows
     * that onCreate hides when their optional extra is absent.
     */
    public LinearLayout receiptLayout, amountLayout, balanceLayout, typeLayout, terminalIdLayout;
    /**
     * Starts as a snapshot of receiptLayout, then saveReceiptPdf replaces it with a copy scaled to
     * the page size.
     */
    public Bitmap receiptBitmap;
    /**
     * Says what saveReceiptPdf does once the file is written: 1 opens it, 2 shares it, 3 prints
     * it, and 0 or any other value only saves it.
     */
    public int pendingAction = 0;

    public final void saveReceiptPdf() {
        // The snapshot takes the view's current laid-out width and height, so this must run after
        // the receipt has been laid out on screen.
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        receiptLayout.draw(canvas);
        receiptBitmap = bitmap;
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // Page height keeps the receipt's aspect ratio at the screen width; a 720x1440 receipt
            // on a 1080-pixel-wide screen gives 1080 * (1440 / 720) = 2160.
            int convertHighet = (int) (width * ((double) receiptLayout.getHeight() / (double) receiptLayout.getWidth()));

            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, convertHighet, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvaspdf = page.getCanvas();
            Paint paint = new Paint();
            // Fills the page with the default Paint colour; the scaled bitmap drawn next covers
            // the whole page, because it has exactly the page's size.
            canvaspdf.drawPaint(paint);
            receiptBitmap = Bitmap.createScaledBitmap(receiptBitmap, width, convertHighet, true);
            paint.setColor(Color.BLUE);
            canvaspdf.drawBitmap(receiptBitmap, 0, 0, paint);
            document.finishPage(page);

            // On the pre-Android 10 path, a second save with the same transaction ID overwrites
            // the earlier file.
            String fileName =  transactionIdView.getText().toString().trim();

            OutputStream outputStream = null;
            Uri fileUri;
            try {
                // From Android 10 on, the PDF is stored through MediaStore under Documents/<app
                // name>/ without storage permission, and the content URI that insert returns is
                // the one later opened or shared.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");

                    fileUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                    // A null URI from a failed insert becomes an exception here, so nothing is
                    // written and the outer catch shows its toast.
                    outputStream = resolver.openOutputStream(Objects.requireNonNull(fileUri));
                } else {
                    // Older versions write straight into the public Documents folder, creating the
                    // app-named subfolder when needed. The file is then exposed through
                    // FileProvider so other apps can read it, and getUriForFile throws unless a
                    // provider with this authority is declared.
                    String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                    File folder = new File(folderPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File fileDir = new File(folderPath, fileName+".pdf");
                    outputStream = new FileOutputStream(fileDir);
                    fileUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", fileDir);
                }

                document.writeTo(outputStream);
            } finally {
                if (outputStream != null) {
                    outputStream.close();
                }
                document.close();
            }

            // The action runs only after the file has been fully written and closed, so the
            // receiving app reads a complete PDF.
            if (pendingAction == 1) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(fileUri, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Without this grant, the viewer could not read the content URI.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app can show a PDF, a toast is shown instead of the
                    // activity crashing.
                    AppUtils.showToast(MATMReceipt.this, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (pendingAction == 2) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // EXTRA_STREAM carries the file's URI, and the chooser lets the user pick the
                // target app.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if (pendingAction == 3) {
                // Printing is handed to FileOpener with the same URI.
                FileOpener.printPdf(this, fileUri);
            }

        } catch (Exception e) {
            // Any failure in building, writing or opening is logged and shown, and the pending
            // action is not carried out.
            e.printStackTrace();
            AppUtils.showToast(MATMReceipt.this, getResources().getString(R.string.permission_denied));
        }
    }

    /**
     * When the permission is missing, both storage permissions are requested with code 1234. The
     * save then resumes in onRequestPermissionsResult, which still uses the pendingAction set
     * before this call.
     */
    public final void checkStoragePermissionAndSave() {
        // Storage permission is only needed before Android 10
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveReceiptPdf();
        } else {
            String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, permissions, 1234);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 1234);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmreceipt);
        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serviceView = findViewById(R.id.tvService);
        dateView = findViewById(R.id.tvDate);
        amountLayout = findViewById(R.id.amountLayout);
        amountView = findViewById(R.id.tvAmount);
        balanceView = findViewById(R.id.tvAccountBalance);
        bankView = findViewById(R.id.tvBank);
        cardNumberView = findViewById(R.id.tvCardNumber);
        cardTypeView = findViewById(R.id.tvCardType);
        balanceLayout = findViewById(R.id.balanceLayout);
        statusView = findViewById(R.id.tvStatus);
        bankRrnView = findViewById(R.id.tvBankRRN);
        transactionIdView = findViewById(R.id.tvTransactionID);
        typeView = findViewById(R.id.tvType);
        transactionTypeView = findViewById(R.id.tvTransactionType);
        terminalIdView = findViewById(R.id.tvTerminalID);
        messageView = findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);
        typeLayout = findViewById(R.id.typeLayout);
        terminalIdLayout = findViewById(R.id.terminalIDLayout);

        // Device time in 12-hour form with an AM/PM marker; it is replaced when a TransDate extra
        // is given.
        dateView.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date()));

        Intent intent = getIntent();
        if (intent.hasExtra("SERVICE") && intent.hasExtra("status") && intent.hasExtra("message") && intent.hasExtra("TransAmount") &&
                intent.hasExtra("BankRrn") && intent.hasExtra("TxnId") && intent.hasExtra("TransType") && intent.hasExtra("CardNumber") &&
                intent.hasExtra("CardType") && intent.hasExtra("BankName")) {
            String service = intent.getStringExtra("SERVICE");
            // A missing or non-boolean status reads as false and shows Failed.
            Boolean status = intent.getBooleanExtra("status", false);
            String message = intent.getStringExtra("message");
            String amount = intent.getStringExtra("TransAmount");
            String bankRRN = intent.getStringExtra("BankRrn");
            String txnId = intent.getStringExtra("TxnId");
            String txnType = intent.getStringExtra("TransType");
            String cardNumber = intent.getStringExtra("CardNumber");
            String cardType = intent.getStringExtra("CardType");
            String bankName = intent.getStringExtra("BankName");
            if (intent.hasExtra("Type")) {
                String type = intent.getStringExtra("Type");
                typeView.setText(type);
            } else {
                typeLayout.setVisibility(View.GONE);
            }
            if (intent.hasExtra("TerminalId")) {
                String terminalId = intent.getStringExtra("TerminalId");
                terminalIdView.setText(terminalId);
            } else {
                terminalIdLayout.setVisibility(View.GONE);
            }
            if (intent.hasExtra("BalAmount")) {
                String accountBalance = intent.getStringExtra("BalAmount");
                balanceView.setText(accountBalance);
            } else {
                // With no balance, the balance row is removed and the amount row is centred.
                balanceLayout.setVisibility(View.GONE);
                amountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if (intent.hasExtra("TransDate")) {
                String transDate = intent.getStringExtra("TransDate");
                dateView.setText(transDate);
            }

            // Only the exact service "BE" counts as a balance enquiry, which hides the amount and
            // centres the balance; any other value is labelled cash withdrawal.
            if (service.equals("BE")) {
                amountLayout.setVisibility(View.GONE);
                balanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                serviceView.setText(R.string.balance_enquiry);
            } else {
                serviceView.setText(R.string.cash_withdrawal);
            }
            amountView.setText(amount);
            bankView.setText(bankName);
            cardNumberView.setText(cardNumber);
            cardTypeView.setText(cardType);

            // A true status shows Success in green, and false shows Failed in red.
            if (status) {
                statusView.setText(R.string.success);
                statusView.setTextColor(ContextCompat.getColor(this, R.color.green));
            }
            else {
                statusView.setText(R.string.failed);
                statusView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }
            bankRrnView.setText(bankRRN);
            transactionIdView.setText(txnId);
            transactionTypeView.setText(txnType);
            messageView.setText(message);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Items from download_menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Each item records its action and then starts the same permission-checked save.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            pendingAction = 1;
            checkStoragePermissionAndSave();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = 2;
            checkStoragePermissionAndSave();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = 3;
            checkStoragePermissionAndSave();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234: {
                // Only the first result, for WRITE_EXTERNAL_STORAGE, decides the outcome. An empty
                // array, as happens when the request is cancelled, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveReceiptPdf();
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Click handler from the layout that does the same as the print menu item.
     */
    public void onPrintClick(View view) {
        pendingAction = 3;
        checkStoragePermissionAndSave();
    }
}
