package com.mi.encrypt.okhttp;

import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

public class EncryptInterceptorV1 extends EncryptInterceptor {
    public EncryptInterceptorV1(InterceptorBuilder builder) {
        super(builder);
    }

    /**
     * A GET under flag 2 is not encrypted in V1.
     */
    @Override
    public boolean checkRequestNeedEncrypt(Request request) {
        return !GET.equalsIgnoreCase(request.method());
    }

    @Override
    public Request.Builder generateEncryptedRequestInner(Request request) throws Exception {
        Request.Builder result = request.newBuilder();
        String method = request.method();
        // POST bodies and the bodies of other non-GET methods are encrypted. A non-POST request
        // without a body is left as is, and the caller still adds the key and flag headers.
        if (GET.equalsIgnoreCase(method) || (!POST.equalsIgnoreCase(method) && request.body() == null)) {
            return result;
        }

        RequestBody origBody = request.body();
        Buffer buffer = new Buffer();
        // Assumes POST has a non-null body. A null body throws, and the request is then sent
        // plain.
        origBody.writeTo(buffer);
        byte[] origBytes = buffer.readByteArray();
        buffer.close();


        byte[] encryptBytes = crypto.CryptoManager.getInstance().encrypt(origBytes);
        RequestBody encryptedBody = RequestBody.create(origBody.contentType(), encryptBytes);
        return result.header("Content-Length", String.valueOf(encryptedBody.contentLength())).method(request.method(), encryptedBody);
    }


    @Override
    public String getProtocolVersion() {
        return "1";
    }
}
