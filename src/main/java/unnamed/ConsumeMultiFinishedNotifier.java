/*
 * On run, the owner's purchases list and this notifier's own list are both handed whole to the
 * owner's multi-consume listener.
 */
package unnamed;

import java.util.List;

final class ConsumeMultiFinishedNotifier implements Runnable {
   ConsumeMultiFinishedNotifier(ConsumeRunnable owner, List purchases) {
      this.owner = owner;
      this.purchases = purchases;
   }

   public final void run() {
      this.owner.consumeMultiListener.onConsumeMultiFinished(this.owner.purchases, this.purchases);
   }

   final ConsumeRunnable owner;
   final List purchases;
}
