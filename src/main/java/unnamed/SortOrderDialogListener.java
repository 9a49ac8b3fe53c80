/*
 * Applies a sort order picked in a dialog. The picked index sets the activity's sort order. The
 * adapter's current results are then re-sorted and the list scrolls back to its first row.
 */
package unnamed;

import android.content.DialogInterface;

import com.mellenia.torrentsearchtool.ResultActivity;
import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.SortOrder;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.List;

public final class SortOrderDialogListener implements DialogInterface.OnClickListener {
    final ResultActivity activity;

    public SortOrderDialogListener(ResultActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dlg, int index) {
		// Indexes 0 to 4 must follow the dialog's item order. Any other index keeps the existing
		// order but still re-sorts the list.
		if (index == 0) {
			ResultActivity.setSortOrder(activity, SortOrder.SEED);
		} else if (index == 1) {
			ResultActivity.setSortOrder(activity, SortOrder.LEECH);
		} else if (index == 2) {
			ResultActivity.setSortOrder(activity, SortOrder.DATE);
		} else if (index == 3) {
			ResultActivity.setSortOrder(activity, SortOrder.SIZE);
		} else if (index == 4) {
			ResultActivity.setSortOrder(activity, SortOrder.SIZE_ASC);
		}
		// Only the adapter's current results are re-sorted, so an active category filter is kept.
		// They are copied into a new list before being passed back.
		List<ResultItem> sortedResults = new ArrayList<>(ResultActivity.getAdapter(activity).getResults());
		ResultActivity.getAdapter(activity).setResults(sortedResults, ResultActivity.getSortOrder(activity), true);
		if (Util.isNotEmpty(ResultActivity.getAdapter(activity).getResults())) {
			ResultActivity.getResultList(activity).setSelection(0);
		}
	}
}
