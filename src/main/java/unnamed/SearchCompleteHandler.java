/*
 * Runs when a search load finishes. It closes the loading dialog if it is showing and hides the
 * progress bar. Then it checks the total item count against zero and against expectedCount.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.ResultActivity;

final class SearchCompleteHandler implements Runnable {
	final ResultSearchRunnable owner;
	final int expectedCount;

	SearchCompleteHandler(ResultSearchRunnable owner, int expectedCount) {
		this.owner = owner;
		this.expectedCount = expectedCount;
	}

	public final void run() {
		if ((ResultActivity.getLoadingDialog(this.owner.activity) != null)
				&& (ResultActivity.getLoadingDialog(this.owner.activity).isShowing())) {
			ResultActivity.getLoadingDialog(this.owner.activity).dismiss();
		}
		ResultActivity.getProgressBar(this.owner.activity).setVisibility(View.GONE);
		// With no items at all, the user is told nothing was found and the screen is left through
		// onBackPressed.
		if (ResultActivity.getItems(this.owner.activity).size() == 0) {
			Toast.makeText(this.owner.activity.getApplicationContext(), R.string.nothing_found, Toast.LENGTH_LONG).show();
			this.owner.activity.onBackPressed();
		} else if (ResultActivity.getItems(this.owner.activity).size() == this.expectedCount) {
			ResultActivity.markStopped(this.owner.activity);
			Toast.makeText(this.owner.activity.getApplicationContext(), R.string.no_more_results, Toast.LENGTH_LONG).show();
		}
	}
}
