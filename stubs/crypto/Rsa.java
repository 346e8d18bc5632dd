// Stand-in for the encryption SDK's crypto.Rsa, written from its caller crypto.CryptoSession.wrapKey.
package crypto;

import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public abstract class Rsa {

    public static byte[] encrypt(byte[] data, RSAPublicKey publicKey) throws java.security.InvalidKeyException,
            java.security.NoSuchAlgorithmException, javax.crypto.BadPaddingException,
            javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
