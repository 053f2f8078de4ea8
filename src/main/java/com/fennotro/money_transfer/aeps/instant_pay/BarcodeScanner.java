/*
 * Scans QR codes with the camera and returns an ID read from the scanned XML. onCreate builds a
 * ScannerView, limits it to QR codes and adds it to the content frame, and ScannerView uses
 * ScanOverlayView as its square finder. Each decoded result goes to handleResult, which parses the
 * text as XML, takes the uid attribute of the first PrintLetterBarcodeData element and returns it
 * as the AadhaarNumber extra with RESULT_OK. The camera runs only between onResume and onPause.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.annotation.SuppressLint;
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
import com.google.zxing.Result;
import com.fennotro.bvmpe.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import me.dm7.barcodescanner.core.ViewFinderView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@SuppressLint("Registered")
public class BarcodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public ScannerView scannerView;

    /**
     * A square view finder that also draws a white, anti-aliased, 40sp text label below the
     * framing rectangle.
     */
    public static final class ScanOverlayView extends ViewFinderView {

        public final Paint paint = new Paint();

        public ScanOverlayView(Context context) {
            super(context);

            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);

            // 40sp is converted to pixels using the display metrics; for example it gives 120px at
            // a scaled density of 3.
            float textSizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
                    getResources().getDisplayMetrics());
            paint.setTextSize(textSizePixels);

            // Make the finder a square
            setSquareViewFinder(true);
        }

        @Override
        public final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            String text = "";
            float textX;
            float textY;

            // Default position to bottom of the view finder
            Rect framingRect = getFramingRect();
            // With a framing rect, the label's baseline sits one text size plus 10px below its
            // bottom edge, so a bottom of 800 and a size of 120 give y 930. Without one, a fixed
            // fallback position is used.
            if (framingRect != null) {
                textX = framingRect.left;
                textY = framingRect.bottom + paint.getTextSize() + 10;
            } else {
                textX = canvas.getHeight() - paint.getTextSize() - 10;
                textY = 10;
            }

            canvas.drawText(text, textX, textY, paint);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);

        // Find your container layout
        ViewGroup contentFrame = findViewById(R.id.content_frame);

        // Create ScannerView
        scannerView = new ScannerView(this);

        // Set barcode formats (optional)
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);

        scannerView.setFormats(formats);

        // Add scanner view to layout
        contentFrame.addView(scannerView);
    }

    //--------------------Start Barcode Scanner Code------------------------------
    @Override
    public final void handleResult(Result rawResult) {
        // The scanned text is parsed as XML; anything else fails to parse and lands in the catch
        // below.
        String xml = rawResult.getText();
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations where the parser supports it, so no entities are resolved
            try {
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();

            InputSource inputSource = new InputSource(new StringReader(xml));
            Document doc = builder.parse(inputSource);

            // normalize text representation
            doc.getDocumentElement().normalize();

            NodeList pld = doc.getElementsByTagName("PrintLetterBarcodeData");
            // If no such element exists, item(0) returns null and getAttribute throws. That is
            // caught below, and scanning resumes.
            Element loc = (Element) pld.item(0);
            String uid = loc.getAttribute("uid");

            Intent intent = new Intent(this, AEPSActivity.class);
            intent.putExtra("AadhaarNumber", uid);
            // The uid reaches the calling activity through the result intent, and the scanner then
            // closes.
            BarcodeScanner.this.setResult(RESULT_OK, intent);
            BarcodeScanner.this.finish();
        } catch (Exception e) {
            e.printStackTrace();
            // After a result, the scanner delivers nothing more until the preview is resumed, so
            // this lets another code be tried.
            scannerView.resumeCameraPreview(this);
        }
    }

    //--------------------End Barcode Scanner Code--------------------------------

    @Override
    public final void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground and is started again in
        // onResume.
        scannerView.stopCamera();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The result handler is registered again on each resume, before startCamera() is called.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }
}
