/*
 * Fetches a key string from the server and saves it under PK in preferences. It then runs the
 * inventory check through a short-lived looper on the same thread. A key is accepted only if it is
 * non-blank and longer than 700 characters, and anything else is logged as a failed fetch.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mellenia.torrentsearchtool.MainActivity;
import com.mellenia.torrentsearchtool.util.Util;

public final class PkRetrieveRunnable implements Runnable {

    final MainActivity activity;

    public PkRetrieveRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String pk = Util.getPK();
        if (Util.isNotBlank(pk) && pk.length() > 700) {
            SharedPreferences.Editor editor = MainActivity.getPrefs(activity).edit();
            editor.putString("PK", pk);
            editor.apply();

            try {
                // Gives this thread a looper, which the no-argument Handler below needs. On a
                // thread that already has one, this throws and the catch logs it.
                Looper.prepare();

                // Handler bound to the looper just prepared on this thread
                final Handler mainHandler = new Handler();
                mainHandler.post(new LooperQuitRunnable(this, pk, mainHandler));
                // Blocks until the posted task starts the inventory check and quits this looper.
                Looper.loop();
            } catch (Exception e) {
                Util.logErrorToServerRest("Error in looper/handler for t2", Util.getStackTrace(e));
            }
        } else {
            Util.logErrorToServerRest("Unable to retrieve pk from server", null);
        }
    }
}
