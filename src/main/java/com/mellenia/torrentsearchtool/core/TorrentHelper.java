/*
 * Holds app-wide search state in a lazily created singleton: the current query, the maximum age
 * and the lists of active providers for normal and top-torrent searches.
 * getMirrorsAndUpdateActiveProviders loads mirror records from preferences or the server and
 * narrows both provider lists to types that have mirrors. getCallables and
 * getCallablesForTopTorrents then build one task per active provider. Results are de-duplicated
 * with removeDuplicate, filtered against preferences, sorted and grouped into category labels. The
 * query must be set before searching, because these filters and provider page checks read it from
 * this object.
 */
package com.mellenia.torrentsearchtool.core;

import android.content.SharedPreferences;

import com.mellenia.torrentsearchtool.util.DateUtil;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.EnumUtils;

import unnamed.SeedCountComparator;
import unnamed.LeechCountComparator;
import unnamed.UploadDateComparator;
import unnamed.SizeDescendingComparator;
import unnamed.SizeAscendingComparator;
import unnamed.DownloadLinkFetcher;

public class TorrentHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile TorrentHelper instance = null;

    //config/filter
    private String query;
    /**
     * When positive, applyPreferenceFiltersAndUpdateResults drops adult items regardless of the
     * safe-search preference.
     */
    private int maxAgeInHours;

    //providers
    private List<TorrentProviderType> providers = Arrays.asList(
            TorrentProviderType.KAT,
            TorrentProviderType.PBAY,
            TorrentProviderType.X1337,
            TorrentProviderType.TORLOCK,
            TorrentProviderType.EXTRATORRENT,
            TorrentProviderType.RARBG,
            TorrentProviderType.NYAA,
            TorrentProviderType.LINUXTRACKER
    );

    //only few providers support top torrents
    private List<TorrentProviderType> providersTopTorrents = Arrays.asList(
            TorrentProviderType.KAT,
            TorrentProviderType.PBAY,
            TorrentProviderType.TORLOCK,
            TorrentProviderType.RARBG
    );

    /**
     * Returns the current list object. updateActiveProviders replaces the field, so a reference
     * obtained earlier keeps pointing at the old list.
     */
    public List<TorrentProviderType> getProviders() {
        return providers;
    }

    public List<TorrentProviderType> getProvidersTopTorrents() {
        return providersTopTorrents;
    }

    public static TorrentHelper getInstance() {
        if (instance == null) {
            synchronized (TorrentHelper.class) {
                if (instance == null) {
                    instance = new TorrentHelper();
                }
            }
        }
        return instance;
    }

    /**
     * This constructor is protected rather than private, so subclasses and classes in this package
     * can still create instances outside getInstance.
     */
    protected TorrentHelper() {

    }

    public int getMaxAgeInHours() {
        return maxAgeInHours;
    }

    public void setMaxAgeInHours(int maxAge) {
        this.maxAgeInHours = maxAge;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        // Trims and collapses whitespace runs, so "  big   buck " is stored as "big buck"; null
        // stays null.
        this.query = query==null ? query : query.trim().replaceAll("\\s+", " ");
    }

    /**
     * Removes items in place through the iterator, so results must be a list whose iterator
     * supports remove. Each preference defaults to true when unset.
     */
    public void applyPreferenceFiltersAndUpdateResults(SharedPreferences preferences, List<ResultItem> results) {

        final boolean prefHideSeedless = preferences.getBoolean("PREF_HIDE_SEEDLESS", true);
        final boolean prefStrictSearch = preferences.getBoolean("PREF_STRICT_SEARCH", true);
        final boolean prefSafeSearch = preferences.getBoolean("PREF_SAFE_SEARCH", true);

        Iterator<ResultItem> rItr = results.iterator();
        while(rItr.hasNext()) {

            ResultItem ri = rItr.next();

            // filtered stops a later check from calling remove() a second time on the same
            // element, which the iterator would reject with IllegalStateException.
            boolean filtered = false;

            //Hide Seedless preference filter
            if(prefHideSeedless && ri.getSeed() == 0) {
                rItr.remove();
                filtered = true;
            }

            //Age and Adult filter
            if(!filtered && (getInstance().getMaxAgeInHours() > 0 || prefSafeSearch) && ri.isAdult()) {
                rItr.remove();
                filtered = true;
            }

            //Search preference filter
            if(!filtered && prefStrictSearch && Util.isNotBlank(getInstance().getQuery())) {

                // Strict search keeps an item only if every query word appears in its title,
                // ignoring case and matching substrings. For the query "big buck", "Big Buck
                // Bunny" stays and "Big Fish" goes.
                boolean containsAllWords = true;

                String title = ri.getTitle();
                for (String word : query.trim().replaceAll("\\s+", " ")
                        .split(" ")) {
                    containsAllWords = title.toLowerCase().contains(word.toLowerCase())
                            && containsAllWords;
                }

                if(!containsAllWords)
                    rItr.remove();

            } else if(!filtered && !prefStrictSearch && Util.isNotBlank(query)) {

                // Non-strict search keeps an item if any word matches, so "Big Fish" stays for
                // "big buck". A blank query skips word filtering altogether.
                boolean containsAnyWord = false;

                String title = ri.getTitle();
                for (String word : query.trim().replaceAll("\\s+", " ")
                        .split(" ")) {
                    containsAnyWord = title.toLowerCase().contains(word.toLowerCase())
                            || containsAnyWord;
                }

                if(!containsAnyWord)
                    rItr.remove();
            }
        }
    }

    /**
     * getMirrorsAndUpdateActiveProviders compares against this stored time to decide whether
     * cached mirrors are still fresh; apply() writes asynchronously.
     */
    public void logSearchTime(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("PREF_LAST_SEARCH_TIME", new Date().getTime());
        editor.apply();
    }

    /**
     * For each active provider, joins the URLs of the mirrors whose name equals the provider's
     * enum name. For example, mirrors a and b for KAT give "KAT: a, b", and "NULL" is used when
     * there are none.
     */
    public void showAvailableMirrors(List<Mirror> mirrors) {

        for (TorrentProviderType providerType : providers) {

            String preferredMirrorsUrlsForProvider = "";

            if(Util.isNotEmpty(mirrors)) {
                for (Mirror mirror : mirrors) {
                    preferredMirrorsUrlsForProvider = mirror.getName().equals(providerType.name()) ?
                            preferredMirrorsUrlsForProvider + mirror.getUrl() + ", "
                            : preferredMirrorsUrlsForProvider;
                }

                // Cuts at the last comma, removing the trailing ", " left by the loop.
                preferredMirrorsUrlsForProvider = Util.isNotBlank(preferredMirrorsUrlsForProvider)?
                        preferredMirrorsUrlsForProvider.substring(0,
                                preferredMirrorsUrlsForProvider.lastIndexOf(','))
                        : "";
            }

            new StringBuilder().append(providerType.name()).append(": ")
                    .append(Util.isNotBlank(preferredMirrorsUrlsForProvider) ? preferredMirrorsUrlsForProvider : "NULL");
        }
    }

    /**
     * Keys each item on its source, title and size concatenated. A new item whose key already
     * occurs in existingResults, or earlier in newResults, is dropped, so the first occurrence
     * wins. newResults is rewritten in place; existingResults is only read, through a copy.
     */
    public void removeDuplicate(List<ResultItem> existingResults, List<ResultItem> newResults) {

        List<ResultItem> uniqueResults = new ArrayList<>();
        List<ResultItem> existingCopy = new ArrayList<>(existingResults);

        Set<String> seenKeys = new HashSet<>();

        for(ResultItem ri : existingCopy) {
            seenKeys.add(ri.getSource() + ri.getTitle() + ri.getSize());
        }

        for(ResultItem ri : newResults) {

            if(!seenKeys.contains(ri.getSource() + ri.getTitle() + ri.getSize())) {
                uniqueResults.add(ri);
                seenKeys.add(ri.getSource() + ri.getTitle() + ri.getSize());
            }
        }

        newResults.clear();
        newResults.addAll(uniqueResults);
    }

    public List<Callable<TorrentProvider>> getCallables(String query, int page,
                                                        List<Mirror> mirrors, SharedPreferences preferences) throws Exception {

        List<Callable<TorrentProvider>> tasks = new ArrayList<>();

        // Only builds tasks; nothing runs until the caller submits them. BTDIGG is not in the
        // initial list and appears only after a mirror named BTDIGG is loaded. Even then its task
        // is added only when PREF_BTDIGG is true.
        for (TorrentProviderType providerType : providers) {

            TorrentProvider provider = TorrentProviderFactory.buildTorrentProvider(providerType, mirrors);

            //Only trigger if enabled in preference
            if (providerType == TorrentProviderType.BTDIGG) {
                if(preferences.getBoolean("PREF_BTDIGG", false))
                    tasks.add(new SearchTask(provider, query, page));
            } else { //All Other Providers
                tasks.add(new SearchTask(provider, query, page));
            }
        }

        return tasks;
    }

    public List<Callable<TorrentProvider>> getCallablesForTopTorrents(int page, List<Mirror> mirrors, int maxAgeInHours) throws Exception {

        List<Callable<TorrentProvider>> tasks = new ArrayList<>();

        // Iterates the top-torrent list, which updateActiveProviders may have narrowed to types
        // that have mirrors.
        for (TorrentProviderType providerType : providersTopTorrents) {

            TorrentProvider provider = TorrentProviderFactory.buildTorrentProvider(providerType, mirrors);
            tasks.add(new SearchTaskForTopTorrents(provider, page, maxAgeInHours));
        }

        return tasks;
    }

    /**
     * Any other sort order, or null, leaves the list in its current order.
     */
    public void sortResults(List<ResultItem> results, SortOrder sortOrder) {
        if(results != null) {
            if (sortOrder == SortOrder.SEED) {
                Collections.sort(results, new SeedCountComparator(this));
            } else if (sortOrder == SortOrder.LEECH) {
                Collections.sort(results, new LeechCountComparator(this));
            } else if (sortOrder == SortOrder.DATE) {
                Collections.sort(results, new UploadDateComparator(this));
            } else if (sortOrder == SortOrder.SIZE) {
                Collections.sort(results, new SizeDescendingComparator(this));
            } else if (sortOrder == SortOrder.SIZE_ASC) {
                Collections.sort(results, new SizeAscendingComparator(this));
            }
        }
    }

    /**
     * Builds distinct labels from a copy of the list. Items from three providers use the bare
     * category, while the others append " | " and the source, e.g. "Movies | <source>". Blank
     * categories are skipped, the labels are sorted case-insensitively, and null input gives an
     * empty list.
     */
    public List<String> getCategories(List<ResultItem> resultItemList) {

        List<String> categories = new ArrayList<>();

        if(resultItemList != null) {
            List<ResultItem> tmp = new ArrayList<>(resultItemList);
            for (ResultItem ri : tmp) {
                if (Util.isNotBlank(ri.getCategory())) {

                    String categoryAndSource;

                    if (ri.getSource().equals(TorrentProviderType.X1337.getPresentationValue())
                            || ri.getSource().equals(TorrentProviderType.EXTRATORRENT.getPresentationValue())
                            || ri.getSource().equals(TorrentProviderType.BTDIGG.getPresentationValue())) {
                        categoryAndSource = ri.getCategory();
                    } else {
                        categoryAndSource = ri.getCategory() + " | " + ri.getSource();
                    }

                    if (!categories.contains(categoryAndSource))
                        categories.add(categoryAndSource);
                }
            }

            Collections.sort(categories, String.CASE_INSENSITIVE_ORDER);

        }
        return categories;
    }

    //runs the download link lookup on a single background thread and waits for its result
    public String getDownloadLink(String pageLink, String providerName) throws InterruptedException, ExecutionException {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        CompletionService<String> executorCompletionService = new ExecutorCompletionService<>(executor);

        executorCompletionService.submit(new DownloadLinkFetcher(this, pageLink, providerName));
        try {
            // get() rethrows a failure inside the fetcher to the caller as an ExecutionException.
            return executorCompletionService.take().get();
        } finally {
            // take() has already blocked until the fetcher finished; this runs whether get()
            // returns or throws, so the worker thread is always released.
            executor.shutdownNow();
        }
    }

    /**
     * An empty cache or no recorded search time leads to a server fetch. A last search for which
     * DateUtil.elapsedHours reports 0 reuses the cache, and otherwise the server is asked again.
     * If the recorded time is not before now, mirrors stays the empty list created below.
     */
    public List<Mirror> getMirrorsAndUpdateActiveProviders(SharedPreferences preferences) {

        String lastEl = null;

        List<Mirror> mirrors = new ArrayList<>();
        //mirrors are in "sequence____providerName____mirrorURL"
        Set<String> cachedMirrorsTemp = preferences.getStringSet("PREF_MIRRORS", new HashSet<>());

        if(Util.isNotEmpty(cachedMirrorsTemp)) {

            long lastSearchTime = preferences.getLong("PREF_LAST_SEARCH_TIME", 0L);

            Date lastSearchDate = lastSearchTime > 0L ? new Date(lastSearchTime) : null;

            if(lastSearchDate == null) {

                mirrors = fetchAndCacheMirrors(preferences);

            } else {

                Date todaysDate = new Date();

                if (lastSearchDate.before(todaysDate)) {

                    if (DateUtil.elapsedHours(lastSearchDate, todaysDate) > 0) {

                        mirrors = fetchAndCacheMirrors(preferences);

                    } else {

                        try {
                            for (String el : cachedMirrorsTemp) {
                                lastEl = el;
                                // Each entry splits into sequence, provider name and URL, so
                                // "1____KAT____<url>" becomes a Mirror named KAT with sequence 1.
                                // A malformed entry throws; the cache is then dropped in favour of
                                // a fresh server fetch, and that entry is logged.
                                String[] fragments = el.split("____");
                                mirrors.add(new Mirror(fragments[1], fragments[2], Integer.parseInt(fragments[0])));
                            }
                        } catch (Exception e) {
                            mirrors = fetchAndCacheMirrors(preferences);
                            String msg = "Cache data parsing error for string: " + lastEl + "\n";
                            Util.logErrorToServerRest(e.getMessage(), msg + Util.getStackTrace(e));
                        }
                    }
                }
            }

        } else {
            mirrors = fetchAndCacheMirrors(preferences);
        }

        // Runs on every path, including after a failed or skipped fetch.
        updateActiveProviders(mirrors);

        return mirrors;
    }

    /**
     * Writes the cache only when the server returned mirrors, so an empty fetch keeps the previous
     * entries. The sequence is stored inside each string because a string set keeps no order.
     */
    private static List<Mirror> fetchAndCacheMirrors(SharedPreferences preferences) {

        List<Mirror> mirrors = Util.fetchLatestMirrorsFromServer();
        if(Util.isNotEmpty(mirrors)) {
            Set<String> formattedMirrorsList = new HashSet<>();
            for (Mirror m : mirrors) {
                //format for caching: sequence____providerName____mirrorURL
                formattedMirrorsList.add(m.getSeq() + "____"
                        + m.getName()
                        + "____" + m.getUrl());
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet("PREF_MIRRORS", formattedMirrorsList);
            editor.apply();
        }

        return mirrors;
    }

    /**
     * Replaces providers with the distinct enum types named by the mirrors, ignoring names that
     * are not TorrentProviderType constants; the HashSet drops any fixed order. The top-torrent
     * list becomes its previous contents intersected with the new types, so a type once removed
     * from it is not added back by a later call.
     */
    private void updateActiveProviders(List<Mirror> mirrors) {

        //update provider to take mirrors into account - this list will drive the search
        if(Util.isNotEmpty(mirrors)) {

            Set<TorrentProviderType> providerTypes = new HashSet<>();

            for (Mirror mirror : mirrors) {
                if (EnumUtils.isValidEnum(TorrentProviderType.class, mirror.getName()))
                    providerTypes.add(TorrentProviderType.valueOf(mirror.getName()));
            }

            providers = new ArrayList<>(providerTypes);

            List<TorrentProviderType> tempList = new ArrayList<>();
            for (TorrentProviderType providerType : providerTypes) {
                if (providersTopTorrents.contains(providerType))
                    tempList.add(providerType);
            }

            providersTopTorrents = tempList;

        }
    }
}
