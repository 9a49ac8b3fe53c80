/*
 * Handles the result of the billing inventory query and decides from it whether ads stay on. If a
 * remove_ads purchase has state 0, the remove-ads menu entry is hidden and SHOW_ADS is stored as
 * false. Any other state, or no such purchase, calls the activity's enableAds. A failed query is
 * only logged.
 */
package unnamed;

import android.content.SharedPreferences;

import com.mellenia.torrentsearchtool.MainActivity;
import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.iab.IabHelper;
import com.mellenia.torrentsearchtool.iab.IabResult;
import com.mellenia.torrentsearchtool.iab.Inventory;
import com.mellenia.torrentsearchtool.iab.Purchase;
import com.mellenia.torrentsearchtool.util.Util;

public final class MainActivityInventoryListener implements IabHelper.QueryInventoryFinishedListener {

    final MainActivity activity;

    public MainActivityInventoryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

        // Quit if the billing helper is gone.
        if (MainActivity.getIabHelper(activity) == null) return;

        // On failure the inventory is not read, so the ad setting keeps whatever value it already
        // had.
        if (result.isFailure()) {
            new StringBuilder("Failed to query inventory: ").append(result);
            Util.logErrorToServerRest("Failed to query inventory ", result.getMessage());
            return;
        }

        // is ad removal purchased?
        Purchase adRemovalPurchase = inventory.getPurchase("remove_ads");
        if (adRemovalPurchase != null) {
            new StringBuilder("purchase found, purchase state: ").append(adRemovalPurchase.getPurchaseState());
            // Only state 0 counts as owned here; every other state falls through to enabling ads.
            if (adRemovalPurchase.getPurchaseState() == 0) {
                // The options menu can still be null if it has not been built yet, and then only
                // the preference is written.
                if (MainActivity.getOptionsMenu(activity) != null) {
                    MainActivity.getOptionsMenu(activity).findItem(R.id.action_remove_ads).setVisible(false);
                }
                SharedPreferences.Editor edit = MainActivity.getPrefs(activity).edit();
                edit.putBoolean("SHOW_ADS", false);
                edit.apply();
            } else {
                MainActivity.enableAds(activity);
            }
        } else {
            MainActivity.enableAds(activity);
        }
    }
}
