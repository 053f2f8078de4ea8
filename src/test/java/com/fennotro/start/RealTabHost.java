package com.fennotro.start;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration (src/test/resources/com/fennotro/robolectric.properties): TabHost and its TabSpec run their own
 * code, as on a device, in place of Robolectric's shadows, which add no tab indicators to the TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
