/*
 * Closes the dialog whose button it is attached to and does nothing else. It serves as the cancel
 * button of the install-client prompt.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final ShowInstallClientDialog parent;

	DismissDialogListener(ShowInstallClientDialog showInstallClientDialog) {
		this.parent = showInstallClientDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
