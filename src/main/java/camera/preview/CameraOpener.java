/*
 * Opens a camera by id, or the default camera when the id is -1, then posts to the main looper so
 * that the thread's preview view receives a new session, or null if opening threw.
 */
package camera.preview;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

public final class CameraOpener implements Runnable {

    public final CameraThread thread;
    public final int cameraId;

    /**
     * @param thread    Camera thread
     * @param cameraId  Camera to open, or -1 for the default camera.
     */
    public CameraOpener(CameraThread thread, int cameraId) {
        this.thread = thread;
        this.cameraId = cameraId;
    }

    @Override
    public final void run() {
        Camera camera = null;
        try {
            camera = cameraId == -1 ? Camera.open() : Camera.open(cameraId);
        } catch (Exception ignored) { }

        // Copied into a final local so the anonymous runnable can capture it; it is still null
        // here when Camera.open failed, since that exception is swallowed above.
        final Camera opened = camera;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                thread.previewView.setupCameraPreview(
                        opened == null ? null : new CameraSession(cameraId, opened)
                );
            }
        });
    }
}
