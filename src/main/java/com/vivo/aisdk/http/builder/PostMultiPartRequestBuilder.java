/*
 * Builds a POST whose body is a multipart form made from mMultiParams, with optional cloud
 * verification headers. Parts are added in the map's iteration order; the request then gets the
 * tag, headers and URL.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.http.interceptor.CloudVerifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostMultiPartRequestBuilder extends BaseRequestBuilder<PostMultiPartRequestBuilder> {
    protected Map<String, Object> mMultiParams;

    public PostMultiPartRequestBuilder() {
        super();
    }

    public PostMultiPartRequestBuilder multiParams(Map<String, Object> multiParams) {
        this.mMultiParams = multiParams;
        return this;
    }

    @Override
    protected Request doBuildRequest() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.j);
        if (mMultiParams != null) {
            MediaType mediaType = null;
            // One part per value type: a String becomes a MEDIA_TYPE_JSON part with no file name,
            // a File an image/jpeg part named after the file, a byte[] an image/jpeg part named
            // image.jpg, and a String[] one plain field per element under the same key. Any other
            // type, null included, adds nothing.
            for (Map.Entry<String, Object> entry : mMultiParams.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    mediaType = MEDIA_TYPE_JSON;
                    builder.addFormDataPart(entry.getKey(), null, RequestBody.create(mediaType, (String) value));
                } else if (value instanceof File) {
                    mediaType = MediaType.d("image/jpeg");
                    File f = (File) value;
                    builder.addFormDataPart(entry.getKey(), f.getName(), RequestBody.create(mediaType, f));
                } else if (value instanceof byte[]) {
                    mediaType = MediaType.d("image/jpeg");
                    builder.addFormDataPart(entry.getKey(), "image.jpg", RequestBody.create(mediaType, (byte[]) value));
                } else if (value instanceof String[]) {
                    String[] values = (String[]) value;
                    for (int i = 0; i < values.length; i++) {
                        builder.addFormDataPart(entry.getKey(), values[i]);
                    }

                }
            }
        }
        MultipartBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        if (mTag != null) {
            requestBuilder.tag(mTag);
        }

        /**
         * in this method, we do not add params to verify algo
         */
        if (isCloudVerity) {
            // The new map is kept in mHeaders, so a later send from this builder reuses it with
            // whatever verify put there. verify runs before the headers are copied below, so its
            // entries reach the request.
            if (mHeaders == null) {
                mHeaders = new HashMap<String, String>();
            }
            CloudVerifier.verify("POST", mUrl, null, mHeaders);
        }

        if (mHeaders != null) {
            requestBuilder.headers(Headers.of(mHeaders));
        }


        return requestBuilder.i(mUrl).e(requestBody).build();
    }


}
