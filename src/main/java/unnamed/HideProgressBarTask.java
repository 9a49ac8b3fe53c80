/*
 * Hides the resolver's row spinner. It is posted with runOnUiThread because the resolver runs on a
 * background thread.
 */
package unnamed;

import android.view.View;

final class HideProgressBarTask implements Runnable {
	final DownloadLinkResolver resolver;

	HideProgressBarTask(DownloadLinkResolver resolver) {
		this.resolver = resolver;
	}

	public void run() {
		resolver.progressBar.setVisibility(View.GONE);
	}
}
