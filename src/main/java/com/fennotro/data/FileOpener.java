/*
 * printPdf gives the print manager an adapter that copies the PDF's bytes unchanged from the
 * content URI into the print system's file. Nothing is rendered here; the bytes are handed over as
 * a finished document. The job is named after the URI's last path segment, or a fixed fallback.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a saved PDF (a receipt or statement) to the system's print service.
 */
public final class FileOpener {

    public static void printPdf(Activity activity, Uri uri) {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        // For example, a URI ending in receipt_12.pdf names the job receipt_12.pdf, and a URI with
        // no path segment uses document.pdf.
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "document.pdf";
        printManager.print(name, new PdfDocumentAdapter(activity, uri, name), null);
    }

    private static final class PdfDocumentAdapter extends PrintDocumentAdapter {

        private final Context context;
        private final Uri uri;
        private final String name;

        PdfDocumentAdapter(Context context, Uri uri, String name) {
            this.context = context;
            this.uri = uri;
            this.name = name;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // The page count is left unknown, and true marks the layout as changed, so the
            // framework goes on to call onWrite.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream. A null
                // stream would throw NullPointerException here, which the RuntimeException branch
                // reports as a write failure.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                // Reports all pages as written, which matches copying the whole file whatever
                // ranges were requested.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException | RuntimeException e) {
                callback.onWriteFailed(e.getMessage());
            }
        }
    }

    private FileOpener() {
    }
}
