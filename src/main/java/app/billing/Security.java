/*
 * Verifies in two stages with different failure rules. First the RSA key is built from its Base64
 * X.509 text, and any error there becomes an IOException. Then the SHA1withRSA signature is
 * checked, and any error there just gives false.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by Google Play: the purchase's JSON carries an RSA
 * (SHA1withRSA) signature made with the app's key, whose public half is the Base64 X.509 key of
 * the Play Console.
 */
public class Security {

    /**
     * False when the key, the data or the signature is empty, or the signature does not match.
     *
     * @throws IOException when the key is not a Base64 X.509 RSA public key
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        // Empty inputs return false before any decoding, so they never reach the IOException path.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid public key", e);
        }
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The signed text is hashed as UTF-8 bytes, so it must be the exact JSON string that
            // was signed, byte for byte.
            check.update(signedData.getBytes(StandardCharsets.UTF_8));
            return check.verify(signatureBytes);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Malformed Base64 in the signature makes decode throw IllegalArgumentException, and
            // that ends here as false.
            return false;
        }
    }
}
