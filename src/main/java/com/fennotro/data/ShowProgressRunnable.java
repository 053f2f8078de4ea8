/*
 * Shows the progress dialog of an ApiRequestTask, but only when the task's showProgress is set.
 * The dialog is created on first use and stored back on the task, so later runs reuse the same
 * dialog.
 */
package com.fennotro.data;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.fennotro.bvmpe.R;

// Runnable to show the progress dialog on UI thread
public final class ShowProgressRunnable implements Runnable {

    public final ApiRequestTask task;

    public ShowProgressRunnable(ApiRequestTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.showProgress) {
            if (task.progressDialog == null) {
                task.progressDialog = new Dialog(task.context);
                task.progressDialog.setContentView(R.layout.progress_dialog);
                // The dialog is not cancelable, so a back press cannot close it, and the
                // transparent window leaves only the layout visible.
                task.progressDialog.setCancelable(false);
                task.progressDialog.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // If show() fails, for example because the context's window is gone, the exception is
            // printed instead of crashing.
            try {
                task.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
