/*
 * Shows an AEPS mini statement taken from intent extras in two forms: a scrollable list and a
 * hidden printable layout inside reportView. The save, share and print handlers each record an
 * action in pendingAction and then call checkStoragePermission. That method runs saveReport at
 * once or after the permission callback. saveReport snapshots reportView into a one-page PDF,
 * writes it to the shared Documents folder, and then opens, shares or prints it. The withdrawal
 * handler passes the stored bank, Aadhaar number and mobile number on to a cash-withdrawal screen.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import org.jetbrains.annotations.NotNull;

import aeps.AEPSService;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FileOpener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class ViewStatement extends AppCompatActivity {

    public ListView statementList;
    public LinearLayout reportView, miniStatementLayout, accountNumberLayout;
    public TextView balanceView, accountNumberView, accountBalanceView;
    public Button saveButton, shareButton, withdrawButton;
    public RelativeLayout emptyView;
    // What to do with the PDF once it is written: 1 = open, 2 = share, 3 = print
    public int pendingAction = 0;
    public String aadhaarNumber = "", mobileNumber = "";
    /**
     * onCreate sets at most one of these two fields. onCashWithdrawalClick checks them in order to
     * choose the next screen.
     */
    public InstantPayBank instantPayBank = null;
    public TeldevikAEPSBank teldevikBank = null;

    /**
     * Holds the raw snapshot of reportView, then a copy scaled to the PDF page size.
     */
    public Bitmap reportBitmap = null;

    /**
     * Inflates a fresh row per position, so the detail rows appended to detailsLayout below never
     * pile up on a reused view.
     */
    public final class StatementAdapter extends ArrayAdapter<MiniStatement> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<MiniStatement> statements;

        public StatementAdapter(Context context, ArrayList<MiniStatement> statements) {
            super(context, R.layout.mini_statement_view, statements);

            this.context = context;
            layoutId = R.layout.mini_statement_view;
            this.statements = statements;
        }

        @NotNull
        @Override
        public View getView(int position, View convertView, @NotNull ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(layoutId, null);

            TextView tvDate = view.findViewById(R.id.tvDate);
            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);

            MiniStatement statement = statements.get(position);

            String date = "";
            try {
                // Converts a "dd/MM" date into a short month form in the default locale. For
                // example, "05/03" becomes "05 Mar". A date that fails to parse leaves the label
                // blank.
                Date tempDate = new SimpleDateFormat("dd/MM").parse(statement.getDate());
                date = new SimpleDateFormat("dd MMM").format(tempDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            tvDate.setText(date);

            ArrayList<MiniStatementDetails> detailsList = statement.getDetailsList();
            // Adds one nested row per transaction under the statement's date.
            for (int i = 0; i < detailsList.size(); i++) {
                MiniStatementDetails details = detailsList.get(i);

                layoutInflater = LayoutInflater.from(context);
                View detailsView = layoutInflater.inflate(R.layout.mini_statement_details_view, null);

                TextView tvAmount = detailsView.findViewById(R.id.tvAmount);
                TextView tvNarration = detailsView.findViewById(R.id.tvNarration);

                tvAmount.setText(getResources().getString(R.string.rupee) + " " + details.getAmount() + " " + details.getTxnType());
                tvNarration.setText(details.getNarration());

                // Only the exact string "CR" is shown green. Any other type, including a lowercase
                // "cr", is shown red.
                tvAmount.setTextColor(details.getTxnType().equals("CR") ? ContextCompat.getColor(context, R.color.green) : ContextCompat.getColor(context, android.R.color.holo_red_dark));

                detailsLayout.addView(detailsView);
            }

            return view;
        }
    }

    /**
     * Renders reportView to a single-page PDF, saves it, and then runs the action stored in
     * pendingAction. Any exception inside the try block ends the method with a toast and no
     * action.
     */
    public void saveReport() {
        View vPart = reportView;
        // Uses reportView's current laid-out size, so the view must already have been measured
        // before this runs.
        Bitmap bitmap = Bitmap.createBitmap(vPart.getWidth(), vPart.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vPart.draw(canvas);

        reportBitmap = bitmap;

        try {
            WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;
            // Keeps the report's aspect ratio at the full screen width. For example, a 720×1800
            // report on a 1080-pixel-wide screen gives 1080 × (1800 / 720) = 2700.
            int height = (int) (width * (reportView.getHeight() / (double) reportView.getWidth()));

            PdfDocument document = new PdfDocument();

            // The page is sized in points equal to the pixel numbers above, as page number 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();

            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas pdfCanvas = page.getCanvas();

            Paint paint = new Paint();
            pdfCanvas.drawPaint(paint);

            // Scaling to exactly width × height makes the image cover the whole page drawn at 0,0.
            reportBitmap = Bitmap.createScaledBitmap(reportBitmap, width, height, true);

            paint.setColor(Color.BLUE);
            pdfCanvas.drawBitmap(reportBitmap, 0, 0, paint);

            document.finishPage(page);

            // The name is the localized "mini statement" label plus today's date, for example "…
            // 21-06-2024" with ".pdf" added. Reports saved on the same day therefore share a name.
            String reportFile = getResources().getString(R.string.mini_statement) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date());

            Uri uri;
            OutputStream outputStream;
            // From Android 10 the PDF goes through MediaStore into Documents/<app name>/, which
            // needs no storage permission. Older versions write the file directly and expose it
            // through FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, reportFile + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");

                Uri pdfUri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                uri = pdfUri;

                // If the MediaStore insert returns null, this throws. The catch below reports it,
                // and no action runs.
                outputStream = contentResolver.openOutputStream(Objects.requireNonNull(pdfUri));
            } else {
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File dir = new File(filePath);
                // If the folder cannot be created, opening the stream below throws, and the outer
                // catch shows the toast.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(filePath, reportFile + ".pdf");
                // A new FileOutputStream truncates any existing file, so a same-day save replaces
                // the earlier report.
                outputStream = new FileOutputStream(file);

                // The authority must match a FileProvider declared for this package, and the path
                // must fall within that provider's configured paths.
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
            }

            // The stream is closed by try-with-resources and the document by finally, even if
            // writing fails. Any such failure still reaches the outer catch, so no action follows
            // a partial write.
            try (OutputStream out = outputStream) {
                document.writeTo(out);
            } finally {
                document.close();
            }

            // The action runs only after the file is fully written. Any value other than 1, 2 or 3
            // just saves.
            if (pendingAction == 1) {
                Intent openPDF = new Intent(Intent.ACTION_VIEW);
                openPDF.setDataAndType(uri, "application/pdf");
                openPDF.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The read grant lets the viewer app open this content URI without storage access
                // of its own.
                openPDF.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    ViewStatement.this.startActivity(openPDF);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(ViewStatement.this, e.getMessage());
                }
            } else if (pendingAction == 2) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("application/pdf");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the receiving app. The read grant travels with
                // the shared URI.
                startActivity(Intent.createChooser(share, "Share using"));
            } else if (pendingAction == 3) {
                FileOpener.printPdf(this, uri);
            }

        } catch (Exception ex) {
            // Every failure, not only a permission problem, shows the permission-denied message.
            ex.printStackTrace();
            AppUtils.showToast(ViewStatement.this, getResources().getString(R.string.permission_denied));
        }
    }

    public void checkStoragePermission() {
        // On Android 10 and later the check is skipped because saving goes through MediaStore.
        // Otherwise, an existing write grant saves immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(ViewStatement.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveReport();
        } else {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Write and read are requested together with code 1234. onRequestPermissionsResult
            // matches that code to resume saving.
            String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            // Both branches make the same request. No separate rationale is shown first.
            if (showRationale) {
                ActivityCompat.requestPermissions(this, perm, 1234);
            } else {
                ActivityCompat.requestPermissions(ViewStatement.this, perm, 1234);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_statement);

        getSupportActionBar().setTitle(R.string.mini_statement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceView = findViewById(R.id.tvAccountBalance);
        emptyView = findViewById(R.id.emptyView);
        statementList = findViewById(R.id.listView);
        saveButton = findViewById(R.id.btnSavePDF);
        withdrawButton = findViewById(R.id.btnCashWithdrawal);
        shareButton = findViewById(R.id.btnSharePDF);
        accountNumberLayout = findViewById(R.id.accountNumberLayout);
        withdrawButton.setVisibility(View.GONE);

        accountNumberView = findViewById(R.id.tvPDFAccountNumber);
        accountBalanceView = findViewById(R.id.tvPDFAccountBalance);
        miniStatementLayout = findViewById(R.id.miniStatementLayout);
        reportView = findViewById(R.id.reportView);

        Intent intent = getIntent();
        // All four extras are required. If any one is missing, the balance, list and report stay
        // empty, although the buttons are still styled below.
        if (intent.hasExtra("balance") && intent.hasExtra("mini_statement") && intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {

            balanceView.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("balance"));

            ArrayList<MiniStatement> miniStatements = (ArrayList<MiniStatement>) intent.getSerializableExtra("mini_statement");
            StatementAdapter adapter = new StatementAdapter(ViewStatement.this, miniStatements);
            statementList.setAdapter(adapter);
            statementList.setEmptyView(emptyView);

            // If both bank extras are present, the Instant Pay bank wins and the Teldevik bank
            // stays null.
            if (intent.hasExtra("instant_pay_bank")) {
                instantPayBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
            } else if (intent.hasExtra("teldevik_bank")) {
                teldevikBank = (TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
            }
            // The account row of the report is shown only when an account number was passed.
            if (intent.hasExtra("account_no")) {
                accountNumberLayout.setVisibility(View.VISIBLE);
                accountNumberView.setText(intent.getStringExtra("account_no"));
            } else {
                accountNumberLayout.setVisibility(View.GONE);
            }
            accountBalanceView.setText(intent.getStringExtra("balance"));

            aadhaarNumber = intent.getStringExtra("aadhaar_number");
            mobileNumber = intent.getStringExtra("mobile_number");

            // Builds the printable report separately from the list. It adds one flat row per
            // transaction, each repeating its statement's date, to miniStatementLayout inside
            // reportView, which saveReport later snapshots.
            for (int i = 0; i < miniStatements.size(); i++) {
                MiniStatement miniStatement = miniStatements.get(i);
                String date = miniStatement.getDate();

                ArrayList<MiniStatementDetails> statementDetailsList = miniStatement.getDetailsList();
                for (int j = 0; j < statementDetailsList.size(); j++) {
                    MiniStatementDetails details = statementDetailsList.get(j);
                    String txnType = details.getTxnType();

                    String amount = details.getAmount();
                    String narration = details.getNarration();

                    LayoutInflater layoutInflater = LayoutInflater.from(ViewStatement.this);
                    View stmtView = layoutInflater.inflate(R.layout.mini_statement_report_view, null);

                    TextView tvAmount = stmtView.findViewById(R.id.tvAmount);
                    TextView tvDate = stmtView.findViewById(R.id.tvDate);
                    TextView tvNarration = stmtView.findViewById(R.id.tvNarration);

                    // Replaces the raw date read above with the formatted one. A date that fails
                    // to parse prints blank.
                    date = "";
                    try {
                        Date tempDate = new SimpleDateFormat("dd/MM").parse(miniStatement.getDate());
                        date = new SimpleDateFormat("dd MMM").format(tempDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    tvDate.setText(date);
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount + " " + txnType);
                    tvNarration.setText(narration);

                    // Uses the same rule as the list: only "CR" is green.
                    tvAmount.setTextColor(txnType.equals("CR") ? ContextCompat.getColor(ViewStatement.this, R.color.green) : ContextCompat.getColor(ViewStatement.this, android.R.color.holo_red_dark));

                    miniStatementLayout.addView(stmtView);
                }
            }
        }
        ViewUtils.styleViews(saveButton, shareButton, withdrawButton);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent;
        // A Teldevik bank routes to the Teldevik screen. Otherwise AEPSActivity is started, with
        // the Instant Pay bank only if one was passed in.
        if (teldevikBank != null) {
            intent = new Intent(ViewStatement.this, TeldevikAEPSActivity.class);
            intent.putExtra("teldevik_bank", teldevikBank);
        } else {
            intent = new Intent(ViewStatement.this, AEPSActivity.class);
            if (instantPayBank != null) {
                intent.putExtra("instant_pay_bank", instantPayBank);
            }
        }
        // The customer's Aadhaar and mobile numbers from this statement are forwarded, so the
        // withdrawal screen receives them without the user entering them again.
        intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
        intent.putExtra("aadhaar_number", aadhaarNumber);
        intent.putExtra("mobile_number", mobileNumber);
        startActivity(intent);
    }

    public void onSavePDFClick(View view) {
        // Records the action before the permission check, because saveReport may run later from
        // the permission callback and reads pendingAction at that point.
        pendingAction = 1;
        checkStoragePermission();
    }

    public void onSharePDFClick(View view) {
        pendingAction = 2;
        checkStoragePermission();
    }

    public void onPrintClick(View view) {
        pendingAction = 3;
        checkStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1234:
                // Only the first result, the write permission, decides whether to save. The read
                // result is not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveReport();
                } else {
                    AppUtils.showToast(ViewStatement.this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and simply closes the statement screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
