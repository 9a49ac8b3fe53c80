/*
 * Builds a cancelable dialog around the given message view. OK goes to
 * ConfirmInstallClientListener and Cancel dismisses. The dialog is stored on the activity and then
 * shown.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.mellenia.torrentsearchtool.ResultActivity;

final class ShowInstallClientDialog implements Runnable {
	final ResultItemClickListener listener;
	final TextView messageView;

	ShowInstallClientDialog(ResultItemClickListener listener, TextView messageView) {
		this.listener = listener;
		this.messageView = messageView;
	}

	public void run() {
		ResultActivity.setDialog(listener.activity, new AlertDialog.Builder(listener.activity).setCancelable(true)
                .setPositiveButton(android.R.string.ok, new ConfirmInstallClientListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this))
                .setView(messageView)
				.create());

		// The dialog is shown through the activity's getter, so the reference it stores is the one
		// on screen.
		ResultActivity.getDialog(listener.activity).show();
	}
}
