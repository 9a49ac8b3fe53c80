/*
 * Runs on the UI thread when no search providers are active. It closes the loading dialog if it is
 * showing, leaves the results screen and tells the user that at least one provider must be
 * selected.
 */
package unnamed;

import android.widget.Toast;

import com.mellenia.torrentsearchtool.R;
import com.mellenia.torrentsearchtool.ResultActivity;

final class ResultActivityDismissRunnable implements Runnable {
    final ResultSearchRunnable owner;
    ResultActivityDismissRunnable(ResultSearchRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The dialog may be null or already closed, so dismiss is called only when it exists and
        // is showing.
        if (ResultActivity.getLoadingDialog(owner.activity) != null &&
                ResultActivity.getLoadingDialog(owner.activity).isShowing())
            ResultActivity.getLoadingDialog(owner.activity).dismiss();
        owner.activity.onBackPressed();
        Toast.makeText(owner.activity.getApplicationContext(),
                R.string.at_least_one_now_one_provider_must_be_selected_invoker,
                Toast.LENGTH_LONG).show();
    }
}
