/*
 * A plain holder for the method, body, query and headers of a request. Its JSON form becomes the
 * plaintext that EncryptInterceptorV2 encrypts. PayloadBuilder collects the four values, and
 * build() copies its header map into the payload's own map after construction.
 */
package com.mi.encrypt.okhttp;

import android.util.Base64;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedRequestPayload {

    public final String method;                             //String
    /**
     * Mutable and not final, unlike the other fields, because build() fills it through getHeaders
     * after the constructor runs.
     */
    public Map<String, List<String>> headers = new HashMap();       //Map<String, List<String> >
    public final byte[] body;                              //byte[] base64
    public final String query;                              // str urlencode


    public EncryptedRequestPayload(String method, byte[] body, String query) {
        this.method = method;
        this.body = body;
        this.query = query;
    }

    public static Map<String, List<String>> getHeaders(EncryptedRequestPayload payload) {
        return payload.headers;
    }


    /**
     * Each header becomes a JSON array of its values, and a null value list becomes an empty
     * array. Example: Cookie with values a and b gives {"Cookie":["a","b"]}.
     */
    public final JSONObject headersToJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, List<String>> headerEntry : headers.entrySet()) {
            JSONArray array = new JSONArray();
            List<String> arrayStrList = headerEntry.getValue();
            if (arrayStrList != null) {
                for (String arrayStr : arrayStrList) {
                    array.put(arrayStr);
                }
            }
            object.put(headerEntry.getKey(), array);
        }
        return object;
    }

    /**
     * {
     * body: string  //base64 encode(request.body)
     * method: string
     * query: string  //  request.query
     * headers: {name: [string, string, ...], ...}
     * }
     */

    public String toJsonString() throws JSONException {
        JSONObject object = new JSONObject();
        // NO_WRAP keeps the Base64 text on one line, with no embedded newlines in the JSON string.
        String encodeStr = Base64.encodeToString(body, Base64.NO_WRAP);
        object.put("method", method);
        object.put("query", query);
        object.put("headers", headersToJson());
        object.put("body", encodeStr);
        return object.toString();
    }

    public static class PayloadBuilder {
        public final HashMap<String, List<String>> emptyHeaders = new HashMap();
        public byte[] body;
        public String method;
        public String query;
        public Map<String, List<String>> headers = new HashMap();

        public EncryptedRequestPayload build() {
            EncryptedRequestPayload payload = new EncryptedRequestPayload(method, body, query);
            // putAll copies the entries, so the payload's map is separate from the builder's map,
            // while the value lists themselves are shared.
            EncryptedRequestPayload.getHeaders(payload).putAll(headers);
            return payload;
        }

        public void setMethod(String value) {
            method = value;
        }

        /**
         * Replaces the map reference instead of merging into it.
         */
        public void setHeaders(Map<String, List<String>> value) {
            headers = value;
        }

        public void setBody(byte[] value) {
            body = value;
        }

        public void setQuery(String value) {
            query = value;
        }
    }
}
