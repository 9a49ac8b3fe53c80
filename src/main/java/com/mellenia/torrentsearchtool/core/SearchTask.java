package com.mellenia.torrentsearchtool.core;

import java.util.concurrent.Callable;

/**
 * Runs one provider's search for a query page and hands the provider back with its results.
 */
public class SearchTask implements Callable<TorrentProvider> {
	private final TorrentProvider provider;
	private final String query;
	private final int page;

	public SearchTask(TorrentProvider provider, String query, int page) {
		this.provider = provider;
		this.query = query;
		this.page = page;
	}

	@Override
	public TorrentProvider call() throws Exception {
		provider.performSearch(query, page);
		return provider;
	}
}
