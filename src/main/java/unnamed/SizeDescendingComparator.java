/*
 * Orders results by size in bytes, largest first. It subtracts left from right, so 100 vs 300
 * gives 200 and returns 1, putting 300 ahead.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;

import java.util.Comparator;

public final class SizeDescendingComparator implements Comparator<ResultItem> {
	final TorrentHelper helper;

	public SizeDescendingComparator(TorrentHelper helper) {
		this.helper = helper;
	}

	public final int compare(ResultItem lhs, ResultItem rhs) {
		long val = rhs.getSizeInBytes() - lhs.getSizeInBytes();
		if (val == 0L) {
			return 0;
		}
		if (val > 0L) {
			return 1;
		}
		return -1;
	}
}
