/*
 * Orders results by size in bytes, smallest first. The long difference is reduced to -1, 0 or 1;
 * for example, 100 vs 300 gives -200, which returns -1.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;

import java.util.Comparator;

public final class SizeAscendingComparator implements Comparator<ResultItem> {
	final TorrentHelper helper;

	public SizeAscendingComparator(TorrentHelper helper) {
		this.helper = helper;
	}

	public final int compare(ResultItem lhs, ResultItem rhs) {
		long l = lhs.getSizeInBytes() - rhs.getSizeInBytes();
		if (l == 0L) {
			return 0;
		}
		if (l > 0L) {
			return 1;
		}
		return -1;
	}
}
