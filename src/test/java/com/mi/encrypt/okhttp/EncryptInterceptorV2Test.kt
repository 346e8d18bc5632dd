package com.mi.encrypt.okhttp

import android.util.Base64
import crypto.Aes
import crypto.CryptoManager
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import javax.crypto.Cipher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncryptInterceptorV2Test {
    /**
     * Encryption applies only to api.example.com. Other hosts, such as the mock server's, go out
     * plain.
     */
    private fun interceptor() = EncryptInterceptorV2.V2Builder()
        .setEncryptByDefault(false)
        .addEncryptDomains(listOf("api.example.com"))
        .build2() as EncryptInterceptorV2

    @Test
    fun serverUnwrapsTheKeyAndReadsTheWholeRequestFromTheBody() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val request = Request.Builder()
            .url("https://api.example.com/v1/list?page=2&size=10")
            .header("Authorization", "t0")
            .post("""{"a":1}""".toRequestBody("application/json".toMediaType()))
            .build()

        val sent = interceptor().generateEncryptedRequestInner(request).build()
        assertEquals("POST", sent.method)
        // The query travels inside the encrypted body, so the visible URL carries none.
        assertNull(sent.url.query)

        // the server side: unwrap the session key with its private key, split key and IV
        val wrapped = CryptoManager.getInstance().encryptKey(pair.public as RSAPublicKey)
        val material = Cipher.getInstance("RSA/ECB/PKCS1Padding").run {
            init(Cipher.DECRYPT_MODE, pair.private)
            doFinal(Base64.decode(wrapped, Base64.NO_WRAP))
        }
        val body = Buffer().also { sent.body!!.writeTo(it) }.readByteArray()
        // The unwrapped material gives bytes 0..15 as the AES key and bytes 16..31 as the IV.
        val json = JSONObject(String(Aes.decrypt(body, material.copyOfRange(0, 16), material.copyOfRange(16, 32))))
        assertEquals("POST", json.getString("method"))
        assertEquals("page=2&size=10", json.getString("query"))
        // The original body is Base64 inside the JSON.
        assertEquals("""{"a":1}""", String(Base64.decode(json.getString("body"), Base64.NO_WRAP)))
        // and its replies decrypt on this side
        val reply = Aes.encrypt("ok".toByteArray(), material.copyOfRange(0, 16), material.copyOfRange(16, 32))
        // Replies use the same key and IV, so the client decrypts what the server encrypts with
        // them.
        assertEquals("ok", String(CryptoManager.getInstance().decrypt(reply)))
    }

    @Test
    fun plainHttpIsSentUnencryptedWithoutKeyHeaders() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("plain"))
            val client = OkHttpClient.Builder().addNetworkInterceptor(interceptor()).build()
            // X-MI-XFLAG is set by the caller but must be stripped before sending.
            val req = Request.Builder().url(server.url("/v1/list?page=2")).header("X-MI-XFLAG", "1").build()
            val body = client.newCall(req).execute().body!!.string()
            val got = server.takeRequest()
            assertEquals("plain", body)
            assertEquals("GET", got.method)
            assertEquals("/v1/list?page=2", got.path)
            // The protocol header is still sent on a plain request.
            assertEquals("2", got.getHeader("X-MI-XPROTOCOL"))
            assertNull(got.getHeader("X-MI-XFLAG"))
            assertNull(got.getHeader("X-MI-XKEY"))
        }
    }
}
