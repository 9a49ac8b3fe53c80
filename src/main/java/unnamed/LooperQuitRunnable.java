package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.mellenia.torrentsearchtool.MainActivity;

final class LooperQuitRunnable implements Runnable {

    final PkRetrieveRunnable owner;
    final String pk;
    final Handler handler;

    LooperQuitRunnable(PkRetrieveRunnable owner, String pk, Handler handler) {
        this.owner = owner;
        this.pk = pk;
        this.handler = handler;
    }

    @Override
    public void run() {
        MainActivity.startInventoryCheck(owner.activity, pk);
        // Remove reference to this handler
        handler.removeCallbacks(this);
        // Examine current looper
        Looper myLooper = Looper.myLooper();
        // If the looper is valid, quit it
        if (myLooper != null) myLooper.quit();
    }
}
