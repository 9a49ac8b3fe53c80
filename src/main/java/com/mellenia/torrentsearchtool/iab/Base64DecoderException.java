package com.mellenia.torrentsearchtool.iab;

/**
 * Thrown when a base64 text cannot be decoded.
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message, Throwable cause) {
		super(message, cause);
	}
}
