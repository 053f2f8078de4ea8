/*
 * On click, reads the bound TextView's trimmed text and hands it to HomeActivity.openWhatsAppChat
 * as the message.
 */
package com.fennotro;

import android.view.View;
import android.widget.TextView;

import com.fennotro.data.FormFields;

/**
 * Passes the string from FormFields.trimmedText(textView) to HomeActivity.openWhatsAppChat; nothing here touches
 * the clipboard.
 */
public final class CopyTextClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final TextView textView;

    public CopyTextClickListener(HomeActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, not at construction, so any change made to the view
        // after this listener was built is picked up.
        String msg = FormFields.trimmedText(textView);
        Boolean isReady = HomeActivity.isReady;
        activity.openWhatsAppChat(msg);
    }
}
