/*
 * Closes the dialog on any button press; used as the alert's OK handler.
 */
package com.zaltevel.plugin.share;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
