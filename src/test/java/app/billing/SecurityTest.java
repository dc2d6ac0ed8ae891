/*
 * Signs JSON with a freshly generated 2048-bit RSA key using SHA1withRSA and Base64 without line
 * breaks. Security.verify must accept it with the matching public key and refuse changed data,
 * another key's signature and an empty key.
 */
package app.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/** The purchase signature check that PayManager.verifyPurchase runs on every purchase. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void acceptsOnlyAPurchaseSignedWithTheAppsKey() throws Exception {
        KeyPair play = keyPair();
        // getEncoded gives the X.509 SubjectPublicKeyInfo form of the key, which is what
        // Security.verify receives as text.
        String publicKey = Base64.encodeToString(play.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem\",\"purchaseToken\":\"tok\",\"purchaseState\":1}";
        Purchase purchase = new Purchase(json, sign(play.getPrivate(), json));

        assertTrue(Security.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature()));
        // The same signature over other data, another key's signature, no key at all.
        assertFalse(Security.verify(publicKey, json.replace("gem", "gems"), purchase.getSignature()));
        assertFalse(Security.verify(publicKey, json, sign(keyPair().getPrivate(), json)));
        // The empty key must give false; an exception would fail the test instead.
        assertFalse(Security.verify("", purchase.getOriginalJson(), purchase.getSignature()));
    }
}
