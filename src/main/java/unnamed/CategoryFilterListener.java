/*
 * Handles a pick in a category dialog. Picking "(All)" gives the adapter the activity's full item
 * list. Any other pick gives it only the items whose category label equals the picked entry.
 * Either way, the current sort order is applied and the list scrolls back to its first row.
 */
package unnamed;

import android.content.DialogInterface;

import com.mellenia.torrentsearchtool.ResultActivity;
import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentProviderType;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.List;

public final class CategoryFilterListener implements DialogInterface.OnClickListener {
    final ResultActivity activity;
    final String[] categories;

    public CategoryFilterListener(ResultActivity activity, String[] categories) {
        this.activity = activity;
        this.categories = categories;
    }

    /**
     * index is the tapped row, so it must be a valid position in categories.
     */
    public final void onClick(DialogInterface dlg, int index) {
		String category = categories[index];
		List<ResultItem> items;
		if (category.equals("(All)")) {
			ResultActivity.getAdapter(activity).setResults(ResultActivity.getItems(activity), ResultActivity.getSortOrder(activity), true);
		} else {
			items = new ArrayList<>();

			for (ResultItem item : ResultActivity.getItems(activity)) {
				// An item with a blank category can match only through "(All)".
				if (Util.isNotBlank(item.getCategory())) {
					String categoryValue;
					// Items from these three providers match on their bare category. Every other
					// source matches on "category | source", so category "Movies" from source "X"
					// must be listed as "Movies | X".
					if ((item.getSource().equals(TorrentProviderType.X1337.getPresentationValue()))
							|| (item.getSource().equals(TorrentProviderType.EXTRATORRENT.getPresentationValue()))
							|| (item.getSource().equals(TorrentProviderType.BTDIGG.getPresentationValue()))) {
						categoryValue = item.getCategory();
					} else {
						categoryValue = item.getCategory() + " | " + item.getSource();
					}
					if (category.equals(categoryValue)) {
						items.add(item);
					}
				}
			}
			ResultActivity.getAdapter(activity).setResults(items, ResultActivity.getSortOrder(activity), true);
		}
		// The list is scrolled to the top only when at least one result remains after filtering.
		if (Util.isNotEmpty(ResultActivity.getAdapter(activity).getResults())) {
			ResultActivity.getResultList(activity).setSelection(0);
		}
	}
}
