/*
 * Shared fluent core of the HTTP request builders: setters store URL, params, headers, tag,
 * timeouts and options on the instance and return the subclass type. Every send path (execute,
 * both enqueue variants, execute with a converter) first calls buildRequest, which checks the URL
 * and hands off to the subclass's doBuildRequest. It then calls newCall, which derives a per-call
 * OkHttp client with timeouts, interceptor, cookie jar and listeners applied. Async failures are
 * mapped by handleIOException to codes 12001 to 12008. Each send rebuilds from the current fields,
 * so one builder can send again after changes.
 */
package com.vivo.aisdk.http.builder;

import android.text.TextUtils;

import com.vivo.aisdk.base.AISdkCallback;
import com.vivo.aisdk.exception.IllegalUseException;
import com.vivo.aisdk.exception.ServerErrorException;
import com.vivo.aisdk.http.AIHttpClient;
import com.vivo.aisdk.http.interceptor.CloudVerifier;
import com.vivo.aisdk.http.interceptor.LogInterceptor;
import com.vivo.aisdk.http.convert.ConvertCallback;
import com.vivo.aisdk.http.convert.IConverter;
import com.vivo.aisdk.http.stat.ApiStatEventListener;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http base request builder
 */
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {
    /**
     * Read by the subclasses' doBuildRequest; GetRequestBuilder turns mParams into the query
     * string, and each builder copies mHeaders into the request.
     */
    protected Map<String, String> mParams;
    protected Map<String, String> mHeaders;
    protected MediaType mMediaType;
    protected String mUrl;
    protected String mContent;
    protected Object mTag;

    /**
     * Milliseconds. Zero or less keeps the shared client's setting, and newCall raises any
     * positive value under 10000 to 10000.
     */
    protected long mConnectTimeout;
    protected long mReadTimeout;
    protected long mWriteTimeout;
    /**
     * Only PostMultiPartRequestBuilder reads this: when true it adds headers through
     * CloudVerifier.verify before the request is built.
     */
    protected boolean isCloudVerity;

    /**
     * Both are applied in newCall only when non-null; addLogTAG replaces any earlier interceptor
     * rather than adding a second one.
     */
    private CookieJar mCookieJar;
    private LogInterceptor mLogInterceptor;

    protected static final MediaType MEDIA_TYPE_PLAIN = MediaType.d("text/plain; charset=utf-8");
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.d("application/json; charset=utf-8");

    /**
     * Stores the caller's map itself, not a copy, so changes made to it before sending show up in
     * the built request.
     */
    public T params(Map<String, String> params) {
        this.mParams = params;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.mHeaders = headers;
        return (T) this;
    }

    public T url(String url) {
        this.mUrl = url;
        return (T) this;
    }


    public T tag(Object tag) {
        this.mTag = tag;
        return (T) this;
    }


    public T connectTimeout(long timeout) {
        this.mConnectTimeout = timeout;
        return (T) this;
    }


    public T readTimeout(long timeout) {
        this.mReadTimeout = timeout;
        return (T) this;
    }


    public T writeTimeout(long timeout) {
        this.mWriteTimeout = timeout;
        return (T) this;
    }

    public T cloudVerity(boolean isCloudVerity) {
        this.isCloudVerity = isCloudVerity;
        return (T) this;
    }

    /**
     * Every send path goes through here, so a missing URL fails with IllegalUseException before
     * any subclass code or network work runs.
     */
    private Request buildRequest() {
        if (mUrl == null) {
            throw new IllegalUseException("should invoke url(@NotNull) before buildRequest()");
        }
        return doBuildRequest();
    }


    /**
     * 阻塞的方式执行请求
     */
    public Response execute() {
        // Blocks the calling thread; an IOException is only logged and turned into a null return,
        // so callers must check for null and close any response they get.
        Call call = newCall(buildRequest());
        try {
            return call.execute();
        } catch (IOException e) {
            LogUtils.e("http call execute error:  "+e);
        }
        return null;
    }

    public T cookieJar(CookieJar cookieJar) {
        this.mCookieJar = cookieJar;
        return (T) this;
    }

    public T addLogTAG(String tag) {
        mLogInterceptor = new LogInterceptor(tag);
        return (T) this;
    }

    /**
     * Hands every response, whatever its HTTP status, unread to parseNetworkResponse on OkHttp's
     * callback thread; network failures get a code and message from handleIOException and go to
     * getCallback().onError.
     */
    public <P> void enqueue(final ConvertCallback<P> convertCallback) {
        Call call = newCall(buildRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.e("Http error: "+e);
                ServerErrorException errorException = handleIOException(e);
                if (errorException == null) {
                    convertCallback.getCallback().onError(12001, "http error onFailed");
                } else {
                    convertCallback.getCallback().onError(errorException.getCode(), errorException.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                convertCallback.parseNetworkResponse(response);
            }
        });

    }

    /**
     * Same flow with a plain callback: a null callback is allowed and just drops the result, and
     * onSuccess receives the open Response for any HTTP status, which the callback then owns.
     */
    public void enqueue(final AISdkCallback<Response> callback) {
        Call call = newCall(buildRequest());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                LogUtils.e("Http error："+e);
                ServerErrorException errorException = handleIOException(e);
                if (callback != null) {
                    if (errorException == null) {
                        callback.onError(12001,
                                "http error onFailed, " + e.getMessage());
                    } else {
                        callback.onError(errorException.getCode(), errorException.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }

            }
        });
    }

    /**
     * Unlike execute(), an IOException here propagates to the caller instead of becoming null, and
     * the converter receives the Response directly.
     */
    public <P> P execute(IConverter<P> aiSdkConvert) throws IOException {
        Call call = newCall(buildRequest());
        return aiSdkConvert.convert(call.execute());
    }

    /**
     * Takes the message from the cause when it has non-empty text, else from e itself. Example: an
     * UnknownHostException whose cause is a TimeoutException with text x gives 12002 and "dns
     * timeout, x"; a null e gives 12001.
     */
    private ServerErrorException handleIOException(IOException e) {
        ServerErrorException errorException = null;
        if (e != null) {
            Throwable cause = e.getCause();
            String message = "";
            if (cause != null && !TextUtils.isEmpty(cause.getMessage())) {
                message = cause.getMessage();
            } else {
                message = e.getMessage();
            }
            LogUtils.e("http error onfailed, message:  " + message);
            if (e instanceof UnknownHostException) {
                if (cause instanceof TimeoutException) {
                    errorException = new ServerErrorException(12002,
                            "dns timeout, " + message);
                } else {
                    errorException = new ServerErrorException(12003,
                            "dns error, " + message);
                }
            } else if (e instanceof ProtocolException) {
                errorException = new ServerErrorException(12004,
                        "ProtocolException, " + message);
            } else if (e instanceof SSLException) {
                errorException = new ServerErrorException(12005,
                        "SSLException," + message);
            } else if (e instanceof ConnectException) {
                errorException = new ServerErrorException(12006,
                        "ConnectException, " + message);
            } else if (e instanceof SocketTimeoutException) {
                errorException = new ServerErrorException(12008,
                        "SocketTimeoutException, " + message);
            } else if (e instanceof SocketException) {
                errorException = new ServerErrorException(12007,
                        "SocketException, " + message);
            } else {
                errorException = new ServerErrorException(12001,
                        "http error onFailed, " + message);
            }
        } else {
            errorException = new ServerErrorException(12001,
                    "http error onFailed");
        }
        return errorException;
    }

    /**
     * Starts from the shared AIHttpClient client's newBuilder, so settings made here apply to this
     * call only. Example: connectTimeout(3000) passes 10000 to c, 15000 passes 15000, and 0 skips
     * the call and keeps the shared value.
     */
    protected Call newCall(Request request) {
        //read base config
        OkHttpClient.Builder builder = AIHttpClient.getInstance().getOkHttpClient().newBuilder();
        long minTimeout = 10000L;//最小超时时间
        if (mConnectTimeout > 0) {
            builder.c(mConnectTimeout < minTimeout ? minTimeout : mConnectTimeout, TimeUnit.MILLISECONDS);
        }
        if (mReadTimeout > 0) {
            builder.g(mReadTimeout < minTimeout ? minTimeout : mReadTimeout, TimeUnit.MILLISECONDS);
        }
        if (mWriteTimeout > 0) {
            builder.i(mWriteTimeout < minTimeout ? minTimeout : mWriteTimeout, TimeUnit.MILLISECONDS);
        }

        if (mLogInterceptor != null) {
            builder.a(mLogInterceptor);
        }
        if (mCookieJar != null) {
            builder.cookieJar(mCookieJar);
        }
        builder.f(CloudVerifier.listenerFactory());

        //add api stat event listener
        if (mTag != null) {
            // The tag only decides whether ApiStatEventListener is installed; that listener
            // records timings only when the tag is an ApiStat.
            builder.eventListenerFactory(ApiStatEventListener.factory());
        }

        builder.h(false);

        return builder.build().newCall(request);
    }

    /**
     * Called only from buildRequest, after mUrl is known to be non-null, and should build a fresh
     * Request from the current fields each time.
     */
    protected abstract Request doBuildRequest();

}
