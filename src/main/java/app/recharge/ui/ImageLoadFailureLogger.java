package app.recharge.ui;

/**
 * Failure callback that only prints the stack trace. The user sees nothing, and the image view
 * keeps its current content.
 */
public final class ImageLoadFailureLogger implements m6.d_2 {

    public ImageLoadFailureLogger() {
    }

    @Override
    public final void f(Exception e) {
        e.printStackTrace();
    }
}
