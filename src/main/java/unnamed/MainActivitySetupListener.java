/*
 * Reacts to the end of in-app billing setup by starting an asynchronous inventory query, whose
 * result goes to the activity's inventoryListener. A null result is logged and nothing else
 * happens. A failed result is logged, but the query is still attempted.
 */
package unnamed;

import com.mellenia.torrentsearchtool.MainActivity;
import com.mellenia.torrentsearchtool.iab.IabHelper;
import com.mellenia.torrentsearchtool.iab.IabResult;
import com.mellenia.torrentsearchtool.util.Util;

public final class MainActivitySetupListener implements IabHelper.OnIabSetupFinishedListener {

    final MainActivity activity;

    public MainActivitySetupListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result == null) {
            Util.logErrorToServerRest("In-app Billing setup failed, received result is null", null);
        } else {
            if (!result.isSuccess()) {
                new StringBuilder("In-app Billing setup failed: ").append(result);
                Util.logErrorToServerRest("In-app Billing setup failed ", result.getMessage());
            }

            // Quit if the billing helper is gone.
            if (MainActivity.getIabHelper(activity) == null) return;

            try {
                // Any exception from starting the query is caught and logged here, so it does not
                // escape the setup callback.
                MainActivity.getIabHelper(activity).queryInventoryAsync(activity.inventoryListener);
            } catch (Exception e) {
                Util.logErrorToServerRest("mHelper.queryInventoryAsync() failed with exception: \n", Util.getStackTrace(e));
            }
        }
    }
}
