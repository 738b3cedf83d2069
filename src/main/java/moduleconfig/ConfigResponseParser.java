/*
 * Turns a config response into a list of module configs, one per object in the data array, where
 * the pstatus and cstatus flags decide how each entry is built. An entry with neither flag set, or
 * one that can't be parsed, becomes a placeholder keyed by its mid. An entry with both flags is
 * taken as parsed, and one with a single flag is completed from the locally stored config. An
 * empty or absent data array reports error 3 for the module and yields null.
 */
package moduleconfig;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.SctConfigHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import report.ReportErrorHelper;
import request.ResponseParser;

public class ConfigResponseParser implements ResponseParser<List<ModuleConfig>> {
    private static final String TAG = RuleUtil.genTag(ConfigResponseParser.class);
    /**
     * The module the request belongs to; it is used only to report a missing data array.
     */
    private final String moduleId;

    public ConfigResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public List<ModuleConfig> parse(JSONObject response) {
        // The full response is logged only in sensitive-log test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "config response = " + response.toString());
        }
        JSONArray jsonDatas = response.optJSONArray("data");
        if (jsonDatas != null && jsonDatas.length() != 0) {
            List<ModuleConfig> configs = new ArrayList<>();
            for (int i = 0; i < jsonDatas.length(); i++) {
                JSONObject jsonData = jsonDatas.optJSONObject(i);
                // Array items that aren't JSON objects are skipped without a placeholder.
                if (jsonData != null) {
                    String paramStatus = jsonData.optString("pstatus");
                    String codeStatus = jsonData.optString("cstatus");
                    // A status counts only when it is exactly the string "1"; an absent key gives
                    // an empty string and counts as failure.
                    boolean isParamsSuccess = "1".equals(paramStatus);
                    boolean isCodeSuccess = "1".equals(codeStatus);
                    if (isParamsSuccess || isCodeSuccess) {
                        ModuleConfig config = SctConfigHelper.parseModuleConfig(jsonData, false);
                        // If parsing fails, a placeholder still records the mid; an empty mid adds
                        // nothing.
                        if (config == null) {
                            String mid = jsonData.optString("mid");
                            if (!TextUtils.isEmpty(mid)) {
                                ModuleConfig emptyConfig = new ModuleConfig(mid);
                                emptyConfig.setPlaceholder(true);
                                configs.add(emptyConfig);
                            }
                        } else if (isParamsSuccess && isCodeSuccess) {
                            configs.add(config);
                        } else {
                            // Only one half succeeded, so the other half is taken from the config
                            // stored locally under the same module id. With no local config, the
                            // partial config is added as it is.
                            ModuleConfig localConfig = ConfigManager.getInstance().getModuleConfig(config.getModuleId());
                            if (localConfig != null) {
                                // Example: pstatus "1" with cstatus "0" keeps the parsed config
                                // but copies in the local module config, and marks needUpdate when
                                // the local config has none.
                                if (isParamsSuccess) {
                                    LogUtil.d(TAG, "update module config " + localConfig.getModuleId());
                                    config.setModuleConfig(localConfig.getModuleConfig());
                                    config.setNeedUpdate(localConfig.getModuleConfig() == null);
                                } else {
                                    LogUtil.d(TAG, "update events config " + localConfig.getModuleId());
                                    // cstatus "1" alone copies the local events config instead.
                                    config.setEventsConfig(localConfig.getEventsConfig());
                                }
                            }
                            configs.add(config);
                        }
                    } else {
                        String mid = jsonData.optString("mid");
                        if (!TextUtils.isEmpty(mid)) {
                            ModuleConfig moduleConfig = new ModuleConfig(mid);
                            moduleConfig.setPlaceholder(true);
                            configs.add(moduleConfig);
                        }
                    }
                }
            }
            return configs;
        } else {
            ReportErrorHelper.getInstance().reportError(moduleId, 3);
            return null;
        }
    }
}
