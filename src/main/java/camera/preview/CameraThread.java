/*
 * Named handler thread that holds the preview view and starts itself on construction.
 */
package camera.preview;

import android.os.HandlerThread;

public final class CameraThread extends HandlerThread {

    public final CameraPreview previewView;

    public CameraThread(CameraPreview previewView) {
        super("CameraHandlerThread");
        this.previewView = previewView;
        start();
    }
}
