/*
 * Installs a StateListAnimator on each view. While the view is pressed, the animator scales it to
 * 95%; otherwise it scales the view back to full size. The feedback follows the pressed state, not
 * click listeners. Every public method funnels into pressEffect, and only bounceAnimation asks for
 * the slower, overshooting release. styleLink also underlines TextViews, and matchButtonWidths
 * also posts one width pass after layout. The many methods with identical bodies differ only in
 * name.
 */
package com.fennotro.data;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

/**
 * Touch feedback for the app's buttons, tiles and fields: a view shrinks a little while it is
 * pressed and springs back when released. Every method takes any number of views; null views are
 * skipped. The effect runs on the view's pressed state, so listeners set on the view stay as they
 * are.
 */
public final class ViewUtils {

    /**
     * Scale on both axes while pressed: a 200 px wide button shows about 190 px wide.
     */
    private static final float PRESSED_SCALE = 0.95f;

    /**
     * Milliseconds for each shrink and for the plain release; a bounced release takes twice as
     * long, 240.
     */
    private static final long DURATION = 120L;

    /**
     * Plain press effect: 120 ms each way, no overshoot.
     */
    public static void applyClickEffect(View... views) {
        pressEffect(views, false);
    }

    /** The press effect with a spring-back that overshoots a little. */
    public static void bounceAnimation(View... views) {
        pressEffect(views, true);
    }

    /** Underlines a text that acts as a link, with the press effect. */
    public static void styleLink(View... views) {
        // Buttons and other TextView subclasses get underlined too. Other views are not underlined
        // but still get the press effect, and nulls fail the instanceof test.
        for (View view : views) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // ORs the flag in, so the paint flags already set on the text are kept.
                text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
        pressEffect(views, false);
    }

    /** Gives the views the width of the widest of them (once laid out), with the press effect. */
    public static void matchButtonWidths(final View... views) {
        pressEffect(views, false);
        for (View view : views) {
            if (view != null) {
                // Posted so that widths are read after the views' next layout pass, since before
                // layout getWidth returns 0.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = 0;
                        for (View v : views) {
                            if (v != null) {
                                // Widths only grow: with views 120 px and 180 px wide, both end at
                                // 180 and none shrinks.
                                width = Math.max(width, v.getWidth());
                            }
                        }
                        for (View v : views) {
                            // Views already at the widest width, and views without layout params,
                            // are left unchanged.
                            if (v != null && v.getWidth() != width && v.getLayoutParams() != null) {
                                v.getLayoutParams().width = width;
                                v.requestLayout();
                            }
                        }
                    }
                });
                // One posted runnable covers every view, so the loop stops after the first
                // non-null one; if all are null, nothing is posted.
                return;
            }
        }
    }

    /**
     * Like applyClickEffect and every method below down to styleViews, this only applies the plain
     * press effect; the name changes nothing.
     */
    public static void addClickEffect(View... views) {
        pressEffect(views, false);
    }

    public static void applyButtonEffect(View... views) {
        pressEffect(views, false);
    }

    public static void applyButtonEffects(View... views) {
        pressEffect(views, false);
    }

    public static void applyButtonStyle(View... views) {
        pressEffect(views, false);
    }

    public static void applyClickAnimation(View... views) {
        pressEffect(views, false);
    }

    public static void applyEffect(View... views) {
        pressEffect(views, false);
    }

    public static void applyFeedback(View... views) {
        pressEffect(views, false);
    }

    public static void applyItemStyle(View... views) {
        pressEffect(views, false);
    }

    public static void applyRipple(View... views) {
        pressEffect(views, false);
    }

    public static void applyRippleEffect(View... views) {
        pressEffect(views, false);
    }

    public static void applyStyle(View... views) {
        pressEffect(views, false);
    }

    public static void applyTheme(View... views) {
        pressEffect(views, false);
    }

    public static void applyToViews(View... views) {
        pressEffect(views, false);
    }

    public static void applyTouchEffect(View... views) {
        pressEffect(views, false);
    }

    public static void applyTouchFeedback(View... views) {
        pressEffect(views, false);
    }

    public static void bind(View... views) {
        pressEffect(views, false);
    }

    public static void bindButton(View... views) {
        pressEffect(views, false);
    }

    public static void bindDateFilter(View... views) {
        pressEffect(views, false);
    }

    public static void bindDateRangeViews(View... views) {
        pressEffect(views, false);
    }

    public static void bindSearchFields(View... views) {
        pressEffect(views, false);
    }

    public static void configureButton(View... views) {
        pressEffect(views, false);
    }

    public static void configureDateFields(View... views) {
        pressEffect(views, false);
    }

    public static void initViews(View... views) {
        pressEffect(views, false);
    }

    public static void prepareButtons(View... views) {
        pressEffect(views, false);
    }

    public static void prepareView(View... views) {
        pressEffect(views, false);
    }

    public static void prepareViews(View... views) {
        pressEffect(views, false);
    }

    public static void preventDoubleClick(View... views) {
        pressEffect(views, false);
    }

    public static void setClickEffect(View... views) {
        pressEffect(views, false);
    }

    public static void setClickable(View... views) {
        pressEffect(views, false);
    }

    public static void setFontAllView(View... views) {
        pressEffect(views, false);
    }

    public static void setTouchFeedback(View... views) {
        pressEffect(views, false);
    }

    public static void setUpButton(View... views) {
        pressEffect(views, false);
    }

    public static void setUpClickableViews(View... views) {
        pressEffect(views, false);
    }

    public static void setUpTextView(View... views) {
        pressEffect(views, false);
    }

    public static void setup(View... views) {
        pressEffect(views, false);
    }

    public static void setupButton(View... views) {
        pressEffect(views, false);
    }

    public static void setupButtons(View... views) {
        pressEffect(views, false);
    }

    public static void setupClickFeedback(View... views) {
        pressEffect(views, false);
    }

    public static void setupClickable(View... views) {
        pressEffect(views, false);
    }

    public static void setupClickableViews(View... views) {
        pressEffect(views, false);
    }

    public static void setupDateFields(View... views) {
        pressEffect(views, false);
    }

    public static void setupDateFilter(View... views) {
        pressEffect(views, false);
    }

    public static void setupItemView(View... views) {
        pressEffect(views, false);
    }

    public static void setupPromocodeViews(View... views) {
        pressEffect(views, false);
    }

    public static void setupSearchFields(View... views) {
        pressEffect(views, false);
    }

    public static void setupView(View... views) {
        pressEffect(views, false);
    }

    public static void setupViews(View... views) {
        pressEffect(views, false);
    }

    public static void styleButton(View... views) {
        pressEffect(views, false);
    }

    public static void styleButtons(View... views) {
        pressEffect(views, false);
    }

    public static void styleView(View... views) {
        pressEffect(views, false);
    }

    public static void styleViews(View... views) {
        pressEffect(views, false);
    }

    /**
     * Replaces any state list animator the view already had, such as one set by its theme, so that
     * animator stops running.
     */
    private static void pressEffect(View[] views, boolean bounce) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            StateListAnimator animator = new StateListAnimator();
            animator.addState(new int[]{android.R.attr.state_pressed}, scale(view, PRESSED_SCALE, false));
            // The empty state set matches every state, and the animator uses the first matching
            // entry. It must stay after the pressed entry, or a press would never shrink the view.
            animator.addState(new int[0], scale(view, 1f, bounce));
            view.setStateListAnimator(animator);
        }
    }

    private static Animator scale(View view, float to, boolean bounce) {
        AnimatorSet set = new AnimatorSet();
        // Only end values are given, so each animation starts from the current scale; a view
        // released mid-shrink springs back from wherever it is.
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, to), ObjectAnimator.ofFloat(view, View.SCALE_Y, to));
        set.setDuration(bounce ? DURATION * 2 : DURATION);
        if (bounce) {
            // The overshoot carries the scale slightly past 1 before it settles, which gives the
            // bounce.
            set.setInterpolator(new OvershootInterpolator());
        }
        return set;
    }

    private ViewUtils() {
    }
}
