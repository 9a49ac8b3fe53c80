/*
 * Starts a search with a maximum age of 168 hours, seven days of 24, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityLastWeekClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MainActivityLastWeekClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        MainActivity.searchWithMaxAge(activity, 168);
    }
}
