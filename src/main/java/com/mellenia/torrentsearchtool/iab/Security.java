/*
 * Checks that purchase data carries a valid RSA signature from the key whose public half is given
 * as Base64 text. verifyPurchase rejects empty inputs, builds the key with generatePublicKey and
 * passes it to verify, which checks a SHA1withRSA signature over the data's bytes.
 */
package com.mellenia.torrentsearchtool.iab;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying purchase signatures.
 */
public class Security {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
    	// Empty or null inputs return false before any decoding, so they never raise an exception.
    	if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        return verify(generatePublicKey(base64PublicKey), signedData, signature);
    }    

	public static PublicKey generatePublicKey(String base64PublicKey) {
		try {
            // The decoded bytes must be an X.509 public key encoding. Malformed Base64 or key
            // bytes surface as IllegalArgumentException here, whereas verify returns false for its
            // failures.
            byte[] decodedKey = Base64.decode(base64PublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            throw new IllegalArgumentException(e);
        }
	}
	
	public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the data must encode to the same
            // bytes that were signed.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(Base64.decode(signature));
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | Base64DecoderException ignore) {}
        return false;
    }
}
