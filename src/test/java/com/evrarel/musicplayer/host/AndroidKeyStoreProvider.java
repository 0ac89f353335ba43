package com.evrarel.musicplayer.host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test support, the system's part: Android's key store, the JCA provider "AndroidKeyStore" that the system
 * installs in every app's process (Robolectric has none). RSA key pairs made by its KeyPairGenerator are kept
 * in memory under their alias, for the life of the process. {@link HostApplication} installs a new one at
 * each start of the app's process, that is for the start and every test.
 */
public class AndroidKeyStoreProvider extends Provider {
    /**
     * Shared by every Store and Generator this provider instance creates, so a pair generated
     * through one is visible to all of them. The concurrent map lets callers on different threads
     * put and read without a lock. It rejects null keys.
     */
    private final Map<String, KeyPair> keys = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "in-memory Android key store of the host");
        // newInstance is overridden so that each instance receives the shared map; the class name
        // passed to Service serves only as a label, since neither nested class has a no-argument
        // constructor.
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Store(keys);
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Generator(keys);
            }
        });
    }

    /** Installs an empty key store in place of the one of an earlier process. */
    public static void install() {
        // Removal must come first: Security.addProvider returns -1 and changes nothing while a
        // provider with the same name is installed, which would keep the earlier instance and its
        // keys.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    static Certificate certificate(final PublicKey key) {
        // The certificate's encoded form is just the public key's encoding, and both verify
        // methods return without checking or throwing.
        return new Certificate("X.509") {
            @Override public byte[] getEncoded() { return key.getEncoded(); }
            @Override public void verify(PublicKey k) { }
            @Override public void verify(PublicKey k, String p) { }
            @Override public String toString() { return "key store certificate"; }
            @Override public PublicKey getPublicKey() { return key; }
        };
    }

    static class Generator extends KeyPairGeneratorSpi {
        private final Map<String, KeyPair> keys;
        private String alias;

        Generator(Map<String, KeyPair> keys) {
            this.keys = keys;
        }

        @Override public void initialize(int keysize, SecureRandom random) { }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias is taken from the spec; any other parameter type fails this cast with
            // a ClassCastException. The keysize overload above leaves the alias unset.
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // Key size and algorithm come from here, not from the spec. A second pair under
                // the same alias replaces the first. With no alias set, the map's put throws a
                // NullPointerException, which the catch wraps in an IllegalStateException.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                keys.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class Store extends KeyStoreSpi {
        private final Map<String, KeyPair> keys;

        Store(Map<String, KeyPair> keys) {
            this.keys = keys;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            KeyPair pair = keys.get(alias);
            // An unknown alias yields null; a known one yields its private key with a
            // one-certificate chain.
            return pair == null ? null : new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[]{certificate(pair.getPublic())});
        }
        /**
         * These lookups dereference the map entry directly, so an unknown alias ends in a
         * NullPointerException instead of null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias).getPrivate(); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return new Certificate[]{engineGetCertificate(alias)}; }
        @Override public Certificate engineGetCertificate(String alias) { return certificate(keys.get(alias).getPublic()); }
        /**
         * No creation time is kept, so this is the moment of the call.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
        @Override public int engineSize() { return keys.size(); }
        /**
         * Every stored entry is a key pair, so any known alias is a key entry and none is a
         * certificate entry.
         */
        @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Store and load do nothing, so KeyStore.load(null) leaves the shared map as it is and
         * nothing is persisted.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
