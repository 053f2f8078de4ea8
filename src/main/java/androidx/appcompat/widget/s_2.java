package androidx.appcompat.widget;

import android.text.Html;
import android.text.Spanned;

/** Reads HTML text in the legacy mode. */
public final class s_2 {
    private s_2() {
    }

    public static Spanned e(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
