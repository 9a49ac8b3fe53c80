/*
 * Handles the end of the remove_ads purchase flow. A failed result is only logged. So is a
 * purchase in a state other than 0, a purchase for another SKU, or a missing purchase. A valid
 * purchase hides the ad view and the remove-ads menu item and stores SHOW_ADS as false. It then
 * shows a thank-you toast and records the sale with Answers and in the server log.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.mellenia.torrentsearchtool.MainActivity;
import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.iab.IabHelper;
import com.mellenia.torrentsearchtool.iab.IabResult;
import com.mellenia.torrentsearchtool.iab.Purchase;
import com.mellenia.torrentsearchtool.util.Util;

public final class MainActivityPurchaseListener implements IabHelper.OnIabPurchaseFinishedListener {

    final MainActivity activity;

    public MainActivityPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

        // Quit if the billing helper is gone.
        if (MainActivity.getIabHelper(activity) == null) return;

        if (result.isFailure()) {
            new StringBuilder("Error purchasing: ").append(result);
            Util.logErrorToServerRest("Error purchasing ", result.getMessage());
            return;
        } else if (purchase != null) {
            new StringBuilder("purchase found, purchase state: ").append(purchase.getPurchaseState());
            // Both checks must pass, state 0 and the remove_ads SKU; if either fails, the ads are
            // left as they are.
            if (purchase.getPurchaseState() != 0 || !purchase.getSku().equals("remove_ads")) {
                Util.logErrorToServerRest("Purchase state not 0: " + purchase.getPurchaseState(), null);
                return;
            }

            // INVISIBLE hides the ad view but keeps its space in the layout.
            if (MainActivity.getAdView(activity) != null) {
                MainActivity.getAdView(activity).setVisibility(View.INVISIBLE);
            }

            // Hide the 'remove ads' menu item
            if (MainActivity.getOptionsMenu(activity) != null) {
                MenuItem removeAdsMenuItem = MainActivity.getOptionsMenu(activity).findItem(R.id.action_remove_ads);
                removeAdsMenuItem.setVisible(false);
            }

            // Writes the same SHOW_ADS preference that the inventory listener writes, so the
            // setting persists beyond the current views.
            SharedPreferences.Editor edit = MainActivity.getPrefs(activity).edit();
            edit.putBoolean("SHOW_ADS", false);
            edit.apply();

            Toast.makeText(activity.getApplicationContext(), R.string.ads_removed_thanks_for_helping, Toast.LENGTH_LONG).show();
            // The version code and name in the event are fixed values and are not read from the
            // installed package.
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemName("Remove ads").putItemId("remove_ads")
                    .putCustomAttribute("VERSION_CODE", Integer.valueOf(66))
                    .putCustomAttribute("VERSION_NAME", "2.1.3")
                    .putSuccess(true));
            Util.logErrorToServerRest("New purchase - ads removed", null);
        } else {
            // Reached when the result succeeded but carries no purchase; no ad setting is changed.
            Util.logErrorToServerRest("Purchase is null in mPurchaseFinishedListener()", null);
        }
    }
}
