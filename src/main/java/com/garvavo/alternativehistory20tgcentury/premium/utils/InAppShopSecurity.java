/*
 * Verifies in-app purchase data against the store signature: the base64 public key is decoded into
 * an RSA key, the signature is decoded from base64, and the purchase text is checked against it.
 * Empty input, bad base64 in the signature, a key the verifier rejects and a mismatch all end in
 * false with a log line, while a key string that cannot be parsed ends in IOException and a
 * missing algorithm in RuntimeException.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by the store with the app's licence key: an RSA SHA1 signature
 * over the purchase JSON, verified with the base64 X.509 public key.
 */
public class InAppShopSecurity {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * False when the key, the data or the signature is empty, or when the signature does not match;
     * a key that cannot be read throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            KievanLog.error("InAppShopSecurity -> verifyPurchase() -> missing key, data or signature");
            return false;
        }
        // The key is built before the signature is looked at, so a bad key throws even when the
        // signature would not have matched anyway.
        return verify(generatePublicKey(base64PublicKey), signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA key factory is a platform failure rather than a bad purchase, so it is
            // not reported as IOException.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on bad input, so a malformed key
            // string ends here as well as a key that is not X.509.
            throw new IOException("Invalid key specification: " + e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            KievanLog.error("InAppShopSecurity -> verify() -> signature is not base64");
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // The bytes checked must be exactly the bytes that were signed, so the purchase text
            // is encoded as UTF-8 first.
            signatureAlgorithm.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!signatureAlgorithm.verify(signatureBytes)) {
                KievanLog.error("InAppShopSecurity -> verify() -> signature does not match");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            KievanLog.error("InAppShopSecurity -> verify() -> " + e);
            return false;
        }
    }
}
