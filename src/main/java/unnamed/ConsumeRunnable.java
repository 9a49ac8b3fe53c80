/*
 * Runs a batch consume of in-app purchases. Each purchase goes to the helper in list order, and
 * every outcome (a success or the exception's result) is collected into one list. The helper's
 * async operation is then closed, and each non-null listener gets that same list posted through
 * the handler, unless the helper was disposed in the meantime.
 */
package unnamed;

import android.os.Handler;

import com.mellenia.torrentsearchtool.iab.IabException;
import com.mellenia.torrentsearchtool.iab.IabHelper;
import com.mellenia.torrentsearchtool.iab.IabResult;
import com.mellenia.torrentsearchtool.iab.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumes each purchase off the caller's thread, then posts one result per purchase to the
 * listeners through the handler.
 */
public final class ConsumeRunnable implements Runnable {
   public ConsumeRunnable(IabHelper helper, List purchases, IabHelper.OnConsumeFinishedListener consumeListener,
         IabHelper.OnConsumeMultiFinishedListener consumeMultiListener, Handler handler) {
      this.helper = helper;
      this.purchases = purchases;
      this.consumeListener = consumeListener;
      this.consumeMultiListener = consumeMultiListener;
      this.handler = handler;
   }

   public final void run() {
      List<IabResult> results = new ArrayList<>();
      for (Object purchase : purchases) {
         try {
            helper.consume((Purchase) purchase);
            // Code 0 marks a success, while a failed consume keeps its own result, so the list
            // holds one entry per purchase in list order.
            results.add(new IabResult(0, "Successful consume of sku " + ((Purchase) purchase).getSku()));
         } catch (IabException e) {
            results.add(e.getResult());
         }
      }

      // Reached whether or not any consume failed, and always before the disposed checks and posts
      // below.
      helper.finishAsyncOperation();
      if (!helper.disposed && consumeListener != null) {
         handler.post(new ConsumeFinishedNotifier(this, results));
      }
      if (!helper.disposed && consumeMultiListener != null) {
         handler.post(new ConsumeMultiFinishedNotifier(this, results));
      }
   }

   final IabHelper helper;
   final List purchases;
   final IabHelper.OnConsumeFinishedListener consumeListener;
   final IabHelper.OnConsumeMultiFinishedListener consumeMultiListener;
   final Handler handler;
}
