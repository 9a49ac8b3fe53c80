/*
 * Runs one search: it loads mirrors, builds one task per active provider, runs them all at once
 * and merges each provider's results into the activity's item lists as they finish. Both modes
 * share this flow, but top-torrents mode uses the top-torrent providers and also drops items older
 * than the configured maximum age. After each provider it posts a progress update to the UI
 * thread. At the end it stops the pool, logs the search time, clears the loading flag and posts
 * the completion handler. With no active providers it posts the dismiss task instead and returns.
 */
package unnamed;

import android.content.SharedPreferences;

import com.mellenia.torrentsearchtool.ResultActivity;
import com.mellenia.torrentsearchtool.core.Mirror;
import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.core.TorrentProvider;
import com.mellenia.torrentsearchtool.util.DateUtil;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ResultSearchRunnable implements Runnable {
    final ResultActivity activity;
    final boolean topTorrentsOnly;

    public ResultSearchRunnable(ResultActivity activity, boolean topOnly) {
        this.activity = activity;
        topTorrentsOnly = topOnly;
    }

    @Override
    public void run() {
        // Load mirrors and refresh the active providers
        final List<Mirror> mirrors = TorrentHelper.getInstance().getMirrorsAndUpdateActiveProviders(ResultActivity.getPrefs(activity));
        TorrentHelper.getInstance().showAvailableMirrors(mirrors);

        // Returning here also avoids newFixedThreadPool(0) below, which would throw
        // IllegalArgumentException.
        if (!Util.isNotEmpty(topTorrentsOnly
                ? TorrentHelper.getInstance().getProvidersTopTorrents()
                : TorrentHelper.getInstance().getProviders())) {
            activity.runOnUiThread(new ResultActivityDismissRunnable(this));
            return;
        }

        // Starts the visible list from the adapter's current results, so new results are appended
        // to them.
        if (ResultActivity.getAdapter(activity).getResults() != null) {
            ResultActivity.setFilteredItems(activity, ResultActivity.getAdapter(activity).getResults());
        }

        // Item count before this run adds anything; it is handed to the completion handler.
        int resultsCountResultsALL = ResultActivity.getItems(activity).size();

        // One thread per provider, so all provider searches can run at the same time.
        ExecutorService execService = topTorrentsOnly
                ? Executors.newFixedThreadPool((TorrentHelper.getInstance().getProvidersTopTorrents().size()))
                : Executors.newFixedThreadPool((TorrentHelper.getInstance().getProviders().size()));
        // take() hands back futures in the order their tasks finish, so faster providers are
        // merged first.
        CompletionService<TorrentProvider> cs = new ExecutorCompletionService<>(execService);

        // Stays null if building the tasks throws; then nothing is submitted and the code skips to
        // shutdown.
        List<Callable<TorrentProvider>> callables = null;
        try {
            if (topTorrentsOnly) {
                callables = TorrentHelper.getInstance()
                        .getCallablesForTopTorrents(ResultActivity.getPage(activity),
                                mirrors, TorrentHelper.getInstance().getMaxAgeInHours());
            } else {
                callables = TorrentHelper.getInstance()
                        .getCallables(TorrentHelper.getInstance().getQuery(), ResultActivity.getPage(activity), mirrors, ResultActivity.getPrefs(activity));
            }
        } catch (Exception e) {
            Util.logErrorToServerRest(e.getMessage(), Util.getStackTrace(e));
        }

        if (Util.isNotEmpty(callables)) {
            // Integer division: 3 tasks give a step of 33 and 7 give 14, while more than 100 give
            // 0.
            int progressStep = 100 / callables.size();

            for (Callable<TorrentProvider> callable : callables) {
                cs.submit(callable);
            }

            // Takes exactly one future per submitted task, so the loop ends once every provider
            // has finished.
            for (int step = 0; step < callables.size(); step++) {
                // Number of finished providers, counted from 1.
                int progressValue = step + 1;
                try {
                    final Future<TorrentProvider> future = cs.take();
                    try {
                        final TorrentProvider provider = future.get();
                        // An aborted provider adds no items and posts no progress update.
                        if (provider.isSearchAborted()) {
                            continue;
                        }

                        // Collect results from provider
                        List<ResultItem> itemsFromProvider = provider.getResults();
                        // A null list becomes empty, so the duplicate check and addAll below still
                        // work.
                        if (itemsFromProvider == null) itemsFromProvider = new ArrayList<>();

                        final Date now = new Date();
                        if (topTorrentsOnly) {
                            // Do not add items where uploadDate is older than getMaxAgeInHours
                            if (Util.isNotEmpty(itemsFromProvider) && 0 < TorrentHelper.getInstance().getMaxAgeInHours()) {
                                final Iterator<ResultItem> itemIterator = itemsFromProvider.iterator();
                                while (itemIterator.hasNext()) {
                                    final ResultItem item = itemIterator.next();
                                    // Items with no date, or dated now or later, are kept. With a
                                    // maximum of 24, an item whose elapsedHours is 30 is removed,
                                    // while one at exactly 24 stays.
                                    if (item.getUploadDate() != null &&
                                            item.getUploadDate().before(now) &&
                                            DateUtil.elapsedHours(item.getUploadDate(), now) > TorrentHelper.getInstance().getMaxAgeInHours()) {
                                        // Removing through the iterator avoids a
                                        // ConcurrentModificationException during the loop.
                                        itemIterator.remove();
                                    }
                                }
                            }
                        }

                        if (Util.isNotEmpty(itemsFromProvider)) {
                            // Apply current preferences to list
                            final SharedPreferences prefs = ResultActivity.getPrefs(activity);
                            TorrentHelper.getInstance().applyPreferenceFiltersAndUpdateResults(prefs, itemsFromProvider);
                        }

                        // Check for duplicates and remove them
                        TorrentHelper.getInstance().removeDuplicate(ResultActivity.getItems(activity), itemsFromProvider);

                        // Add results from currently active provider
                        ResultActivity.getItems(activity).addAll(itemsFromProvider);
                        // update resultsVisible to also contain latest results from provider, on a new
                        // list built from the last step's, as the adapter may not have shown that yet
                        List<ResultItem> visibleItems = new ArrayList<>(ResultActivity.getFilteredItems(activity));
                        visibleItems.addAll(itemsFromProvider);
                        ResultActivity.setFilteredItems(activity, visibleItems);

                        // Map categories before updating UI
                        ResultActivity.setHistoryItems(activity, TorrentHelper.getInstance().getCategories(ResultActivity.getItems(activity)));

                        // View updates must happen on the UI thread, so progress is posted there
                        // with the step size and the finished count.
                        activity.runOnUiThread(new SearchProgressUpdater(this, progressStep, progressValue));

                    } catch (ExecutionException e) {
                        // A provider task that threw is logged and skipped, and the loop moves on
                        // to the next future.
                        Util.logErrorToServerRest(e.getMessage(), Util.getStackTrace(e));
                    }

                } catch (InterruptedException e) {
                    // An interrupted wait is logged and the loop continues with the next take.
                    Util.logErrorToServerRest(e.getMessage(), Util.getStackTrace(e));
                }
            }
        }
        // Interrupts any task still running and stops the pool. This also runs when no task was
        // submitted.
        execService.shutdownNow();

        // Completed all torrent providers
        TorrentHelper.getInstance().logSearchTime(ResultActivity.getPrefs(activity));

        // Map categories before updating UI
        ResultActivity.setHistoryItems(activity, TorrentHelper.getInstance().getCategories(ResultActivity.getItems(activity)));
        ResultActivity.setLoading(activity, false);
        // Passes the item count taken before this run's results were added.
        activity.runOnUiThread(new SearchCompleteHandler(this, resultsCountResultsALL));
    }
}
