/*
 * Runs a full-screen camera scanner that accepts only QR codes and expects each code to carry a
 * retailer as JSON. onCreate places a ScannerView, whose viewfinder is the nested OverlayView,
 * into the layout's content frame. onResume registers this activity as the result handler and
 * starts the camera, and onPause stops it. handleResult either rejects the scan and re-arms the
 * preview, or hands the retailer's six fields back to the calling activity through setResult and
 * finishes.
 */
package com.fennotro.other_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class RetailerQRScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    public ScannerView scanner;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailer_qrscanner);

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scanner = new ScannerView(this);

        ArrayList<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        if (scanner != null) {
            scanner.setFormats(formats);
        }

        contentFrame.addView(scanner);
    }

    /**
     * Viewfinder drawn over the camera preview: a square framing rectangle plus a white,
     * anti-aliased 40sp paint for a caption under it.
     */
    public static final class OverlayView extends ViewFinderView {
        public final Paint textPaint;

        public OverlayView(Context context) {
            super(context);
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));

            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Rect framingRect = getFramingRect();
            float textLeftX;
            float textTopY;
            // When no framing rectangle is available, a fixed fallback position is used instead.
            if (framingRect != null) {
                textLeftX = framingRect.left;
                // drawText takes a baseline, so adding the text size and 10 px puts the caption
                // one line plus a gap below the frame; e.g. bottom 800 px with 40sp at density 2
                // (80 px) gives a baseline at 890.
                textTopY = framingRect.bottom + textPaint.getTextSize() + 10;
            } else {
                textLeftX = (canvas.getHeight() - textPaint.getTextSize()) - 10;
                textTopY = 10.0f;
            }
            canvas.drawText("", textLeftX, textTopY, textPaint);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        scanner.stopCamera();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The handler is set before startCamera so the first decoded frame has a receiver; it is
        // set again on every resume because onPause stops the camera.
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    @Override
    public final void handleResult(com.google.zxing.Result result) {
        String QRCodeString = result.getText();

        try {
            // Any text that is not a JSON object, or that lacks one of the six keys, throws
            // JSONException and lands in the catch below.
            JSONObject json = new JSONObject(QRCodeString);
            String RetailerID = json.getString("retailer_id");
            String RetailerName = json.getString("retailer_name");
            String DisplayID = json.getString("display_id");
            String BusinessName = json.getString("business_name");
            String ProfileImage = json.getString("profile_image");
            String MobileNumber = json.getString("mobile_number");

            // A code whose mobile number equals the signed-in user's is rejected with a toast, and
            // scanning continues.
            if (MobileNumber.equals(AppUtils.currentUser.getMobile())) {
                AppUtils.showToast(RetailerQRScanner.this, getResources().getString(R.string.please_scan_another_qr_code));
                // After a result the scanner stops passing frames to the handler, so
                // resumeCameraPreview re-arms it for the next scan.
                scanner.resumeCameraPreview(this);
            } else {
                // This intent is not started; it is returned to the caller through setResult, with
                // the extras under the same six names.
                Intent intent = new Intent(RetailerQRScanner.this, RTToRTTransfer.class);
                intent.putExtra("RetailerID", RetailerID);
                intent.putExtra("RetailerName", RetailerName);
                intent.putExtra("DisplayID", DisplayID);
                intent.putExtra("BusinessName", BusinessName);
                intent.putExtra("ProfileImage", ProfileImage);
                intent.putExtra("MobileNumber", MobileNumber);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showToast(RetailerQRScanner.this, getResources().getString(R.string.please_scan_another_qr_code));
            scanner.resumeCameraPreview(this);
        }
    }
}
