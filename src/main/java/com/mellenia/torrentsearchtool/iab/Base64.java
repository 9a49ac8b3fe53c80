package com.mellenia.torrentsearchtool.iab;

/**
 * Decodes the base64 keys and signatures that billing verification reads.
 */
public class Base64 {

	private Base64() {
	}

	public static byte[] decode(String text) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException("Bad base64: " + e.getMessage(), e);
		}
	}
}
