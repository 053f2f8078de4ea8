package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Context;

import camera.preview.h_2;

import pf.a_2;

/**
 * Supplies BarcodeScanner.ScanOverlayView from a(Context) as this view's overlay.
 */
public final class ScannerView extends a_2 {
    @Override
    public final h_2 a(Context context) {
        return new BarcodeScanner.ScanOverlayView(context);
    }

    public ScannerView(Context context) {
        super(context);
    }
}
