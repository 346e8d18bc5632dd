/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, using the key
 * string's UTF-8 bytes directly as key material and Base64 as the text form of the ciphertext.
 * encrypt and decrypt mirror each other: each checks the key's byte length, builds a key spec,
 * runs the cipher, and on any exception logs and returns null instead of throwing. isValidKey and
 * getKeyLength measure the key the same way, so callers can check a key before use.
 */
package com.torrerex.dependencies.utils

import android.os.Build
import android.util.Log

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AESUtils {
    private const val ALGORITHM = "AES"
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding" // 使用ECB模式
    private const val TAG = "AESUtils"

    /**
     * AES加密
     * @param data 要加密的数据
     * @param key 密钥（必须是16、24或32字节）
     * @return Base64编码的加密结果
     */
    @JvmStatic
    fun encrypt(data: String, key: String): String? {
        return try {
            // 检查密钥长度
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            // Length is counted in UTF-8 bytes, not characters: a 16-character ASCII key passes,
            // but 16 Chinese characters encode to 48 bytes and are rejected.
            if (keyBytes.size !in arrayOf(16, 24, 32)) {
                Log.e(TAG, "encrypt: 密钥长度不正确，必须是16、24或32字节，当前长度: ${keyBytes.size}")
                return null
            }

            // 创建密钥
            val secretKey = SecretKeySpec(keyBytes, ALGORITHM)

            // 创建密码器
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)

            // 加密
            val encryptedBytes = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            
            // 转换为Base64字符串
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The platform branches give different text: java.util's basic encoder emits one
                // unbroken line, while android.util's DEFAULT flag wraps lines and adds a trailing
                // newline.
                java.util.Base64.getEncoder().encodeToString(encryptedBytes)
            } else {
                android.util.Base64.encodeToString(encryptedBytes, android.util.Base64.DEFAULT)
            }
        } catch (e: Exception) {
            Log.e(TAG, "encrypt: AES加密异常", e)
            null
        }
    }

    /**
     * AES解密
     * @param encryptedData Base64编码的加密数据
     * @param key 密钥（必须是16、24或32字节）
     * @return 解密后的字符串
     */
    @JvmStatic
    fun decrypt(encryptedData: String, key: String): String? {
        return try {
            // 检查密钥长度
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            if (keyBytes.size !in arrayOf(16, 24, 32)) {
                Log.e(TAG, "decrypt: 密钥长度不正确，必须是16、24或32字节，当前长度: ${keyBytes.size}")
                return null
            }

            // 将Base64字符串转换为字节数组
            val encryptedBytes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                java.util.Base64.getDecoder().decode(encryptedData)
            } else {
                android.util.Base64.decode(encryptedData, android.util.Base64.DEFAULT)
            }

            // 创建密钥
            val secretKey = SecretKeySpec(keyBytes, ALGORITHM)

            // 创建密码器
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey)

            // 解密
            val decryptedBytes = cipher.doFinal(encryptedBytes)

            // A wrong key or altered ciphertext usually fails the padding check inside doFinal and
            // returns null through the catch.
            String(decryptedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "decrypt: AES解密异常", e)
            null
        }
    }

    /**
     * 验证密钥是否有效
     * @param key 密钥
     * @return 是否有效
     */
    fun isValidKey(key: String): Boolean {
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        return keyBytes.size in arrayOf(16, 24, 32)
    }

    /**
     * 获取密钥长度（位）
     * @param key 密钥
     * @return 密钥长度（位）
     */
    fun getKeyLength(key: String): Int {
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        // Does not check validity, so a 16-byte key gives 128 and a 10-byte key gives 80.
        return keyBytes.size * 8
    }
}
