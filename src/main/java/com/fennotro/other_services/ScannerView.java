/*
 * ZXingScannerView whose only change is its viewfinder: createViewFinderView supplies a
 * RetailerQRScanner.OverlayView in place of the default.
 */
package com.fennotro.other_services;

import android.content.Context;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public final class ScannerView extends ZXingScannerView {
    public ScannerView(Context context) {
        super(context);
    }

    @Override
    public final IViewFinder createViewFinderView(Context context) {
        return new RetailerQRScanner.OverlayView(context);
    }
}
