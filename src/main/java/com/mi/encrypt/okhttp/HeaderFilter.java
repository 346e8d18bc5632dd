/*
 * Builds a new map from each header whose name appears in encryptKeys to a copy of all its values.
 * A null headers or key array gives an empty map.
 */
package com.mi.encrypt.okhttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

public abstract class HeaderFilter {
    public static Map filterHeaders(Headers headers, String[] encryptKeys) {
        HashMap defaultMap = new HashMap();

        if (encryptKeys != null) {
            List<String> keys = Arrays.asList(encryptKeys);

            if (headers != null) {
                Set<String> headerNames = headers.names();
                for (String headerName : headerNames) {
                    // The name test uses List.contains, so it is exact and case-sensitive; a
                    // header sent as "cookie" does not match a key "Cookie".
                    if (keys.contains(headerName)) {
                        List<String> values = headers.values(headerName);
                        defaultMap.put(headerName, new ArrayList(values));
                    }
                }
            }
        }
        return defaultMap;
    }

}
