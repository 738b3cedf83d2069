/*
 * Builds and posts one event report: getParams gathers device, OS and network details through
 * AppRequestParams and CommonUtils, then adds fields chosen by the origin code. The with...
 * setters and setWlanUpgrade store values that only some origins send, and getParams reads them at
 * send time, so they must be called before execute. The parser only logs the server reply and
 * passes the raw string on to onSuccess.
 */
package com.vivo.upgrade.library.net;

import android.content.Context;
import android.os.Build;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.install.CommonUtils;
import com.vivo.upgrade.library.install.SystemUtils;
import com.vivo.upgrade.library.net.parser.ResponseParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BuriedDataRequest extends RequestBuilder {

    private Context context;
    private String pkgName;
    private int level;
    private int origin;
    private int targetVerCode;
    private String reason;
    private String failedType;
    private String requestUrl;
    private String downloadUrl;
    /**
     * Boxed, but getParams unboxes it, so it must not be null when the request runs.
     */
    private Boolean install; //是否发起了安装
    private int option;
    private int allowSiUpdate;
    private boolean manual = false; //是否用户主动触发
    /**
     * Sent only for origin 14.
     */
    private String wlanUpgrade = "";
    /**
     * Set only by the constructor that takes param, and sent as d_param1 only for origin 137.
     */
    private String param1 = "";

    /**
     * allowSiUpdate stays 0 with this constructor, so an origin 134 report built here sends 0.
     */
    public BuriedDataRequest(Context ctx, String pkg, ApiUrl urlProvider, int level, int origin, int targetVerCode, ResultCallback callback, int option, boolean install) {
        super(urlProvider, callback);
        context = ctx;
        pkgName = pkg;
        this.level = level;
        this.origin = origin;
        this.targetVerCode = targetVerCode;
        this.option = option;
        this.install = install;
        this.callback = new ResponseParser() {
            @Override
            public Object parse(String data) {
                SdkLog.info("EnableDataBuried", "report result: " + data);
                return data;
            }
        };
    }

    @Override
    public RequestBuilder withDownloadUrl(String url) {
        downloadUrl = url;
        return this;
    }

    @Override
    public RequestBuilder withReason(String reason) {
        this.reason = reason;
        return this;
    }

    @Override
    public RequestBuilder withFailedType(String type) {
        failedType = type;
        return this;
    }

    @Override
    public RequestBuilder withRequestUrl(String url) {
        requestUrl = url;
        return this;
    }

    @Override
    public void setWlanUpgrade(String wlanUpgrade) {
        this.wlanUpgrade = wlanUpgrade;
    }

    @Override
    protected Map getParams() {
        Map map = new HashMap();
        AppRequestParams params = new AppRequestParams(context, pkgName);
        map = params.addDeviceInfo(map);
        // The model comes from the first non-empty of two system properties, then Build.MODEL;
        // spaces are removed, so "AB 12 C" is sent as "AB12C", and an empty result becomes
        // "unknown".
        String product = SystemUtils.getSystemProperty("ro.product.model.bbk", "");
        if ("".equals(product)) {
            product = SystemUtils.getSystemProperty("ro.vivo.product.model", Build.MODEL);
        }
        if ("".equals(product)) {
            product = "unknown";
        } else {
            product = product.replace(" ", "");
        }
        map.put("product", product);

        // When isAndroidQ() is true, guid and GAID info are added; otherwise the vaid from the
        // upgrade manager's identifier is sent if one is registered, and omitted with a log line
        // if not.
        if (SystemUtils.isAndroidQ()) {
            map = CommonUtils.putGuid(map,"guid");
            map = CommonUtils.putGaidInfo(map);
        }
        else if (VivoUpgradeManager.getInstance().identifier != null){
            map.put("vaid", VivoUpgradeManager.getInstance().identifier.getVaid());
        }else {
            SdkLog.info("DeviceIdentifierUtil","mAdapterAndroidQ is null!");
        }
        map = CommonUtils.putImei(map,context);
        map = CommonUtils.putSerialNumber(map,context,"dsn");
        map = CommonUtils.putOsInfo(map);
        map.put("pkgName", params.getPackageName());
        map.put("targetVerCode", Integer.toString(targetVerCode));
        map.put("manual", manual ? String.valueOf(1) : String.valueOf(0));
        // option goes out only for origin 116 and allowSiUpdate only for 134; other origins omit
        // these keys.
        if (this.origin == 116) {
            map.put("option", Integer.toString(option));
        }
        if (this.origin == 134) {
            map.put("allowSiUpdate", Integer.toString(allowSiUpdate));
        }
        map.put("origin", Integer.toString(this.origin));
        map.put("level", Integer.toString(level));
        map.put("locale", Locale.getDefault().getLanguage());
        map.put("country", Locale.getDefault().getCountry());
        // true is sent as 2 and false as 1.
        map.put("install", install ? String.valueOf(2) : String.valueOf(1));

        // At most one branch runs; each failure origin (105, 106, 107) sends failed_type and
        // reason, plus request_url for 105 or download_url for 106, and any value not set through
        // the with... setters is put as null.
        if (this.origin == 14) {
            map.put("wlanUpgrade",this.wlanUpgrade);
        }
        else if (this.origin == 105) {
            map.put("failed_type", this.failedType);
            map.put("reason", this.reason);
            map.put("request_url", this.requestUrl);
        } else if (this.origin == 106) {
            map.put("failed_type", this.failedType);
            map.put("reason", this.reason);
            map.put("download_url", this.downloadUrl);
        } else if (this.origin == 107) {
            map.put("failed_type", this.failedType);
            map.put("reason", this.reason);
        }else if (this.origin == 137){
            map.put("d_param1", this.param1);
        }
        map = params.addNetworkInfo(map);
        return map;
    }

    /**
     * Like the first constructor, but also records allowSiUpdate for origin 134 and takes install
     * boxed.
     */
    public BuriedDataRequest(Context context, String pkgName, ApiUrl urlProvider, int level, int origin, int targetVerCode,
                             ResultCallback listener, int option, int allowSiUpdate, Boolean install) {
        super(urlProvider, listener);
        this.context = context;
        this.pkgName = pkgName;
        this.level = level;
        this.origin = origin;
        this.targetVerCode = targetVerCode;
        this.option = option;
        this.allowSiUpdate = allowSiUpdate;
        this.install = install;
        this.callback = new ResponseParser() {
            @Override
            public Object parse(String data) {
                SdkLog.info("EnableDataBuried", "report result: " + data);
                return data;
            }
        };
    }

    /**
     * Delegates to the boolean-install constructor, then keeps param for origin 137.
     */
    public BuriedDataRequest(Context context, String pkgName, ApiUrl urlProvider, int level, int origin, int targetVerCode,
                             ResultCallback listener, int option, boolean install,String param) {
        this(context, pkgName, urlProvider, level, origin, targetVerCode, listener, option, install);
        this.param1 = param;
    }
}
