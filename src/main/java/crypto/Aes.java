/*
 * Wraps the JCE AES cipher in CBC mode with PKCS5 padding for one-shot encryption and decryption
 * of whole byte arrays, and makes fresh 256-bit keys. A new Cipher is built on each call, so calls
 * share no state.
 */
package crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

public abstract class Aes {
    
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws java.security.InvalidAlgorithmParameterException,
    java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
    javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
    javax.crypto.NoSuchPaddingException {
        // The key length picks the AES variant (16, 24 or 32 bytes), and the IV must be exactly 16
        // bytes or init throws InvalidAlgorithmParameterException.
        javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "AES");
        javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);

        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // Padding always adds 1 to 16 bytes, so 20 input bytes give 32 and 16 bytes also give 32.
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws java.security.InvalidAlgorithmParameterException,
    java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
    javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException,
    javax.crypto.NoSuchPaddingException {
        javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "AES");
        javax.crypto.spec.IvParameterSpec ivSpec = new javax.crypto.spec.IvParameterSpec(iv);

        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Input whose length is not a multiple of 16 fails with IllegalBlockSizeException, and
        // malformed padding fails with BadPaddingException.
        return cipher.doFinal(data);
    }

    public static byte[] generateKey() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);

        // The encoded key is 32 bytes, which is the exact length CryptoSession requires before it
        // splits the key.
        return generator.generateKey().getEncoded();
    }
}
