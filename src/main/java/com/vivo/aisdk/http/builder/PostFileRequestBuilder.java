/*
 * Builds a POST request whose body is one file, sent with mMediaType, or application/octet-stream
 * when none is set.
 */
package com.vivo.aisdk.http.builder;

import com.vivo.aisdk.exception.IllegalUseException;

import java.io.File;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFileRequestBuilder extends BaseRequestBuilder<PostFileRequestBuilder> {
    protected File mFile;

    /**
     * Resets the media type to application/octet-stream, so mediaType() must be called after
     * file() to take effect.
     */
    public PostFileRequestBuilder file(File file) {
        this.mFile = file;
         mMediaType = MediaType.d("application/octet-stream");
        return this;
    }

    public PostFileRequestBuilder mediaType(MediaType mediaType) {
        this.mMediaType = mediaType;
        return this;
    }

    @Override
    protected Request doBuildRequest() {
        Request.Builder builder = new Request.Builder();
        // Checked before anything else, so a missing file fails with IllegalUseException even when
        // a URL is set.
        if (mFile == null) {
            throw new IllegalUseException("should invoke file() first");
        }

        if (mTag != null) {
            builder.tag(mTag);
        }
        if (mHeaders != null) {
            builder.headers(Headers.of(mHeaders));
        }
        if (mMediaType == null) {
            mMediaType = MediaType.d("application/octet-stream");
        }
        RequestBody postBody = RequestBody.create(mMediaType, mFile);
        builder.i(mUrl).e(postBody);
        return builder.build();
    }


}
