/*
 * Starts a search with a maximum age of -1 hours for the activity it holds, whichever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityNewestClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MainActivityNewestClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        MainActivity.searchWithMaxAge(activity, -1);
    }
}
