/*
 * Builds HTTPS request URLs for three endpoint kinds from a fixed path and a host chosen at call
 * time. Three shared instances are created once in the static initializer, which fixes each path
 * from SystemUtils.isOpenVersion(). buildUrl picks a host family by the ordinal of
 * SdkConfig.getAppType() and splits some families by region code. It then passes that host with a
 * key to ConfigManager and joins the returned string with the path.
 */
package com.vivo.upgrade.library.net;

import com.vivo.upgrade.library.common.SdkConfig;
import com.vivo.upgrade.library.common.config.ConfigManager;
import com.vivo.upgrade.library.install.SystemUtils;

/**
 * @Description Base url for apis
 */
public class ApiUrl {

    /**
     * Selects which branch of buildUrl runs; an instance's type is set only by the constructor.
     */
    public enum UrlType {
        CHECK_UPGRADE,
        REPORT,
        DOWNLOAD
    }

    /**
     * Appended after the host; it is assigned only inside the static initializer, so instances
     * built with the public constructor keep it null.
     */
    private String path;

    private UrlType type;

    public ApiUrl(UrlType type) {
        this.type = type;
    }

    public static final ApiUrl checkUpgrade;

    public static final ApiUrl report;

    public static final ApiUrl download;

    static {
        // Paths are fixed when the class loads, so a later change in isOpenVersion() does not
        // alter them.
        ApiUrl check = new ApiUrl(ApiUrl.UrlType.CHECK_UPGRADE);
        check.path = SystemUtils.isOpenVersion() ? "/openapi/checkUpgrade" : "/appSelfUpgrade";
        checkUpgrade = check;

        ApiUrl reportUrl = new ApiUrl(ApiUrl.UrlType.REPORT);
        reportUrl.path = SystemUtils.isOpenVersion() ? "/userOperationLog": "/userOperationLog";
        report = reportUrl;

        // The download instance gets no path and has no host logic in buildUrl.
        download = new ApiUrl(ApiUrl.UrlType.DOWNLOAD);
    }

    public String buildUrl() {
        String builder = "https" +
                "://";
        StringBuilder stringBuilder;
        switch (type) {
            case CHECK_UPGRADE:
                stringBuilder = new StringBuilder();
                stringBuilder.append(builder);
                String checkUpgrade = null;
                // host family is chosen by the app type's ordinal
                switch (SdkConfig.getAppType().ordinal()) {
                    // Ordinals 2 and 3 split by region code: IN and RU get their own hosts, and
                    // any other code, including null, gets the international one.
                    case 2:
                        String code = SystemUtils.getRegionCode();
                        if ("IN".equals(code)) {
                            checkUpgrade = "check-india.example";
                        } else if ("RU".equals(code)) {
                            checkUpgrade = "check-russia.example";
                        } else {
                            checkUpgrade = "check-intl.example";
                        }
                        break;
                    case 1:
                        checkUpgrade = "check-partner.example";
                        break;
                    case 3:
                        code = SystemUtils.getRegionCode();
                        if ("IN".equals(code)) {
                            checkUpgrade = "check-partner-india.example";
                        } else if ("RU".equals(code)) {
                            checkUpgrade = "check-partner-russia.example";
                        } else {
                            checkUpgrade = "check-partner-intl.example";
                        }
                        break;
                    // Ordinal 0 and any ordinal above 3 use the main host.
                    default:
                        checkUpgrade = "check-main.example";
                        break;
                }

                // Open and non-open builds look up different keys and pass different package
                // strings; the returned value, not the computed host, becomes the host part of the
                // URL.
                String key = SystemUtils.isOpenVersion() ?
                    ConfigManager.getInstance().getString("appupgrade_checkupgrade_key_open", checkUpgrade, "com.vivo.upgrade.library") :
                    ConfigManager.getInstance().getString("appupgrade_checkupgrade_key", checkUpgrade, "com.vivo.upgradelibrary");
                stringBuilder.append(key);
                stringBuilder.append(path);
                return stringBuilder.toString();
            case REPORT:
                stringBuilder = new StringBuilder();
                stringBuilder.append(builder);
                String reportHost = null;
                // host family is chosen by the app type's ordinal
                switch (SdkConfig.getAppType().ordinal()) {
                    case 2:
                        String code = SystemUtils.getRegionCode();
                        if ("IN".equals(code)) {
                            reportHost = "stats-india.example";
                        } else if ("RU".equals(code)) {
                            reportHost = "stats-russia.example";
                        } else {
                            reportHost = "stats-intl.example";
                        }
                        break;
                    case 1:
                        reportHost = "stats-partner.example";
                        break;
                    case 3:
                        code = SystemUtils.getRegionCode();
                        if ("IN".equals(code)) {
                            reportHost = "stats-partner-india.example";
                        } else if ("RU".equals(code)) {
                            reportHost = "stats-partner-russia.example";
                        } else {
                            reportHost = "stats-partner-intl.example";
                        }
                        break;
                    default:
                        reportHost = "stats-main.example";
                        break;
                }

                // Same lookup pattern as the check branch, using the report keys.
                String reportKey = SystemUtils.isOpenVersion() ? ConfigManager.getInstance()
                    .getString("appupgrade_report_key_open", reportHost, "com.vivo.upgrade.library") :
                    ConfigManager.getInstance().getString("appupgrade_report_key",
                        reportHost, "com.vivo.upgradelibrary");
                stringBuilder.append(reportKey);

                stringBuilder.append(path);
                return stringBuilder.toString();
            // DOWNLOAD reaches the final return, which joins the scheme directly to the path field
            // with no host.
            case DOWNLOAD:
        }
        return builder + path;
    }
}
