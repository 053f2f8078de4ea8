package com.fennotro.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's camera, as a device has one: what it sees is one frame (a plain document-like picture, or what a test
 * sets, such as a QR code). CameraView (the photo screens) takes its pictures from that frame: this shadow stands for
 * the camera engine, which needs a camera device and a GL surface that this host lacks. A barcode scanner's preview
 * (dm7's CameraPreview, a SurfaceView) gets its surface when shown, and its camera's preview callback gets the frame.
 * Registered in robolectric.properties.
 */
@Implements(CameraView.class)
public class HostCamera extends ShadowViewGroup {

    private static Bitmap frame;
    /** The text of the QR code the camera sees, or null. */
    private static String qr;
    private static final Set<CameraPreview> SURFACES = Collections.newSetFromMap(new WeakHashMap<>());

    @RealObject
    private CameraView real;

    /** What the camera sees from now on (null: the plain picture). */
    public static void setFrame(Bitmap picture) {
        frame = picture;
        qr = null;
    }

    /** The camera sees a QR code of the given text, held inside a scanner's viewfinder. */
    public static void setQr(String text) {
        qr = text;
        frame = matrix(text, 640, 480, new Rect(170, 90, 470, 390));
    }

    /** A white picture of the given size with the QR code of the text filling the square inside the rect. */
    private static Bitmap matrix(String text, int width, int height, Rect inside) {
        try {
            int side = Math.min(inside.width(), inside.height());
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.WHITE);
            int left = inside.left + (inside.width() - side) / 2, top = inside.top + (inside.height() - side) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) picture.setPixel(left + x, top + y, Color.BLACK);
                }
            }
            return picture;
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Bitmap frame() {
        if (frame != null) return frame;
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.rgb(40, 60, 120));
        new Canvas(picture).drawRect(120, 100, 520, 380, ink);
        return picture;
    }

    @Implementation
    protected void open() {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void destroy() {
    }

    /** The picture is the camera's frame, as a JPEG, handed to the view's listeners as its engine would. */
    @Implementation
    protected void takePicture() {
        Bitmap picture = frame();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PictureResult.Stub stub = ReflectionHelpers.callConstructor(PictureResult.Stub.class);
        stub.data = jpeg.toByteArray();
        stub.size = new Size(picture.getWidth(), picture.getHeight());
        stub.format = PictureFormat.JPEG;
        stub.facing = real.getFacing();
        Object callbacks = ReflectionHelpers.getField(real, "mCameraCallbacks");
        ReflectionHelpers.callInstanceMethod(callbacks, "dispatchOnPictureShutter",
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(callbacks, "dispatchOnPictureTaken",
                ReflectionHelpers.ClassParameter.from(PictureResult.Stub.class, stub));
    }

    /** Each shown scanner preview gets its surface once, and its camera, when previewing, sees the frame. */
    static void showFrame(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof CameraPreview) {
            CameraPreview preview = (CameraPreview) view;
            // a device creates the surface once the view is laid out
            if (preview.getWidth() > 0 && SURFACES.add(preview)) {
                preview.surfaceCreated(preview.getHolder());
                // what surfaceChanged does once the surface exists (this host's holder has no Surface object)
                preview.stopCameraPreview();
                preview.showCameraPreview();
            }
            Object wrapper = ReflectionHelpers.getField(preview, "mCameraWrapper");
            if (wrapper != null && preview.getParent() instanceof BarcodeScannerView) {
                BarcodeScannerView scanner = (BarcodeScannerView) preview.getParent();
                Camera camera = ReflectionHelpers.getField(wrapper, "mCamera");
                Camera.Size size = camera.getParameters().getPreviewSize();
                // the scanner turns the sensor's picture upright (quarter turns); the person holds the code where
                // the scanner looks, inside its viewfinder
                int turns = preview.getDisplayOrientation() / 90;
                boolean upright = turns % 2 == 1;
                int width = upright ? size.height : size.width, height = upright ? size.width : size.height;
                Bitmap seen = Bitmap.createScaledBitmap(frame(), width, height, false);
                if (qr != null) {
                    Rect finder = scanner.getFramingRectInPreview(width, height);
                    seen = matrix(qr, width, height, finder == null ? new Rect(0, 0, width, height) : finder);
                }
                shadowOf(camera).invokePreviewCallback(nv21(seen, turns, size.width, size.height));
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showFrame(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The upright picture as the sensor gives it (turned back by the quarter turns), in NV21. */
    private static byte[] nv21(Bitmap seen, int turns, int width, int height) {
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int px = x, py = y;
                for (int turn = 0; turn < turns % 4; turn++) {
                    // one quarter turn clockwise of the sensor picture: (x, y) goes to (rows - 1 - y, x)
                    int rows = turn % 2 == 0 ? height : width;
                    int nx = rows - 1 - py;
                    py = px;
                    px = nx;
                }
                int pixel = seen.getPixel(Math.min(px, seen.getWidth() - 1), Math.min(py, seen.getHeight() - 1));
                data[y * width + x] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
            }
        }
        return data;
    }

    /**
     * MediaStore's getBitmap decodes the picture behind the uri, as on a device (Robolectric's gives a blank one): a
     * photo the app reads so is the camera's frame. Registered in robolectric.properties.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {

        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
