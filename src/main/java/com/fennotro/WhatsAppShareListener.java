/*
 * Click handler on the login screen that opens a WhatsApp send link for the number shown in a text
 * view, through a system app chooser.
 */
package com.fennotro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public final class WhatsAppShareListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final TextView phoneView;

    public WhatsAppShareListener(LoginActivity loginActivity, TextView textView) {
        activity = loginActivity;
        phoneView = textView;
    }

    @Override
    public void onClick(View view) {
        // The trimmed number text is appended after 91 in the phone parameter; the chooser has an
        // empty title.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=91" + phoneView.getText().toString().trim())), "");
        activity.startActivity(intent);
    }
}
