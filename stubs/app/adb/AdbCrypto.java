// Stand-in for the ADB client library's key/identity class: an RSA key pair kept through the app's
// key store; the public key is what the wireless-debugging daemon stand-in (stubs/adbd) remembers.
package app.adb;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class AdbCrypto {
    public final PrivateKey privateKey;
    public final PublicKey publicKey;
    public final String name;

    public AdbCrypto(SharedPreferencesKeyStore keyStore, String name) throws Exception {
        this.name = name;
        byte[] stored = keyStore.loadKey();
        KeyFactory factory = KeyFactory.getInstance("RSA");
        if (stored == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            keyStore.save(pair.getPrivate().getEncoded());
            stored = pair.getPrivate().getEncoded();
        }
        privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(stored));
        RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
        publicKey = factory.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
    }

    /** The public key as one text token followed by the key's name. */
    public String getAdbPublicKey() {
        return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP) + " " + name;
    }
}
