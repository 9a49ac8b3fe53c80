/*
 * Queries the billing inventory on whatever thread runs it and reports back through a Handler. The
 * result starts as a success value with code 0. If the query throws, the exception's result
 * replaces it and the inventory stays null. The helper's async operation is finished on both paths
 * before any notification. The listener is notified only when the helper is not disposed and a
 * listener was given.
 */
package unnamed;

import android.os.Handler;

import com.mellenia.torrentsearchtool.iab.IabException;
import com.mellenia.torrentsearchtool.iab.IabHelper;
import com.mellenia.torrentsearchtool.iab.IabHelper.QueryInventoryFinishedListener;
import com.mellenia.torrentsearchtool.iab.IabResult;
import com.mellenia.torrentsearchtool.iab.Inventory;

import java.util.List;

public final class InventoryQueryRunnable implements Runnable {
   public InventoryQueryRunnable(IabHelper ref, boolean queryItemDetails, List moreSkus, QueryInventoryFinishedListener listener, Handler handler) {
      this.helper = ref;
      this.queryItemDetails = queryItemDetails;
      this.moreSkus = moreSkus;
      this.listener = listener;
      this.handler = handler;
   }

   public final void run() {
      IabResult result = new IabResult(0, "Inventory refresh successful.");
      Inventory inventory = null;

      try {
         inventory = this.helper.queryInventory(this.queryItemDetails, this.moreSkus);
      } catch (IabException e) {
         result = e.getResult();
      }

      this.helper.finishAsyncOperation();
      if(!this.helper.disposed && this.listener != null) {
         this.handler.post(new InventoryFinishedNotifier(this, result, inventory));
      }

   }

   final IabHelper helper;
   final boolean queryItemDetails;
   final List moreSkus;
   final QueryInventoryFinishedListener listener;
   final Handler handler;
}
