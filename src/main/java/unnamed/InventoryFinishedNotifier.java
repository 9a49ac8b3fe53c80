/*
 * Carries a finished inventory query's result and inventory to the parent's listener. Because it
 * is posted to a Handler, the listener runs on that handler's thread. It receives a null inventory
 * when the query failed.
 */
package unnamed;

import com.mellenia.torrentsearchtool.iab.IabResult;
import com.mellenia.torrentsearchtool.iab.Inventory;

final class InventoryFinishedNotifier implements Runnable {
   InventoryFinishedNotifier(InventoryQueryRunnable parent, IabResult result, Inventory inventory) {
      this.parent = parent;
      this.result = result;
      this.inventory = inventory;
   }

   public final void run() {
      this.parent.listener.onQueryInventoryFinished(this.result, this.inventory);
   }

   final InventoryQueryRunnable parent;
   final IabResult result;
   final Inventory inventory;
}
