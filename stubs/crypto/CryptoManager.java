// Stand-in for the encryption SDK's crypto.CryptoManager (com.mi.encrypt's core), written from its callers: the session key of crypto.CryptoSession.
package crypto;

import java.security.interfaces.RSAPublicKey;

/**
 * The one entry the encrypt interceptors use: bodies go through the process-wide CryptoSession
 * (AES-256 material, first half key, second half IV), and the key material travels wrapped in the
 * server's RSA key, after a prefix that names the session.
 */
public class CryptoManager {
    private static volatile CryptoManager instance;

    public static CryptoManager getInstance() {
        if (instance == null) {
            synchronized (CryptoManager.class) {
                if (instance == null) {
                    instance = new CryptoManager();
                }
            }
        }
        return instance;
    }

    public byte[] encrypt(byte[] data) throws Exception {
        return CryptoSession.getInstance().encrypt(data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return CryptoSession.getInstance().decrypt(data);
    }

    public String encryptKey(RSAPublicKey publicKey) throws Exception {
        return CryptoSession.getInstance().wrapKey(publicKey);
    }

    /** The session id (32 hex digits) and a colon, so the server can cache the unwrapped key. */
    public String getKeyPrefix() {
        return CryptoSession.getInstance().getSessionId() + ":";
    }
}
