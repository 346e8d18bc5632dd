/*
 * Runs a key exchange with a server: it makes a fresh P-256 EC key pair, encrypts the Base64
 * public key with a saved or built-in RSA public key, and passes it with a nonce, timestamp and
 * device data to an injected suspend function. That function returns a session id and the server's
 * EC public key. ECDH then turns the server key and the client private key into the shared secret
 * kept in sessionKey. The state, sessionId, sessionKey and a CompletableDeferred are shared across
 * coroutines, and awaitReady reads them. setApiCall must run before initWithDefaults or
 * recreateSession, or createSession returns without changing state.
 */
package com.torrerex.dependencies.net

import android.util.Base64
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.torrerex.dependencies.utils.CommonParams
import com.torrerex.dependencies.utils.IdUtils
import com.torrerex.dependencies.utils.SettingUtils
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 安全会话管理器
 *
 * 单例，负责密钥交换全流程：
 * 1. 初始化(SP取值或默认值)-> 生成 EC 密钥对
 * 2. RSA/ECB/PKCS1Padding 加密ECDH公钥 -> 调用 apiCall 建立会话
 * 3. ECDH 公钥交换 -> 共享密钥
 * （av 和 RSA 公钥通过 SP 持久化）
 */
object SessionManager {

    const val TAG = "SessionManager"

    // ===== SP Keys =====
    private const val SP_KEY_CS = "session_rsa_public_key"
    private const val SP_KEY_AV = "session_av"

    // ===== 默认值 =====
    private const val DEFAULT_AV = "v1"

    /**
     * Chosen once, on first access, from RetrofitClient.isStaging(), so a later change to that
     * flag does not switch keys; it is used only when no RSA key is saved in SP.
     */
    private val DEFAULT_RSA_PUBLIC_KEY: String by lazy {
        if (RetrofitClient.isStaging()) {
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArvVi0XiNyrPPOiHjDFJRT1tR" +
                    "6C/mv4GdGJBvsiqCibFxR4lyUKlaCffXpWHptklYN3aMOFVXFuk9b9VA8k4WIS0y" +
                    "uZvEXnrXRnu+49SzR0KFXFlVASlQKKSI8SiiGSJk+45T4AGj5dBL0j6rtnUJtKCO" +
                    "QA90wQEbR6innKaaXarsXeopvLMJEWAa/vvsqeNcYunDzg4NY5GvglSS2UB7N+ag" +
                    "77CjIWjSGXT6rqdyDB+VDBFWZUoMFPmXPKw6G5zljhe+llYfnRXva4wfUOL8uxt4" +
                    "OlxrX8etPFUDpB9xZ7e3Y33n+rHCYufgfz58lCxMQ/IqqvEyAkFQRnn7K3fK0QID" +
                    "AQAB"
        } else {
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt9edr+3ZR+FbrygK" +
                    "PI/pnueW/eJqW1Wg/Smd9JpnKy44zqnyMebVdhXyTh2g1AlaaCPMz2idaybz2scs" +
                    "7IL9fWyHxGI89e3/VO7qyyZMcuw3yiy9ZNysNdF565AkRhBReejA3luQr4DZn5uz" +
                    "ieL90cLr3SO99uHNJEUswPz25NnWVvNTBiQa8QeQeoA6FcxL4/6jLdmxEg46FQZL" +
                    "+DDqUit2/yf6u1FxC+ChAqE7WuNKFaisONnCURDzGcLOoiNNM2fV84jEaVVfnw0J" +
                    "Aw96t6+p5DjLQhw/2TpT1eqc3ufDCnzQQfaIfxz7JxSv/bWThySCWLIbhbhy1sqi" +
                    "3FzbhQIDAQAB"
        }
    }

    // ===== State =====

    enum class State { IDLE, CREATING, READY, FAILED }

    /**
     * Goes to CREATING at the start of each attempt and ends at READY or FAILED; READY lets
     * awaitReady return at once without waiting.
     */
    @Volatile
    var state: State = State.IDLE
        private set

    /**
     * The raw ECDH secret from generateSecret, 32 bytes for P-256, used as is. It is cleared to
     * null at the start of each attempt, so it stays null after a failed exchange.
     */
    @Volatile
    var sessionKey: ByteArray? = null
        private set

    /**
     * Emptied at the start of each attempt and set as soon as the server replies, before ECDH; if
     * key derivation then throws, it keeps the new id while state is FAILED.
     */
    @Volatile
    var sessionId: String = ""
        private set

    /** 客户端 EC 密钥对（ECDH 密钥交换用） */
    private var ecPrivateKey: ECPrivateKey? = null
    /**
     * Overwritten by every attempt, while createSession itself uses its local key pair; these
     * fields only keep the latest pair.
     */
    private var ecPublicKey: ECPublicKey? = null

    /** 协程同步：会话创建完成信号 */
    @Volatile
    private var sessionDeferred: CompletableDeferred<Boolean>? = null

    /**
     * 建立会话的 API 调用实现，通过 [setApiCall] 注入
     */
    private var apiCall: (suspend (encryptedClientEcPubKey: String, nonce: String, timestamp: Long, deviceId: String, deviceModel: String) -> Pair<String, String>?)? = null

    /**
     * 注入 API 调用实现
     */
    fun setApiCall(apiCall: suspend (encryptedClientEcPubKey: String, nonce: String, timestamp: Long, deviceId: String, deviceModel: String) -> Pair<String, String>?) {
        // Replaces any earlier implementation; the new one is used from the next createSession
        // call on.
        SessionManager.apiCall = apiCall
    }

    /**
     * 初始化会话：从 SP 读取 av 并设为公共参数 -> 创建会话。
     */
    suspend fun initWithDefaults() {
        // An empty stored av falls back to "v1", so the common parameter "av" is set before every
        // exchange this method starts.
        val av = SettingUtils.getString(SP_KEY_AV, "")
        CommonParams.addCommonParams("av", av.ifEmpty { DEFAULT_AV })
        createSession()
    }

    /**
     * 重建会话：重建密钥对 + 会话。
     * 公钥和av均从 SP 读取（RSA 公钥无 SP 值时使用硬编码默认值）。
     */
    suspend fun recreateSession() {
        // Unlike initWithDefaults, this returns before touching the "av" parameter when no apiCall
        // is set.
        if (apiCall == null) {
            LogUtils.dTag(TAG, "Cannot recreate session: apiCall not set")
            return
        }
        val av = SettingUtils.getString(SP_KEY_AV, "")
        CommonParams.addCommonParams("av", av.ifEmpty { DEFAULT_AV })
        createSession()
    }

    /**
     * 保存 av 到 SP
     */
    fun saveAv(av: String) {
        // Read only by the next initWithDefaults or recreateSession; the current common parameters
        // are not changed here.
        SettingUtils.put(SP_KEY_AV, av)
    }

    /**
     * 保存 RSA 公钥到 SP
     * @param rsaPublicKeyBase64 RSA 公钥 Base64 编码
     */
    fun saveRsaKey(rsaPublicKeyBase64: String) {
        // Takes effect on the next createSession, which strips PEM markers and whitespace, so
        // either bare Base64 or PEM text works.
        SettingUtils.put(SP_KEY_CS, rsaPublicKeyBase64)
    }

    /**
     * 创建安全会话（密钥交换全流程）。
     * RSA 公钥从 SP 读取（无 SP 值时使用硬编码默认值），ECDH 密钥对每次重新生成。
     * 完成后结果通过 [awaitReady] 和 [state] 反映。
     */
    private suspend fun createSession() {
        // 1. 读取 RSA 公钥（SP 优先，无则用默认值）
        val cs = SettingUtils.getString(SP_KEY_CS, "").ifEmpty { DEFAULT_RSA_PUBLIC_KEY }

        // Returning here leaves state and sessionDeferred as they were, so awaitReady sees the
        // previous attempt's deferred or none.
        val apiCall = this.apiCall ?: return  // 未设置 apiCall 则退出

        state = State.CREATING
        // Each attempt gets a new deferred; a caller already awaiting an earlier one is completed
        // by that earlier attempt, not this one.
        val deferred = CompletableDeferred<Boolean>()
        sessionDeferred = deferred

        try {
            // 2. 每次生成新的 ECDH 密钥对，重置 sessionId/sessionKey
            sessionId = ""
            sessionKey = null
            val keyPairGenerator = KeyPairGenerator.getInstance("EC").apply {
                initialize(ECGenParameterSpec("secp256r1")) // 指定NIST P-256曲线
            }
            val ecKeyPair = keyPairGenerator.generateKeyPair()
            ecPublicKey = ecKeyPair.public as ECPublicKey
            ecPrivateKey = ecKeyPair.private as ECPrivateKey

            // The Base64 text of the X.509 encoding is what gets encrypted: 91 bytes for P-256
            // become 124 characters. This stays under the PKCS#1 v1.5 limit of the modulus size
            // minus 11 bytes, for example 245 bytes for a 2048-bit key.
            val clientEcPubKeyBase64 = Base64.encodeToString(ecKeyPair.public.encoded, Base64.NO_WRAP)
            LogUtils.dTag(TAG, "Client EC public key: $clientEcPubKeyBase64")

            // 3. 用 RSA 公钥加密客户端 EC 公钥（RSA/ECB/PKCS#1 v1.5 填充）
            val publicKeyBytes = Base64.decode(
                cs.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replace("\\s".toRegex(), ""),
                Base64.NO_WRAP
            )
            // A malformed or non-RSA key throws here and ends in the FAILED branch of the catch.
            val rsaPublicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(publicKeyBytes))
            val rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            rsaCipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey)
            // PKCS#1 v1.5 padding is random, so the same EC key gives different ciphertext on each
            // call.
            val encryptedClientEcPubKey = Base64.encodeToString(
                rsaCipher.doFinal(clientEcPubKeyBase64.toByteArray(Charsets.UTF_8)),
                Base64.NO_WRAP
            )
            LogUtils.dTag(TAG, "Encrypted EC key: ${encryptedClientEcPubKey.take(60)}...")

            // 4. 生成会话参数
            val nonce = UUID.randomUUID().toString().replace("-", "")
            // The nonce is a random UUID without dashes, 32 hex characters; the timestamp is in
            // epoch milliseconds.
            val timestamp = System.currentTimeMillis()
            val deviceId = IdUtils.deviceId
            val deviceModel = DeviceUtils.getModel()
            LogUtils.dTag(TAG, "nonce: $nonce, timestamp: $timestamp, deviceId: $deviceId")

            // 5. 建立安全会话
            val result = apiCall.invoke(
                encryptedClientEcPubKey, nonce, timestamp, deviceId, deviceModel
            )
            // A null Pair, or an empty first or second element, is treated as a failed call below.
            val newSessionId = result?.first
            val serverEcPubKeyBase64 = result?.second

            if (newSessionId.isNullOrEmpty() || serverEcPubKeyBase64.isNullOrEmpty()) {
                LogUtils.dTag(
                    TAG,
                    "Session create failed: sessionId=$newSessionId, serverEcPubKey isEmpty=${serverEcPubKeyBase64.isNullOrEmpty()}"
                )
                // State is set before the deferred completes, so a waiter woken with false already
                // sees FAILED.
                state = State.FAILED
                deferred.complete(false)
                return
            }

            sessionId = newSessionId
            LogUtils.dTag(TAG, "Server ephemeral EC public key: $serverEcPubKeyBase64")

            // 6. ECDH 公钥交换计算共享密钥
            val serverEcPubKeyBytes = Base64.decode(serverEcPubKeyBase64, Base64.NO_WRAP)
            // The server key must be an X.509 SubjectPublicKeyInfo on the same curve; otherwise
            // generatePublic or doPhase throws and the attempt is marked failed.
            val serverEcPublicKey = KeyFactory.getInstance("EC")
                .generatePublic(X509EncodedKeySpec(serverEcPubKeyBytes)) as ECPublicKey

            val keyAgreement = KeyAgreement.getInstance("ECDH").apply {
                init(ecKeyPair.private)
                doPhase(serverEcPublicKey, true)
            }
            sessionKey = keyAgreement.generateSecret()
            LogUtils.dTag(TAG, "Session created, sessionId: $sessionId")
            LogUtils.dTag(TAG, "ECDH session key derived (${sessionKey?.size ?: 0} bytes)")

            // Written before complete(true), so a coroutine resumed from awaitReady already sees
            // READY and the new sessionKey.
            state = State.READY
            deferred.complete(true)

        } catch (e: Exception) {
            // Any exception from the RSA, API or ECDH steps completes the deferred with false, so
            // awaitReady returns false instead of waiting out its timeout.
            LogUtils.dTag(TAG, "SessionManager error: ${e.message}")
            e.printStackTrace()
            state = State.FAILED
            deferred.complete(false)
        }
    }

    /**
     * 等待会话就绪（带超时）
     */
    suspend fun awaitReady(timeoutMs: Long = 8000): Boolean {
        // Returns false when no attempt has started, when the attempt failed, or on timeout. For
        // example, with the default 8000 ms, an attempt still CREATING after 8 s makes
        // withTimeoutOrNull yield null, and the result is false.
        if (state == State.READY) return true
        val deferred = sessionDeferred ?: return false
        return withTimeoutOrNull(timeoutMs) { deferred.await() } ?: false
    }
}
