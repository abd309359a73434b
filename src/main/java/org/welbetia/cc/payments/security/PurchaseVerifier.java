/*
 * Checks that a string of signed data carries a valid RSA signature from a Base64-encoded X.509
 * public key. verifyPurchase rejects empty input, builds the key with parsePublicKey, then hands
 * it to verifySignature, which decodes the signature and checks it with SHA1withRSA.
 * verifySignature turns every failure into a logged false. parsePublicKey throws instead, so a
 * malformed key escapes verifyPurchase as an exception rather than a false result.
 */
package org.welbetia.cc.payments.security;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.welbetia.cc.support.Logger;

public class PurchaseVerifier {
    /**
     * Throws exception if failed to parse
     */
    public static PublicKey parsePublicKey(String publicKey) {
        try {
            // Bad Base64 here throws IllegalArgumentException, which is not caught, so callers see
            // the same exception type as for an invalid key spec.
            byte[] decodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is wrapped unchecked, since there is no useful fallback.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Logger.logInfo("ColorCalibrator", "Invalid key specification.");
            // The key bytes decoded but are not a valid X.509 RSA key, so the exception is logged
            // and rethrown as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null or empty argument yields false before any
     * parsing.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) ||
                TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            Logger.logInfo("ColorCalibrator", "Purchase verification failed: missing data.");
            return false;
        }
        PublicKey key = parsePublicKey(base64PublicKey);
        return PurchaseVerifier.verifySignature(key, signedData, signature);
    }

    /**
     * Verifies that the signature matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey   public key to verify with
     * @param signedData  signed data
     * @param signature   Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] decodedSignature;
        String errorMessage = "";
        try {
            // A signature that is not valid Base64 yields false here, unlike a bad key, which
            // throws.
            decodedSignature = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Logger.logInfo("ColorCalibrator", "Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the verified bytes match the signed
            // ones only if that encoding agrees.
            sig.update(signedData.getBytes());
            if (!sig.verify(decodedSignature)) {
                Logger.logInfo("ColorCalibrator", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            errorMessage = "NoSuchAlgorithmException.";
        } catch (InvalidKeyException e) {
            errorMessage = "Invalid key specification.";
        } catch (SignatureException e) {
            errorMessage = "Signature exception.";
        }
        // Shared exit for the three checked exceptions: log which one occurred, then report no
        // match.
        Logger.logInfo("ColorCalibrator", errorMessage);
        return false;
    }
}
