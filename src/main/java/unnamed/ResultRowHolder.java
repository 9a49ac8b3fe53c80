/*
 * Holds direct references to the four text views and the progress bar of one result row.
 */
package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class ResultRowHolder {
    public TextView titleView;
    public TextView sourceView;
    public TextView statsView;
    public TextView ageView;
    public ProgressBar progressBar;

    public ResultRowHolder() {
    }
}
