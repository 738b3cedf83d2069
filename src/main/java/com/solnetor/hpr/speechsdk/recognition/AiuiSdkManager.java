/*
 * Keeps one AgentHolder per app id and runs all session work on a single background HandlerThread
 * created in the constructor. createAgent marks a holder as creating under the manager lock, then
 * posts a task that opens a session through agentApi. That task either stores the returned agent
 * and marks the holder created, or clears the state and reports code 21003 to the callback.
 * sendMessage, writeAudio and endAudio post data to the same thread, where it reaches the holder's
 * agent only if a state is set and an agent exists. Because one thread runs the tasks in post
 * order, a create runs before any send posted after it. destroy quits that looper first.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AiuiSdkManager
{
    /**
     * Life of a holder: null means no session and no create pending, STATE_CREATING is set at once
     * by createAgent, and STATE_CREATED is set once the background open returns an agent.
     */
    public enum AgentState
    {
        STATE_CREATING,
        STATE_CREATED
    }

    /**
     * Per app id record; the posted tasks and destroyAgent lock the holder itself, while
     * createAgent sets the creating state under the manager lock instead.
     */
    public class AgentHolder
    {
        public AgentState state = null;
        /**
         * The session returned by openSession; null until creation succeeds and null again after
         * destroyAgent.
         */
        public MscApi.ResultListener agent = null;
        /**
         * Stored only after a successful open, in the same locked block as the agent, and used by
         * sendMessage to report errors.
         */
        public MscApi.ResultCallback listener = null;
    }


    /** 智能语音服务接口实现 */
    public MscApi agentApi = MscFactory.getMscAccessor();
    /** 智能语音配置信息 */
    public EngineWorker config;
    /**
     * Shared instance from StreamStats.getInstance(); stopEngine clears its wakes and destroy
     * resets it.
     */
    public StreamStats engine;
    /**
     * Keyed by app id; getHolder adds an entry on first lookup, entries are never removed one by
     * one, and destroy clears them all. Accessed under the manager lock.
     */
    public Map<String, AgentHolder> agents
            = new HashMap<>();


    /**
     * Handler on the private worker thread; every session open and message delivery runs here in
     * post order.
     */
    public Handler handler = null;


    public AiuiSdkManager(EngineWorker config)
    {
        this.config = config;
        this.engine = StreamStats.getInstance();

        // The thread is started before getLooper is read, because getLooper returns null for a
        // thread that is not alive.
        final HandlerThread thread = new HandlerThread("AiuiSdkMgr_Proc");
        thread.start();
        handler = new Handler(thread.getLooper());
    }


    /**
     * 停止智能语音引擎。
     *
     * @param appid             应用ID
     */
    public void stopEngine(final String appid)
    {
        // Only clears the wakes on the shared stats object; appid is not used and no agent is
        // closed.
        synchronized (this)
        {
            engine.clearWakes();
        }
    }

    /**
     * 创建应用对应的MSC服务工作组件。
     *
     * @param appid             应用ID
     * @param machineId         物理设备ID
     * @param listener          结果监听器
     * @throws AiuiException    如果应用ID非法
     */
    public void createAgent(final String appid,
                            final String machineId, final MscApi.ResultCallback listener)
            throws AiuiException
    {
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("AiuiSdkMgr", "createAgent | appid: " + appid);
        }
        // An empty or null appid and a null listener are rejected with code 20012 before any
        // holder state changes.
        if (TextUtils.isEmpty(appid))
        {
            SpeechLog.error("AiuiSdkMgr", "createAgent | appid: empty");
            throw new AiuiException(20012, "createAgent | appid: empty");
        }
        if (null == listener)
        {
            SpeechLog.error("AiuiSdkMgr", "createAgent | listener: null");
            throw new AiuiException(20012, "createAgent | listener: null");
        }

        // The check and the set of STATE_CREATING happen together under the manager lock, so a
        // second call for an appid that is creating or created logs a warning and posts nothing.
        synchronized( this )
        {
            final AgentHolder holder = this.getHolder(appid);
            if (null != holder.state)
            {
                SpeechLog.warn("AiuiSdkMgr", "createAgent | State: " + holder.state);
                return;
            }
            holder.state = AgentState.STATE_CREATING;

            // The open runs later on the worker thread; the caller returns at once and learns of a
            // failure only through listener.onReply.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    final ParamMap params = new ParamMap();
                    // The SDK folder sits beside the library folder: a library path of /x/y/lib
                    // gives /x/y/sdk/.
                    params.put("aiui_dir_path", new File(ThreadUtils.getLibPath()).getParentFile().getAbsolutePath() + "/sdk/");

                    final AgentHolder current = holderOf(AiuiSdkManager.this,appid);
                    synchronized (current)
                    {
                        // If destroyAgent cleared the state between posting and running, the open
                        // is skipped.
                        if (null == current.state)
                        {
                            SpeechLog.warn("AiuiSdkMgr", "createAgent run | State: null");
                            return;
                        }
                        // An existing agent means a session is already open, so no second one is
                        // made.
                        if (null != current.agent)
                        {
                            SpeechLog.warn("AiuiSdkMgr", "createAgent run | AiuiAgent: not null");
                            return;
                        }

                        try
                        {
                            // Before opening, setSessionFlag is passed true only when debug
                            // logging (level 3 or lower) is on.
                            agentOf(AiuiSdkManager.this).setSessionFlag(appid, 3 >= SpeechLog.getLogLevel());
                            current.agent = agentOf(AiuiSdkManager.this).openSession(appid, machineId, params.toString(), listener);
                        }
                        catch (Throwable tr)
                        {
                            SpeechLog.errorThrowable("AiuiSdkMgr", "", tr);
                            // Any throwable from the open is logged and clears the state; the
                            // agent stays null, so the next block reports the failure.
                            current.state = null;
                        }
                        if (null == current.agent)
                        {
                            SpeechLog.error("AiuiSdkMgr", "createAgent run | create failed");
                            current.state = null;

                            // Failure goes to the listener with code 21003, called on the worker
                            // thread while the holder lock is held.
                            final MscApi.ResultInfo info = new MscApi.ResultInfo(2, 21003, 0,
                                    "createAgent run | create failed", null);
                            listener.onReply(appid, info);
                            return;
                        }
                        current.listener = listener;
                        current.state = AgentState.STATE_CREATED;
                        MscFactory.setIsAiuiNeedReinit(false,appid);

                    }
                }
            });
        }

    }

    /**
     * 销毁所有MSC服务实例，并清空实例池。
     */
    public void destroy()
    {
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("AiuiSdkMgr", "destroy");
        }
        // Quitting the looper first drops queued tasks, so none runs against holders being torn
        // down; later posts to this handler are not run.
        handler.getLooper().quit();

        synchronized (this)
        {
            // destroyAgent runs for each key under the manager lock; its getHolder call locks the
            // same monitor again, which Java allows because monitors are reentrant.
            for (final String appid : agents.keySet())
            {
                try
                {
                    destroyAgent(appid);
                }
                catch (AiuiException ex)
                {
                    SpeechLog.warnThrowable("AiuiSdkMgr", "", ex);
                }
            }
            agents.clear();
        }

        engine.reset();
    }

    /**
     * 销毁指定应用对应的MSC服务实例。
     *
     * @param appid             应用ID
     * @throws AiuiException    如果应用ID非法
     */
    public void destroyAgent(final String appid)
            throws AiuiException
    {
        if (3 >= SpeechLog.getLogLevel())
        {
            SpeechLog.debug("AiuiSdkMgr", "destroyAgent | appid: " + appid);
        }
        if (TextUtils.isEmpty(appid))
        {
            SpeechLog.error("AiuiSdkMgr", "destroyAgent | appid: empty");
            throw new AiuiException(20012, "destroyAgent | appid: empty");
        }

        // getHolder adds an empty holder if this appid has none, so the agent check below simply
        // finds null.
        final AgentHolder holder = getHolder(appid);
        synchronized (holder)
        {
            // The state is cleared before the agent check, so queued creates and sends for this
            // appid return early even when no agent exists yet.
            holder.state = null;

            final MscApi.ResultListener agent = holder.agent;
            if (null == agent)
            {
                if (3 >= SpeechLog.getLogLevel())
                {
                    SpeechLog.debug("AiuiSdkMgr", "destroyAgent | AiuiAgent: null");
                }
                return;
            }

            try
            {
                // A throwable from onStart is only logged; the agent reference is still cleared
                // below.
                agent.onStart();
            }
            catch (Throwable tr)
            {
                SpeechLog.errorThrowable("AiuiSdkMgr", "", tr);
            }
            holder.agent = null;
        }

    }

    public static AgentHolder holderOf(AiuiSdkManager manager, String appid)
    {
        return manager.getHolder(appid);
    }

    public static MscApi agentOf(AiuiSdkManager manager)
    {
        return manager.agentApi;
    }

    /**
     * Returns the existing holder or inserts a new empty one, so callers never get null; the
     * lookup and insert are atomic under the manager lock.
     */
    public final AgentHolder getHolder(String appid)
    {
        AgentHolder holder;

        synchronized (this)
        {
            holder = agents.get(appid);
            if (null == holder)
            {
                holder = new AgentHolder();
                agents.put(appid, holder);
            }
        }

        return holder;
    }

    /**
     * Returns null for an appid never created or already destroyed, and adds an empty holder as a
     * side effect.
     */
    public AgentState getState( final String appid ){
        synchronized (this)
        {
            final AgentHolder holder = this.getHolder(appid);
            return holder.state;
        }
    }




    /**
     * 发送数据到服务引擎。
     *
     * @param appid             应用ID
     * @param data     数据对象
     * @throws AiuiException 如果参数非法
     */
    public void sendMessage(final String appid, final MscApi.ResultData data)
            throws AiuiException
    {
        if (TextUtils.isEmpty(appid))
        {
            SpeechLog.error("AiuiSdkMgr", "sendMessage | appid: empty");
            throw new AiuiException(20012, "sendMessage | appid: empty");
        }
        if (null == data)
        {
            SpeechLog.error("AiuiSdkMgr", "sendMessage | msg: empty");
            throw new AiuiException(20012, "sendMessage | msg: empty");
        }

        // Delivery runs on the worker thread after any create posted earlier, so a send that
        // follows createAgent sees the result of the open.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final AgentHolder holder = holderOf(AiuiSdkManager.this, appid);
                synchronized (holder)
                {
                    // Messages for an appid with no state are dropped with only a warning; the
                    // caller is not told.
                    if (null == holder.state)
                    {
                        SpeechLog.warn("AiuiSdkMgr", "sendMessage run | State: null");
                        return;
                    }

                    final MscApi.ResultListener agent = holder.agent;
                    if (null == agent)
                    {
                        SpeechLog.error("AiuiSdkMgr", "sendMessage run | AiuiAgent: null");
                        return;
                    }

                    try
                    {

                        agent.onResult(data);
                    }
                    catch (Throwable tr)
                    {
                        SpeechLog.errorThrowable("AiuiSdkMgr", "", tr);

                        // 发送异常通知给上层应用
                        final MscApi.ResultInfo dr = new MscApi.ResultInfo(2, 20999, 0,
                                tr.getMessage(), null);
                        // holder.listener is non-null here, because it is stored in the same
                        // locked block as the agent, which was checked above.
                        holder.listener.onReply(appid, dr);
                    }
                }
            }
        });

    }


    public void endAudio(String tag) throws AiuiException
    {
        // The target is the device id from config rather than an app id passed by the caller, so
        // an agent must have been created under that id.
        String appid = config.getDeviceId();
        MscApi.ResultData data;
        // The end marker carries no bytes and uses 3 as its first argument, while writeAudio uses
        // 2 and carries the audio.
        data = new MscApi.ResultData(
                3, 0, 0,
                "data_type=audio,tag=" + tag, null);
        this.sendMessage(appid, data);
    }

    public void writeAudio(byte[] buffer, int offset, int length, String tag) throws AiuiException
    {
        // 只复制需要发送的那一段数据
        final byte[] data;
        // When the slice is the whole buffer, the whole array is cloned. Otherwise only the
        // given range is copied: offset 4 and length 100 give a new 100-byte array.
        if (0 == offset && buffer.length == length)
        {
            data = buffer.clone();
        }
        else
        {
            data = new byte[length];
            // arraycopy throws IndexOutOfBoundsException when offset plus length runs past the
            // buffer. The copy also means later writes into the caller's buffer do not change
            // bytes that are sent later on the worker thread.
            System.arraycopy(buffer, offset, data, 0, length);
        }

        String appid = config.getDeviceId();
        MscApi.ResultData msg;
         msg = new MscApi.ResultData(
                    2, 0, 0,
                    "data_type=audio,tag=" + tag, data);
        this.sendMessage(appid, msg);
    }
}
