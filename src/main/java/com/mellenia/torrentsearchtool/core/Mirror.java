package com.mellenia.torrentsearchtool.core;

/**
 * One base URL of a site, as the mirror list names it; seq orders the mirrors of one site.
 */
public class Mirror {
	private String name;
	private String url;
	private int seq;

	public Mirror(String name, String url, int seq) {
		this.name = name;
		this.url = url;
		this.seq = seq;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getSeq() {
		return seq;
	}
}
