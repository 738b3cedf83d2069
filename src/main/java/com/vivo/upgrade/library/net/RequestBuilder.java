/*
 * Adds chainable setters for report details to BaseRequest; subclasses go through the two-argument
 * base constructor, so they get the default timeout and retry count.
 */
package com.vivo.upgrade.library.net;

public abstract class RequestBuilder extends BaseRequest {
    public RequestBuilder(ApiUrl urlProvider, ResultCallback listener) {
        super(urlProvider, listener);
    }

    public abstract RequestBuilder withDownloadUrl(String url);

    public abstract RequestBuilder withReason(String reason);

    public abstract RequestBuilder withFailedType(String type);

    public abstract RequestBuilder withRequestUrl(String url);

    public abstract void setWlanUpgrade(String wlanUpgrade);
}
