package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK button of the install client dialog: opens the store's search for a torrent client.
 */
final class ConfirmInstallClientListener implements DialogInterface.OnClickListener {
	final ShowInstallClientDialog parent;

	ConfirmInstallClientListener(ShowInstallClientDialog showInstallClientDialog) {
		this.parent = showInstallClientDialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=torrent%20client&c=apps"));
		parent.listener.activity.startActivity(intent);
	}
}
