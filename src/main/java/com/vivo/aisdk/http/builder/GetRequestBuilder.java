/*
 * Builds GET requests: the tag and headers are copied as given, and mParams is appended to mUrl as
 * a URL-encoded query string.
 */
package com.vivo.aisdk.http.builder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Headers;
import okhttp3.Request;

public class GetRequestBuilder extends BaseRequestBuilder<GetRequestBuilder> {
    public GetRequestBuilder() {
        super();
    }

    @Override
    protected Request doBuildRequest() {
        Request.Builder builder = new Request.Builder();
        if (mTag != null) {
            builder.tag(mTag);
        }
        if (mHeaders != null) {
            builder.headers(Headers.of(mHeaders));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mUrl);
        // Keys and values are appended URL encoded as UTF-8, in the map's iteration order. With
        // {a=1, b=2} this gives url?a=1&b=2.
        if (mParams != null && !mParams.isEmpty()) {
            sb.append("?");
            // A null key or value is sent as the text null, because String.valueOf runs before
            // encoding.
            for (String key : mParams.keySet()) {
                sb.append(encode(String.valueOf(key))).append("=")
                        .append(encode(String.valueOf(mParams.get(key)))).append("&");
            }
            // drop the trailing "&"
            sb.deleteCharAt(sb.length() - 1);
        }
        builder.i(sb.toString());
        return builder.build();
    }

    /**
     * URLEncoder applies form encoding, so "a b" becomes "a+b" and "&" becomes "%26", which keeps
     * a value from splitting the query.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

}
