package com.fennotro.other_services;

import android.content.Context;

import core.ViewFinder;
import scanner.CodeScannerView;

public final class ScannerView extends CodeScannerView {
    public ScannerView(Context context) {
        super(context);
    }

    @Override
    public final ViewFinder createViewFinderView(Context context) {
        return new RetailerQRScanner.OverlayView(context);
    }
}
