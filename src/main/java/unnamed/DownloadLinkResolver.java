/*
 * Background thread that fetches the real download link for a result from its page link. It stores
 * the link on the item and passes it to the click listener to open. A failure shows an error toast
 * and is reported, and the row spinner is hidden on the UI thread.
 */
package unnamed;

import android.widget.ProgressBar;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.core.TorrentProviderType;
import com.mellenia.torrentsearchtool.util.Util;

final class DownloadLinkResolver extends Thread {
    final ResultItemClickListener listener;
    final ResultItem item;
    final ProgressBar progressBar;

    DownloadLinkResolver(ResultItemClickListener listener, ResultItem item, ProgressBar progressBar) {
        this.listener = listener;
        this.item = item;
        this.progressBar = progressBar;
    }

	public final void run() {
		try {
			String resolvedLink = TorrentHelper.getInstance().getDownloadLink(item.getPageLink(), item.getSource());
			// Two providers give magnet links and one gives a file link. For any other source, the
			// resolved link is neither stored nor opened.
			if ((item.getSource().equals(TorrentProviderType.X1337.getPresentationValue()))
					|| (item.getSource().equals(TorrentProviderType.EXTRATORRENT.getPresentationValue()))) {
				item.setMagnetLink(resolvedLink);
				listener.openMagnetLink(resolvedLink);
			} else if (item.getSource().equals(TorrentProviderType.TORLOCK.getPresentationValue())) {
				item.setFileLink(resolvedLink);
				listener.openFileLink(resolvedLink);
			}
		} catch (Exception ex) {
			listener.activity.runOnUiThread(new ShowDownloadErrorToast(this));
			Util.logErrorToServerRest(ex.getMessage(), Util.getStackTrace(ex));
		} finally {
			// finally runs after success and after a caught exception alike, so the spinner is
			// hidden either way.
			listener.activity.runOnUiThread(new HideProgressBarTask(this));
		}
	}
}
