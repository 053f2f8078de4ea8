/*
 * Dialog button listener that only dismisses the ActionHost it is given.
 */
package com.fennotro.data;

import dialog.ActionHost;

public final class ResumeTaskListener implements ActionHost.DialogButtonListener {
	@Override
	public final void onClick(ActionHost actionHost) {
		actionHost.dismiss();
	}
}
