/*
 * Measures how long each phase of one OkHttp call takes and writes the results, in milliseconds,
 * into a fresh CloudApiStat attached to the request's tag when that tag is an ApiStat. The factory
 * builds one listener per call, so the start-time fields belong to that call alone. Each start
 * callback stores the current time, and the matching end callback writes the elapsed time to
 * cloudStat; call end or failure records the total. Without an ApiStat tag the callbacks still run
 * but only log.
 */
package com.vivo.aisdk.http.stat;

import com.vivo.aisdk.model.ApiStat;
import com.vivo.aisdk.model.CloudApiStat;
import com.vivo.aisdk.support.LogUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class ApiStatEventListener extends EventListener {
    private static final String TAG = "NetworkEventListener";

    private long callStartTime;
    private long dnsStartTime;
    private long connectStartTime;
    private long secureConnectStartTime;
    private long requestHeadersStartTime;
    private long requestBodyStartTime;
    private long responseHeadersStartTime;
    private long responseBodyStartTime;

    /**
     * Null when the tag is not an ApiStat; every stat write below is guarded by a null check for
     * that case.
     */
    private CloudApiStat cloudStat;

    public ApiStatEventListener(Object obj,
                                HttpUrl httpUrl) {
        if (obj instanceof ApiStat) {
            ApiStat apiStat = (ApiStat) obj;
            if (apiStat != null) {
                apiStat.setCloudStat(new CloudApiStat());
                this.cloudStat = apiStat.getCloudStat();
            }
        }
        if (httpUrl != null) {
            String url = httpUrl.toString();
            String[] baseUrl = url.split("\\?");
            if (null != cloudStat) {
                cloudStat.setApiName(baseUrl == null ? "unknown" : baseUrl[0]
                        .replaceFirst("(http|https)://([^/])*", ""));
            }
        }
    }

    /**
     * Reads the tag and URL from the call's request, so only an ApiStat tag set on the request
     * leads to recorded timings.
     */
    public static Factory factory() {
        return new Factory() {
            @Override
            public EventListener create(Call call) {
                return new ApiStatEventListener(call.request().tag(), call.request().url());
            }
        };
    }

    /**
     * The total runs from callStart; the long difference is cast to int, which holds any duration
     * under about 24 days. The log shows the raw millisecond count when there is no cloudStat and
     * the stat's toString otherwise.
     */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        if (cloudStat != null) {
            cloudStat.setTotal((int) (System.currentTimeMillis() - callStartTime));
        }
        LogUtils.d(TAG, "callEnd,cost = " + (cloudStat == null
                ? System.currentTimeMillis() - callStartTime : cloudStat.toString()));
    }

    /**
     * A failed call still gets its total, so the stat records elapsed time whether or not the call
     * succeeded.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        if (cloudStat != null) {
            cloudStat.setTotal((int) (System.currentTimeMillis() - callStartTime));
        }
        LogUtils.w(TAG, "callFailed,cost = " + (cloudStat == null
                ? System.currentTimeMillis() - callStartTime : cloudStat.toString()));
    }

    /**
     * Sets callStartTime, which both callEnd and callFailed subtract from, and also stores the
     * absolute start on the stat.
     */
    @Override
    public void callStart(Call call) {
        super.callStart(call);
        LogUtils.d(TAG, "callStart");
        callStartTime = System.currentTimeMillis();
        if (null != cloudStat)
            cloudStat.setCallStart(callStartTime);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                           Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        LogUtils.d(TAG, "connectEnd");
        if (cloudStat != null) {
            cloudStat.setConnect((int) (System.currentTimeMillis() - connectStartTime));
        }
    }

    /**
     * A failed attempt records its connect time too; since connectStart resets connectStartTime,
     * each attempt is measured from its own start.
     */
    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                              Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        LogUtils.d(TAG, "connectFailed");
        if (cloudStat != null) {
            cloudStat.setConnect((int) (System.currentTimeMillis() - connectStartTime));
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        LogUtils.d(TAG, "connectStart");
        connectStartTime = System.currentTimeMillis();
    }

    /**
     * Elapsed since this call's dnsStart; the same start-then-end pattern applies to the secure
     * connect, request headers and body, and response headers and body pairs below.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        LogUtils.d(TAG, "dnsEnd");
        if (cloudStat != null) {
            cloudStat.setDns((int) (System.currentTimeMillis() - dnsStartTime));
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        LogUtils.d(TAG, "dnsStart");
        dnsStartTime = System.currentTimeMillis();
    }


    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        LogUtils.d(TAG, "requestBodyEnd");
        if (cloudStat != null) {
            cloudStat.setRequestBody((int) (System.currentTimeMillis() - requestBodyStartTime));
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        LogUtils.d(TAG, "requestBodyStart");
        requestBodyStartTime = System.currentTimeMillis();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        LogUtils.d(TAG, "requestHeadersEnd");
        if (cloudStat != null) {
            cloudStat.setRequestHeaders((int) (System.currentTimeMillis() - requestHeadersStartTime));
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        LogUtils.d(TAG, "requestHeadersStart");
        requestHeadersStartTime = System.currentTimeMillis();
    }

    /**
     * Measured from responseBodyStart to responseBodyEnd, so it covers reading the body, not the
     * wait for headers.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        LogUtils.d(TAG, "responseBodyEnd");
        if (cloudStat != null) {
            cloudStat.setResponseBody((int) (System.currentTimeMillis() - responseBodyStartTime));
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        LogUtils.d(TAG, "responseBodyStart");
        responseBodyStartTime = System.currentTimeMillis();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        LogUtils.d(TAG, "responseHeadersEnd");
        if (cloudStat != null) {
            cloudStat.setResponseHeaders((int) (System.currentTimeMillis() - responseHeadersStartTime));
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        LogUtils.d(TAG, "responseHeadersStart");
        responseHeadersStartTime = System.currentTimeMillis();
    }

    /**
     * secureConnectStart fires inside the connect phase, so the secure time is part of the connect
     * time, not added to it.
     */
    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        LogUtils.d(TAG, "secureConnectEnd");
        if (cloudStat != null) {
            cloudStat.setSecureConnect((int) (System.currentTimeMillis() - secureConnectStartTime));
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        LogUtils.d(TAG, "secureConnectStart");
        secureConnectStartTime = System.currentTimeMillis();
    }
}
