/*
 * Orders results newest first by comparing the right item's upload date to the left's. A positive
 * result puts the right item ahead.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;

import java.util.Comparator;

public final class UploadDateComparator implements Comparator<ResultItem> {
    final TorrentHelper helper;

    public UploadDateComparator(TorrentHelper instance) {
        this.helper = instance;
    }

    public final int compare(ResultItem lhs, ResultItem rhs) {
        return rhs.getUploadDate()
                .compareTo(lhs.getUploadDate());
    }
}
