/*
 * Shows a short error toast from the listener's application context. It is posted when resolving a
 * download link throws.
 */
package unnamed;

import android.widget.Toast;
import com.mellenia.torrentsearchtool.R;

/**
 * Posted with runOnUiThread because the resolver runs on its own thread and toasts must be shown
 * from the UI thread.
 */
final class ShowDownloadErrorToast implements Runnable {
	final DownloadLinkResolver resolver;

	ShowDownloadErrorToast(DownloadLinkResolver downloadLinkResolver) {
		this.resolver = downloadLinkResolver;
	}

	@Override
	public void run() {
		Toast.makeText(resolver.listener.activity.getApplicationContext(), R.string.error_opening_link, Toast.LENGTH_SHORT).show();
	}
}
