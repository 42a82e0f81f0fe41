package cis.common.digsig.certificate;

import cis.common.digsig.support.KeyPairAndCertChain;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Enumeration;

/**
 * Keystore loader: the subclass loads the key store (smart card, Windows key store, PKCS#12 file),
 * this class extracts the signer's private key and certification chain from it.
 */
public abstract class AbstractKeyStoreManager {

    /**
     * Key store loaded by <code>loadKeyStore</code>
     */
    protected KeyStore keyStore;

    /**
     * Loads the key store into <code>keyStore</code>.
     *
     * @throws Exception when the key store can not be loaded
     */
    public abstract void loadKeyStore() throws Exception;

    /**
     * @return password of the private key, null where the key store needs none
     */
    protected abstract char[] getKeyPassword();

    /**
     * Takes the first key entry of the loaded key store.
     *
     * @return private key, certification chain and certificate of the first key entry;
     * without private key when the key store holds no key entry
     * @throws GeneralSecurityException when the entry can not be read
     */
    public KeyPairAndCertChain getPrivateKeyAndCertChain() throws GeneralSecurityException {
        KeyPairAndCertChain result = new KeyPairAndCertChain();
        Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                result.mPrivateKey = (PrivateKey) keyStore.getKey(alias, getKeyPassword());
                result.mCertificationChain = keyStore.getCertificateChain(alias);
                result.mCertificate = keyStore.getCertificate(alias);
                break;
            }
        }
        return result;
    }
}
