/*
 * On run, the first element of the owner's purchases list, cast to Purchase, and the first element
 * of this notifier's own list, cast to IabResult, go to the owner's consume listener.
 */
package unnamed;

import com.mellenia.torrentsearchtool.iab.IabResult;
import com.mellenia.torrentsearchtool.iab.Purchase;

import java.util.List;

final class ConsumeFinishedNotifier implements Runnable {
   ConsumeFinishedNotifier(ConsumeRunnable owner, List purchases) {
      this.owner = owner;
      this.purchases = purchases;
   }

   public final void run() {
      this.owner.consumeListener.onConsumeFinished((Purchase)this.owner.purchases.get(0), (IabResult)this.purchases.get(0));
   }

   final ConsumeRunnable owner;
   final List purchases;
}
