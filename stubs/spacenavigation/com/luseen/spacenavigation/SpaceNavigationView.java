/*
 * Replacement for SpaceNavigationView (com.luseen:spacenavigation; not served here): a bottom bar with a round centre
 * button. The app adds no items to it; it only saves the bar's state with the activity's, which
 * onSaveInstanceState(Bundle) writes under the library's keys.
 */
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;

public class SpaceNavigationView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final HashMap<Integer, Object> badgeSaveInstanceHashMap = new HashMap<>();
    private final HashMap<Integer, Object> changedItemAndIconHashMap = new HashMap<>();
    private int currentSelectedItem = -1;
    private int centreButtonIcon = -1;
    private int spaceBackgroundColor = 0xFFFFFFFF;
    private int centreButtonColor = 0xFF3F51B5;
    private boolean badgeFullText;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Writes the bar's state (selected item, centre icon, colour, badges, visibility) into outState. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentItem", currentSelectedItem);
        outState.putInt("centreButtonIconKey", centreButtonIcon);
        outState.putInt("backgroundColorKey", spaceBackgroundColor);
        outState.putBoolean("badgeFullTextKey", badgeFullText);
        outState.putFloat("visibilty", getTranslationY());
        if (badgeSaveInstanceHashMap.size() > 0) {
            outState.putSerializable("badgeItem", badgeSaveInstanceHashMap);
        }
        if (changedItemAndIconHashMap.size() > 0) {
            outState.putSerializable("changedIconAndText", changedItemAndIconHashMap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(spaceBackgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(centreButtonColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getHeight() / 2f, 28 * density), paint);
    }
}
