/*
 * Starts a search on the stored activity whenever the view it is attached to is clicked, whichever
 * view that is.
 */
package unnamed;

import android.view.View;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MainActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        MainActivity.performSearch(activity);
    }
}
