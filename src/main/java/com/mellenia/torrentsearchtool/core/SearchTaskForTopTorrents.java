package com.mellenia.torrentsearchtool.core;

import java.util.concurrent.Callable;

/**
 * Runs one provider's top-torrents listing for a page and hands the provider back with its
 * results.
 */
public class SearchTaskForTopTorrents implements Callable<TorrentProvider> {
	private final TorrentProvider provider;
	private final int page;
	private final int maxAgeInHours;

	public SearchTaskForTopTorrents(TorrentProvider provider, int page, int maxAgeInHours) {
		this.provider = provider;
		this.page = page;
		this.maxAgeInHours = maxAgeInHours;
	}

	@Override
	public TorrentProvider call() throws Exception {
		provider.performSearchForTopTorrents(page, maxAgeInHours);
		return provider;
	}
}
