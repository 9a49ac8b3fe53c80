/*
 * Pairs a parsed page with the base URL it came from, so parsers can build absolute page links.
 */
package com.mellenia.torrentsearchtool.core;

import org.jsoup.nodes.Document;

public class SiteResponse {
	private String baseURL;
	private Document doc;

	public SiteResponse(String baseURL, Document doc) {
		this.doc = doc;
		this.baseURL = baseURL;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public Document getDoc() {
		return doc;
	}
}
