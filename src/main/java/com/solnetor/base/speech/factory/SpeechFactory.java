/*
 * Hands out shared speech engines, one per kind: recognizer, synthesizer, voice wakeuper, cry
 * wakeuper and agent. Each engine is created lazily and reference-counted. Every create method
 * first runs initParam, which sets up the application context, environment info, upload data,
 * configuration singletons and log sink on the first call only. It then builds its engine if none
 * exists, increments the engine's count and returns the same instance to every caller. The
 * matching destroy method decrements the count and, at zero, clears the static field before
 * destroying the engine. All create, get and destroy methods lock on SpeechFactory.class, so the
 * counts and fields change under one monitor.
 */
package com.solnetor.base.speech.factory;

import android.content.Context;

import com.solnetor.speechsdk.core.AsrMscConfig;
import com.solnetor.speechsdk.core.Callback;
import com.solnetor.speechsdk.core.CryWakeuper;
import com.solnetor.speechsdk.core.EnvironmentInfo;
import com.solnetor.speechsdk.core.LogUtils2;
import com.solnetor.speechsdk.core.Logger2;
import com.solnetor.speechsdk.core.MscUtil;
import com.solnetor.speechsdk.core.ParamsManager;
import com.solnetor.speechsdk.core.SpeechAgent;
import com.solnetor.speechsdk.core.ParamMap;
import com.solnetor.speechsdk.core.SpeechRecognizer;
import com.solnetor.speechsdk.core.SynthesizerEngine;
import com.solnetor.speechsdk.core.UploadData;
import com.solnetor.speechsdk.core.VoiceWakeuper;

public class SpeechFactory {
    private final static String TAG = "SpeechFactory";

    /**
     * Gates the login step at the end of initParam; it is private and starts false.
     */
    private static boolean mIsNeedDirectLogin = false;
    private static SpeechRecognizer mReco;
    private static VoiceWakeuper mIvw;

    private static SynthesizerEngine mTts;
    private static SpeechAgent mAIUIAgent;
    private static CryWakeuper mIcw;
    private static EnvironmentInfo mEnv;
    /**
     * Public, so it can be assigned from outside; initParam fills it only while it is still null,
     * so a context assigned earlier is kept.
     */
    public static Context mAppCtx;
    public static String sDid;
    public static String sAppid;

    // 用于引用计数
    private volatile static int mAsrRefCnt = 0;
    /**
     * Each count tracks outstanding create calls for one engine. Counts change only inside
     * synchronized(SpeechFactory.class) blocks, and volatile lets readers outside the lock see the
     * latest value.
     */
    private volatile static int mIvwRefCnt = 0;
    private volatile static int mIcwRefCnt = 0;
    private volatile static int mTtsRefCnt = 0;
    private volatile static int mAIUIAgentRefCnt = 0;

    /**
     * An extra destroy is harmless: the count is clamped at zero, and once the field is null
     * nothing is destroyed a second time. For example, two creates leave the count at 2; the first
     * destroy leaves 1 and keeps the engine, and the second brings it to 0 and destroys it.
     */
    public static void destroyVoiceWakeuper() {
        synchronized (SpeechFactory.class) {
            Logger2.info(TAG, "destroyVoiceWakeuper | refCnt = " + mIvwRefCnt);
            if (mIvwRefCnt > 0) {
                mIvwRefCnt--;
            }
            if (mIvwRefCnt <= 0) {
                if (mIvw != null) {
                    VoiceWakeuper ivw = mIvw;
                    // The field is cleared before destroy() runs, so any later create builds a
                    // fresh instance rather than handing back the one being torn down.
                    mIvw = null;
                    ivw.destroy();
                }
            }
        }
    }

    private static void initTts(Context context) {
        if (null == mTts) {
            // Built from the application context, so the static field never holds the Activity or
            // Service that was passed in.
            mTts = new SynthesizerEngine(context.getApplicationContext());
        }
    }

    private static void initReco(Context context) {
        if (null == mReco) {
            mReco = new SpeechRecognizer(context.getApplicationContext());
        }
    }

    private static void initIvw(Context context) {
        if (null == mIvw) {
            mIvw = new VoiceWakeuper(context.getApplicationContext());
        }
    }

    private static void initIcw(Context context) {
        if (null == mIcw) {
            mIcw = new CryWakeuper(context.getApplicationContext());
        }
    }

    /**
     * Unlike the other init helpers, this one passes the caller's context as given. params and
     * callback take effect only when no agent exists yet; later creates get the existing agent and
     * their arguments are ignored.
     */
    private static void initAIUIAgent(Context context, String params, Callback callback) {
        if (null == mAIUIAgent) {
            mAIUIAgent = SpeechAgent.create(context, params, callback);
        }
    }

    private static void initParam(Context context) {
        // mEnv is never reset in this class, so this setup runs once per process no matter how
        // many engines are created and destroyed.
        if (null == mEnv) {
            if (null == mAppCtx) {
                mAppCtx = context.getApplicationContext();
            }
            mEnv = EnvironmentInfo.getInstance(mAppCtx);
            // Reads the current configuration from the caller's context but hands the stored
            // application context to the environment object.
            mEnv.onConfigurationChanged(context.getResources().getConfiguration(), mAppCtx);
            UploadData.setContext(mAppCtx);
            UploadData.setDeviceInfo(mEnv.getSystemInfo());
            // Return values are discarded; these calls exist only to create the singletons during
            // setup.
            AsrMscConfig.getInstance();
            ParamsManager.getInstance();
            LogUtils2.registerLogSink();

            if (mIsNeedDirectLogin) {
                ParamMap params = new ParamMap();
                // Java evaluates arguments left to right, so handleAppidParams(params) runs before
                // params.getValue("key") is read.
                MscUtil.checkAndLogin(UploadData.handleAppidParams(params), params.getValue("key"));
            }
        }
    }

    /**
     * For example, a first call with count 0 builds the recognizer and leaves the count at 1; a
     * second call returns the same object and raises the count to 2.
     */
    public static SpeechRecognizer createSpeechRecognizer(Context context) {
        synchronized (SpeechFactory.class) {
            initParam(context);
            initReco(context);
            Logger2.info(TAG, "createSpeechRecognizer | refCnt = " + mAsrRefCnt);
            mAsrRefCnt++;
            return mReco;
        }
    }

    /**
     * Leaves the count unchanged and returns null if no recognizer has been created or the last
     * one was destroyed; holding the result does not keep the engine alive.
     */
    public static SpeechRecognizer getSpeechRecognizer() {
        synchronized (SpeechFactory.class) {
            return mReco;
        }
    }

    public static SynthesizerEngine createSpeechSynthesizer(Context context) {
        synchronized (SpeechFactory.class) {
            initParam(context);
            initTts(context);
            Logger2.info(TAG, "createSpeechSynthesizer | refCnt = " + mTtsRefCnt);
            mTtsRefCnt++;
            return mTts;
        }
    }

    public static void destroySpeechRecognizer() {
        synchronized (SpeechFactory.class) {
            Logger2.info(TAG, "destroySpeechRecognizer | refCnt = " + mAsrRefCnt);
            if (mAsrRefCnt > 0) {
                mAsrRefCnt--;
            }
            if (mAsrRefCnt <= 0) {
                if (null != mReco) {
                    SpeechRecognizer reco = mReco;
                    mReco = null;
                    reco.destroy();
                }
            }
        }
    }

    public static void destroySpeechSynthesizer() {
        synchronized (SpeechFactory.class) {
            Logger2.info(TAG, "destroySpeechSynthesizer | refCnt = " + mTtsRefCnt);
            if (mTtsRefCnt > 0) {
                mTtsRefCnt--;
            }
            if (mTtsRefCnt <= 0) {
                if (null != mTts) {
                    SynthesizerEngine tts = mTts;
                    mTts = null;
                    tts.destroy();
                }
            }
        }
    }

    public static VoiceWakeuper createVoiceWakeuper(Context context) {
        synchronized (SpeechFactory.class) {
            initParam(context);
            initIvw(context);
            Logger2.info(TAG, "createVoiceWakeuper | refCnt = " + mIvwRefCnt);
            mIvwRefCnt++;
            return mIvw;
        }
    }

    public static CryWakeuper createCryWakeuper(Context context) {
        synchronized (SpeechFactory.class) {
            initParam(context);
            initIcw(context);
            Logger2.info(TAG, "createCryWakeuper | refCnt = " + mIcwRefCnt);
            mIcwRefCnt++;
            return mIcw;
        }
    }

    public static void destroyCryWakeuper() {
        synchronized (SpeechFactory.class) {
            Logger2.info(TAG, "destroyCryWakeuper | refCnt = " + mIcwRefCnt);
            if (mIcwRefCnt > 0) {
                mIcwRefCnt--;
            }
            if (mIcwRefCnt <= 0) {
                if (mIcw != null) {
                    CryWakeuper icw = mIcw;
                    mIcw = null;
                    icw.destroy();
                }
            }
        }
    }

    /**
     * If SpeechAgent.create returns null, the field stays null while the count still rises, and
     * the next create call tries again.
     */
    public static SpeechAgent createAIUIAgent(Context context, String params, Callback callback) {
        synchronized (SpeechFactory.class) {
            initParam(context);
            initAIUIAgent(context, params, callback);
            Logger2.info(TAG, "createAIUIAgent | refCnt = " + mAIUIAgentRefCnt);
            mAIUIAgentRefCnt++;
            return mAIUIAgent;
        }
    }

    /**
     * Like getSpeechRecognizer, this neither changes the count nor guarantees a non-null result.
     */
    public static SpeechAgent getAIUIAgent() {
        synchronized (SpeechFactory.class) {
            return mAIUIAgent;
        }
    }

    public static void destroyAIUIAgent() {
        synchronized (SpeechFactory.class) {
            Logger2.info(TAG, "destroyAIUIAgent | refCnt = " + mAIUIAgentRefCnt);
            if (mAIUIAgentRefCnt > 0) {
                mAIUIAgentRefCnt--;
            }
            if (mAIUIAgentRefCnt <= 0) {
                if (mAIUIAgent != null) {
                    SpeechAgent agent = mAIUIAgent;
                    mAIUIAgent = null;
                    agent.destroy();
                    // Reached only when an agent actually existed and was destroyed, not every
                    // time the count reaches zero.
                    MscUtil.releaseIfUnused();
                }
            }
        }
    }
}
