/*
 * Clears the search box hint as soon as the user touches the view the listener is attached to.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    public MainActivityTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final AutoCompleteTextView searchInput = MainActivity.getSearchInput(activity);
        searchInput.setHint("");
        // Returning false leaves the touch unconsumed, so the view still takes focus and handles
        // the event itself.
        return false;
    }
}
