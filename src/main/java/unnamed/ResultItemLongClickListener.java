/*
 * Opens a long-pressed result's page link through a browser chooser, or shows an error toast when
 * the item has no page link.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.ResultActivity;
import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.util.Util;

public final class ResultItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ResultActivity owner;

	public ResultItemLongClickListener(ResultActivity activity) {
		this.owner = activity;
	}

	/**
	 * position indexes the adapter's current results, so the list may be filtered or sorted.
	 */
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ResultItem item = ResultActivity.getAdapter(this.owner).getResults().get(position);
		if (Util.isNotBlank(item.getPageLink())) {
			Uri uri = Uri.parse(item.getPageLink());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// If no activity can handle the page URI, nothing opens and no toast is shown.
			if (intent.resolveActivity(this.owner.getPackageManager()) != null) {
				this.owner.startActivity(Intent.createChooser(intent, this.owner.getString(R.string.open_with_browser)));
			}
		} else {
			Toast.makeText(this.owner.getApplicationContext(), R.string.error_opening_link, Toast.LENGTH_SHORT).show();
		}
		// Returning true consumes the long press, so a normal item click does not also fire.
		return true;
	}
}
