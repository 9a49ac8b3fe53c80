package unnamed;

import android.widget.Toast;

/**
 * Shows an error toast on the UI thread when no activity resolves the file link.
 */
final class ShowFileLinkErrorToast implements Runnable {
	final ResultItemClickListener listener;

	ShowFileLinkErrorToast(ResultItemClickListener resultItemClickListener) {
		this.listener = resultItemClickListener;
	}

	@Override
	public void run() {
		Toast.makeText(listener.activity.getApplicationContext(), 2131165266, Toast.LENGTH_SHORT).show();
	}
}
