/*
 * Runs one wake-word session on a handler thread: audio from a mic, a PCM file or an externally
 * written recorder arrives as message 10, goes through the CAE processor when enabled, is cached,
 * checked by VAD, and fed to the wake engine through an AudioFeeder picked at init. onInit builds
 * the recorder, feeder and audio logger and dispatches message 2, whose handler onStart configures
 * focus, CAE, VAD and the optimization uploader before preparing the engine. Engine callbacks turn
 * results into ResultData sent as message 5. onResult either restarts listening, ends the session,
 * or in "wake_recog" mode starts a follow-on recognizer that a message-4 loop feeds from
 * mAudioQueue. All handlers share the mode strings, started flags, audio cache and queue.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.SneakyThrows;

public class WakeuperSession extends BaseRecognizerSession {
	
	private static final String TAG = "WakeuperSession";
	
	/**
	 * WAKE_MODE_ENROLL and VPR_MODE_ENROLL hold the same text but are checked against different
	 * fields, mWakeMode and mVprMode. The session counts as enrolling if either field matches.
	 */
	private static final String WAKE_MODE_WAKE = "wake";
	private static final String WAKE_MODE_ENROLL = "enroll";
	private static final String VPR_MODE_VERIFY = "verify";
	private static final String VPR_MODE_ENROLL = "enroll";

	/**
	 * "wake_recog" is compared with mWakeMode. "one_shot" is compared with mZeroShotMode and only
	 * changes how queueWakeAudio picks the start of the wake audio.
	 */
	private static final String ZERO_SHOT_MODE_RECOGNIZE = "wake_recog";
	private static final String ZERO_SHOT_MODE_ONE_SHOT = "one_shot";

	/**
	 * Defaults for vpr_enroll_min_time and vpr_enroll_max_time when the params omit them. onInit
	 * passes them to the engine only in VPR enroll mode.
	 */
	public int mEnrollMinTime = 600, mEnrollMaxTime = 2000;
	public BaseResultAnalyser mIvwFactory = null;
	public boolean mIsSecondVerify = true;
	public String mTdResourcePath = null;
	
	/**
	 * Used as bit flags. Bit 0x100 lets loadTimeout read wake_mode, and bit 0x200 lets it read
	 * vpr_mode. onStart's exact compare with 512 (only 0x200 set) decides whether a VAD session
	 * with VadData is created. The default 256 sets only 0x100.
	 */
	public int mEngineType = 256;
    public CaeEngine mCaeEngine;

	public String mWakeMode = WAKE_MODE_WAKE;
	public String mVprMode = VPR_MODE_VERIFY;
	public String mZeroShotMode = "zero_shot";

	public String mResourcePath = null;
	public WakeEngine mIvwEngine = null;
	public AudioFeeder mAudioFeeder = null;
	
	public String []mWakeTexts = null; // wakeup words
	public ParamMap mEngineParams = null; // run mode params
	
	public AsrListener mSessionListener = null;
	
    public int mAudioSource = 1; // config
    public int mSampleRate = 16000; // config
	public AudioRecorder mRecorder = null;
	/**
	 * mWaitCount counts onStart retries while the engine is not idle and is never reset here.
	 * mResultCount grows on each session start or stop callback and is passed to parseStream.
	 */
	public int mWaitCount = 0, mResultCount = 0;
	/**
	 * Volumes collected only in VPR enroll while VadData holds data. Their integer average below 1
	 * turns enroll failures into 100604.
	 */
	public ArrayList<Integer> mVolumeList = new ArrayList<Integer>();
    public boolean mCaeSpeechStarted = false;
    /**
     * CAE enroll bookkeeping. mEnrollAudioBytes counts enroll bytes fed. mSpeechStartPos is the
     * byte count at the last forced flush, or -1 if there was none. mPendingErrorCode is handed to
     * the engine by flushEngine and then cleared.
     */
    public long mEnrollAudioBytes = 0;
    public long mSpeechStartPos = -1;
    public int mPendingErrorCode = 0;
    
    /**
     * When true, buildResult marks wake results as not last, so the session keeps listening after
     * a wake.
     */
    public boolean mKeepAlive = false;
    public boolean mIsUseCae = false;
    public boolean mIsUseSecretCodec = false;
    public boolean mCaeAecEnable = false, mCaeAgcEnable = true;
    public String mCaeMaxPower = null;
    
	/**
	 * Set as each engine is started. onExited stops only the engines whose flag is set.
	 */
	public boolean mCaeIsStarted = false, mVadIsStarted = false, mIvwIsStarted = false;
	public VadEngine mVadEngine = null;
	public VadData mVadData = null;

    /**
     * Volatile because recognizer callbacks write these while the session handlers read them in
     * onAudioIn and onAudioWrite.
     */
    public volatile boolean mRecognizerIsStarted = false;
    public volatile boolean mSpeechRecognizing = false;
    /**
     * Built during field initialization with the initial 16000 rate. A later change to mSampleRate
     * in loadTimeout or onStart does not rebuild it.
     */
    public AudioSink4 mAudioCache = new AudioSink4(4000, mSampleRate);
    /**
     * Audio bound for the follow-on recognizer: wake audio split into frames by queueWakeAudio,
     * plus live chunks that arrive after the recognizer starts. onAudioWrite drains it.
     */
    public ConcurrentLinkedQueue<byte[]> mAudioQueue = new ConcurrentLinkedQueue<byte[]>();
	public IAiuiParams speechRecognizer = null;
    public InRecognizerListener mRecognizerListener = null;
	
	public boolean mIsRequestAudioFocus = false;
	public boolean mRecordingWakeup = false;
	
	//录音文件生成监听
	public VadAudioFileWriter mAudioLogger = null;
	
	public IvwOptimizeManager mOptmUploader = null;
	
	public IvwOptimizeManager.Strategy wakeCm = null;
	
	public EngineApi asrEngine = null;
	
	/**
	 * Set by onAudioWrite on the end-of-listening path. flushEngine clears it in enroll mode and
	 * calls onEnd.
	 */
	public Boolean stopFlag = false;

	public void setAsrEngine(EngineApi engine) {
		this.asrEngine = engine;
	}



	public WakeuperSession(Context context, ParamMap params, HandlerThread handlerThread) {
		super(context, handlerThread);

		// Params are applied only after the base session exists, because setParams is inherited
		// from it.
		setParams(params);
	}
	


	/**
	 * Forwards the follow-on recognizer's callbacks into this session. Partial results are
	 * re-posted as message 5 with arg2 = 1, so onResult takes its short branch instead of the wake
	 * branch.
	 */
	public class InRecognizerListener implements SpeechResultListener {
		@Override
		public void onRecordStart() {
			SpeechLog.info(TAG, "InRecognizerListener onRecordStart");
			mSpeechRecognizing = true;
		}

		@Override
		public void onVolume(int volume) {
			if(false == isIdle())
			{
				mSessionListener.onVolume(volume);
			}
		}

		@Override
		public void onPartialResult(List<ViaAsrResult> results,
				boolean isLast) {
			SpeechLog.info(TAG, "InRecognizerListener onResult");
			ResultData resultData = new ResultData();
			resultData.results = results;
			// arg1 carries isLast. arg2 = 1 marks the message as coming from the recognizer and
			// not from the wake engine.
			Message msg = obtainMessage(5, isLast ? 1 : 0, 1, resultData);
	    	sendResultMessage(msg);
		}
		

		@Override
		public void onFinalResult(List<ViaAsrResult> results, SpeechException2 error) {
		}


		@Override
		public void onRecordEnd() {
			SpeechLog.info(TAG, "InRecognizerListener onRecordEnd");
			mSpeechRecognizing = false;
		}

		@Override
		public void onResult(SpeechException2 error) {
			// This callback delivers the recognizer's error, and postError hands it to the base
			// session.
			SpeechLog.error(TAG, "InRecognizerListener onError | " + error.getErrorCode());
			postError(error);
		}

		@Override
		public void onEnd() {
		}

		@Override
		public void onSpeechStart() {
		}

		@Override
		public void onSpeechEnd() {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			mSessionListener.onEvent(eventType, arg1, arg2, obj);
		}

		@Override
		public void onResultList(List<ViaAsrResult> results, SpeechException2 e) {
			SpeechLog.info(TAG, "InRecognizerListener onLocalOptionResult");
		}

		@Override
		public void onSentence(String sentence, SpeechException2 e, int id) {
			
		}
	}
	
	/**
	 * Payload for message 11. delay is how long that message waits. optmBeginMs and optmEndMs give
	 * the cached range to upload. canWake decides whether onIvwOptm ends the session.
	 */
	public class OptmInfo {
		public long delay = 0, optmBeginMs = 0, optmEndMs = 0;
		public String wakeText = null;
		public boolean canWake = true;
	}

    /**
     * Payload of message 5. success becomes false when the verify state is inactive, which makes
     * onResult end a "wake_recog" session without starting the recognizer.
     */
    public class ResultData {
    	public List<ViaAsrResult> results = null;
    	public boolean success = true;
    	public OptmInfo optmInfo = null;
    	public byte[] ivwAudio = null, rawAudio = null, caeAudio = null;
	}
    
    /**
     * Chosen in onInit from the enroll or wake mode. onStart calls prepare once, onAudioIn calls
     * feed for each non-empty chunk, and onExited calls getSize during teardown.
     */
    public interface AudioFeeder {
		int getSize();
		int prepare(ParamMap params);
		int feed(byte[] audio, int count);
    }
    
	public AudioSink3 mRecordListener = new AudioSink3() {
		
		@Override
		public void onAudio(byte[] buf, int off, int len, long pts) {
			if(!isIdle())
			{
				// The slice is copied into a new array, so the queued message holds its own bytes
				// and does not depend on the buffer passed in.
				byte[] out = new byte[len];
				System.arraycopy(buf, off, out, 0, len);
	        	enqueue(obtainMessage(10, out));
			}
		}

		@Override
		public void onStatus(int status) {
			if(!isIdle())
			{
				// A positive status is an error code. Zero or below is the end of recording.
				if(status > 0)
				{
					postError(new SpeechException2(status));
				}
				else
				{
					SpeechLog.info(TAG, "FileRecorder record end");
					// In enroll mode the flag is set on the session thread before endListening.
					// The next non-last enroll result then finishes the session instead of
					// restarting VAD and CAE.
					if(WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
						postRunnable(new Runnable() {						
							@Override
							public void run() {
								mRecordingWakeup = true;
							}
						});
					}					
					endListening();
				}
			}
		}
	};
	
	public EngineListener mSessionEventListener = new EngineListener() {
		
		// Session stop is reported as a last result (arg1 = 1) and session start as a non-last one
		// (arg1 = 0). Both use arg2 = 0, the wake-engine path in onResult.
		@Override
		public void onSessionStop(WakeupConfig wakeupConfig) {
			++mResultCount;
			resolveResourcePath();
			ArrayList<ViaAsrResult> results = new ArrayList<ViaAsrResult>();
			mIvwFactory.parseStream(mResourcePath, results, mEngineType, true,
					mResultCount, 0, wakeupConfig);

			ResultData resultData = new ResultData();
			resultData.results = results;			
			Message msg = obtainMessage(5, 1, 0, resultData);
	    	sendResultMessage(msg);
		}
		
		@Override
		public void onSessionStart(WakeupConfig wakeupConfig) {			
			++mResultCount;
			resolveResourcePath();
			ArrayList<ViaAsrResult> results = new ArrayList<ViaAsrResult>();
			mIvwFactory.parseStream(mResourcePath, results, mEngineType, true,
					mResultCount, 0, wakeupConfig);
			
			ResultData resultData = new ResultData();
			resultData.results = results;			
			Message msg = obtainMessage(5, 0, 0, resultData);
	    	sendResultMessage(msg);
		}
		
		@Override
		public void onSessionError(WakeupConfig wakeupConfig) {
			// The failure code travels in wakeupConfig.mode. Example: 100601 with volumes [0, 1,
			// 0] gives sum 1 and average 1/3 = 0 by integer division, which is below 1, so 100604
			// is reported. The 100607 remap runs after this check, so 100607 always becomes 100601
			// and never 100604.
			int errorCode = wakeupConfig.mode;
			// 若报 100601 错误，并且录音平均音量小于 1 则报 100604
			if(100601 == errorCode && mVolumeList.size() > 0) {
				int sum = 0;
				for(int value : mVolumeList) {
					sum += value;
				}
				int averageVolume = sum / mVolumeList.size();
				SpeechLog.info(TAG, "onEnrollFail | averageVolume : " + averageVolume);
				if(averageVolume < 1) {
					errorCode = 100604;
				}
			}
			
			// 100607 按 100601 上报
			if(100607 == errorCode) {
				errorCode = 100601;
			}
			
			resolveResourcePath();

			ArrayList<ViaAsrResult> results = new ArrayList<ViaAsrResult>();
			// The false flag, together with the remapped code, makes parseStream build an error
			// result. The message is still non-last, and onResult decides the outcome.
			mIvwFactory.parseStream(mResourcePath, results, mEngineType, false,
					mResultCount, errorCode, wakeupConfig);

			ResultData resultData = new ResultData();
			resultData.results = results;			
			Message msg = obtainMessage(5, 0, 0, resultData);
	    	sendResultMessage(msg);
		}
		
		@Override
		public void onSessionResult(VerifyResult verifyResult) {
			// 仅有 LPC 唤醒结果时上报唤醒分数
			if (verifyResult.secondaryParams == null && verifyResult.primaryParams != null) {
				Bundle bundle = new Bundle();
				bundle.putString("lpc_wake_score", "" + verifyResult.primaryParams.endPos);
				mSessionListener.onEvent(10801, 0, 0, bundle);
				SpeechLog.info(TAG, "LPC Wakeup score = " + verifyResult.primaryParams.endPos + " -- lpcWakeAudio size = " + verifyResult.primaryParams.bufA.length);
			}
			

    		boolean canWake = true;
    		// Cached audio length in ms, scaled up when the secret codec is on. Example: 64000
    		// cached bytes at 32 bytes per ms gives 2000 ms.
    		long totalMs = mAudioCache.getTotalSize() / mAudioCache.getBytesPerMs();
    		if(mIsUseSecretCodec) {
    			totalMs = CodecUtils.scaleUp(totalMs);
    		}
    		SpeechLog.info(TAG, "onVerifyResult | totalMs = " + totalMs);
    		OptmInfo optmInfo = null;
    		// The optimization strategy is asked only when an uploader exists and there is a
    		// secondary result. canWake stays true unless the bundle says is_optm and sets
    		// can_wake false.
    		if(null != mOptmUploader && null != verifyResult.secondaryParams) {
    			Bundle optmBundle = wakeCm.buildWakeBundle(verifyResult.secondaryParams.endPos,
        				verifyResult.secondaryParams.startPos, verifyResult.secondaryParams.startTime, verifyResult.secondaryParams.endTime, mWakeTexts, totalMs);

				boolean isOptm = optmBundle.getBoolean("is_optm", false);
				if(isOptm) {
					optmInfo = new OptmInfo();
					optmInfo.delay = optmBundle.getLong("delay", optmInfo.delay);
					optmInfo.optmBeginMs = optmBundle.getLong("optm_begin_ms", optmInfo.optmBeginMs);
					optmInfo.optmEndMs = optmBundle.getLong("optm_end_ms", optmInfo.optmEndMs);
					optmInfo.wakeText = optmBundle.getString("wake_text", optmInfo.wakeText);
					canWake = optmBundle.getBoolean("can_wake", true);
				}
    		}
			
    		if(canWake) {
				buildResult(verifyResult, optmInfo);
    		}
    		else {
				// When waking is refused, no result is built and only the upload is scheduled
				// after the delay. Because canWake is false, onIvwOptm will not end the session.
				if(null != optmInfo) {
					optmInfo.canWake = false;
					Message msg = obtainMessage(11, optmInfo);					
					scheduleMessage(msg, ResultPriority.normal, false, (int) optmInfo.delay);
				}
    		}
		}
    };
    
    /**
     * Processed CAE audio re-enters as message 10 with arg1 = 1, so onAudioIn feeds it to the wake
     * engine and does not send it back to CAE. The buffer is copied only when len is shorter than
     * it.
     */
    public final CaeEngine.EngineListener caeEventListener = new CaeEngine.EngineListener() {
		@Override
		public void onAudio(byte[] buf, int len) {
			if(false == isIdle())
			{
				byte[] out = buf;
				if(len != buf.length) {
					out = new byte[len];
					System.arraycopy(buf, 0, out, 0, len);
				}
				enqueue(obtainMessage(10, 1, 0, out));
			}
		}

		@Override
		public void onEndAudio() {			
			// The empty array with arg1 = 1 is the CAE end marker. onAudioIn skips feeding it and
			// goes on to flushEngine.
			enqueue(obtainMessage(10, 1, 0, new byte[0]));
		}
	};

    public final void resolveResourcePath()
	{
		// Reads the "rst" param lazily, defaulting to "xml". After the first call the value stays
		// fixed for the session.
		if(null == mResourcePath)
		{
				mResourcePath = getParams().getString("rst", "xml");
		}
	}
    
	@Override
	public void loadTimeout() {
		super.loadTimeout();

		// The engine type is read first because it gates whether wake_mode and vpr_mode are read
		// at all.
		mEngineType = getParams().getInt("engine_type", mEngineType);
		if(hasCaeFlag())
		{
			mWakeMode = getParams().getString("wake_mode", mWakeMode);
		}
		if(hasSecretCodecFlag())
		{
			mVprMode = getParams().getString("vpr_mode", mVprMode);
		}
		mAudioSource = getParams().getInt("audio_source", mAudioSource);
		mSampleRate = getParams().getInt("ext_recorder_samplerate", mSampleRate);

		// Params are logged only at debug level or lower. Keys are always masked, and device ids
		// are masked unless sensitive logging is enabled.
		if(3 >= SpeechLog.getLogLevel()){
			String logMsg = getParams().toString();
			logMsg = DeviceUtils2.maskKey(logMsg);
			if(!DeviceUtils2.isSensitiveLogEnabled()) {
				logMsg = DeviceUtils2.maskDeviceIds(logMsg);
			}
			SpeechLog.debug(TAG, "params: " + logMsg);
		}
	}
	
	public final boolean hasCaeFlag() {
		// Example: engine type 768 has both 0x100 and 0x200 set, so both this and
		// hasSecretCodecFlag return true. For 512 this returns false.
		return (256 == (mEngineType & 0x100));
	}
	
	public final boolean hasSecretCodecFlag() {
		return (512 == (mEngineType & 0x200));
	}
	
	@SneakyThrows
	public void onInit() {
		SpeechLog.info(TAG, "onInit");

		// A session cancelled before init runs returns here without building a recorder or feeder.
		if(isIdle()) {
			SpeechLog.warn(TAG, "isIdle: " + isIdle());
			return;
		}
		
		if(null == mIvwEngine) {	
			throw new SpeechException2(21003);
		}
		
		// The mode is fixed here. Enrolling uses getState, update and writeData, and waking uses
		// getVersion, create and readData. Changing mWakeMode or mVprMode later does not switch
		// the feeder.
		if(WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
			mAudioFeeder = new AudioFeeder(){

				@Override
				public int getSize() {
					return mIvwEngine.getState();
				}

				@Override
				public int prepare(ParamMap params) {
					return mIvwEngine.update(params);
				}

				@Override
				public int feed(byte[] audio, int count) {
					return mIvwEngine.writeData(audio, count);
				}
			};
		}
		else {
			mAudioFeeder = new AudioFeeder(){

				@Override
				public int getSize() {
					return mIvwEngine.getVersion();
				}

				@Override
				public int prepare(ParamMap params) {
					return mIvwEngine.create(params);
				}

				@Override
				public int feed(byte[] audio, int count) {
					return mIvwEngine.readData(audio, count);
				}
			};
		}
		
		if(hasCaeFlag()) {

			// With both flag bits set, enrolling in either mode is rejected with 20012.
			if(hasSecretCodecFlag() && (WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode))) {
				throw new SpeechException2(20012, "not support mix enroll");
			}
			
			if(ZERO_SHOT_MODE_RECOGNIZE.equals(mWakeMode)) 
			{	
				mZeroShotMode = getParams().getString("wake_recog_mode", mZeroShotMode);
			}
		}
		
		// Engine bounds come from the params, or else from the field defaults 600 and 2000.
		if(WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
			int enrollMinTime = getParams().getInt("vpr_enroll_min_time", mEnrollMinTime);
			int enrollMaxTime = getParams().getInt("vpr_enroll_max_time", mEnrollMaxTime);
			mIvwEngine.setParam("vpr_enroll_min_time", String.valueOf(enrollMinTime));
			mIvwEngine.setParam("vpr_enroll_max_time", String.valueOf(enrollMaxTime));
		}
		
		mIvwFactory = BaseResultAnalyser.createInstance();
		
		// Source -1 means init() already created and started an ExtRecorder. Otherwise a mic
		// recorder is used, or a FileRecorder when source_pcm_path is set, reading at
		// record_read_rate (default 40).
		if(-1 == mAudioSource) {
			if(3 >= SpeechLog.getLogLevel()) {
				SpeechLog.debug(TAG, "ExtRecorder already started.");
			}
		}
		else {
			
			String path = getParams().get("source_pcm_path");
			if(TextUtils.isEmpty(path)) {
				mRecorder = new MicRecorder(mSampleRate, mAudioSource);
			}
			else {
				int readRate = getParams().getInt("record_read_rate", 40);
				mRecorder = new FileRecorder(mSampleRate, readRate, path);
			}
			mRecorder.setListener(mRecordListener);
			mRecorder.start();
		}
		// The listener is told recording started in all three recorder cases.
		mSessionListener.onRecordStart();

		mAudioLogger = new VadAudioFileWriter();
		// is_log_audio is applied only when present. Enabling it attaches the logger to the
		// engine, which needs the concrete IvwEngine type.
		if (getParams().contains("is_log_audio")) {
			boolean isLogAudio = getParams().getBoolean("is_log_audio", false);
			mAudioLogger.setEnabled(isLogAudio);
			if (isLogAudio) {
				((IvwEngine)mIvwEngine).setAudioListener(mAudioLogger);
			}
		}
		String audioLogPath = getParams().get("audio_log_path");
		if(!TextUtils.isEmpty(audioLogPath)) {
			mAudioLogger.setFilePath(audioLogPath);
		} else {
            mAudioLogger.setSubDir("ivw");
        }
		if (WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
			mAudioLogger.setKeepOriginal(false);
		}
		// The key is removed after reading so it is not passed on with the engine params. The
		// default cap is 10.
		int logMaxCount = getParams().getInt("audio_log_max_count", 10);
		getParams().remove("audio_log_max_count");
		mAudioLogger.setLogMaxCount(logMaxCount);
		mAudioLogger.open();

        // Message 2 runs onStart, so the engine is configured only after the recorder and logger
        // exist.
        dispatch(2, ResultPriority.max, false, 0);
	}

	@SneakyThrows
	public void onResult(Message msg) {
		SpeechLog.info(TAG, "onResult");
		boolean isStartRecording = true;
		// arg1 = 1 means last. arg2 = 0 means the result came from the wake engine or buildResult,
		// and arg2 = 1 means it came from the follow-on recognizer.
		boolean isLast = (1 == msg.arg1);
		ResultData resultData = (ResultData)msg.obj;
		if(0 == msg.arg2) {
	    	if(!WAKE_MODE_ENROLL.equals(mWakeMode) && !WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
		    	// After a successful wake in "wake_recog", the wake session becomes a recognizer
		    	// session. The recognizer is created, the message-4 drain loop starts, and the
		    	// result is reported as non-last.
		    	if(ZERO_SHOT_MODE_RECOGNIZE.equals(mWakeMode)) {
		    		if(!resultData.success) {
		    			isLast = true;
		    			isStartRecording = false;
		    		}
		    		else {
		    			mRecognizerIsStarted = true;

		    			speechRecognizer = SpeechFactory.createSpeechRecognizer(context);
		    			mRecognizerListener = new InRecognizerListener();
		    			// The recognizer must not see is_use_cae, so it is swapped for the
		    			// secret-codec flag.
		    			if(mIsUseCae) { // change run mode 
		    				// "is_use_cae" will not use by recognizer
		    				mEngineParams.remove("is_use_cae");
		    				mEngineParams.put("is_use_secret_codec", "" + mIsUseSecretCodec);
		    			}
		    			speechRecognizer.copyParams(mEngineParams);
		    			speechRecognizer.startListening(mRecognizerListener);

						enqueue(obtainMessage(4, 1, 0));
		    			
		    			isStartRecording = false;
		    			isLast = false;
		    		}
		    	}
		    	else if(mIsSecondVerify){
		    		isStartRecording = false;
		    	}
		    	else {
		    		isLast = false;
		    	}
	    	}
	    	else if(0 == msg.arg1) {
				if (mRecordingWakeup) {
					isLast = true;
					isStartRecording = false;
				}
				else {
		    		if(null != mVadData)
		    		{
		    			mVadEngine.stop();
		    			setupVad();
						int errorCode = mVadEngine.start();
						if(0 != errorCode) { // VAD Session
							throw new SpeechException2(errorCode, "VadEngine start fail");
						}
		    		}
		    		mVolumeList.clear();
    				
		    		int errorCode = mIvwEngine.getStatus();
					if(0 != errorCode) {
						throw new SpeechException2(errorCode);
					}

					if (mIsUseCae) {
						mCaeEngine.stop();
						mCaeEngine.setParam("is_aec_enable", "" + mCaeAecEnable);
						errorCode = mCaeEngine.setParam("is_agc_enable", "" + mCaeAgcEnable);
						if(0 != errorCode) {
							// On restart only error 20012 from the AGC setting is tolerated. Any
							// other failure ends the session.
							if(20012 == errorCode) {
								SpeechLog.warn(TAG, "CaeEngine setParam fail, default ignore");
							}
							else {
								throw new SpeechException2(errorCode, "CaeEngine setParam fail");
							}
						}
						if(!TextUtils.isEmpty(mCaeMaxPower)) {
							errorCode = mCaeEngine.setParam("cae_max_power", mCaeMaxPower);
							if(0 != errorCode) {
								throw new SpeechException2(errorCode, "CaeEngine setParam fail");
							}
						}
						errorCode = mCaeEngine.start();
						if(0 != errorCode) { // CAE Session
							throw new SpeechException2(errorCode, "CaeEngine start fail");
						}
					}

					dispatch(3, ResultPriority.max, false, 0);
				}
	    	}
	    	else {
	    		isStartRecording = false;
	    	}

	    	// Recording stops only on a last result with no optimization pending. With OptmInfo
	    	// present, ending is deferred to onIvwOptm.
	    	if(isLast && (null == resultData.optmInfo)) {
	    		stopRecord();
	    	}
	    	
			Bundle obj = new Bundle();
			obj.putByteArray("key_ivw_audio", resultData.ivwAudio);
			obj.putByteArray("key_raw_audio", resultData.rawAudio);
	    	if(null != resultData.caeAudio) {
	    		obj.putByteArray("key_cae_out_audio", resultData.caeAudio);
	    	}
	    	mSessionListener.onResult(resultData.results, isLast, obj);
	    	if(isStartRecording) {
				mSessionListener.onRecordStart();
	    	}
		}
		else {
			if(isLast && (null == resultData.optmInfo)) {
				stopRecord();	
			}
			mSessionListener.onResult(resultData.results, isLast,null);
		}
		
		if(null != resultData.optmInfo) {
			// canWake is overwritten with isLast, so the delayed upload ends the session only if
			// this result was last.
			resultData.optmInfo.canWake = isLast;
			Message m = obtainMessage(11, resultData.optmInfo);					
			scheduleMessage(m, ResultPriority.normal, false, (int) resultData.optmInfo.delay);
		}
		else if(isLast) {
			// A null error ends the session normally, and cancelTimeout drops the pending timeout.
			postError(null);
			cancelTimeout();
		}
	}
	
	@SneakyThrows
	public void onStart() {				
		SpeechLog.info(TAG, "onStart");
		
		int errorCode = 0;
		// The engine must report is_idle "true". Otherwise the handler sleeps 15 ms and
		// re-dispatches itself, and it throws 21005 once mWaitCount passes 40. That gives up to 40
		// retries, at least about 600 ms.
		if(!"true".equals(mIvwEngine.getParam("is_idle"))) {
			errorCode = 21005;
		}
		if(0 != errorCode) {
			if(40 < ++mWaitCount || 21005 != errorCode) {
				throw new SpeechException2(errorCode);
			}
			if(!isIdle())
			{
				Thread.sleep(15);
				dispatch(2, ResultPriority.max, false, 0);
			}
			return;
		}
		if(isIdle()) {
			return;
		}

		// Both focus keys are removed after reading, so they are not passed to the engine when it
		// is prepared. The defaults are focus requested with duration hint 2.
		mIsRequestAudioFocus = getParams().getBoolean("request_audio_focus", true);
		getParams().remove("request_audio_focus");
		int durationHint = getParams().getInt("focus_duration_hint", 2);
		getParams().remove("focus_duration_hint");
		AudioFocusHelper.requestFocus(context, mIsRequestAudioFocus, null, durationHint);
				
		String enrollExpectContent = getParams().getString("enroll_expect_content", null);
		
		// With an ASR engine, the wake engine is initialised against it at a fixed 16000 sample
		// rate. Without one, a configured enroll_expect_content is reported as 22001 to the
		// listener and through postError, and setup still continues.
		if(null != asrEngine) {
			asrEngine.setParameter("dwa", "1");

			Bundle bundle = new Bundle();
			bundle.putString("enroll_expect_content", enrollExpectContent);
			bundle.putString("grammar_path", getParams().get("asr_grammar_build_path"));
			bundle.putInt("sample_rate", 16000);
			bundle.putBoolean("is_only_ver_ctrl", false);
			mIvwEngine.init(asrEngine, mSessionListener, bundle);
		}
		else if(!TextUtils.isEmpty(enrollExpectContent)) {
			SpeechException2 e = new SpeechException2(22001, String.format("please make sure setup asr resource before initEngine,"
					+ "because enroll expect content is %s, but asr engine is null, ", enrollExpectContent));
			mSessionListener.onError(e);
			postError(e);
		}
		
		mIsUseCae = getParams().getBoolean("is_use_cae", mIsUseCae);
		// onAudioIn reads this engine param back to decide whether raw audio goes to CAE.
		mIvwEngine.setParam("is_use_cae", String.valueOf(mIsUseCae));
		mIsUseSecretCodec = getParams().getBoolean("is_use_secret_codec", mIsUseSecretCodec);
		
		SpeechLog.debug(TAG, "mIsUseCae:"+mIsUseCae);

		if (mIsUseCae) {
			if (null == mCaeEngine) {
				throw new SpeechException2(21003, "CaeEngine = null");
			}
			mCaeEngine.setListener(caeEventListener);
			// CAE and the secret codec are exclusive, so CAE forces the codec off.
			mIsUseSecretCodec = false;
			errorCode = mCaeEngine.init(context, getParams());
			if(0 != errorCode) {
				throw new SpeechException2(errorCode, "CaeEngine create fail");
			}
			
			getParams().remove("cae_scene");
			mCaeEngine.setParam("td_resource_path", mTdResourcePath);
			
			errorCode = mCaeEngine.setParam("ext_recorder_samplerate", "" + mSampleRate);
			if(0 != errorCode) {
				throw new SpeechException2(errorCode, "CaeEngine set sample_rate failed");
			}
			SpeechLog.info(TAG, "cae sample_rate: " + mSampleRate + " -> 16000");
			// From here on the session treats audio as 16000, since CAE output is fed at that
			// rate.
			mSampleRate = 16000;
			
			// An AEC or AGC setting failure with 20012 is ignored only when the key was not given
			// explicitly. A failed explicit request throws. The accepted values are stored so
			// onResult can reapply them on restart.
			boolean hit = getParams().contains("is_aec_enable");
			boolean aecEnable = getParams().getBoolean("is_aec_enable", mCaeAecEnable);
			getParams().remove("is_aec_enable");
			errorCode = mCaeEngine.setParam("is_aec_enable", "" + aecEnable);
			if(0 != errorCode) {
				if(!hit && 20012 == errorCode) {
					SpeechLog.warn(TAG, "CaeEngine setParam fail, default ignore");
				}
				else {
					throw new SpeechException2(errorCode, "CaeEngine setParam fail");
				}
			}
			mCaeAecEnable = aecEnable;
			hit = getParams().contains("is_agc_enable");
			boolean agcEnable = getParams().getBoolean("is_agc_enable", mCaeAgcEnable);
			getParams().remove("is_agc_enable");
			errorCode = mCaeEngine.setParam("is_agc_enable", "" + agcEnable);
			if(0 != errorCode) {
				if(!hit && 20012 == errorCode) {
					SpeechLog.warn(TAG, "CaeEngine setParam fail, default ignore");
				}
				else {
					throw new SpeechException2(errorCode, "CaeEngine setParam fail");
				}
			}
			mCaeAgcEnable = agcEnable;
			if(getParams().contains("cae_max_power")) {
				String maxPower = getParams().remove("cae_max_power");
				errorCode = mCaeEngine.setParam("cae_max_power",
						maxPower);
				if(0 != errorCode) {
					throw new SpeechException2(errorCode, "CaeEngine setParam fail");
				}
				mCaeMaxPower = maxPower;
			}
			
			errorCode = mCaeEngine.start();
			// The started flag is set before the error check, so onExited also stops a CAE whose
			// start failed.
			mCaeIsStarted = true;
			if(0 != errorCode) { // CAE Session
				throw new SpeechException2(errorCode, "CaeEngine start fail");
			}
		}

		// Written back into the params so the feeder's prepare call sees the final codec choice.
		getParams().put("is_use_secret_codec", "" + mIsUseSecretCodec);

		boolean vadEnable = getParams().getBoolean("vad_enable", true);
		getParams().remove("vad_enable");
		if(vadEnable) {
			if(null == mVadEngine) {
				throw new SpeechException2(22001, "VadEngine = null");
			}
			errorCode = mVadEngine.setParam("is_use_secret_codec", "" + mIsUseSecretCodec);
			if(0 != errorCode) {
				throw new SpeechException2(errorCode, "VadEngine setParam fail");
			}
			// Only an engine type of exactly 512 creates a VAD session with VadData. Otherwise
			// mVadData stays null, and onAudioIn uses the VAD engine only to measure volume.
			if(512 == mEngineType) {// prep VAD Session
				errorCode = mVadEngine.createEngine();
				if(0 != errorCode)
				{
					throw new SpeechException2(errorCode, "VadEngine create fail");
				}
				setupVad();
				mVadData = new VadData();
				errorCode = mVadEngine.start();
				mVadIsStarted = true;
				if(0 != errorCode) {
					throw new SpeechException2(errorCode, "VadEngine start fail");
				}
			}
		}

		mKeepAlive = getParams().getBoolean("keep_alive", mKeepAlive);
		getParams().remove("keep_alive");
		
		// The uploader is kept only when it was provided, the codec is off, nothing is enrolling,
		// and its ivwoptm_upload_enable is "true". In that case wake_cm is adjusted in the params
		// and ivw_word_text is split on ';'.
		if(null == mOptmUploader || mIsUseSecretCodec || WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
			mOptmUploader = null;
		}
		else {
			if(getParams().contains("ivwoptm_upload_enable")) {
				boolean isOptm = getParams().getBoolean("ivwoptm_upload_enable", false);
				mOptmUploader.setParam("ivwoptm_upload_enable", "" + isOptm);
			}

			if("true".equalsIgnoreCase(mOptmUploader.getParam("ivwoptm_upload_enable"))) {
				wakeCm = new IvwOptimizeManager.Strategy();
				String cm = getParams().getString("wake_cm", "0");
				cm = wakeCm.adjustCms(cm);
				getParams().put("wake_cm", cm);
				String wakeTexts = getParams().getString("ivw_word_text", null);
				if(!TextUtils.isEmpty(wakeTexts)) {
					mWakeTexts = wakeTexts.split(";");
				}
			}
			else {
				mOptmUploader = null;
			}
		}

		// The listener is attached before prepare so early engine callbacks are not lost.
		// mIvwIsStarted is set before the check so onExited tears down a failed start.
		mIvwEngine.setListener(mSessionEventListener);
		errorCode = mAudioFeeder.prepare(getParams());
		mIvwIsStarted = true;
		if(0 != errorCode) { // IVW Session
			throw new SpeechException2(errorCode, "IvwEngine start fail");
		}

        dispatch(3, ResultPriority.max, false, 0);
	}
	
	public final int buildResult(VerifyResult verifyResult, OptmInfo optmInfo) {
		// Begin and end stay -1 when there is no secondary result. In that case no wake audio is
		// logged or queued.
		long beginMs = -1, endMs = -1;		
		if(null != verifyResult.secondaryParams) {
			beginMs = verifyResult.secondaryParams.startTime;
			endMs = verifyResult.secondaryParams.endTime;
			byte[] ivwAudio = verifyResult.secondaryParams.bufA;
			if(null != mAudioLogger && null != ivwAudio) {
				mAudioLogger.writeWakeUpAudio(ivwAudio, 0, ivwAudio.length);
			}		
		}        

    	if(null != verifyResult.secondaryParams) {
    		// Outside "wake_recog" this runs only with logging enabled, and queueWakeAudio then
    		// only computes and debug-logs the range without queuing anything.
    		if(!ZERO_SHOT_MODE_RECOGNIZE.equals(mWakeMode)) {
    			if(null != mAudioLogger && mAudioLogger.isEnabled()) {
    				queueWakeAudio(beginMs, endMs);
    			}					        		
    		}
    		else {
    			queueWakeAudio(beginMs, endMs);
    		}
		}
    	
    	resolveResourcePath();

		ArrayList<ViaAsrResult> results = new ArrayList<ViaAsrResult>();
		mIvwFactory.parseResult(mResourcePath, results, verifyResult);

		ResultData resultData = new ResultData();
		resultData.results = results;
		// An inactive state marks the result as failed, which onResult treats as a finished
		// "wake_recog" session.
		if(null != verifyResult.stateInfo && !verifyResult.stateInfo.active) { // judge not right
			resultData.success = false;
		}
		resultData.optmInfo = optmInfo;		
		if(null != verifyResult.secondaryParams) {
			resultData.ivwAudio = verifyResult.secondaryParams.bufA;
		}
		if(null != verifyResult.primaryParams) {
			resultData.rawAudio = verifyResult.primaryParams.bufA;
			resultData.caeAudio = verifyResult.primaryParams.bufC;
		}
		// arg1 = 1 (last) unless keep-alive is set. Always returns 0.
		Message msg = obtainMessage(5, mKeepAlive ? 0 : 1, 0, resultData);
		sendResultMessage(msg);
		return 0;
	}
	
	public final void queueWakeAudio(long beginMs, long endMs) {
    	ParamMap extraParams = getParams();
		int bos = 0;
		long wakeBeginMs = 0;
		long offsetMs;
		// Picks where the wake audio starts. Example: begin 1000 and end 1800 span 800 ms, so with
		// bos 250 it starts at 750. Begin 500 and end 3000 span 2500 ms, over 2000, so it keeps
		// only the last 2000 ms from 1000. A negative offset leaves the start at 0.
		if(!ZERO_SHOT_MODE_ONE_SHOT.equals(mZeroShotMode)) {
			if(2000 < (endMs - beginMs)) {
				offsetMs = (endMs - 2000);
			}
			else {
				if(extraParams.contains("ons_bos")) {
					bos = extraParams.getInt("ons_bos", 250);
				}
				else {
					bos = 250;
				}
				offsetMs = (beginMs - bos);
			}
			if(0 <= offsetMs) {
				wakeBeginMs = offsetMs;
			}
		}
		else {
			if(extraParams.contains("ons_bos")) {
				bos = extraParams.getInt("ons_bos", 150);
			}
			else {
				bos = 150;
			}
			offsetMs = (endMs - bos);
			if(0 <= offsetMs) {
				wakeBeginMs = offsetMs;
			}
		}
		if(3 >= SpeechLog.getLogLevel()) {
			SpeechLog.debug(TAG, "beginMs " + beginMs+ " -> "+ wakeBeginMs);
			SpeechLog.debug(TAG, "endMs " + endMs+ " -> "+ (long)(-1));
		}
    	
    	if(mIsUseSecretCodec) {
    		// The start is scaled down when the codec is on, matching the scaleUp applied to cache
    		// totals in onSessionResult.
    		wakeBeginMs = CodecUtils.scaleDown(wakeBeginMs);
    	}
		if(ZERO_SHOT_MODE_RECOGNIZE.equals(mWakeMode)) {
			byte[] wakeBuf = mAudioCache.readRange(wakeBeginMs, -1);
			
			if(null == wakeBuf) {
				SpeechLog.error(TAG, "getWakeAudio | wakeBuf is null");
				return;
			}
			
			int FRAME_SIZE;
			if(!mIsUseSecretCodec) {	
				FRAME_SIZE = 1280;
			}
			else {
				FRAME_SIZE = 64;
			}
			// Splits the cached audio from the start to the end of the cache into fixed frames
			// plus a short tail. Example: 3000 bytes with 1280-byte frames gives two frames and
			// one 440-byte remainder.
			int cnt = wakeBuf.length / FRAME_SIZE;										
			for(int i = 0; i < cnt; i++) {
				byte[] buf = new byte[FRAME_SIZE];
				System.arraycopy(wakeBuf, FRAME_SIZE * i, buf, 0, FRAME_SIZE);
				mAudioQueue.offer(buf);
			}
			int rem = wakeBuf.length % FRAME_SIZE;
			if(0 != rem) {
				byte[] buf = new byte[rem];
				System.arraycopy(wakeBuf, FRAME_SIZE * cnt, buf, 0, rem);
				mAudioQueue.offer(buf);
			}
		}	
	}
	
	public final void onIvwOptm(Message msg) {
		OptmInfo optmInfo = (OptmInfo)msg.obj;
		// Uploads the cached range chosen by the strategy, along with the wake text and the
		// ivwoptm_ischar param.
		byte[] audio = mAudioCache.readRange(optmInfo.optmBeginMs, optmInfo.optmEndMs);
		SpeechLog.info(TAG, "wakeText = " + optmInfo.wakeText +", audio.length = "
			+ (audio == null ? null : audio.length) + ", optmBeginMs = "
			+ optmInfo.optmBeginMs + ", optmEndMs = " + optmInfo.optmEndMs);

		int ret = mOptmUploader.offerAudio(audio, optmInfo.wakeText, getParams().get("ivwoptm_ischar"));
		if(3 >= SpeechLog.getLogLevel()) {
			SpeechLog.debug(TAG, "IvwOptm offer status = " + ret);
		}

		// Ends the session only when waking was allowed. A refused wake keeps listening.
		if(optmInfo.canWake) {
			postError(null);
			cancelTimeout();
		}
	}
	
	public final void onParamsUpdate(Message msg) {
		// Only two keys are acted on, and all others are skipped. The first failure is logged and
		// returns, so later entries in the same map are not applied.
		Map<String, String> params = (Map<String, String>)msg.obj;
		if(null == params)
		{
			return;
		}
		for(Map.Entry<String,String> entry : params.entrySet())
		{
			String key = entry.getKey();
			String errorMsg;
			if("interrupt_wake_up_scene".equals(key))
			{
				if(null != mIvwEngine)
				{
					mIvwEngine.setParam(key, entry.getValue());
					continue;
				}
				errorMsg = "setParameter | mIvwEngine: null";
			}
			else if("cae_max_power".equals(key))
			{
				if(null == mCaeEngine)
				{
					errorMsg = "setParameter | mCaeEngine: null";
				}
				else
				{
					int errorCode = mCaeEngine.setParam("cae_max_power", entry
							.getValue());
					if(0 == errorCode)
					{
						// Stored so onResult reapplies it when CAE restarts.
						mCaeMaxPower = entry.getValue();
						continue;
					}
					errorMsg = "setParam | mCaeEngine.setParam fail, errorCode: "
							+ errorCode
							+ ", inKey: cae_max_power"
							+ ", value: " + entry.getValue();
				}
			}
			else
			{
				continue;
			}
			SpeechLog.error(TAG, errorMsg);
			return;
		}
	}

	@Override
	public void onExited(SpeechException2 error) {
		SpeechLog.info(TAG, "onEnd");
		
		// Teardown releases the recorder, logger, cached and queued audio and the recognizer
		// first, then stops only the engines that were started, before the base exit and the
		// listener callbacks.
		stopRecord();
		if(null != mAudioLogger) {
			mAudioLogger.closeFiles();
			mAudioLogger = null;
		}

		mAudioCache.reset();
		mAudioQueue.clear();
		if(null != speechRecognizer) {
			speechRecognizer.setControllerState(false);
			SpeechFactory.destroySpeechRecognizer();
		}
		if(mVadIsStarted && null != mVadEngine) {
			mVadEngine.stop();
		}
		if(mCaeIsStarted && null != mCaeEngine) {
			mCaeEngine.stop();
		}
		
		AudioFocusHelper.abandonFocus(context, mIsRequestAudioFocus, null);
		
		// For the wake engine, teardown is just the feeder's getSize call. That calls getState
		// when enrolling and getVersion otherwise.
		if(mIvwIsStarted && null != mAudioFeeder) {
			mAudioFeeder.getSize();
		}
		
		super.onExited(error);

		if(cancelled) {
			if(3 >= SpeechLog.getLogLevel()) {
				SpeechLog.debug(TAG, "user cancel");
			}
		}
		
		// The error, if any, is reported before onEnd, and onEnd is always called.
		if(null != error) {
			mSessionListener.onError(error);
		}
		mSessionListener.onEnd();
	}

	@Override
	public void cancel(boolean difference) {
		// The recognizer is switched off before the base cancel while the session is still active.
		if(false == isIdle()) {
			if(null != speechRecognizer) {
				speechRecognizer.setControllerState(false);
			}			
		}
		
		super.cancel(difference);
	}

	@SneakyThrows
	public void onAudioIn(Message msg) {
		if(isIdle()) {
			SpeechLog.warn(TAG, "onAudioIn | isIdle: " + isIdle());
			return;
		}

		byte[] audio = (byte[])msg.obj;
		int actionType = msg.arg1;
		// arg1 = 1 marks audio already processed by CAE.
		boolean isCae = (1 == actionType);

		// When CAE is on, raw audio only goes to CAE here, and CAE's output comes back as arg1 =
		// 1. An empty chunk ends CAE input.
		if(Boolean.valueOf(mIvwEngine.getParam("is_use_cae")) && !isCae) {
			mCaeEngine.setListener(caeEventListener);
			if(audio.length > 0) {
				int errorCode = mCaeEngine.writeAudio(audio, audio.length);
				if (WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
					// In enroll, 100301 from CAE marks speech start. A flush is then forced with
					// pending code 100603 if none was forced before, or at least 32000 bytes have
					// passed since the last one, and no code is pending. Example: after a flush at
					// byte 10000, the next one can happen from byte 42000.
					if(100301 == errorCode) {
						mCaeSpeechStarted = true;
					}
					if(mCaeSpeechStarted) {
						if( (0 > mSpeechStartPos || 32000 <= (mEnrollAudioBytes - mSpeechStartPos))
								&& (0 == mPendingErrorCode)) {
							mCaeSpeechStarted = false;
							mSpeechStartPos = mEnrollAudioBytes;
							mPendingErrorCode = 100603;
							flushEngine();
						}
	        		}
		        }
			}
			else {
                final int errorCode = mCaeEngine.endAudio();
                if (errorCode != 0) {
                    throw new SpeechException2(errorCode, "CaeEngine.endAudio errorCode = " + errorCode);
                }
			}
			return;
		}
		
		// Every chunk that reaches the wake path is cached, which keeps the cache positions used
		// by queueWakeAudio and onIvwOptm in line with the audio fed.
		mAudioCache.write(audio, audio.length);
		
		if (!mRecognizerIsStarted) {
			if (null != mVadEngine) {
				int volume = 0;
				// With VadData, an empty chunk flushes the VAD first, processAudio updates the VAD
				// state, and feedAudio(null, 0) reads back the volume. Without it, feedAudio on
				// the chunk returns the volume directly.
				if (null != mVadData) {
					if (0 == audio.length) {
						mVadEngine.flush();
					}
					mVadEngine.processAudio(audio, audio.length, mVadData);
					// get volume
					volume = mVadEngine.feedAudio(null, 0);
				} else {
					volume = mVadEngine.feedAudio(audio, audio.length);
				}
				mSessionListener.onVolume(volume);

		    	if(WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
					if(null != mVadData && null != mVadData.data) {
						mVolumeList.add(volume);
					}
		    	}
			}

	    	if(WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
	    		mEnrollAudioBytes += audio.length;
	    	}
			int errorCode = 0;
	    	if(audio.length > 0) {    		
	    		errorCode = mAudioFeeder.feed(audio, audio.length);
	    	}
			if(0 != errorCode) { // IVW Session
				throw new SpeechException2(errorCode);
			}
			// Non-empty chunks return unless the VAD reports an end: 19 (speech end) and 21
			// (speech timeout) fall through to flushEngine. Index 20 throws 100602 outside VPR
			// enroll; in VPR enroll it sets 100602 if nothing is pending, and otherwise returns.
			if(audio.length > 0) {
				if(null == mVadData) {
					return;
				}
				if(1025 == mVadData.index) {
					SpeechLog.info(TAG, "vadCheckData speech start");
					return;
				}
				switch(mVadData.index) {
		        	case 18: {
		        		return;
		        	}
		    		case 19:
		    		case 21: {
		    			// 若录音音量小于 1 则报 100604
		    			if(mVolumeList.size() > 0) {
		    				int sum = 0;
		    				for(int value : mVolumeList) {
		    					sum += value;
		    				}
		    				int averageVolume = sum / mVolumeList.size();
		    				SpeechLog.info(TAG, "on SpeechEnd or SpeechTimeout | averageVolume : " + averageVolume);
		    				if(averageVolume < 1) {
		    					mPendingErrorCode = 100604;
		    				}
		    			}
		    			
		    			if(19 == mVadData.index) {
		    				SpeechLog.info(TAG, "vadCheckData speech end");
		    			}
		    			else if(21 == mVadData.index) {
		    				SpeechLog.info(TAG, "vadCheckData speech timeout");
		    			}
		    			break;
		        	}
		    		case 20: {
		    			SpeechLog.info(TAG, "vadCheckData response timeout");
		    			if(!WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
		    				throw new SpeechException2(100602, "vadCheckData response timeout");
		    		    }
		    			else if(0 == mPendingErrorCode) {
		    				mPendingErrorCode = 100602;
		    		    }
		    			else {
		    				return;
		    			}
		    			break;
		        	}
		        	default: {
		        		SpeechLog.warn(TAG, "unsupported mVadData.index: " + mVadData.index);
		        		return;
		        	}
		        }
			}
		}
		else if(audio.length > 0) {
    		mAudioQueue.offer(audio);
    		return;
		}

        flushEngine();
	}

	public final void flushEngine() throws SpeechException2 {
		SpeechLog.info(TAG, "flushEngine");
		// In "wake_recog" a running recognizer is just stopped. Otherwise, outside enroll, an
		// engine error throws, and postError(null) ends the session. The timeout is cancelled only
		// when no result message 5 is still queued.
		if(ZERO_SHOT_MODE_RECOGNIZE.equals(mWakeMode)) {
			if(mRecognizerIsStarted) {
				speechRecognizer.stopRecording();
				return;
			}
			if(isIdle()) {
				return;
			}
			int errorCode = mIvwEngine.getErrorCode();
			if(0 != errorCode) {
				throw new SpeechException2(errorCode);
			}
			postError(null);
			if(hasMessages(5)) {
				return;
			}
		}
		else if(WAKE_MODE_ENROLL.equals(mWakeMode) || WakeuperSession.VPR_MODE_ENROLL.equals(mVprMode)) {
			// Enroll hands the pending code to the engine, then resets it to 0, so each code is
			// delivered once.
			if(!isIdle()) {
				int errorCode = mIvwEngine.setFlag(mPendingErrorCode);
				mPendingErrorCode = 0;
				if(0 != errorCode) {
					throw new SpeechException2(errorCode);
				}
				if(!isIdle() && stopFlag) {
					stopFlag = Boolean.FALSE;
					mSessionListener.onEnd();
				}
			}
			return;
		}
		else {
			if(isIdle()) {
				return;
			}
			int errorCode = mIvwEngine.getErrorCode();
			if(0 != errorCode) {
				throw new SpeechException2(errorCode);
			}
			postError(null);
			if(hasMessages(5)) {
				return;
			}
		}
		cancelTimeout();
	}
	
	@SneakyThrows
	public void onAudioWrite(Message msg) {
		if(1 == msg.arg1) {
			// arg1 = 1 is the drain loop. While the recognizer records, queued chunks are written
			// in order and write errors are only logged. The handler then re-enqueues itself every
			// 10 ms.
			if(ZERO_SHOT_MODE_RECOGNIZE.equals(mWakeMode)) {
				while(mSpeechRecognizing && !isIdle() && !mAudioQueue.isEmpty()) {
					byte buf[] = mAudioQueue.poll();
					int errorCode = speechRecognizer.writeAudio(buf, 0, buf.length);

					if(0 != errorCode) {
						SpeechLog.error(TAG, "mSpeechRecognizer.writeAudio errorCode = " + errorCode);
					}
				}
	
				Thread.sleep(10);
				
				enqueue(obtainMessage(4, 1, 0));
			}
		}
		else {
			// Any other arg1 is the end-of-listening path. It marks stopFlag and pushes an empty
			// chunk straight through onAudioIn as end of audio.
			stopFlag = true;
			onAudioIn(obtainMessage(10, new byte[0]));
		}
	}

	@Override
	public void onProcess(Message msg) {		
		super.onProcess(msg);
		// Message codes: 1 init, 2 start, 10 audio in, 4 audio write or end, 5 result, 12 param
		// update, 11 optimization upload.
		switch(msg.what) {	
		
			case 1: {
				onInit();
				break;
			}
	
			case 2: {   
				onStart();
				break;
			}
	
			case 10:{
				onAudioIn(msg);
				break;
			}
		
			case 4:{
				onAudioWrite(msg);
				break;
			}
			
			case 5: {
				onResult(msg);						
				break;
			}
			case 12:
			{
				onParamsUpdate(msg);
				break;
			}
			case 11: {
				onIvwOptm(msg);
				break;
			}
			default:
				break;
		}
	}
	
	public final void sendResultMessage(Message msg) {
    	// Max priority is used only when no result is waiting. Otherwise the message goes in at
    	// normal priority.
    	scheduleMessage(msg, hasMessages(5) ? ResultPriority.normal : ResultPriority.max, false, 0);
	}
	
	public final void setupVad() throws SpeechException2 {
		String timeOut = getParams().get("vad_time_out");
		String eosTime = getParams().get("vad_front_time");
		String endTime = getParams().get("vad_end_time");
		// Empty params fall back to vad_front_time 5000, vad_end_time 700 and vad_time_out 20000.
		// The "bos" and "eos" log labels refer to the front and end times.
		if(TextUtils.isEmpty(eosTime)) {
			eosTime = "5000";
		}
		if(TextUtils.isEmpty(endTime)) {
			endTime = "700";
		}
		if(TextUtils.isEmpty(timeOut)) {
			timeOut = "20000";
		}
		SpeechLog.info(TAG, "bos:" + eosTime);
		SpeechLog.info(TAG, "eos:" + endTime);
		SpeechLog.info(TAG, "timeout:" + timeOut);

		int errorCode = mVadEngine.setParam("vad_time_out", timeOut);
		if (0 != errorCode) {
			throw new SpeechException2(errorCode, "VadEngine setParam fail");
		}

		errorCode = mVadEngine.setParam("vad_front_time", eosTime);
		if (0 != errorCode) {
			throw new SpeechException2(errorCode, "VadEngine setParam fail");
		}

		errorCode = mVadEngine.setParam("vad_end_time", endTime);
		if (0 != errorCode) {
			throw new SpeechException2(errorCode, "VadEngine setParam fail");
		}

		// WAV output is always enabled, and any failed setting throws.
		errorCode = mVadEngine.setParam("vad_wav_enable", "true");
		if (0 != errorCode) {
			throw new SpeechException2(errorCode, "VadEngine setParam fail");
		}
	}


	
	// public methods
	public void setIvwEngine(WakeEngine ivwEngine) {
		// The setters lock the same monitor as startListening, endListening and writeAudio.
		synchronized (this) {
			mIvwEngine = ivwEngine;
		}
	}
	
	public void setCaeEngine(CaeEngine caeEngine) {
		synchronized (this) {
			mCaeEngine = caeEngine;
		}
	}
	
	public void setEngineParams(ParamMap params) {
		mEngineParams = params;
	}
	
	public void setVadEngine(VadEngine mVadEngine) {
		this.mVadEngine = mVadEngine;
	}
	
	public void setOptmUploader(IvwOptimizeManager optmUploader) {
		synchronized (this) {
			mOptmUploader = optmUploader;
		}
	}
	
	public int setParameter(String key, String value) {
		// The path is only stored here. onStart passes it to CAE.
		if("td_resource_path".equals(key)){
			mTdResourcePath = value;
			return 0;
		}
		Map<String,String> params= new HashMap<String, String>();
		params.put(key, value);
		if(!"cae_max_power".equals(key)) {
			if("is_ivw_second_verify".equals(key)) {
				// Any value other than exactly "false" turns second verify on.
				if(value.equals("true") || !value.equals("false"))
					mIsSecondVerify = true;
				else
					mIsSecondVerify = false;
				return 0;
			}
	        if("is_agc_enable".equals(key)) {
	            // Stored for the next CAE start or restart, not applied right away.
	            mCaeAgcEnable = Boolean.parseBoolean(value);
	            return 0;
	        }
			// Only interrupt_wake_up_scene and cae_max_power reach message 12. Other keys are
			// ignored, and 0 is still returned.
			if(!"interrupt_wake_up_scene".equals(key)) {
				return 0;
			}
		}
		enqueue(obtainMessage(12, params));
		return 0;
	}

	@Override
	public void init() {
        // An external source needs its recorder before the session starts, so writeAudio has a
        // target. A start failure is reported through postError.
        if (-1 == mAudioSource) {
            try {
				mRecorder = new ExtRecorder(mSampleRate);
				mRecorder.setListener(mRecordListener);
				mRecorder.start();
				SpeechLog.info(TAG, "ExtRecorder startRecording OK ");
            } catch (final SpeechException2 e) {
                SpeechLog.errorThrowable(TAG, "", e);
                postError(e);
            }
        }
		// Removed so the source setting is not carried on into the engine params.
		getParams().remove("audio_source");
        super.init();
	}

	public void startListening(AsrListener listener) {
		synchronized (this) {
			SpeechLog.info(TAG, "startListening");
			// stopFlag is reset so a previous stop does not end the new session.
			mSessionListener = listener;
			stopFlag = false;
			init();
		}    	
	}
	
	public boolean endListening() {
		synchronized (this) {
			SpeechLog.info(TAG, "endListening");
			// Message 4 with the normal send goes to onAudioWrite's end path. Always returns true.
			if(!isIdle()) {
				sendNormal(4);			
			}
		}
		
		return true;
	}	
	
	public final void stopRecord() {
		// The null check makes repeated calls harmless, so onRecordEnd fires once per recorder.
		if (null != mRecorder) {
			mRecorder.stop();
			mRecorder = null;
			mSessionListener.onRecordEnd();
		}
	}

	public int setCaeEnabled(boolean isEnable) {
		// Returns 10112 when no CAE engine is set.
		if (null != mCaeEngine) {
			return mCaeEngine.setAudioEnabled(isEnable);
		}
		else
			return 10112;
	}

	/**
	 * write audio data to ASR record
	 */

	public int writeAudio(byte[] buf, int offset, int length) {
		synchronized (this) {
			// Accepted only for the external source (-1), and 20012 otherwise. With no recorder it
			// returns 0 and drops the data. A write error goes to onStatus like a recorder fault,
			// so a positive code ends the session.
			if(-1 != mAudioSource) {
				SpeechLog.warn(TAG, "writeAudio | not ext recording");
				return 20012;
			}

			if (null == mRecorder) {
				SpeechLog.warn(TAG, "writeAudio | mRecorder is null");
				return 0;
			}
			try {
				mRecorder.write(buf, offset, length);
			}
			catch (SpeechException2 e) {
				SpeechLog.errorThrowable(TAG, "", e);
				mRecordListener.onStatus(e.getErrorCode());				
			}
		}
		return 0;
	}


}
