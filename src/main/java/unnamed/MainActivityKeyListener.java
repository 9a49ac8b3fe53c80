/*
 * Starts a search on the stored activity when Enter is pressed in the view it listens to.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityKeyListener implements View.OnKeyListener {

    final MainActivity activity;

    public MainActivityKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-down event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            MainActivity.performSearch(activity);
            // Returning true consumes the Enter press. Other keys, and the Enter key-up, return
            // false so the view handles them as usual.
            return true;
        }
        return false;
    }
}
