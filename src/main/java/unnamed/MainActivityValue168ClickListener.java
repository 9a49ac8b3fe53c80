package unnamed;

import android.view.View;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityValue168ClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MainActivityValue168ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        MainActivity.searchWithMaxAge(activity, 168);
    }
}
