/*
 * Orders results by leech count, highest first. For example, counts 5 and 12 give 12 - 5 = 7 > 0,
 * so the item with 12 comes first.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;

import java.util.Comparator;

public final class LeechCountComparator implements Comparator<ResultItem> {
	final TorrentHelper helper;

	public LeechCountComparator(TorrentHelper helper) {
		this.helper = helper;
	}

	public final int compare(ResultItem lhs, ResultItem rhs) {
		return rhs.getLeech() - lhs.getLeech();
	}
}
