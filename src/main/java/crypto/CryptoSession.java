/*
 * Holds one process-wide AES session: a random 32-byte secret is split into a 16-byte key and a
 * 16-byte IV, and every encrypt and decrypt call reuses that pair through Aes. The whole secret
 * can also be handed out RSA-encrypted and Base64-encoded for each public key. getInstance creates
 * the shared object lazily with a double-checked lock, and the constructor fills the key fields
 * before encrypt, decrypt or wrapKey can be reached through it.
 */
package crypto;

import android.util.Base64;

import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CryptoSession {
    public ConcurrentHashMap keyCache = new ConcurrentHashMap();
    public byte[] key;
    public byte[] iv;
    public byte[] keyMaterial;
    public String sessionId;

    public static CryptoSession instance;

    public static CryptoSession getInstance() {
        if(instance == null) {
            synchronized (CryptoSession.class) {
                if(instance == null) {
                    instance = new CryptoSession();
                }
            }
        }

        return instance;
    }

    public CryptoSession() {
        if(keyMaterial == null || keyMaterial.length == 0) {
            try {
                // If a step here throws, the exception is only printed, and every field assigned
                // after that step stays null.
                keyMaterial = Aes.generateKey();
                sessionId = UUID.randomUUID().toString().replace("-", "");
                // Splitting 32 bytes gives bytes 0 to 15 as the key and 16 to 31 as the IV, so the
                // cipher runs as AES-128 even though 256 bits were generated.
                key = getFirstHalf(keyMaterial);
                iv = getSecondHalf(keyMaterial);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public byte[] decrypt(byte[] data) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        return Aes.decrypt(data, key, iv);
    }

    public byte[] encrypt(byte[] data) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        return Aes.encrypt(data, key, iv);
    }

    /**
     * Both halves demand exactly 32 bytes; null or any other length throws
     * IllegalArgumentException.
     */
    public final byte[] getSecondHalf(byte[] source) {
        if(source ==  null || source.length != 32) {
            throw new IllegalArgumentException("");
        }
        return Arrays.copyOfRange(source, 16, source.length);
    }
    public final byte[] getFirstHalf(byte[] source) {
        if(source ==  null || source.length != 32) {
            throw new IllegalArgumentException("");
        }
        return Arrays.copyOfRange(source, 0, 16);
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String wrapKey(RSAPublicKey publicKey) throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        // Results are cached per public key, so a later call with an equal key returns the stored
        // Base64 string without running RSA again.
        if(!keyCache.containsKey(publicKey)) {
            String encryptedKey = Base64.encodeToString(Rsa.encrypt(this.keyMaterial, publicKey), Base64.NO_WRAP);
            keyCache.put(publicKey, encryptedKey);
        }

        return (String) keyCache.get(publicKey);
    }
}
