/*
 * Handles taps on search results. A cached magnet link or file link is opened through a chooser.
 * Without either, the row spinner is shown and a DownloadLinkResolver thread resolves the link and
 * calls back into openMagnetLink or openFileLink. A fixed magnet URI is used to test whether a
 * torrent client is installed; without one, an install prompt appears instead. Toasts and the
 * dialog are posted with runOnUiThread because the open methods are also called from the resolver
 * thread.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.ResultActivity;
import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.util.Util;

public final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final ResultActivity activity;

    public ResultItemClickListener(ResultActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View rowView, int index, long id) {
		// index is the row's position in the adapter's current results, which may be filtered and
		// sorted.
		ResultItem item = ResultActivity.getAdapter(activity).getResults().get(index);
		// This check comes first, so without a client nothing is resolved or opened.
		if (!hasTorrentClient()) {
			showInstallClientDialog();
			return;
		}
		// A magnet link is used ahead of a file link when both are set.
		if (Util.isNotBlank(item.getMagnetLink())) {
			openMagnetLink(item.getMagnetLink());
		} else if (Util.isNotBlank(item.getFileLink())) {
			openFileLink(item.getFileLink());
		} else if (Util.isNetworkAvailable(activity.getApplicationContext())) {
			ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			new DownloadLinkResolver(this, item, progressBar).start();
		} else {
			Toast.makeText(activity.getApplicationContext(), R.string.no_network, Toast.LENGTH_LONG).show();
		}
	}


    /**
     * The client check is repeated because this also runs later, from the resolver thread. The
     * link itself must also resolve to an activity, or an error toast is shown.
     */
    final void openFileLink(final String fileLink) {

        if (Util.isNotBlank(fileLink)) {
			if (hasTorrentClient()) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileLink));
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_with_torrent_client)));
				} else {
					activity.runOnUiThread(new ShowFileLinkErrorToast(this));
				}
			} else {
				showInstallClientDialog();
			}
		} else {
			activity.runOnUiThread(new ShowBlankLinkErrorToast(this));
		}

	}

    /**
     * A torrent client counts as installed when any activity handles ACTION_VIEW for a fixed
     * magnet URI.
     */
    private boolean hasTorrentClient() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("magnet:?xt=urn:btih:35B5CFC94E4116459F492843A1BF68E9C74A8361&dn=test"));

        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * A blank link gives an error toast, and a missing client gives the install prompt.
     */
    final void openMagnetLink(final String magnetLink) {

        if (Util.isNotBlank(magnetLink)) {
			if (hasTorrentClient()) {
				Uri uri = Uri.parse(magnetLink);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.open_with_torrent_client)));
			} else {
				showInstallClientDialog();
			}
		} else {
			activity.runOnUiThread(new ShowMagnetErrorToast(this));
		}
	}

    /**
     * The message view is built here with padding from a dimension resource. A UI-thread task then
     * creates and shows the dialog around it.
     */
    private void showInstallClientDialog() {
        TextView textView = new TextView(activity);
        textView.setText(Html.fromHtml("Please install a torrent client from play store."));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_padding);
        textView.setPadding(padding, padding, padding, padding);
        activity.runOnUiThread(new ShowInstallClientDialog(this, textView));

    }

}
