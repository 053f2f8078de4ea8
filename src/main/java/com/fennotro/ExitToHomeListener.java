/*
 * Dialog button handler that closes the dialog and sends the user to the device home screen. It
 * then finishes the home activity and ends the whole process.
 */
package com.fennotro;

import dialog.ActionHost;
import android.content.Intent;

public final class ExitToHomeListener implements ActionHost.DialogButtonListener {
    public final HomeActivity activity;

    public ExitToHomeListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(intent);
        activity.finish();
        // The process exits only after the home intent has been started and the activity finished.
        System.exit(0);
    }
}
