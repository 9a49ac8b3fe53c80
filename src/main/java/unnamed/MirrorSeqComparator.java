/*
 * Sorts mirrors by ascending seq: seq 2 against 5 gives -3, so the mirror with 2 comes first.
 */
package unnamed;

import com.mellenia.torrentsearchtool.core.Mirror;

import java.util.Comparator;

public final class MirrorSeqComparator implements Comparator<Mirror> {
   public final int compare(Mirror first, Mirror second) {
      return first.getSeq() - second.getSeq();
   }
}
