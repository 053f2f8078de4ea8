/*
 * ZXing scanner view that uses BarcodeScanner's square, text-drawing overlay. BarcodeScanner
 * creates it, limits it to QR codes and adds it to its layout.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Context;

import me.dm7.barcodescanner.core.IViewFinder;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Supplies BarcodeScanner.ScanOverlayView from createViewFinderView(Context) as this view's overlay.
 */
public final class ScannerView extends ZXingScannerView {
    @Override
    public final IViewFinder createViewFinderView(Context context) {
        return new BarcodeScanner.ScanOverlayView(context);
    }

    public ScannerView(Context context) {
        super(context);
    }
}
