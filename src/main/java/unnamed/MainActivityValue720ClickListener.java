package unnamed;

import android.view.View;

import com.mellenia.torrentsearchtool.MainActivity;

public final class MainActivityValue720ClickListener implements View.OnClickListener {

    final MainActivity activity;

    public MainActivityValue720ClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        MainActivity.searchWithMaxAge(activity, 720);
    }
}
