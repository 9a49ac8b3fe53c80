package unnamed;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;

import java.util.Comparator;

/**
 * Orders items by upload date, newest first; a null upload date throws.
 */
public final class UploadDateComparator implements Comparator {
    final TorrentHelper helper;

    public UploadDateComparator(TorrentHelper instance) {
        this.helper = instance;
    }

    public final int compare(Object lhs, Object rhs) {
        return ((ResultItem) rhs).getUploadDate()
                .compareTo(((ResultItem) lhs).getUploadDate());
    }
}
