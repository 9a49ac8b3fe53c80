/*
 * Shows a short error toast from the listener's application context. It is posted when a magnet
 * link to open is blank.
 */
package unnamed;

import android.widget.Toast;
import com.mellenia.torrentsearchtool.R;

/**
 * Posted with runOnUiThread because openMagnetLink may run on the resolver thread.
 */
final class ShowMagnetErrorToast implements Runnable {
	final ResultItemClickListener listener;

	ShowMagnetErrorToast(ResultItemClickListener resultItemClickListener) {
		this.listener = resultItemClickListener;
	}

	@Override
	public void run() {
		Toast.makeText(listener.activity.getApplicationContext(), R.string.error_opening_link, Toast.LENGTH_SHORT).show();
	}
}
