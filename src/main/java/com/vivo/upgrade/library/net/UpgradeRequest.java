/*
 * Posts an upgrade check and parses the reply with UpgradeResponseParser. getParams, run again on
 * each attempt, adds device identifiers, OS info, values read from system settings and stored
 * preferences, the patcher version and a hash tied to the package source dir, then network info.
 * When sending fails with an ErrorCodeException, onError passes the code, message and last URL to
 * the upgrade manager's reportDownloadBuried.
 */
package com.vivo.upgrade.library.net;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.ErrorCodeException;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.install.CommonUtils;
import com.vivo.upgrade.library.install.OsInfoUtils;
import com.vivo.upgrade.library.install.PrefUtils;
import com.vivo.upgrade.library.install.SettingsUtils;
import com.vivo.upgrade.library.install.SystemUtils;
import com.vivo.upgrade.library.net.parser.UpgradeResponseParser;
import com.vivo.upgrade.library.patch.PatchManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpgradeRequest extends BaseRequest {

    static {
        UpgradeRequest.class.toString();
    }

    private Context context;
    private String pkgName;
    private boolean supportPatch = false;
    private boolean manual = false; //是否用户主动触发

    public UpgradeRequest(Context ctx, String pkg, ApiUrl urlProvider, boolean supportPatch, ResultCallback listener) {
        super(urlProvider, listener);
        context = ctx;
        pkgName = pkg;
        callback = new UpgradeResponseParser();
        this.supportPatch = supportPatch;
    }

    @Override
    protected Map getParams() {
        AppRequestParams params = new AppRequestParams(context, pkgName);
        Map map = params.addDeviceInfo(new HashMap());
        if (SystemUtils.isAndroidQ()){
            map = CommonUtils.putGuid(map,"guid");
            map = CommonUtils.putGaidInfo(map);
        }else{
            map = CommonUtils.putVaid(map,"vaid");
        }
        map = CommonUtils.putImei(map,context);
        map = CommonUtils.putSerialNumber(map,context,"sn");
        map = CommonUtils.putOsInfo(map);
        ContentResolver cr = context.getContentResolver();
        String sn1 = SettingsUtils.getSettingString(cr, "sn1");
        String sn2 = SettingsUtils.getSettingString(cr, "sn2");
        // saveFirstStart runs only when the sn1 and sn2 settings are both null; either one being
        // non-null skips it.
        boolean isSnChanged = false;
        if (sn1 != null || sn2 != null) {
            isSnChanged = true;
        }
        if (!isSnChanged) {
            PrefUtils.saveFirstStart(context);
        }
        // A stored value of 0 is sent as 0; any other value is replaced by the elapsed realtime
        // since it, so stored 5000 with elapsedRealtime 65000 sends 60000, and st2 below follows
        // the same rule.
        long st1 = PrefUtils.getLong(context, "st1", 0);
        if (st1 != 0) {
            st1 = SystemClock.elapsedRealtime() - st1;
        }
        map.put("st1", Long.toString(st1));
        map.put("sn1", SettingsUtils.getSettingString(context.getContentResolver(), "sn1"));
        long st2 = PrefUtils.getLong(context, "st2", 0);
        if (st2 != 0) {
            st2 = SystemClock.elapsedRealtime() - st2;
        }
        map.put("st2", Long.toString(st2));
        map.put("sn2", SettingsUtils.getSettingString(context.getContentResolver(), "sn2"));
        ContentResolver resolver = context.getContentResolver();
        // -3 is sent when the setting is absent or reading it throws.
        int ms = -3;
        if (resolver != null && !TextUtils.isEmpty("ms")) {
            try {
                ms = Settings.System.getInt(resolver, "ms", -3);
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }
        map.put("ms", Integer.toString(ms));
        map.put("pkgName", params.getPackageName());
        map.put("origin", Integer.toString(1));
        // The patcher PatchManager picks for supportPatch supplies the version sent as supPatch.
        map.put("supPatch", PatchManager.getInstance().getPatcher(supportPatch).getVersion());
        // Empty when the source dir is empty; otherwise the PrefUtils.sha256 result for it.
        map.put("appSha256",
                TextUtils.isEmpty(params.getSourceDir()) ? "" : PrefUtils.sha256(params.getSourceDir()));
        String man = manual ? "1" : "0";
        map.put("manual", man);
        map.put("locale", Locale.getDefault().getLanguage());
        map.put("country", Locale.getDefault().getCountry());
        map.put("build_number", OsInfoUtils.getBuildNumber());
        map.put("abiList", OsInfoUtils.getAbiList());
        return params.addNetworkInfo(map);
    }

    /**
     * Runs before the listener's onFailure; url is null if no connection was opened.
     */
    @Override
    protected void onError(ErrorCodeException e, String url) {
        VivoUpgradeManager.getInstance().reportDownloadBuried(context, pkgName,
                String.valueOf(e.getErrorCode()), e.getMessage(), url, supportPatch);
    }
}
