package unnamed;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds the views of one result row so they are not looked up again each time the row is bound.
 */
public final class ResultRowHolder {
    public TextView titleView;
    public TextView dateView;
    public TextView seedsView;
    public TextView leechesView;
    public ProgressBar progressBar;

    public ResultRowHolder() {
    }

    /**
     * The marker argument is ignored; this constructor only calls the private one.
     */
    public ResultRowHolder(byte marker) {
        this();
    }
}
