/*
 * The protocol "2" variant turns each request chosen for encryption into an encrypted POST. It
 * packs the method, the encoded query, selected headers and the Base64 body into an
 * EncryptedRequestPayload, encrypts its JSON form as the new body, and rebuilds the URL keeping
 * only reserved query parameters. Flag 2 requests are always encrypted. V2Builder supplies the
 * header and query key lists.
 */
package com.mi.encrypt.okhttp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import com.mi.encrypt.okhttp.EncryptedRequestPayload.PayloadBuilder;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class EncryptInterceptorV2 extends EncryptInterceptor {
    /**
     * Names of the headers copied into the encrypted payload; null copies none.
     */
    private final String[] mEncryptHeaderKeys;
    /**
     * Names of the query parameters left visible on the rewritten URL; null leaves the URL with no
     * query.
     */
    private final String[] mReservedQueryKeys;

    public EncryptInterceptorV2(V2Builder builder) {
        super(builder);
        mEncryptHeaderKeys = V2Builder.getEncryptHeaderKeys(builder);
        mReservedQueryKeys = V2Builder.getReservedQueryKeys(builder);
    }

    @Override
    public String getProtocolVersion() {
        return "2";
    }

    @Override
    public boolean checkRequestNeedEncrypt(Request request) {
        return true;
    }

    /**
     * Copies the listed parameters in their original order, including repeats. Example:
     * ?a=1&t=2&t=3 with reserved {t} becomes ?t=2&t=3. Values are read decoded and re-encoded by
     * addQueryParameter.
     */
    private static void handleReservedQueryKeys(HttpUrl origUrl, HttpUrl.Builder builder, String[] reservedQueryKeys) {
        if (reservedQueryKeys != null) {
            HashSet<String> hashset = new HashSet<String>(Arrays.asList(reservedQueryKeys));
            for (int i = 0; i < origUrl.querySize(); ++i) {
                String name = origUrl.queryParameterName(i);
                if (hashset.contains(name)) {
                    String value = origUrl.queryParameterValue(i);
                    builder.addQueryParameter(name, value);
                }
            }
        }
    }

    @Override
    public Request.Builder generateEncryptedRequestInner(Request request) throws Exception {

        // A request without a body, such as a GET, is given an empty byte array, so the payload
        // body encodes to "".
        RequestBody origBody = request.body();
        byte[] origBytes;
        if (origBody != null) {
            Buffer buffer = new Buffer();
            origBody.writeTo(buffer);
            origBytes = buffer.readByteArray();
            buffer.close();
        } else {
            origBytes = new byte[0];
        }


        PayloadBuilder pBuilder = new PayloadBuilder();
        pBuilder.setMethod(request.method());
        pBuilder.setBody(origBytes);


        HttpUrl httpUrl = request.url();
        String encodedQuery = httpUrl.encodedQuery();
        pBuilder.setQuery(encodedQuery);

        // Matched headers are copied into the payload, but they also stay on the outgoing request,
        // since newBuilder keeps all headers.
        Map headers = HeaderFilter.filterHeaders(request.headers(), mEncryptHeaderKeys);
        pBuilder.setHeaders(headers);

        EncryptedRequestPayload ePayload = pBuilder.build();
        String encryptedStr = ePayload.toJsonString();


        // getBytes uses the platform default charset.
        byte[] retByte = crypto.CryptoManager.getInstance().encrypt(encryptedStr.getBytes());
        RequestBody newRequestBody = RequestBody.create(origBody != null ? origBody.contentType() : MediaType.parse("application/octet-stream"), retByte);


        // query(null) clears every parameter before the reserved ones are added back.
        HttpUrl.Builder builder = httpUrl.newBuilder().query(null);
        handleReservedQueryKeys(httpUrl, builder, mReservedQueryKeys);
        HttpUrl newUrl = builder.build();

        // The method is forced to POST whatever the original was, since the real method travels
        // inside the payload. Content-Length is replaced with the encrypted size.
        Request.Builder newBuilder = request.newBuilder().url(newUrl).header("Content-Length", String.valueOf(newRequestBody.contentLength())).method("POST", newRequestBody);
        return newBuilder;
    }


    /**
     * build2 passes this builder to the V2 constructor, which copies both array references.
     */
    public static final class V2Builder extends InterceptorBuilder {
        public String[] encryptHeaderKeys;
        public String[] reservedQueryKeys;

        public static String[] getEncryptHeaderKeys(V2Builder builder) {
            return builder.encryptHeaderKeys;
        }

        public static String[] getReservedQueryKeys(V2Builder builder) {
            return builder.reservedQueryKeys;
        }

        @Override
        public EncryptInterceptor build2() {
            EncryptInterceptorV2 interceptorv2 = new EncryptInterceptorV2(this);
            return interceptorv2;
        }
    }
}
