/*
 * Copies this helper's visibility and elevation onto the views it references when it attaches to a
 * ConstraintLayout. The enable flags are set while the layout attributes are read in i, so the
 * copy in onAttachedToWindow runs only for the features the layout turned on. Visibility is
 * overwritten on each child, while elevation is added to the child's existing translation Z. Later
 * setElevation and setVisibility calls, like g, hand the parent layout to f.
 */
package app.constraint.helper;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.a_2;

import config.FingerprintConfig;

/**
 * A constraint helper that can pass its own visibility and elevation on to the views it
 * references when it is attached.
 */
public abstract class ElevationVisibilityHelper extends a_2 {

    /**
     * Turned on by i when the attribute at index 22 is present; it gates the elevation copy in
     * onAttachedToWindow.
     */
    public boolean elevationEnabled;
    /**
     * Turned on by i when the attribute at index 6 is present; it gates the visibility copy in
     * onAttachedToWindow.
     */
    public boolean visibilityEnabled;

    // ============================================================================================
    // Constructor
    // ============================================================================================

    protected ElevationVisibilityHelper() {
        super(null);
    }

    // ============================================================================================
    // Public methods
    // ============================================================================================

    @Override
    public final void onAttachedToWindow() {
        // The superclass runs first, so its attach work is done before the children are touched.
        super.onAttachedToWindow();
        if (visibilityEnabled || elevationEnabled) {
            // If one of the features is enabled, we apply the settings to all the referenced views.
            final ViewParent parent = getParent();
            // Any parent other than a ConstraintLayout skips the copy entirely.
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout container = (ConstraintLayout) parent;
                // Both values are read once before the loop, so every referenced child receives
                // the same visibility and elevation.
                final int visibility = getVisibility();
                final float elevation = getElevation();
                for (int i = 0; i < d; i++) {
                    final int id = c[i];
                    // The child is looked up by id in the parent container.
                    final View child = container.c.get(id);
                    // An id with no matching child is skipped without error.
                    if (child != null) {
                        // Sync visibility
                        if (visibilityEnabled) {
                            child.setVisibility(visibility);
                        }
                        // Sync elevation
                        if (elevationEnabled && elevation > 0) {
                            // The elevation is added rather than set. For example, a child at
                            // translation Z 2 under a helper with elevation 4 ends at 6. A zero or
                            // negative elevation leaves the children untouched.
                            child.setTranslationZ(child.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        // The superclass setter runs first so the stored elevation is current before the parent is
        // passed on.
        super.setElevation(elevation);
        applyElevationSettings();
    }

    @Override
    public void setVisibility(int visibility) {
        // The superclass setter runs first so the stored visibility is current before the parent
        // is passed on.
        super.setVisibility(visibility);
        applyVisibilitySettings();
    }

    @Override
    public final void g(ConstraintLayout container) {
        f(container);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Also reads the visibility and elevation attributes, which turn on passing them to the
     * referenced views.
     */
    @Override
    public final void i(AttributeSet attributeSet) {
        super.i(attributeSet);
        // A null attribute set leaves both flags unchanged.
        if (attributeSet != null) {
            final TypedArray styledAttributes =
                    getContext().obtainStyledAttributes(attributeSet, FingerprintConfig.ELEVATION_ATTRS);

            // Only attributes present in the XML are iterated, so an attribute's presence alone,
            // not its value, turns a flag on.
            final int attrCount = styledAttributes.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                final int attr = styledAttributes.getIndex(i);
                // Other indices are ignored. The flags are only ever set to true here, never
                // cleared.
                if (attr == 6) {
                    visibilityEnabled = true;
                } else if (attr == 22) {
                    elevationEnabled = true;
                }
            }

            // The TypedArray must be recycled after use.
            styledAttributes.recycle();
        }
    }

    // ============================================================================================
    // Private methods
    // ============================================================================================

    private void applyVisibilitySettings() {
        final ViewParent parent = getParent();
        // Does nothing until the helper has a ConstraintLayout parent, for example when the setter
        // runs before the view is added.
        if (parent != null && parent instanceof ConstraintLayout) {
            f((ConstraintLayout) parent);
        }
    }

    private void applyElevationSettings() {
        final ViewParent parent = getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            f((ConstraintLayout) parent);
        }
    }
}
