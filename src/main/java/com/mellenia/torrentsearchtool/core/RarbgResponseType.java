/*
 * Outcomes that getResponseType assigns to a JSON reply before performSearch acts.
 */
package com.mellenia.torrentsearchtool.core;

public enum RarbgResponseType {
	NO_RESULTS_FOUND, INVALID_EXPIRED_TOKEN, UNKNOWN_ERROR, OK;
}
