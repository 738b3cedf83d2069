/*
 * Builds the HTTP body that uploads a batch of stored trace entities for one module. The request
 * base class calls the overridden hooks for the method code, the response parser, the request
 * options and the body. buildBody turns the entities into a PostEventDataDto serialized as UTF-8
 * JSON, and gzip and encryption are only switched on through the options given at construction.
 * The request header and parser are fixed: an octet-stream content type, the caller's token and a
 * JSON response parser.
 */
package app.trace;

import android.text.TextUtils;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.net.BaseRequest;
import app.net.JsonResponseParser;
import app.net.RequestOptions;
import app.net.ResponseListener;
import app.net.ResponseParser;

import app.event.EventDtoHelper;
import app.event.JsonParamHelper;
import app.event.PierceParamsHelper;

public class TraceUploadTask extends BaseRequest<JSONObject> {

    private final static String tag = RuleUtil.genTag(TraceUploadTask.class);

    /**
     * Entities are read in order when the body is built, so each one becomes one event, in the
     * same order, in the uploaded pack.
     */
    private final List<TraceDbEntity> entities;

    private final String token;

    private final VersionInfo versionInfo;


   private boolean gzip;

   private boolean encrypt;

    TraceUploadTask(String url, ResponseListener<JSONObject> listener,
                    List<TraceDbEntity> entities, String token, VersionInfo versionInfo,
                    boolean gzip, boolean encrypt) {
        super(url, null, listener);
        this.entities = entities;
        this.token = token;
        this.versionInfo = versionInfo;
        this.gzip = gzip;
        this.encrypt = encrypt;
    }

    @Override
    protected int getMethod() {
        return 2;
    }

    @Override
    protected ResponseParser<JSONObject> createResponseParser() {
        return new JsonResponseParser();
    }

    @Override
    protected RequestOptions createRequestOptions() {
        return new RequestOptions.RequestOptionsBuilder()
                .setContentType("application/octet-stream")
                .setToken(token)
                .setGzip(gzip)
                .setEnabled(true)
                .setEncrypt(encrypt)
                .build();
    }

    @Override
    protected byte[] buildBody() throws UnsupportedEncodingException {
        String data = buildPostJson();
        if (!TextUtils.isEmpty(data)) {
            return data.getBytes("UTF-8");
        }
        return null;
    }

    private String buildPostJson() {
        // moduleId is inherited from BaseRequest, and it fills both the pack header and every
        // event, so the batch is expected to hold one module's entities.
        LogUtil.i(tag, "upload trace " + moduleId);
        PostEventDataDto pack = new PostEventDataDto();
        EventDtoHelper.fillDto(pack, moduleId, versionInfo);

        List<PostEventDataDto.PostEvent> events = new ArrayList<>();
        // 数据库查询出的事件，这里需要进行预处理
        for (TraceDbEntity entity : entities) {
            // 原始参数
            Map<String,String> params = entity.getParams();

            // 解析后的参数
            Map<String,String> refineParams = PierceParamsHelper.resolveParams(entity.getModuleId(), entity.getEventId(),
                    params);

            if(refineParams != null){
                params = refineParams;
            }
            PostEventDataDto.PostEvent event = new PostEventDataDto.PostEvent();
            EventDtoHelper.fillEvent(event, moduleId, entity.getEventId());
            event.setEventId(entity.getEventId());
            event.setRid(entity.getRid());
            event.setType(EventDtoHelper.getEventType(entity.getEventId()));
            event.setNo(String.valueOf(entity.getNo()));
            event.setMs(String.valueOf(entity.getMs()));
            event.setParams(JsonParamHelper.toJsonString(params));
            // preParams are sent as stored, without being resolved again, because
            // TraceEventManager already resolved them when the entity was set up.
            event.setPreParams(JsonParamHelper.toJsonString(entity.getPreParams()));
            event.setSct(com.vivo.vcodeimpl.config.d_2.a(moduleId, entity.getEventId()));
            event.setTo(String.valueOf(entity.getEventTime()));
            event.setSt(String.valueOf(entity.getStartTime()));
            event.setSid(entity.getSid());
            event.setTid(entity.getTraceId());
            events.add(event);
        }

        pack.setEvents(events);
        String data = JsonUtil.postEventDataDto2json(pack);
        // The full payload is logged only in sensitive-log test mode, which keeps parameter values
        // out of normal logs.
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(tag, "upload trace event: " + data);
        }
        return data;
    }
}
