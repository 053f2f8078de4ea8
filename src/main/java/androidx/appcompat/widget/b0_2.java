package androidx.appcompat.widget;

import android.text.Html;
import android.text.Spanned;

/** Reads HTML text with its images, in the legacy mode. */
public final class b0_2 {
    private b0_2() {
    }

    public static Spanned f(String html, Html.ImageGetter imageGetter) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
    }
}
