/*
 * Runs wakeup verification and wakeup enrollment on top of an ivw accessor and, when
 * DefaultParams.PRIMARY_FLAG_OFF is true, an extra lpc accessor, guarded by the EngineState
 * machine. init only checks state and posts a request, and the accessors are started on a private
 * HandlerThread that reports back through an ErrorCallback. In VERIFY, write sends audio either
 * straight to ivw or to lpc. An lpc hit replays its wakeup audio through CaeEngine, whose
 * processed output feeds ivw, and the CAE end-of-audio callback delivers the lpc result if ivw
 * gave none, then re-arms ivw with the stored params. Enrollment runs enroll, then read and
 * setLevel, then enrollStop, and state checks and transitions happen under the instance lock.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Almost every public method takes the instance lock around its state check and transition. state
 * is volatile, so getParam's is_idle branch, which takes no lock, still sees the latest value.
 */
public class IvwEngine implements SpeechEngine4
{
    private static final String TAG = "IvwEngine";
  /**
   * 引擎生命周期
   * 1.UNLOAD: 未加载（引擎库加载失败时为此状态）
   * 2.UNINIT: 未初始化（引擎库加载成功后, 或{@link #init}失败后为此状态）
   * 3.INITING: 正在初始化, 实际的初始化工作在{@link ProcHandler}中完成
   * 4.IDLE: 就绪状态（初始化成功, 或{@link #enrollStop}、{@link #verifyStop}成功后进入）
   * 5.VERIFY: 唤醒比对状态（通过{@link #verifyStart}进入）
   * 6.ENROLL: 注册状态（通过{@link #enroll}进入）
   * 7.DESTROYED: 已释放（通过{@link #release}进入, 此状态下的引擎不可恢复）
   */
  private static enum EngineState { UNLOAD, UNINIT, INITING, IDLE, VERIFY, ENROLL, DESTROYED; }
    // 资源路径管理器
    private ResPathManager resManager = null;
    // 免唤醒访问者
    private SpeechService ivwAccessor = null;
    // 免唤醒监听器
    private ResultListener3 engineListener = null;
    // 低功耗唤醒访问者
    private SpeechService lpcAccessor = null;
    // 引擎状态
    private volatile EngineState state = EngineState.UNLOAD;
  
    /**
     * Created by the first init that passes the state checks and reused by later inits. release
     * quits its looper, and because DESTROYED blocks init afterwards, it is never recreated.
     */
    private ProcHandler handler = null;
    /**
     * Cleared at the start of each init and set only after ivwAccessor.start succeeds. A failed
     * re-init therefore leaves it null.
     */
    private String wakeModelResInfo;
    /**
     * Taken from init params. enroll with engine_type 512, and applyParams with the 0x200 bit set,
     * both return 25107 while this is empty.
     */
    private String vprModelResInfo = null;
    /**
     * Taken from init params as vpr_enroll_res_path. applyParams with the 0x200 bit set returns
     * 100610 while it is empty.
     */
    private String vprEnrollResPath = null;
    /**
     * Set by enroll from the ';'-separated path string. ivwCallback.onRequest reads it, takes
     * element 0's parent directory and registers each element by its index.
     */
    private String[] enrollResPaths = null;
    //wakeup初始化时间
    private long wakeupInitTimeCost = -1;
    //注册Eroll初始化时间
    private long enrollInitTimeCost = -1;
    /**
     * Changed by setParam("is_use_cae"). It decides whether an lpc hit sets cae_max_power and
     * whether a scene change reconfigures and restarts CAE.
     */
    private boolean useCae = true;
    /**
     * The last map given to applyParams. It is reused to restart verification when the interrupt
     * scene changes and to re-arm ivw after each CAE end of audio.
     */
    private ParamMap params;
    /**
     * Cleared when lpc hands over new wakeup audio and set when ivw reports an event. onEndAudio
     * delivers the lpc result only while it is still false.
     */
    private boolean ivwCallbackDone = false;
    /**
     * Static, so one value is shared by every IvwEngine instance. When true, write feeds ivw
     * directly and the CAE replay listener is not installed.
     */
    private static volatile boolean interruptWakeupScene = false;
    private SpeechSessionListener ivwCallback = new SpeechSessionListener()
    {
        // Creates the parent directory of the first path, then passes each path to setParamByKey
        // under its index and records it in resManager. The first non-zero code is returned at
        // once, so later paths are neither set nor recorded. For "a.irf;b.irf", index 0 gets a.irf
        // and index 1 gets b.irf.
        public int onRequest(ParamConfig paramConfig)
        {
            //检查注册目录是否存在, 如果不存在则创建
            File dir = new File(enrollResPaths[0]).getParentFile();
            // getParentFile returns null for a bare file name, and then nothing is created. The
            // mkdirs result is not checked.
            if (dir != null) dir.mkdirs();
            //设置注册资源文件路径, 如果出错则返回错误
            int i = 0;
            while (enrollResPaths.length > i)
            {
                String enrollResPath = enrollResPaths[i];
                int errorCode = ivwAccessor.setParamByKey(i, enrollResPath);
                if (0 != errorCode) return errorCode;
                resManager.insertResPath(enrollResPath);
                ++i;
            }
            //回调客户端
            if (engineListener != null) engineListener.onEnd(paramConfig);
            return 0;
        }

        public void onStart(ParamConfig paramConfig)
        {
            if (engineListener != null) engineListener.onBegin(paramConfig);
        }

        public void onEvent(VoiceConfig voiceConfig)
        {
            if (engineListener != null) {
                // Set before the interrupt-scene filter below, so a result that is dropped still
                // counts as done and stops the lpc fallback in onEndAudio.
                ivwCallbackDone = true;
                //免唤醒匹配成功事件回调
                if(lastWakeupResult != null  ){
                    // A pending lpc result supplies the voice model, with the ivw buffer attached.
                    // Clearing lastWakeupResult keeps onEndAudio from delivering the same wakeup
                    // again.
                    lastWakeupResult.voiceModel.buffer = ivwAccessor.getBuffer();
                    voiceConfig.voiceModel = lastWakeupResult.voiceModel;
                    lastWakeupResult = null;
                }

                // Only applies when the lpc path exists and the interrupt scene is on. Then
                // results whose fallbackModel is not enabled are logged and never reach the
                // client.
                if(DefaultParams.PRIMARY_FLAG_OFF && interruptWakeupScene && !voiceConfig.fallbackModel.enabled){
                    Logger2.info(TAG, "ignore fail wakeup result in interrupt wakeup scene");
                }else {
                    Logger2.info(TAG, "call back ivw result");
                    engineListener.onResult(voiceConfig);
                }
            }
        }

        public void onEnd(ParamConfig paramConfig)
        {
            if (engineListener != null) engineListener.onError(paramConfig);
        }
    };
    /**
     * Only onEvent does work. onRequest accepts with 0, and the start and end notifications are
     * ignored.
     */
    private SpeechSessionListener lpcCallback = new SpeechSessionListener() {
        @Override
        public int onRequest(ParamConfig config) {
            return 0;
        }

        @Override
        public void onStart(ParamConfig config) {

        }

        @Override
        public void onEvent(VoiceConfig voiceConfig) {
            if(engineListener == null){
                return;
            }
            // Only events carrying audio start the replay, and any other lpc event is dropped.
            if(voiceConfig.voiceModel.audio != null){

                // Kept until ivw's onEvent or the CAE onEndAudio fallback delivers it, whichever
                // runs first. Both then set it back to null.
                lastWakeupResult = voiceConfig;
                byte[] wakeupAudio = voiceConfig.voiceModel.audio;
                int audioLen = wakeupAudio.length;

                ivwCallbackDone = false;
                // Closing and reopening the logger for every wakeup makes each capture begin with
                // that wakeup's audio.
                if(audioListener != null){
                    audioListener.close();
                    audioListener.open();
                    audioListener.writeWakeUpAudio(wakeupAudio,0,audioLen);
                }
                if(useCae){
                    // The peak amplitude of the wakeup audio becomes the CAE max power, so CAE
                    // gain follows this utterance. The interrupt scene instead fixes it at 20000
                    // in setParam.
                    int max_volum = AudioAmplitude.maxAmplitude(wakeupAudio, audioLen,0);
                    CaeEngine.peekInstance().setParam("cae_max_power", ""+(max_volum));
                }
                // The audio is fed to CAE in slices of at most 25600 bytes. For 60000 bytes the
                // slices are 25600, 25600 and 8800, and each is copied into its own array.
                int offset = 0;
                int frameSize = 25600;
                for (; offset < audioLen; offset += frameSize) {
                    int partLen = Math.min(frameSize, audioLen - offset);
                    byte[] part = new byte[partLen];
                    System.arraycopy(wakeupAudio, offset, part, 0, part.length);
                    CaeEngine.peekInstance().writeAudio(part,partLen);
                }

                Logger2.info(TAG, "begin cae end audio");
                // Ends the replayed stream. caeAudioListener.onEndAudio is where an undelivered
                // lpc result is sent and ivw is re-armed.
                CaeEngine.peekInstance().endAudio();

                Logger2.info(TAG, "LPC Wakeup score = "+voiceConfig.voiceModel.id+" -- lpcWakeAudio size = "+wakeupAudio.length);
            }
        }

        @Override
        public void onEnd(ParamConfig config) {

        }
    };
    /**
     * Written by lpcCallback and consumed by ivwCallback.onEvent or caeAudioListener.onEndAudio.
     * Neither path takes the engine lock when touching it.
     */
    private VoiceConfig lastWakeupResult = null;
    /**
     * Processed CAE audio is forwarded to ivw. This listener is installed only when not in the
     * interrupt scene: see verifyStart and setParam.
     */
    CaeEngine.EngineListener caeAudioListener = new CaeEngine.EngineListener() {
        @Override
        public void onAudio(byte[] datas, int len) {
            if(audioListener != null){
                audioListener.writeOriginalAudio(datas,0,len);
            }
            ivwAccessor.readData(datas, len);
        }

        @Override
        public void onEndAudio() {
            Logger2.info(TAG, "cae already end audio");
            try{
                if(CaeEngine.peekInstance() != null){
                    // A stop followed by a start resets CAE. Exceptions are only printed, so the
                    // fallback and the re-arm below still run.
                    CaeEngine.peekInstance().stop();
                    CaeEngine.peekInstance().start();
                }
            } catch ( Exception e){
                e.printStackTrace();
            }
            ivwAccessor.getFormat();

            // This is the fallback: if ivw gave no result for the replayed audio, the lpc result
            // is delivered with the ivw buffer attached. As in onEvent, lastWakeupResult is then
            // cleared.
            if (!ivwCallbackDone && engineListener != null && lastWakeupResult != null) {
                Logger2.info(TAG, "call back lpc result");
                lastWakeupResult.voiceModel.buffer =  ivwAccessor.getBuffer();
                engineListener.onResult(lastWakeupResult);
                lastWakeupResult = null;
            }
            // Reset whichever branch ran, so the next lpc hit starts with a clean flag.
            ivwCallbackDone = false;
            Logger2.info(TAG, "ivw already end audio");
            // The last params are reapplied, which ends in getChannel and re-arms ivw for the next
            // wakeup.
            synchronized (IvwEngine.this) {
                // The re-arm is skipped once verifyStop or release has moved the state away from
                // VERIFY. applyParams runs under the lock because it replaces params and
                // configures the accessor.
                if (EngineState.VERIFY == getCurrentState()) {
                    applyParams(params);
                }
            }
        }
    };

    /**
     * The state reaches UNINIT if either accessor's checkPermission succeeds, and otherwise stays
     * UNLOAD. The lpc accessor is created only when DefaultParams.PRIMARY_FLAG_OFF is true.
     */
    public IvwEngine(Context context, String packname, ResPathManager resPathManager){
        //获取资源路径管理器
        this.resManager = resPathManager;
        //获取免唤醒访问者
        this.ivwAccessor = IvwFactory.createIvw("ivw_6.0");
        // When the factory returns null, nothing is registered and the state stays UNLOAD, so init
        // reports 21002.
        if (null != ivwAccessor) {
            //设置免唤醒监听器
            ivwAccessor.setListener(ivwCallback);
            //加载引擎库, 成功则更新引擎状态到UNINIT
            if (!ivwAccessor.checkPermission(context))
              Logger2.error(TAG, "lib load failed");
            else {
                Logger2.info(TAG, "ivw lib loaded, version = " + ivwAccessor.getVersion());
                setState(EngineState.UNINIT);
            }

            // Without the lpc accessor, write always feeds ivw directly and the CAE replay path
            // never runs.
            if(!DefaultParams.PRIMARY_FLAG_OFF)return;

            this.lpcAccessor =IvwFactory.createIvw("lpc");
            if (null != lpcAccessor) {
                //设置低功耗唤醒监听器
                lpcAccessor.setListener(lpcCallback);
                //加载引擎库, 成功则更新引擎状态到UNINIT
                if (!lpcAccessor.checkPermission(context))
                    Logger2.error(TAG, "lpc lib load failed");
                else {
                    Logger2.info(TAG, "lpc lib loaded, version = " + lpcAccessor.getVersion());
                    setState(EngineState.UNINIT);
                }
            }else {
                Logger2.error(TAG, "constructor | LPCAccessor = null");
            }
        }else {
            Logger2.error(TAG, "constructor | IvwAccessor = null");
        }
    }
    /**
     * No transition rules are enforced here. Each caller checks the current state under the
     * instance lock before calling.
     */
    private void setState(EngineState value) {
        state = value;
    }

    /**
     * A null exception means success. It runs on the calling thread for early failures in init and
     * on the IvwEngine.Proc thread otherwise.
     */
    private void notifyInit(ErrorCallback paramErrorCallback, SpeechException2 paramSpeechException2) {
        paramErrorCallback.onError(paramSpeechException2);
        Logger2.info(TAG, "after callback onInit | se = " + paramSpeechException2);
    }
    private EngineState getCurrentState(){
        return state;
    }

    /**
     * Irreversible: after this, every state-checked method returns an error, and init reports
     * 25101 through its callback.
     */
    public void release()
    {
        Logger2.info(TAG, "release");
        synchronized (this) {
            // 如果当前引擎状态为DESTROYED, 则返回
            // 更新引擎状态到DESTROYED
            // 如果ivwAccessor为null, 则返回错误
            // 销毁当前msgLoop
            // 删除当前免唤醒访问者
            // 置空引擎监听器

            if (EngineState.DESTROYED == getCurrentState()) {
                Logger2.warn(TAG, "destroyed");
                return;
            }
            // Set before the null check, so even an engine whose accessor was never created ends
            // up DESTROYED.
            setState(EngineState.DESTROYED);
            if (null == ivwAccessor) {
                Logger2.error(TAG, "release | IvwAccessor = null");
                return;
            }
            // Quitting the looper drops any init request still queued. The handler field keeps its
            // reference.
            if (handler != null) handler.getLooper().quit();

            ivwAccessor.getCount();
            ivwAccessor.getMode();
            ivwAccessor.getStatus();
            // Detaching the listener and clearing engineListener stops client delivery, because
            // each callback path checks engineListener for null first.
            ivwAccessor.setListener(null);
            engineListener = null;

            // Only lpcAccessor is nulled. ivwAccessor stays set, so getParam and setParam still
            // reach it after release.
            if (lpcAccessor != null) {
                lpcAccessor.getCount();
                lpcAccessor.getStatus();
                lpcAccessor.setListener(null);
                lpcAccessor = null;
            }

        }
    }

    /**
     * Assigned under the lock, but the callbacks read it without the lock.
     */
    public void setListener(ResultListener3 listener) {
        synchronized (this) {
            engineListener = listener;
        }
    }

    /**
     * Returns 0 in ENROLL and 25101 in any other state. It calls nothing on the accessor.
     */
    public int getVersion() {
        Logger2.info(TAG, "enrollStart");
        synchronized (this)
        {
            if (EngineState.ENROLL != getCurrentState()) {
                Logger2.error(TAG, "state = " + state);
                return 25101;
            }
            return 0;
        }
    }

    /**
     * Accepts enrollment audio only in ENROLL. The audio is logged even when writeData fails, and
     * writeData's code is what is returned.
     */
    public int read(byte[] paramArrayOfByte, int paramInt) {

        synchronized (this) {

            if (EngineState.ENROLL != getCurrentState()) {
                Logger2.error(TAG, "state = "+state);
                return 25101;
            }

            int errorCode = this.ivwAccessor.writeData(paramArrayOfByte, paramInt);
            if(audioListener != null){
                audioListener.writeOriginalAudio(paramArrayOfByte,0,paramInt);
            }
            return errorCode;
        }
    }

    /**
     * Requires IDLE. The checks run in order and give distinct codes: null params 20012, UNLOAD
     * 21002, UNINIT 25000, DESTROYED 25101, and INITING, VERIFY or ENROLL 21005.
     */
    public int enroll(ParamMap paramSpeechParams) {
        String enrollResPath = null;
        String enrollResPathKey;
        Logger2.info(TAG, "enrollStart");
        synchronized (this){
             //如果paramSpeechParams为null, 则返回错误
            if (null == paramSpeechParams) {
                Logger2.error(TAG, "params = null");
                return 20012;
            }
            //如果引擎状态为UNLOAD, 则返回错误
            //如果引擎状态为UNINIT, 则返回错误
            EngineState localEngineState = getCurrentState();
            if (EngineState.UNLOAD == localEngineState){
                Logger2.error(TAG, "state = " + localEngineState);
                return 21002;
            }
            if (EngineState.UNINIT == localEngineState) {
                Logger2.error(TAG, "state = "+ localEngineState);
                return 25000;
            }
            if (EngineState.DESTROYED == localEngineState) {
                Logger2.error(TAG, "state = " + localEngineState);
                return 25101;
            }
            if (EngineState.IDLE != localEngineState) {
                Logger2.error(TAG, "state = " + localEngineState);
                return 21005;
            }

            int engineType = paramSpeechParams.getInt("engine_type", 256);
            // Only an exact 512 takes the vpr path. A value such as 768 takes the wake path,
            // unlike applyParams, which tests bits.
            if (512 == engineType) {
               // v_prn
                if (TextUtils.isEmpty(this.vprModelResInfo)) {
                    Logger2.error(TAG, "mVprModelResInfo is empty");
                    return 25107;
                }
                enrollResPath = paramSpeechParams.getValue("vpr_enroll_res_path");
                enrollResPathKey = "vpr_enroll_res_path";
            }else{
               //wakeup
                enrollResPath = paramSpeechParams.getValue("wake_enroll_res_path");
                enrollResPathKey = "wake_enroll_res_path";
            }
            // The caller's map loses this key, so the map later handed to ivwAccessor.stop no
            // longer carries the path.
            paramSpeechParams.remove(enrollResPathKey);
              //如果enrollResPath为null或Empty, 则返回错误
            if (TextUtils.isEmpty(enrollResPath)) {
                Logger2.error(TAG, "enrollResPath is empty");
                return 20012;
            }
            Logger2.info(TAG, "EnrollResPath = " + enrollResPath);
             //多个资源路径以;分割
            String[] splits = enrollResPath.split(";");
            if (null == splits || 0 == splits.length) {
                Logger2.error(TAG, "splitEnrollResPaths is empty");
                return 20012;
            }
            enrollResPaths = splits;
            // Only the ivwAccessor.stop call is timed. getParam reports the result as
            // enroll_init_time_cost.
            long beginMs = SystemClock.elapsedRealtime();
            int result = this.ivwAccessor.stop(paramSpeechParams);
            enrollInitTimeCost = SystemClock.elapsedRealtime() - beginMs;
            // On failure the state stays IDLE, but enrollResPaths has already been replaced with
            // the new split.
            if (0 != result) {
                Logger2.error(TAG, "enrollCreate fail, errorCode: "+result);
                return result;
            }
            // Both VAD limits are forwarded only when the caller supplied them, and they are sent
            // as integer text.
            if (paramSpeechParams.contains("ivw_vad_minms_min")) {
                this.ivwAccessor.setParam("ivw_vad_minms_min", ""+paramSpeechParams.getInt("ivw_vad_minms_min", 510));
            }

            if (paramSpeechParams.contains("ivw_vad_minms_max")) {
                this.ivwAccessor.setParam("ivw_vad_minms_max", ""+paramSpeechParams.getInt("ivw_vad_minms_max", 4000));
            }

            String vprEnrollOutputPath = paramSpeechParams.getValue("vpr_enroll_output_audio_dir_path");
            this.ivwAccessor.setParam("vpr_enroll_output_audio_dir_path", vprEnrollOutputPath);

            String vprEnrollNmae = paramSpeechParams.getValue("vpr_enroll_name");
            this.ivwAccessor.setParam("vpr_enroll_name", vprEnrollNmae);

            String useSecretCodec = paramSpeechParams.getString("is_use_secret_codec", "false");
            this.ivwAccessor.setParam("is_use_secret_codec", useSecretCodec);

            String useCmVal = paramSpeechParams.getString("wake_cm", "0");
            // The default "0" is not forwarded. Any other value is passed through getIntParam.
            if(!TextUtils.equals(useCmVal,"0")){
                this.ivwAccessor.getIntParam("wake_cm",useCmVal);
            }
            // This call's code decides whether enrollment starts. A non-zero code leaves the
            // engine IDLE.
            result = this.ivwAccessor.getBufferSize();
            if (0 != result) {
                Logger2.error(TAG, "enrollStart fail, errorCode: "+result);
                return result;
            }
            setState(EngineState.ENROLL);
            return result;
        }
    }

    /**
     * The state becomes IDLE before the accessor calls, so the engine is IDLE even when getMode
     * returns an error.
     */
    public int enrollStop() {
        Logger2.info(TAG, "enrollStop");
        synchronized (this){
            //如果引擎状态不为ENROLL, 则返回错误
            EngineState enState = getCurrentState();
            if (enState!= EngineState.ENROLL) {
                Logger2.error(TAG, "state = "+enState);
                return 25101;
            }
            //更新引擎状态到IDLE
            setState(EngineState.IDLE);
            ivwAccessor.getSampleRate();

            //停止当前注册并返回注册结果
            return this.ivwAccessor.getMode();
        }
    }

    /**
     * Takes no lock. The keys below are answered locally and every other key goes to
     * getStringParam. It returns null only when there is no ivw accessor.
     */
    public String getParam(String paramString) {
        String value = "" ;
        String hashCode;
        boolean ret = false;
        if (null == ivwAccessor) {
            Logger2.error(TAG, "getParam | IvwAccessor = null");
            return null;
        }
        hashCode = paramString;
        switch (hashCode) {
            case "enroll_init_time_cost":
                // Both time costs stay -1 until the matching enroll or init step has been timed.
                value = String.valueOf(enrollInitTimeCost) ;
                break;
            case "wakeup_init_time_cost":
                value = String.valueOf(wakeupInitTimeCost) ;
                break;
            case "eng_ver":
                value = ivwAccessor.getVersion();
                break;
            case "lpc_eng_ver":
                if(lpcAccessor != null ){
                    value = lpcAccessor.getVersion();
                }else{
                    value = "";
                }

                break;
            case "is_use_cae":
                value = ""+useCae;
                // With the lpc path enabled, this reports true only when the interrupt scene and
                // CAE are both on. For example, useCae true with the scene off gives "false".
                if(DefaultParams.PRIMARY_FLAG_OFF){
                    ret = interruptWakeupScene && useCae;
                    value = ""+ret;
                }
                break;
            case "is_idle":
                EngineState localEngineState = getCurrentState();
                Logger2.info(TAG, "getParam | state = " + localEngineState);
                value = String.valueOf(EngineState.IDLE == localEngineState) ;
                break;
            default:
                value = ivwAccessor.getStringParam(paramString);
        }
        return value;
    }

    /**
     * Works only in VERIFY and leaves the state unchanged. The lpc accessor is called before ivw.
     */
    public int verifyFlush() {
        Logger2.info(TAG, "verifyFlush");
        synchronized (this){
            EngineState localEngineState = getCurrentState();
            if (localEngineState != EngineState.VERIFY) {
                Logger2.error(TAG, "state = " + localEngineState);
                return 25101;
            }
            if(lpcAccessor != null){
                lpcAccessor.getCount();
            }


            return ivwAccessor.getFormat();
        }
    }

    /**
     * Without a callback nothing is reported. Null params fail at once with 20012 on the caller's
     * thread. From UNINIT, IDLE or INITING the work is queued for the Proc thread, and queued
     * requests run one at a time.
     */
    public void init(ParamMap paramSpeechParams, ErrorCallback paramErrorCallback) {
        Logger2.info(TAG, "init");
        if (null == paramErrorCallback) {
            Logger2.error(TAG, "listener: null");
            return;
        }
        // 如果paramSpeechParams为null, 则返回错误
        if (null == paramSpeechParams) {
            SpeechException2 se = new SpeechException2(20012, "params: null");
            notifyInit(paramErrorCallback, se);
            return;
        }
        synchronized (this){
           // 如果引擎状态为UNLOAD, 则返回错误
            // 如果引擎状态为DESTROYED, 则返回错误
            // 如果引擎状态为VERIFY, 则返回错误
            // 如果引擎状态为ENROLL, 则返回错误
            // 更新引擎状态到INITING
            // 如果msgLoop为null, 则创建msgLoop
             EngineState iniState = getCurrentState();
            if (EngineState.UNLOAD == iniState) {
                SpeechException2 se = new SpeechException2(21002, "lib load fail");
                notifyInit(paramErrorCallback, se);
                return;
            }
            if (EngineState.DESTROYED == iniState) {
                SpeechException2 se = new SpeechException2(25101, "destroyed");
                notifyInit(paramErrorCallback, se);
                return;
            }

            if (EngineState.VERIFY == iniState || EngineState.ENROLL == iniState) {
                SpeechException2 se = new SpeechException2(21005, "busy");
                notifyInit(paramErrorCallback, se);
                return;
            }
            // Set under the lock before posting, so enroll and verifyStart return 21005 until the
            // Proc thread finishes and sets IDLE or UNINIT.
            setState(EngineState.INITING);

            if (null == handler) {
                HandlerThread procThread = new HandlerThread("IvwEngine.Proc");
                procThread.start();
                handler = new ProcHandler(procThread.getLooper());
            }
        }

        InitRequest initRequest = new InitRequest();
        initRequest.params = paramSpeechParams;
        initRequest.callback = paramErrorCallback;
        // What 1 is the only message code that ProcHandler.handleMessage handles.
        Message localMessage = handler.obtainMessage(1, initRequest);
        localMessage.sendToTarget();
    }

    /**
     * Returns false for an empty path without touching resManager. Otherwise the path is removed
     * from resManager even when the file delete fails.
     */
    public boolean deleteEnrollRes(String paramString) {
        Logger2.info(TAG, "deleteEnrollRes | filePath = " + paramString);
        synchronized (this){
            boolean result = false;
            if (TextUtils.isEmpty(paramString)) {
                result = false;
            } else {
                File paramstringfile = new File(paramString);
                result = paramstringfile.delete();
                resManager.deleteResPath(paramString);
            }
            Logger2.debug(TAG, "deleteEnrollRes | ret = " + result);
            return result;
        }
    }

    /**
     * Passed straight to the accessor with no lock and no state check.
     */
    public void startWithOptions(AitalkEngine request, SpeechListener2 callback, Bundle extras) {
        ivwAccessor.init(request, callback, extras);
    }

    /**
     * Lists only files that resManager has recorded, with every ".irf" removed from the name, so
     * "/d/alice.irf" gives "alice". An empty path or a missing directory gives null, and no
     * matches give an empty array.
     */
    public String[] queryEnrollRes(String dirPath) {
        Logger2.info(TAG, "queryEnrollRes | dirPath = " + dirPath);
        synchronized (this){
            String[] result = null;
             //如果dirPath为null或Empty, 则返回null
            if (TextUtils.isEmpty(dirPath)) return null;
              //创建dirfile并检查dir的存在性, 不存在则返回null
             File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                Logger2.warn(TAG, "queryEnrollRes | dir not exist");
                return result;
            }
               File[] dirFiles = dirFile.listFiles();
              // listFiles returns null when the path is not a directory or cannot be read.
              if (null == dirFiles) {
                Logger2.warn(TAG, "queryEnrollRes | dir is not a directory");
                  return result;
              }
              List<String> nameList = new ArrayList<String>();
              for (File f : dirFiles) {
                String absolutePath = f.getAbsolutePath();
                if (resManager.containsResPath(absolutePath)){
                    String fName = f.getName().replace(".irf", "");
                    Logger2.debug(TAG, "queryEnrollRes | name = " + fName);
                    nameList.add(fName);
                }
             }
            String[] names = new String[nameList.size()];
            return nameList.toArray(names);
           }
      }

    public void setCallback(VolumeHelper observer) {
        // Forwarded without the lock or a state check.
        ivwAccessor.setCallback(observer);
    }

  public void setAudioListener(AudioLogger listener) {
    // Assigned without the lock. write, read and the CAE and lpc callbacks read it and skip
    // logging while it is null.
    this.audioListener = listener;
  }
  private AudioLogger audioListener ;
    /**
     * Works only in ENROLL and forwards the value to setVolume, returning its code.
     */
    public int setLevel(int paramInt) {
        Logger2.info(TAG, "enrollFlush");
        synchronized (this){
            //如果引擎状态不为ENROLL, 则返回错误
            EngineState enState = getCurrentState();
            if (enState != EngineState.ENROLL) {
                Logger2.error(TAG, "state = "+enState);
                return 25101;
            }
            return this.ivwAccessor.setVolume(paramInt);
         }
    }

    /**
     * Uses the same precondition codes as enroll. applyParams arms ivw and the lpc start comes
     * after, and the state moves to VERIFY only when both return 0.
     */
    public int verifyStart(ParamMap paramSpeechParams) {
        Logger2.info(TAG, "verifyStart");
        synchronized (this){
            //如果paramSpeechParams为null, 则返回错误
            if (null == paramSpeechParams) {
                Logger2.error(TAG, "params = null");
                return 20012;
            }
            //如果引擎状态为UNLOAD, 则返回错误
            //如果引擎状态为UNINIT, 则返回错误
            //如果引擎状态为DESTROYED, 则返回错误
            //如果引擎状态不为IDLE, 则返回错误
            EngineState enState = getCurrentState();
            if (EngineState.UNLOAD == enState) {
                Logger2.error(TAG, "state = "+enState);
                return 21002;
            } else if (EngineState.UNINIT == enState) {
                Logger2.error(TAG, "state = "+enState);
                return 25000;
            } else if (EngineState.DESTROYED == enState) {
                Logger2.error(TAG, "state = "+enState);
                return 25101;
            } else if (EngineState.IDLE != enState) {
                Logger2.error(TAG, "state = "+enState);
                return 21005;
            }
            // params is replaced even when this fails, so later re-arms use the new map.
            int errorCode = applyParams(paramSpeechParams);
            if (0 != errorCode) return errorCode;
            if (null != lpcAccessor){

               // Outside the interrupt scene, processed CAE audio must reach ivw, so the replay
               // listener is installed here. setParam also installs it when the scene is turned
               // off.
               if( ! interruptWakeupScene){
                   try{
                       if(CaeEngine.peekInstance() == null){
                           Logger2.error(TAG, "verifyStart | CaeEngine is null");
                       } else {
                           CaeEngine.peekInstance().setListener(caeAudioListener);
                       }
                   } catch ( Exception e){
                       e.printStackTrace();
                   }
               }

                errorCode = lpcAccessor.getFormat();
                // On failure the state stays IDLE even though applyParams has already run.
                if (0 != errorCode) {
                    Logger2.error(TAG, "start lpc errorCode = " + errorCode);
                    return errorCode;
                }
            }
            //更新引擎状态到VERIFY
            setState(EngineState.VERIFY);
            return errorCode;
        }
    }

    /**
     * The state returns to IDLE before the accessors are called, so a non-zero return still leaves
     * the engine IDLE.
     */
    public int verifyStop() {
        Logger2.info(TAG, "verifyStop");
        synchronized (this)
        {
            // 如果引擎状态不为VERIFY, 则返回错误
            // 更新引擎状态到IDLE
            EngineState enState = getCurrentState();
            if (EngineState.VERIFY != enState) {
                Logger2.error(TAG, "state = "+enState);
                return 25101;
            }
            setState(EngineState.IDLE);
            // 停止低功耗唤醒
            if(lpcAccessor != null){
                lpcAccessor.getCount();
            }
            // 停止当前唤醒并返回唤醒结果
            return this.ivwAccessor.getCount();
        }
    }

    /**
     * Some keys also change local state, and every key, including those two, is then forwarded
     * to the accessor.
     */
    public int setParam(String key, String value) {
        // Takes no instance lock of its own. The nested verifyStop and verifyStart take it
        // themselves.
        if (null == ivwAccessor) {
            Logger2.error(TAG, "setParam | IvwAccessor = null");
            return 25000;
        }
        int errorCode;
        switch (key)
        {
            case "interrupt_wake_up_scene":
                try{
                    // Boolean.valueOf gives true only for "true" in any letter case. Anything
                    // else, null included, gives false.
                    boolean newScene = Boolean.valueOf(value);
                    // A scene change during VERIFY stops and restarts verification with the stored
                    // params. The flag flips only after the restart, so verifyStart sees the old
                    // scene when deciding on the CAE listener.
                    if(newScene != interruptWakeupScene ){
                        if(EngineState.VERIFY == getCurrentState()){
                            verifyStop();
                            Logger2.debug(TAG,"flush ivw engine, because of interruptWakeupScene" +
                                    " changed before: "+interruptWakeupScene+" after: "+newScene);
                            // Return codes of the stop and restart are ignored. In VERIFY, params
                            // holds the map the last applyParams received.
                            verifyStart(params);

                        }
                        interruptWakeupScene = newScene;
                    }
                    if(CaeEngine.peekInstance() == null){
                        Logger2.error(TAG, "setParam | CaeEngine.getInstance = null");
                    } else {
                        // With CAE on, automatic gain follows the scene, the interrupt scene fixes
                        // max power at 20000, and CAE is restarted after these settings.
                        if(useCae){
                            CaeEngine.peekInstance().setParam("is_agc_enable", ""+interruptWakeupScene);
                            if(interruptWakeupScene){
                                CaeEngine.peekInstance().setParam("cae_max_power", "20000");
                            }
                            CaeEngine.peekInstance().stop();
                            CaeEngine.peekInstance().start();
                        }
                        // Leaving the interrupt scene reinstalls the replay listener. Entering it
                        // leaves any installed listener in place.
                        if( ! interruptWakeupScene ){
                            CaeEngine.peekInstance().setListener(caeAudioListener);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case "is_use_cae":
                // Only the local flag is changed here, and the key is still forwarded below.
                useCae = Boolean.valueOf(value);
                break;
        }
        // Every key, handled or not, reaches the accessor. Its code is the only result returned,
        // so exceptions caught above are not reported.
        errorCode = ivwAccessor.getIntParam(key, value);
        return errorCode;
    }

    /**
     * Stores the map first, then sends engine_type, the optional keys and the codec flag to the
     * accessor. getChannel comes last, and its code is the result.
     */
    private int applyParams(ParamMap paramSpeechParams) {
        this.params = paramSpeechParams;
        int engineType = paramSpeechParams.getInt("engine_type", 256);
        int result = this.ivwAccessor.getIntParam("engine_type", ""+engineType);
        if (0 != result) {
            Logger2.error(TAG, "setParam engineType errorCode = "+result);
            return result;
        }
        // engine_type is treated as bit flags. 768 sets both bits, so wake_cm and vpr_cm are both
        // sent, while 256 sends only wake_cm.
        if (256 == (engineType & 0x100))
        {
            String useCmVal = paramSpeechParams.getString("wake_cm", "0");
            this.ivwAccessor.getIntParam("wake_cm", useCmVal);
        }
        if (512 == (engineType & 0x200))
        {
            // The vpr checks come after engine_type and wake_cm have already been sent, so a 25107
            // or 100610 return leaves those settings applied.
            if (TextUtils.isEmpty(this.vprModelResInfo)) {
                Logger2.error(TAG, "mVprModelResInfo is empty");
                return 25107;
            }
            if (TextUtils.isEmpty(vprEnrollResPath)) {
                Logger2.error(TAG, "mVprEnrollResPath is empty");
                return 100610;
            }
            String useCmVal = paramSpeechParams.getString("vpr_cm", "0");
            this.ivwAccessor.getIntParam("vpr_cm", useCmVal);
        }

        if (paramSpeechParams.contains("ivw_threshold_ratio_on_noise")) {
            this.ivwAccessor.getIntParam("ivw_threshold_ratio_on_noise", paramSpeechParams.getValue("ivw_threshold_ratio_on_noise"));
        }

        if (paramSpeechParams.contains("vpr_threshold_ratio_on_noise")) {
            this.ivwAccessor.getIntParam("vpr_threshold_ratio_on_noise", paramSpeechParams.getValue("vpr_threshold_ratio_on_noise"));
        }
        if (paramSpeechParams.contains("verify_noise_scene_threshold")) {
            this.ivwAccessor.getIntParam("verify_noise_scene_threshold", paramSpeechParams.getValue("verify_noise_scene_threshold"));
        }
        if (paramSpeechParams.contains("is_vpr_self_adapt")) {
            this.ivwAccessor.getIntParam("is_vpr_self_adapt", paramSpeechParams.getValue("is_vpr_self_adapt"));
        }
        if (paramSpeechParams.contains("is_use_cae")) {
            this.ivwAccessor.getIntParam("is_use_cae", paramSpeechParams.getValue("is_use_cae"));
        }
        if (paramSpeechParams.contains("is_vpr_self_adapt_debug")) {
            this.ivwAccessor.getIntParam("is_vpr_self_adapt_debug", paramSpeechParams.getValue("is_vpr_self_adapt_debug"));
        }
        if (paramSpeechParams.contains("vpr_self_adapt_save_time_interval_min")) {
            this.ivwAccessor.getIntParam("vpr_self_adapt_save_time_interval_min", paramSpeechParams.getValue("vpr_self_adapt_save_time_interval_min"));
        }

        if (paramSpeechParams.contains("is_use_double_cm")) {
            this.ivwAccessor.getIntParam("is_use_double_cm", paramSpeechParams.getValue("is_use_double_cm"));
        }
        if (paramSpeechParams.contains("enroll_vol_cm")) {
            this.ivwAccessor.getIntParam("enroll_vol_cm", paramSpeechParams.getValue("enroll_vol_cm"));
        }
        if (paramSpeechParams.contains("ivw_snr_threshold")) {
            // The SNR keys are sent as integer text and only when present. The defaults 130 and 50
            // are the getInt fallbacks.
            this.ivwAccessor.getIntParam("ivw_snr_threshold", ""+paramSpeechParams.getInt("ivw_snr_threshold", 130));
        }
        if (paramSpeechParams.contains("ivw_snr_eos")) {
            this.ivwAccessor.getIntParam("ivw_snr_eos", ""+paramSpeechParams.getInt("ivw_snr_eos", 50));
        }
        String useSecretCodec = paramSpeechParams.getString("is_use_secret_codec", "false");
        this.ivwAccessor.getIntParam("is_use_secret_codec", useSecretCodec);
        // Runs only after every parameter above has been sent. A non-zero code returns the same
        // value it would return anyway.
        result = this.ivwAccessor.getChannel();
        if (0 != result) {
            Logger2.error(TAG, "start ivw errorCode = "+result);
            return result;
        }
        return result;
    }

    /**
     * Accepts audio only in VERIFY and returns the code from whichever accessor receives it.
     */
    public int write(byte[] paramArrayOfByte, int paramInt)
    {
        synchronized (this){
            //如果引擎状态不为VERIFY, 则返回错误
            EngineState enSt = getCurrentState();
            if (EngineState.VERIFY != enSt) {
                Logger2.error(TAG, "state = "+enSt);
                return 25101;
            }
            //写入数据到免唤醒访问者并返回结果
           if(interruptWakeupScene || lpcAccessor == null){
                if(audioListener != null){
                    audioListener.writeOriginalAudio(paramArrayOfByte,0,paramInt);
                }
               return ivwAccessor.readData(paramArrayOfByte, paramInt);
           } else {
               return lpcAccessor.readData(paramArrayOfByte, paramInt);
           }

        }
    }

    /**
     * Carries the params and callback from init to the Proc thread as plain Objects.
     * handleInitMessage casts them back.
     */
    private class InitRequest
    {
        public Object params = null;
        public Object callback = null;
    }

    private class ProcHandler extends Handler {
        public ProcHandler(Looper looper) {
            super(looper);
        }
        /**
         * Runs on the IvwEngine.Proc thread while holding the engine lock, so public methods wait
         * until the accessor starts finish. It always ends with one notifyInit call.
         */
        private void handleInitMessage(Message paramMessage) {
            Logger2.info(TAG, "onMsgInit");
            synchronized (IvwEngine.this) {
               // 判断如果引擎状态是DESTROYED, 则调用onInit回调错误
                InitRequest paramMessageobj = (InitRequest) paramMessage.obj;
                ParamMap params = (ParamMap) paramMessageobj.params;
                ErrorCallback callback = (ErrorCallback) paramMessageobj.callback;
                EngineState enState = getCurrentState();
                if (EngineState.DESTROYED == enState) {
                    SpeechException2 se = new SpeechException2(25101, "destroyed");
                    notifyInit(callback, se);
                    return;
                }
               //如果初始化版本号不同, 则更新引擎状态到UNINIT并通过onInit回调返回错误
                if (resManager.checkAndUpdateVersion("606")) {
                    setState(EngineState.UNINIT);
                    SpeechException2 se = new SpeechException2(100501, "ivw version changed");
                    notifyInit(callback, se);
                    return;
                }
                long s = SystemClock.elapsedRealtime();
                ivwAccessor.getStatus();
              //清空模型资源和注册资源路径
                wakeModelResInfo = null;
                vprModelResInfo = null;//vpr,验证
                vprEnrollResPath = null;//vpr资源，注册
             //如果模型资源路径为空, 则更新引擎状态到UNINIT并通过onInit回调返回错误
                String modleResInfo = params.getValue("wake_model_res_info");
                if (TextUtils.isEmpty(modleResInfo)) {
                    setState(EngineState.UNINIT);
                    SpeechException2 se = new SpeechException2(25107, "wakeModelResInfo is empty");
                    notifyInit(callback, se);
                    return;
                }

                String vprInfo;
                String vprEnroll;
                vprInfo = params.getValue("vpr_model_res_info");// vpr, 验证
                vprEnroll = params.getValue("vpr_enroll_res_path");// vpr, 注册
                // The model fields are stored only after this returns 0. The timing taken from s
                // also covers the getStatus call above.
                int errorCode = ivwAccessor.start(params);
                if (0 != errorCode) {
                    setState(EngineState.UNINIT);
                    SpeechException2 se = new SpeechException2(errorCode, "create fail");
                    notifyInit(callback, se);
                    return;
                }
                 wakeModelResInfo = modleResInfo;
                 vprModelResInfo = vprInfo; //vpr,验证
                 vprEnrollResPath = vprEnroll;//vpr资源，注册
                 long time =  (SystemClock.elapsedRealtime() - s);
                 wakeupInitTimeCost = time;
                // When lpc start fails after ivw succeeded, the state goes to UNINIT, but the
                // model fields and wakeupInitTimeCost keep their new values.
                if(lpcAccessor != null ){
                    errorCode = lpcAccessor.start(params);
                    if (0 != errorCode) {
                        setState(EngineState.UNINIT);
                        SpeechException2 se1 = new SpeechException2(errorCode, "create fail");
                        notifyInit(callback, se1);
                        return;
                    }
                }

                setState(EngineState.IDLE);
                // A null exception signals success to the callback on this thread, after the state
                // is already IDLE.
                notifyInit(callback, null);
            }
        }


        /**
         * Only what 1, posted by init, is handled, and any other code is logged as an error.
         */
        public void handleMessage(Message paramMessage)
        {
            super.handleMessage(paramMessage);
            switch (paramMessage.what) {
                case 1:
                    handleInitMessage(paramMessage);
                    break;
                default:
                    Logger2.error(TAG, "unsupported msg.what: " + paramMessage.what);
            }
        }
    }

}
