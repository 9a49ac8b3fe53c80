/*
 * Loads the next page of results when scrolling stops at the bottom of the list. onScroll only
 * records the latest visible window. onScrollStateChanged reads that window and returns early
 * while the activity is stopped or loading. Otherwise it sets the loading flag, advances the page
 * and starts a load.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.Toast;

import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.ResultActivity;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.util.Util;

public final class EndlessScrollListener implements AbsListView.OnScrollListener {
	final ResultActivity activity;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	private int scrollState;

	public EndlessScrollListener(ResultActivity activity) {
		this.activity = activity;
	}

	public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		this.scrollState = scrollState;

		if (ResultActivity.isStopped(activity)) {
			return;
		}

		if (ResultActivity.isLoading(activity)) {
			return;
		}
		// The bottom is reached when first + visible equals total, e.g. first 20 plus 10 visible
		// rows out of 30.
		boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount);

		// A load only starts once scrolling stops.
		if (loadMore && (this.scrollState == SCROLL_STATE_IDLE)) {
			if (Util.isNetworkAvailable(activity.getApplicationContext())) {
				// The flag is set before the load starts, so later scroll events cannot start a
				// second load of the same page.
				ResultActivity.setLoading(activity, true);
				ResultActivity.setPage(activity, ResultActivity.getPage(activity) + 1);
				if (Util.isNotBlank(TorrentHelper.getInstance().getQuery())) {
					ResultActivity.loadResults(activity, false);
				} else {
					ResultActivity.loadResults(activity, true);

				}
			} else {
				// With no network, the page is not advanced and the flag stays clear, so the next
				// stop at the bottom tries again.
				Toast.makeText(activity.getApplicationContext(), R.string.no_network, Toast.LENGTH_LONG).show();
			}
		}
	}
}
