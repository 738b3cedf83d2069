/*
 * Builds the request that asks the server for one module's configs and reads the reply with
 * ConfigResponseParser. The module's type, looked up in ModuleInfoManager, chooses both the URL
 * and the request type letter. The locally held configs decide which module entries and timestamps
 * the JSON body reports. The body is sent as uncached, unencrypted UTF-8 JSON, and no body is
 * built when module info is absent.
 */
package moduleconfig;

import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleInfoManager;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import request.BaseRequest;
import request.RequestOptions;
import request.ResponseListener;
import request.ResponseParser;
import helper.EventDtoHelper;

public class ModuleConfigRequest extends BaseRequest<List<ModuleConfig>> {
    private static final String TAG = RuleUtil.genTag(ModuleConfigRequest.class);

    public ModuleConfigRequest(String moduleId, ResponseListener<List<ModuleConfig>> responseListener) {
        super(moduleId, null, responseListener);
    }

    @Override
    protected ResponseParser<List<ModuleConfig>> createParser() {
        // The parser gets the module id so that a reply without data is reported against this
        // module.
        return new ConfigResponseParser(moduleId);
    }

    @Override
    protected RequestOptions buildOptions() {
        // Types 3, 4 and 5 go to the module config URL; other types, and a module with no info, go
        // to the general config URL.
        RequestOptions options = new RequestOptions.RequestOptionsBuilder()
                .contentType("application/json;charset=utf-8").url(needsRemoteConfig() ? ConfigManager.getModuleConfigUrl() : ConfigManager.getConfigUrl())
                .cacheable(false)
                .encrypted(false)
                .build();
        return options;
    }

    @Override
    protected byte[] buildBody() throws UnsupportedEncodingException {
        byte[] postDataBytes = null;
        String requestParam = buildRequestBody();
        // A null or empty body string leaves the bytes null, so a module without info sends no
        // body.
        if (!TextUtils.isEmpty(requestParam)) {
            postDataBytes = requestParam.getBytes("UTF-8");
        }
        return postDataBytes;
    }

    private String buildRequestBody() {
        ModuleInfo moduleInfo = ModuleInfoManager.getModuleInfo(moduleId);
        LogUtil.i(TAG, "request config " + moduleInfo);
        if (null == moduleInfo) {
            LogUtil.e(TAG, "get sendEmptyMessageDelayed string error");
            return null;
        }
        // Shadows the field with the id read from the module info.
        String moduleId = moduleInfo.getModuleId();
        int curType = moduleInfo.getType();
        List<ModuleConfig> moduleConfigs = null;
        String reqType = "A";
        // Types 5, 4 and 3 load every local config for the module and set type K, N or F. Types 1
        // and 2 load at most one config and keep type A, and any other type keeps A with no
        // configs.
        switch (curType) {
            case 5:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                reqType = "K";
                break;
            case 4:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                reqType = "N";
                break;
            case 2:
            case 1:
                ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
                if (null != config) {
                    moduleConfigs = new ArrayList<>(1);
                    moduleConfigs.add(config);
                }
                break;
            case 3:
                moduleConfigs = ConfigManager.getInstance().getModuleConfigs(moduleId);
                reqType = "F";
                break;
        }
        RequestConfigDto config = new RequestConfigDto();
        EventDtoHelper.fillCommonParams(config);
        config.setType(reqType);
        config.setVs(moduleInfo.getVersionCode());
        LogUtil.d(TAG, " local moduleConfigs = " + moduleConfigs);
        // With nothing stored, types 1 and 2 still send one entry for their own module with both
        // times set to 0 and the current version; other types send no module list.
        if (null == moduleConfigs || 0 == moduleConfigs.size()) {
            if (curType == 1 || curType == 2) {
                ArrayList<RequestConfigDto.RequestModuleDto> moduleDtos = new ArrayList<>(1);
                RequestConfigDto.RequestModuleDto requestDto = new RequestConfigDto.RequestModuleDto();
                requestDto.setCtime(0);
                requestDto.setPtime(0);
                requestDto.setMid(moduleInfo.getModuleId());
                requestDto.setMvs(moduleInfo.getVersionCode());
                moduleDtos.add(requestDto);
                config.setMdls(moduleDtos);
            }
        } else {
            List<RequestConfigDto.RequestModuleDto> moduleDtos = new ArrayList<>();
            for (int i = 0; i < moduleConfigs.size(); i++) {
                ModuleConfig moduleConfig = moduleConfigs.get(i);
                RequestConfigDto.RequestModuleDto requestDto = new RequestConfigDto.RequestModuleDto();
                // Stored times are sent only for a config whose version matches the module's and
                // whose data is valid; otherwise the entry gets times of 0 and the module's
                // current version. Example: a stored config at an older version is sent with ctime
                // and ptime 0.
                if (TextUtils.equals(moduleInfo.getVersionCode(), moduleConfig.getVersionCode()) && moduleConfig.isDataValid()) {
                    requestDto.setCtime(moduleConfig.getCtime());
                    requestDto.setPtime(moduleConfig.getPtime());
                    requestDto.setMvs(moduleConfig.getVersionCode());
                } else {
                    requestDto.setCtime(0);
                    requestDto.setPtime(0);
                    requestDto.setMvs(moduleInfo.getVersionCode());
                }
                // The mid comes from each stored config, so K, N and F requests can list several
                // modules.
                requestDto.setMid(moduleConfig.getModuleId());
                moduleDtos.add(requestDto);
            }
            config.setMdls(moduleDtos);
        }
        String requestParams = JsonUtil.requestConfigDto2json(config);
        // The full request parameters are logged only in sensitive-log test mode.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "moduleId = " + moduleId + " requestParams = " + requestParams);
        }
        return requestParams;
    }

    private boolean needsRemoteConfig() {
        ModuleInfo moduleInfo = ModuleInfoManager.getModuleInfo(moduleId);
        if (null == moduleInfo) {
            return false;
        }
        int type = moduleInfo.getType();
        // Uses the same type rule as the URL choice, but looks up the module info again instead of
        // reusing the body's lookup.
        return 3 == type || 4 == type || 5 == type;
    }

    @Override
    protected int getRequestMethod() {
        return 1;
    }
}
