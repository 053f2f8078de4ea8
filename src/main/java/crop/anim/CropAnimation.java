package crop.anim;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.appcompat.widget.c1_2;

import com.theartofdev.edmodo.cropper.CropOverlayView;

/**
 * Animates the crop window rectangle, its corner points and the image matrix together. The start
 * and end fields are only read here, so they must be filled before the animation starts.
 */
public final class CropAnimation extends Animation implements Animation.AnimationListener {

    /** The image view whose matrix is animated */
    public final ImageView imageView;

    /** The crop overlay to set the points and crop window on */
    public final CropOverlayView cropOverlay;

    /** The points of the crop window at the animation start */
    public final float[] startCorners = new float[8];

    /** The points of the crop window at the animation end */
    public final float[] endCorners = new float[8];

    /** The rectangle of the crop window at the animation start */
    public final RectF startRect = new RectF();

    /** The rectangle of the crop window at the animation end */
    public final RectF endRect = new RectF();

    /** The matrix values at the animation start */
    public final float[] startMatrix = new float[9];

    /** The matrix values at the animation end */
    public final float[] endMatrix = new float[9];

    /** The rectangle of the crop window at the current animation step */
    public final RectF currentRect = new RectF();

    /** The points of the crop window at the current animation step */
    public final float[] currentCorners = new float[8];

    /** The matrix values at the current animation step */
    public final float[] currentMatrix = new float[9];

    /**
     * Creates the animation for the given image view and crop overlay.
     */
    public CropAnimation(ImageView imageView, CropOverlayView cropOverlay) {
        this.imageView = imageView;
        this.cropOverlay = cropOverlay;
        // Runs for 300 ms, and fill-after keeps the end state once the animation finishes.
        setDuration(300);
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The current* fields are reused on every frame instead of allocating new ones.
        RectF rect = currentRect;
        // Each value comes from its start and end values and interpolatedTime, which runs from 0
        // to 1 as shaped by the interpolator.
        rect.left = c1_2.a(endRect.left, startRect.left, interpolatedTime, startRect.left);
        rect.top = c1_2.a(endRect.top, startRect.top, interpolatedTime, startRect.top);
        rect.right = c1_2.a(endRect.right, startRect.right, interpolatedTime, startRect.right);
        rect.bottom = c1_2.a(endRect.bottom, startRect.bottom, interpolatedTime, startRect.bottom);
        cropOverlay.setCropWindowRect(currentRect);

        // Eight floats hold the x and y of four points.
        for (int i = 0; i < currentCorners.length; i++) {
            currentCorners[i] =
                    c1_2.a(endCorners[i], startCorners[i], interpolatedTime, startCorners[i]);
        }
        cropOverlay.g(currentCorners, imageView.getWidth(), imageView.getHeight());

        // Nine floats form the 3x3 layout that Matrix.setValues expects.
        for (int i = 0; i < currentMatrix.length; i++) {
            currentMatrix[i] = c1_2.a(endMatrix[i], startMatrix[i], interpolatedTime, startMatrix[i]);
        }
        // Writes into the view's matrix, then sets it back so that the view applies it.
        Matrix m = imageView.getImageMatrix();
        m.setValues(currentMatrix);
        imageView.setImageMatrix(m);

        imageView.invalidate();
        cropOverlay.invalidate();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Detaches the animation from the image view once it ends.
        imageView.clearAnimation();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }

    @Override
    public final void onAnimationStart(Animation animation) { }
}
