/*
 * Turns the JSON body of an upgrade check into an AppUpdateInfo whose stat field encodes the
 * outcome. stat is 300 when retcode is not 0, 200 when retcode is 0 but data is absent, null or
 * not an object, and 210 when update details are present. A parse failure is logged, and the
 * object is returned with whatever fields were set before it.
 */
package com.vivo.upgrade.library.net.parser;

import android.text.TextUtils;

import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.data.AppUpdateInfo;
import com.vivo.upgrade.library.install.PrefUtils;

import org.json.JSONObject;

public class UpgradeResponseParser implements ResponseParser {
    @Override
    public Object parse(String response) {
        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
        try {
            JSONObject root = new JSONObject(response);
            appUpdateInfo.stat = PrefUtils.getInt("retcode", root);
            appUpdateInfo.msg = PrefUtils.getString("message", root);

            SdkLog.info("JsonParseManager", "praseQueryUpgradeData", "state>>", appUpdateInfo.stat);
            // The server's retcode is replaced by 300, so callers only learn that the server
            // failed; msg still holds the server message.
            if (appUpdateInfo.stat != 0) {
                appUpdateInfo.stat = 300;
                SdkLog.error("JsonParseManager", "praseQueryUpgradeData", "server failed");
                return appUpdateInfo;
            }

            JSONObject data = null;
            try {
                // isNull is true both for an absent key and for a JSON null; a value that is not
                // an object throws and is treated as no data.
                if (!root.isNull("data")) {
                    data = root.getJSONObject("data");
                }
            } catch (Exception e) {
                data = null;
            }

            if (data == null) {
                appUpdateInfo.stat = 200;
                return appUpdateInfo;
            }

            appUpdateInfo.stat = 210;// 待更新
            appUpdateInfo.pkgName = PrefUtils.getString("pkgName", data);
            appUpdateInfo.versionCode = PrefUtils.getInt("versionCode", data);
            appUpdateInfo.versionName = PrefUtils.getString("versionName", data);
            appUpdateInfo.downloadUrl = PrefUtils.getString("downloadUrl", data);
            appUpdateInfo.apkSize = PrefUtils.getInt("apkSize", data);
            // Both hash fields are filled from the response's sha256 keys.
            appUpdateInfo.apkMd5 = PrefUtils.getString("apkSha256", data);

            appUpdateInfo.level = PrefUtils.getInt("level", data);
            appUpdateInfo.allowSiUpdate = PrefUtils.getInt("allowSiUpdate", data);
            appUpdateInfo.notifyContent = PrefUtils.getString("notifyContent", data);
            String protocolCodeStr = PrefUtils.getString("protocolCode", data);
            // protocolCode arrives as a string: 12 gives 12, while a null, empty or non-numeric
            // value gives -1.
            if (!TextUtils.isEmpty(protocolCodeStr)) {
                int protocolCode;
                try {
                    protocolCode = Integer.valueOf(protocolCodeStr);
                } catch (NumberFormatException e) {
                    protocolCode = -1;
                }
                appUpdateInfo.protocolCode = protocolCode;
            } else {
                appUpdateInfo.protocolCode = -1;
            }
            appUpdateInfo.protocolContent = PrefUtils.getString("protocolContent", data);
            appUpdateInfo.protocolTitle = PrefUtils.getString("protocolTitle", data);
            appUpdateInfo.protocolUrl = PrefUtils.getString("protocolUrl", data);

            appUpdateInfo.patch = PrefUtils.getString("patch", data);
            appUpdateInfo.patchMd5 = PrefUtils.getString("patchSha256", data);
            appUpdateInfo.patchSize = PrefUtils.getInt("patchSize", data);

        } catch (Exception e) {
            // Malformed JSON also lands here, so parse returns an object instead of throwing.
            SdkLog.error("JsonParseManager", "parse " + "upgrade info error. " + e.getMessage());
        }

        return appUpdateInfo;
    }
}
