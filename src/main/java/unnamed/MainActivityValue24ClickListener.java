package unnamed;

import android.view.View;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityValue24ClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MainActivityValue24ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        MainActivity.searchWithMaxAge(activity, 24);
    }
}
