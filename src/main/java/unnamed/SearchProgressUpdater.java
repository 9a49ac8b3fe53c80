/*
 * Updates the result screen during a search. Once filtered items exist, the loading dialog is
 * swapped for the progress bar and progress is set to page times pageSize. The adapter is then
 * refreshed with the filtered items in the current sort order.
 */
package unnamed;

import android.view.View;
import com.mellenia.torrentsearchtool.ResultActivity;

final class SearchProgressUpdater implements Runnable {
	final ResultSearchRunnable owner;
	final int page;
	final int pageSize;

	SearchProgressUpdater(ResultSearchRunnable owner, int page, int pageSize) {
		this.owner = owner;
		this.page = page;
		this.pageSize = pageSize;
	}

	public final void run() {
		if (ResultActivity.getFilteredItems(this.owner.activity).size() > 0) {
			if ((ResultActivity.getLoadingDialog(this.owner.activity) != null)
					&& (ResultActivity.getLoadingDialog(this.owner.activity).isShowing())) {
				ResultActivity.getLoadingDialog(this.owner.activity).dismiss();
			}
			ResultActivity.getProgressBar(this.owner.activity).setVisibility(View.VISIBLE);
			// For example, page 3 with pageSize 25 sets progress to 75.
			ResultActivity.getProgressBar(this.owner.activity).setProgress(this.page * this.pageSize);
		} else if ((ResultActivity.getLoadingDialog(this.owner.activity) != null)
				&& (!ResultActivity.getLoadingDialog(this.owner.activity).isShowing())) {
			ResultActivity.getProgressBar(this.owner.activity).setVisibility(View.VISIBLE);
		}
		// This runs in every case, so an empty filtered list also replaces what the adapter was
		// showing.
		ResultActivity.getAdapter(this.owner.activity).setResults(ResultActivity.getFilteredItems(this.owner.activity), ResultActivity.getSortOrder(this.owner.activity), false);
	}
}
