/*
 * Keeps the pages as bitmaps until the document is written. startPage makes a fresh bitmap and
 * returns a Page whose canvas draws on it, finishPage files that bitmap, writeTo turns each filed
 * bitmap into an image on its own PDF page, and close drops the filed pages. The calls need the
 * device's order: start a page, draw on it, and finish it before the next page starts.
 */
package com.fennotro.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host configuration (src/test/resources/robolectric.properties): the device's PdfDocument (Robolectric has no
 * native one, so its startPage throws "document is closed!"). Each page's canvas draws on a bitmap of the page's
 * size; writeTo writes the finished pages as a PDF (with PDFBox), each page its bitmap at the page's size in points.
 */
@Implements(PdfDocument.class)
public class HostPdfDocument {

    private final List<Bitmap> finished = new ArrayList<>();
    /**
     * The bitmap of the page started last. finishPage files this field, not the page it is given,
     * so each startPage needs its own finishPage before the next startPage.
     */
    private Bitmap drawing;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // One pixel per point, so a 595 by 842 point page gets a 595 by 842 bitmap.
        drawing = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        // Page's constructor is not public, so it is called by reflection, with the canvas over
        // the new bitmap.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(drawing)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        finished.add(drawing);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            for (Bitmap bitmap : finished) {
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // TYPE_INT_RGB ignores the alpha byte of each ARGB pixel copied in.
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                // PDRectangle is in points, so each bitmap pixel becomes one point and the page
                // keeps the size it was given.
                PDPage page = new PDPage(new PDRectangle(width, height));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0, width, height);
                }
            }
            pdf.save(out);
        }
    }

    @Implementation
    protected void close() {
        // A writeTo after this writes a document with no pages.
        finished.clear();
    }
}
