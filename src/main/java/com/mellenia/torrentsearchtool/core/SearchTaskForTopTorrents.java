package com.mellenia.torrentsearchtool.core;

import java.util.concurrent.Callable;

/**
 * Runs one provider's top-torrents listing for a page and hands the provider back with its
 * results.
 */
public class SearchTaskForTopTorrents implements Callable<TorrentProvider> {
	private final TorrentProvider provider;
	private final int page;
	private final int numberOfResultsPerPage;

	public SearchTaskForTopTorrents(TorrentProvider provider, int page, int numberOfResultsPerPage) {
		this.provider = provider;
		this.page = page;
		this.numberOfResultsPerPage = numberOfResultsPerPage;
	}

	@Override
	public TorrentProvider call() throws Exception {
		provider.performSearchForTopTorrents(page, numberOfResultsPerPage);
		return provider;
	}
}
