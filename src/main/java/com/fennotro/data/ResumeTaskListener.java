package com.fennotro.data;

import dialogs.ActionHost;

/**
 * Dialog button handler that only dismisses its dialog.
 */
public final class ResumeTaskListener implements ActionHost.DialogButtonListener {
	@Override
	public final void onEvent(ActionHost actionHost) {
		actionHost.dismiss();
	}
}
