/*
 * Prepares trace entities before they are stored by filling per-session common fields, a trace id
 * and pre-parameters built from the recent events of the same module. Each manager keeps one
 * random session id and a map from module id to a list of at most five earlier entities.
 * setupEntity reads that list to build the new entity's trace id and preParams, and only then may
 * append the entity itself. A later event therefore sees the events before it but never itself.
 * The method is synchronized because the per-module LinkedList is not thread-safe on its own.
 */
package app.trace;

import com.vivo.vcodecommon.DeviceUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.event.PierceParamsHelper;

/**
 * 管理一次有因果关系的trace链，配置数量最多为5.<br>
 * traceId和preParams的生成都在这里进行。
 */
public class TraceEventManager {
    private final static String tag = RuleUtil.genTag(TraceEventManager.class);
    private final String sessionId = UUID.randomUUID().toString();
    // moduleId -> 最近的trace事件
    private final Map<String, LinkedList<TraceDbEntity>> tracesByModule = new ConcurrentHashMap<>();

    TraceEventManager() {
    }

    private Map<String,String> buildPierceParams(LinkedList<TraceDbEntity> modules){
        if (modules == null || modules.isEmpty()) {
            return null;
        }
        
        Map<String,String> pierceParams = new HashMap();
        
        StringBuilder keyPrefix = new StringBuilder();
        
        // 初始化key的前缀
        for(int i=0;i<modules.size();i++){
            keyPrefix.append("@");
        }
        
        for(int index =0;index < modules.size();index++){
            String prefix = keyPrefix.toString();
            
            TraceDbEntity currEntity = modules.get(index);

            Map<String,String> params = currEntity.getPierceParams();
            
            if(params == null){
                continue;
            }
            
            // 组装参数
            Map<String,String> refineParams = PierceParamsHelper.resolveParams(currEntity.getModuleId(), currEntity.getEventId(),
                    params);
            if(refineParams != null){
                params = refineParams;
            }
            
            for(String key:params.keySet()){
                // 加前缀
                pierceParams.put(prefix+key,params.get(key));
            }

            // 每处理完一个带穿点参数的事件，去掉一个前缀字符
            keyPrefix.deleteCharAt(prefix.length()-1);
        }
        
        return pierceParams;
    }

    /**
     * Joins the cached event ids with "-", so cached events A then B give "A-B"; the trailing dash
     * is trimmed. An empty list gives null.
     */
    private String buildTraceId(LinkedList<TraceDbEntity> modules) {
        if (modules == null || modules.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (TraceDbEntity trace : modules) {
            sb.append(trace.getEventId());
            sb.append("-");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    public synchronized void setupEntity(TraceDbEntity entity) {
        if (entity == null) {
            return;
        }
        // An entity that is already set up keeps its trace id and preParams, so repeated calls
        // cannot append it to the cache twice.
        if (entity.isSetup()) {
            LogUtil.i(tag, "has already setup, do not setup again");
            return;
        }

        // 填充公共参数
        entity.setSid(sessionId);
        entity.setNo(String.valueOf(NetworkUtils.getNetWorkSubType()));
        entity.setMs(DeviceUtil.getMainSim(TrackerConfigImpl.getInstance().getContext()));
        // The setup flag stays false until the trace fields are filled. If the config lookup
        // returns null below, the entity is left not set up and can be processed again later,
        // without a trace id, preParams or size.
        entity.setSetup(false);

        ModuleConfig.EventConfig eventConfig = com.vivo.vcodeimpl.config.b_2.c().a(entity.getModuleId(), entity.getEventId());
        if (eventConfig == null) {
            return;
        }

        entity.setNetLimit(eventConfig.i());

        // The list is created lazily per module; the synchronized method keeps two callers from
        // both creating one.
        LinkedList<TraceDbEntity> modules = tracesByModule.get(entity.getModuleId());
        if (modules == null) {
            modules = new LinkedList<>();
            tracesByModule.put(entity.getModuleId(), modules);
        }
        
        // 用之前事件的穿点参数构建preParams，key前缀的@个数随事件先后递减
        if("1".equals(eventConfig.e())){
            entity.setPreParams(buildPierceParams(modules));
        }
        entity.setTraceId(buildTraceId(modules));

        entity.setSetup(true);


        // 存入到缓存中，最多只存五个
        if("1".equals(eventConfig.f())){
            if (!modules.isEmpty() && modules.getLast().getEventId().equals(entity.getEventId())) {
                // 与上一条是同一个事件ID的不用存入到缓存中
            } else {
                modules.addLast(entity);
                if (modules.size() > 5) {
                    modules.removeFirst();
                }
            }
        }
      
        // 设置trace日志的大小
        entity.setSize(JsonUtil.traceDbEntity2json(entity).length());
    }
}
