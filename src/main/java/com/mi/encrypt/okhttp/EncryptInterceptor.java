/*
 * An OkHttp interceptor that stamps every request with protocol and version headers, then decides
 * from the X-MI-XFLAG header, a host-suffix list or a default setting whether to encrypt. A
 * qualifying HTTPS GET or POST is rewritten by the subclass hook generateEncryptedRequestInner,
 * and gets key and flag headers built from the RSA public key of the peer's first TLS certificate.
 * A response that answers with flag 1 and has a body is gunzipped if needed and passed to
 * CryptoManager.decrypt. A failure at any stage falls back to sending the plain request or
 * returning the response as received. Settings are read once from an InterceptorBuilder in the
 * constructor.
 */
package com.mi.encrypt.okhttp;

import android.text.TextUtils;

import java.io.IOException;
import java.net.Socket;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public abstract class EncryptInterceptor implements Interceptor {
    /**
     * Carries the key prefix joined to the encryptKey output for the peer's public key; it is
     * stripped from requests that go out unencrypted.
     */
    static final String X_MI_XKEY = "X-MI-XKEY";
    /**
     * Read on both requests and responses, and parsed by encryptFlagStringToInt into UNKNOWN or
     * one of the three flags below.
     */
    static final String X_MI_XFLAG = "X-MI-XFLAG";
    static final String GET = "GET";
    static final String POST = "POST";

    static final int UNKNOWN = 0; //调用者不关心是否加解密
    static final int REQ_1_RESP_1 = 1; // 请求加密，关注并解密返回
    static final int REQ_1_RESP_0 = 2; //请求加密，不关心返回数据是否加解密
    /**
     * Makes checkIsNeedEncrypt return false, so the request is sent plain.
     */
    static final int REQ_0_RESP_0 = 4;

    boolean mIsDefaultEncrypt = false;
    private List<String> mEncryptDomainList;
    private ExceptionReporter mExceptionReporter;

    public EncryptInterceptor(InterceptorBuilder builder) {
        mIsDefaultEncrypt = InterceptorBuilder.isEncryptByDefault(builder);
        mEncryptDomainList = InterceptorBuilder.getEncryptDomains(builder);
        mExceptionReporter = InterceptorBuilder.getExceptionReporter(builder);
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String version = crypto.VersionInfo.getVersion();
        originalRequest = originalRequest.newBuilder().addHeader("X-MI-XPROTOCOL", getProtocolVersion())
                .addHeader("X-MI-XVERSION", version).build();
        if (!checkIsNeedEncrypt(originalRequest)) {
            return chainProceed(chain, originalRequest, false);
        }

        // In OkHttp, chain.connection() is null for application interceptors, so
        // getRSAPublicKeyInfo then returns null and nothing is encrypted; encryption only happens
        // when this runs as a network interceptor.
        RsaKeyInfo rsaKeyInfo = getRSAPublicKeyInfo(chain.connection());
        if (rsaKeyInfo == null || RsaKeyInfo.getPublicKey2(rsaKeyInfo) == null) {
            return chainProceed(chain, originalRequest, false);
        }
        Request encryptedReq = generateEncryptedRequest(originalRequest, RsaKeyInfo.getPublicKey2(rsaKeyInfo));
        // A null here means generateEncryptedRequest caught an exception, so the untouched
        // original request is sent instead.
        if (encryptedReq == null) {
            return chainProceed(chain, originalRequest, false);
        }


        // With state true, the key and flag headers just set on the encrypted request are kept.
        Response encryptedResponse = chainProceed(chain, encryptedReq, true);
        if (checkIsNeedDecrypt(encryptedResponse)) {
            Response decrypredResponse = generateDecryptedResponse(rsaKeyInfo, encryptedResponse);
            if(decrypredResponse!=null)
                return decrypredResponse;
        }

        return encryptedResponse;
    }

    /**
     * When state is false, X-MI-XFLAG and X-MI-XKEY are removed, so the server never sees a flag
     * on a plain request. The builder is created only if one of them is present; otherwise the
     * same Request object goes to chain.proceed.
     */
    private Response chainProceed(Chain chain, Request encryptedReq, boolean state) throws IOException {
        if (!state) {
            Headers headers = encryptedReq.headers();
            Request.Builder builder = null;
            Set<String> nameList = headers.names();
            if (nameList.contains(X_MI_XFLAG)) {
                builder = encryptedReq.newBuilder().removeHeader(X_MI_XFLAG);
            }

            if (nameList.contains(X_MI_XKEY)) {
                if (builder == null)
                    builder = encryptedReq.newBuilder();

                builder.removeHeader(X_MI_XKEY);
            }
            if (builder != null) {
                encryptedReq = builder.build();
            }
        }

        return chain.proceed(encryptedReq);
    }

    public abstract Request.Builder generateEncryptedRequestInner(Request request) throws Exception;

    public abstract String getProtocolVersion();

    public abstract boolean checkRequestNeedEncrypt(Request request);

    /**
     * Example: an HTTPS POST to a listed host with no flag header resolves to flag 1 and is
     * encrypted. A PUT, or any plain-HTTP request, is never encrypted. With flag 2 the subclass
     * decides: V1 refuses GET, and V2 accepts everything.
     */
    private boolean checkIsNeedEncrypt(Request request) {
        if (!request.isHttps()) return false;

        String reqMethod = request.method();
        if (!GET.equalsIgnoreCase(reqMethod) && !POST.equalsIgnoreCase(reqMethod)) return false;

        int reqFlag = getRequestEncryptFlag(request);
        if (reqFlag == REQ_0_RESP_0) return false;

        if (reqFlag == REQ_1_RESP_0) return checkRequestNeedEncrypt(request);
        return true;
    }

    /**
     * Only flag 1 on the response triggers decryption. Responses with flag 2, flag 4 or no flag,
     * and those without a body per HttpHeaders.hasBody, are returned as received.
     */
    private boolean checkIsNeedDecrypt(Response response) {
        int flag = getResponseDecryptFlag(response);
        if (flag != REQ_1_RESP_1) return false;
        return HttpHeaders.hasBody(response);
    }


    private Request generateEncryptedRequest(Request request, RSAPublicKey publicKey) {
        try {
            String b64str = crypto.CryptoManager.getInstance().encryptKey(publicKey);
            String prefix = crypto.CryptoManager.getInstance().getKeyPrefix();
            String value = prefix + b64str;
            // header() replaces any existing value. The flag written is the resolved one, so a
            // request matched only by domain or by the default still goes out with "1".
            return generateEncryptedRequestInner(request).header(X_MI_XKEY, value).header(X_MI_XFLAG, String.valueOf(getRequestEncryptFlag(request))).build();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    private Response generateDecryptedResponse(RsaKeyInfo rsaKeyInfo, Response response) {
        byte[] decodeByte = null;
        try {
            ResponseBody responseBody = response.body();
            String contentType = response.header("Content-Type");
            long contentLen = responseBody.contentLength();
            BufferedSource bufferedSource = responseBody.source();
            // Buffers the whole body. Reading from clones leaves origBuffer unread, so the
            // response returned on failure still has its full body.
            bufferedSource.request(Long.MAX_VALUE);
            Buffer origBuffer = bufferedSource.buffer();
            ResponseBody newBody = null;
            Headers headers = null;
            String contentEncoding = response.header("Content-Encoding");
            // A gzip body is inflated through GzipSource. Content-Encoding and Content-Length are
            // dropped because they no longer describe the decrypted bytes.
            if ("gzip".equalsIgnoreCase(contentEncoding)) {
                GzipSource gzipSource = new GzipSource(origBuffer.clone());
                newBody = new RealResponseBody(contentType, -1L, Okio.buffer(gzipSource));
                headers = response.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
            } else {
                newBody = new RealResponseBody(contentType, contentLen, origBuffer.clone());
            }

            decodeByte = newBody.bytes();
            byte[] decryptedBody = crypto.CryptoManager.getInstance().decrypt(decodeByte);
            Response.Builder builder = response.newBuilder();
            if (headers != null) {
                builder.headers(headers);
            }

            // Keeps the media type of the original body. Content-Length is then set from the
            // decrypted byte count.
            ResponseBody responseBody1 = ResponseBody.create(responseBody.contentType(), decryptedBody);
            wrapperReportMessage(null, response, decodeByte, rsaKeyInfo);
            return builder.addHeader("Content-Length", String.valueOf(responseBody1.contentLength())).body(responseBody1).build();

        } catch (Exception ex) {
            wrapperReportMessage(ex, response, decodeByte, rsaKeyInfo);
            ex.printStackTrace();
            // Any exception, from decoding or from decrypt, returns the original response.
            return response;
        }
    }

    private void wrapperReportMessage(Exception ex, Response response, byte[] decryptedResp, RsaKeyInfo rsaKeyInfo) {
    }

    /**
     * Takes the leaf certificate, certs[0], from the TLS session. A socket that is not an
     * SSLSocket, a missing session or a non-RSA key throws, and the method returns null, so the
     * request is sent unencrypted.
     */
    private RsaKeyInfo getRSAPublicKeyInfo(Connection connection) {
        try {
            Socket socket = connection.socket();
            SSLSocket sslSocket = (SSLSocket) socket;
            SSLSession sslSession = sslSocket.getSession();
            Certificate[] certs = sslSession.getPeerCertificates();
            Certificate cert = certs[0];
            PublicKey ppKey = cert.getPublicKey();
            return new RsaKeyInfo(certs, (RSAPublicKey) ppKey);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    private int getResponseDecryptFlag(Response response) {
        return encryptFlagStringToInt(response.header(X_MI_XFLAG));
    }


    /**
     * Examples: "1" gives 1; "3" gives UNKNOWN through the default branch; "abc" fails parsing and
     * stays UNKNOWN; null or "" gives UNKNOWN at once.
     */
    private int encryptFlagStringToInt(String flagStr) {
        if (TextUtils.isEmpty(flagStr)) return UNKNOWN;

        int tmpFlag = UNKNOWN;
        try {
            tmpFlag = Integer.parseInt(flagStr);
        } catch (Exception ex1) {
        }

        switch (tmpFlag) {
            case REQ_1_RESP_1: {
                return REQ_1_RESP_1;
            }

            case REQ_1_RESP_0: {
                return REQ_1_RESP_0;
            }

            case REQ_0_RESP_0: {
                return REQ_0_RESP_0;
            }

            default: {
                return UNKNOWN;
            }
        }
    }

    /**
     * Precedence is: an explicit flag header, then a host listed in the domain list (1), then
     * mIsDefaultEncrypt (1), else 4. Example: no header, host api.example.com, list
     * ["example.com"] gives 1.
     */
    public int getRequestEncryptFlag(Request request) {
        String reqFlagStr = request.header(X_MI_XFLAG);
        int tmpFlag = encryptFlagStringToInt(reqFlagStr);
        if (tmpFlag != UNKNOWN) return tmpFlag;


        HttpUrl httpUrl = request.url();
        if (httpUrl != null) {
            if (isInEncryptDomainList(httpUrl.host()))
                return REQ_1_RESP_1;
        }

        if (mIsDefaultEncrypt) return REQ_1_RESP_1;

        return REQ_0_RESP_0;
    }

    /**
     * Each entry is tested as a plain string suffix of the host, and the first match stops the
     * scan. A null or empty list matches nothing.
     */
    private boolean isInEncryptDomainList(String host) {
        boolean state = false;
        if (!TextUtils.isEmpty(host) && (mEncryptDomainList != null) && !mEncryptDomainList.isEmpty()) {
            for (int i = 0; i < mEncryptDomainList.size(); ++i) {
                if (host.endsWith(mEncryptDomainList.get(i))) {
                    state = true;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * The constructor of EncryptInterceptor stores encryptDomains by reference, so domains added
     * to this builder later are also seen by an interceptor already built from it.
     */
    public abstract static class InterceptorBuilder {
        public boolean encryptByDefault = false;
        public List<String> encryptDomains = new ArrayList<>();

        public static boolean isEncryptByDefault(InterceptorBuilder builder) {
            return builder.encryptByDefault;
        }

        public static List getEncryptDomains(InterceptorBuilder builder) {
            return builder.encryptDomains;
        }

        public static ExceptionReporter getExceptionReporter(InterceptorBuilder builder) {
            return null;
        }

        public abstract EncryptInterceptor build2();

        public InterceptorBuilder setEncryptByDefault(boolean state) {
            encryptByDefault = state;
            return this;
        }

        /**
         * Appends to the existing list, so repeated calls accumulate domains instead of replacing
         * them.
         */
        public InterceptorBuilder addEncryptDomains(List<String> domains) {
            encryptDomains.addAll(domains);
            return this;
        }
    }


    public static class RsaKeyInfo {
        public String certInfo;
        public RSAPublicKey publicKey;

        public static RSAPublicKey getPublicKey2(EncryptInterceptor.RsaKeyInfo rsaKeyInfo) {
            return rsaKeyInfo.publicKey;
        }

        /**
         * Writes a "---Certs[i]---" line for each certificate, then the issuer and subject for
         * X.509 certificates, then the public key text. A null array gives "".
         */
        public static String describeCertificates(Certificate[] certificates) {
            StringBuilder builder = new StringBuilder();
            if (certificates != null) {
                for (int i = 0; i < certificates.length; ++i) {
                    Certificate cert = certificates[i];
                    builder.append("---Certs[").append(i).append("]").append("---\n");
                    if (cert instanceof X509Certificate) {
                        X509Certificate x509Cert = (X509Certificate) cert;
                        builder.append(x509Cert.getIssuerX500Principal().toString()).append("\n");
                        builder.append(x509Cert.getSubjectX500Principal().toString()).append("\n");
                    }
                    PublicKey publicKey = cert.getPublicKey();
                    builder.append(publicKey.toString()).append("\n");
                }
            }
            return builder.toString();
        }

        public RsaKeyInfo(Certificate[] object, RSAPublicKey publicKey) {
            certInfo = describeCertificates(object);
            this.publicKey = publicKey;
        }
    }

    public interface ExceptionReporter {
    }
}
