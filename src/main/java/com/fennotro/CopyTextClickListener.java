package com.fennotro;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.core.parser.b_2;

/**
 * Passes the string from b_2.e(textView) to HomeActivity.openWhatsAppChat; nothing here touches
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
        String msg = b_2.e(textView);
        Boolean isReady = HomeActivity.isReady;
        activity.openWhatsAppChat(msg);
    }
}
