/*
 * Orders results by seed count, highest first. For example, 8 and 30 seeds give 30 - 8 = 22 > 0,
 * so the item with 30 comes first.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;

import java.util.Comparator;

public final class SeedCountComparator implements Comparator<ResultItem> {
    final TorrentHelper helper;

    public SeedCountComparator(TorrentHelper instance) {
        this.helper = instance;
    }

    public final int compare(ResultItem lhs, ResultItem rhs) {
        return rhs.getSeed() - lhs.getSeed();
    }
}
