package unnamed;

import com.mellenia.torrentsearchtool.core.Mirror;

import java.util.Comparator;

public final class MirrorSeqComparator implements Comparator {
   public final int compare(Object first, Object second) {
      // Ascending seq order. The subtraction needs seq differences that fit in an int.
      return ((Mirror)first).getSeq() - ((Mirror)second).getSeq();
   }
}
