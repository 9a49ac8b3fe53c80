/*
 * Opens the result list for the shared helper's query and loads results in the background, one
 * page per call. onCreate picks the theme from preferences and connects the list to its adapter
 * and to its scroll, click and long-click listeners. It then calls loadResults for the first page.
 * loadResults raises the loading flag and starts a ResultSearchRunnable on a new thread, so items,
 * page, loading and stopped are shared between that thread and the main thread; that is why the
 * list is synchronized and the flags are volatile. The menu opens a sort dialog or a category
 * dialog whose listener maps the chosen index back to its labels, and onDestroy stops further
 * loading.
 */
package com.mellenia.torrentsearchtool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.SortOrder;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CategoryFilterListener;
import unnamed.EndlessScrollListener;
import unnamed.ResultItemClickListener;
import unnamed.ResultItemLongClickListener;
import unnamed.ResultSearchRunnable;
import unnamed.SortOrderDialogListener;

/**
 * Result screen: searches every active site for the helper's query, or lists the top torrents
 * when there is none, a page at a time. Its runnables and listeners reach the fields through the
 * static accessors below.
 */
public class ResultActivity extends AppCompatActivity {

	private SharedPreferences prefs;
	private ResultItemAdapter adapter;
	/** Every row kept so far; the search thread adds to it. */
	private final List<ResultItem> items = Collections.synchronizedList(new ArrayList<ResultItem>());
	/**
	 * A plain list, unlike items; it is replaced as a whole through setFilteredItems rather than
	 * changed in this class.
	 */
	private List<ResultItem> filteredItems = new ArrayList<>();
	/**
	 * Category labels that the filter dialog lists after "(All)"; empty until setHistoryItems
	 * replaces the list.
	 */
	private List<String> historyItems = new ArrayList<>();
	/**
	 * Volatile because the search thread and the main thread both read it; while it is 0,
	 * loadResults shows the loading dialog.
	 */
	private volatile int page = 0;
	private volatile boolean loading = false;
	/**
	 * Set by markStopped and by onDestroy and never cleared, so once true it stays true for this
	 * activity.
	 */
	private volatile boolean stopped = false;
	/**
	 * Starts as SEED, which is also the first entry of the sort dialog.
	 */
	private SortOrder sortOrder = SortOrder.SEED;
	private ProgressDialog loadingDialog;
	private ProgressBar progressBar;
	private ListView resultList;
	private Dialog dialog;

	public static SharedPreferences getPrefs(ResultActivity activity) { return activity.prefs; }
	public static ResultItemAdapter getAdapter(ResultActivity activity) { return activity.adapter; }
	public static List<ResultItem> getItems(ResultActivity activity) { return activity.items; }
	public static List<ResultItem> getFilteredItems(ResultActivity activity) { return activity.filteredItems; }
	public static void setFilteredItems(ResultActivity activity, List<ResultItem> filteredItems) { activity.filteredItems = filteredItems; }
	public static void setHistoryItems(ResultActivity activity, List<String> historyItems) { activity.historyItems = historyItems; }
	public static int getPage(ResultActivity activity) { return activity.page; }
	public static void setPage(ResultActivity activity, int page) { activity.page = page; }
	public static boolean isLoading(ResultActivity activity) { return activity.loading; }
	public static void setLoading(ResultActivity activity, boolean loading) { activity.loading = loading; }
	public static boolean isStopped(ResultActivity activity) { return activity.stopped; }
	/** No further pages are loaded once the last one added nothing. */
	public static void markStopped(ResultActivity activity) { activity.stopped = true; }
	public static ProgressDialog getLoadingDialog(ResultActivity activity) { return activity.loadingDialog; }
	public static ProgressBar getProgressBar(ResultActivity activity) { return activity.progressBar; }
	public static SortOrder getSortOrder(ResultActivity activity) { return activity.sortOrder; }
	public static void setSortOrder(ResultActivity activity, SortOrder sortOrder) { activity.sortOrder = sortOrder; }
	public static ListView getResultList(ResultActivity activity) { return activity.resultList; }
	public static Dialog getDialog(ResultActivity activity) { return activity.dialog; }
	public static void setDialog(ResultActivity activity, Dialog dialog) { activity.dialog = dialog; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences are read before setContentView because setTheme only affects views
		// inflated after it.
		prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		if (prefs.getBoolean("PREF_DARK_THEME", false)) {
			setTheme(R.style.AppTheme_Dark);
		}
		setContentView(R.layout.activity_result);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		// Non-null here because setSupportActionBar was just given the toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String query = TorrentHelper.getInstance().getQuery();
		// Null, empty and whitespace-only queries all count as no query, e.g. "  " lists the top
		// torrents and titles the screen with the top_torrents string.
		boolean topOnly = !Util.isNotBlank(query);
		setTitle(topOnly ? getString(R.string.top_torrents) : query);

		progressBar = (ProgressBar) findViewById(R.id.searchProgress);
		resultList = (ListView) findViewById(R.id.resultList);
		adapter = new ResultItemAdapter(this);
		resultList.setAdapter(adapter);
		resultList.setOnScrollListener(new EndlessScrollListener(this));
		resultList.setOnItemClickListener(new ResultItemClickListener(this));
		resultList.setOnItemLongClickListener(new ResultItemLongClickListener(this));

		// Page is still 0 here, so this first call shows the loading dialog.
		loadResults(this, topOnly);
	}

	/**
	 * Loads the current page on a thread of its own; the first page shows the loading dialog.
	 */
	public static void loadResults(ResultActivity activity, boolean topOnly) {
		// Raised before the thread starts, so isLoading already reports true when the runnable
		// runs; this method never lowers it.
		activity.loading = true;
		// Later pages load without the dialog, so only the first load covers the screen.
		if (activity.page == 0) {
			activity.loadingDialog = ProgressDialog.show(activity, null, activity.getString(R.string.searching), true);
		}
		// Each call starts a fresh thread that is neither kept nor joined.
		new Thread(new ResultSearchRunnable(activity, topOnly)).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_result, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == R.id.action_sort) {
			// The order of these labels is the index order SortOrderDialogListener reads.
			SortOrder[] orders = {SortOrder.SEED, SortOrder.LEECH, SortOrder.DATE, SortOrder.SIZE, SortOrder.SIZE_ASC};
			String[] labels = new String[orders.length];
			for (int i = 0; i < orders.length; i++) {
				// The dialog shows each order's getValue text, so index i in the dialog is
				// orders[i].
				labels[i] = orders[i].getValue();
			}
			showDialog(R.string.action_sort, labels, new SortOrderDialogListener(this));
			return true;
		} else if (item.getItemId() == R.id.action_filter) {
			List<String> categories = new ArrayList<>();
			// A fixed first entry, so history item i appears at index i + 1; the listener gets the
			// same labels array to map a click back to its text.
			categories.add("(All)");
			categories.addAll(historyItems);
			String[] labels = categories.toArray(new String[0]);
			showDialog(R.string.action_filter, labels, new CategoryFilterListener(this, labels));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDialog(int title, String[] labels, android.content.DialogInterface.OnClickListener listener) {
		// Kept in the field so that getDialog and setDialog let other classes reach the open
		// dialog.
		dialog = new AlertDialog.Builder(this).setTitle(title).setItems(labels, listener).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Raised first so that isStopped reports true to any work still running after the activity
		// goes away.
		stopped = true;
		// The dialog exists only after a page-0 load and may already be closed; dismissing it here
		// keeps a showing dialog from outliving its activity's window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
}
