/*
 * Renders a QR code as a bitmap sized to the screen. The constructor fixes the size from display
 * metrics. Callers then set content, margin and errorCorrection, and generateQrBitmap encodes the
 * content and paints each module. getInstance keeps one shared instance, so its size comes from
 * the first Context passed.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;

public final class QRCodeGenerator {

    public final int height, width;
    public int margin;
    public String content;
    public static QRCodeGenerator instance;
    public ErrorCorrectionLevel errorCorrection;

    public QRCodeGenerator(Context context) {
        // A 1920-pixel-tall screen gives (int)(1920 / 2.4) = 800, because the cast drops the
        // fraction.
        height = (int) (context.getResources().getDisplayMetrics().heightPixels / 2.4);
        // Likewise, a 1080-pixel-wide screen gives 1080 / 1.3 = 830.77, truncated to 830.
        width = (int) (context.getResources().getDisplayMetrics().widthPixels / 1.3);

        Log.e("Dimension = %s", "" + height);
        Log.e("Dimension = %s", "" + width);
    }

    public static QRCodeGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new QRCodeGenerator(context);
        }
        return instance;
    }

    public final Bitmap generateQrBitmap() {
        Bitmap bitmap = null;
        int color, white;
        int h = height;
        int w = width;

        color = 0xFF282946;
        white = 0xFFFFFFFF;

        BitMatrix result;
        try {
            HashMap<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
            hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hintMap.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            hintMap.put(EncodeHintType.MARGIN, margin);
            // The encoder is asked for exactly w by h pixels, which the row-major loop below
            // relies on.
            result = new BarcodeEncoder().encode(content,BarcodeFormat.QR_CODE, (w), (h), hintMap);

            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    // Set modules become white and unset ones the dark colour, giving light
                    // modules on a dark background.
                    if (result.get(x, y))
                        pixels[offset + x] = white;
                    else
                        pixels[offset + x] = color;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException iae) {
            iae.printStackTrace();
        }
        return bitmap;
    }

}
