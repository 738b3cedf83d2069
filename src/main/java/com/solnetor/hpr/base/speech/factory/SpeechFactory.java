/*
 * Gives out shared speech engines per process. The recognizer, the voice wakeuper and the cry
 * wakeuper each have one static instance and a counter of create calls. Every create first runs
 * initParam, which sets up the configuration manager and the MSC settings once. It then builds the
 * engine lazily from the application context and raises that engine's counter. A destroy lowers
 * the counter and, at zero, clears the field and destroys the engine. None of these methods tears
 * down mEnv.
 */
package com.solnetor.hpr.base.speech.factory;

import android.content.Context;

import com.solnetor.hpr.speechsdk.recognition.AsrMscConfig;
import com.solnetor.hpr.speechsdk.recognition.ConfigManager;
import com.solnetor.hpr.speechsdk.recognition.CryWakeuper;
import com.solnetor.hpr.speechsdk.recognition.DeviceUtils2;
import com.solnetor.hpr.speechsdk.recognition.IAiuiParams;
import com.solnetor.hpr.speechsdk.recognition.MscConfig;
import com.solnetor.hpr.speechsdk.recognition.SpeechAgentHandle;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;
import com.solnetor.hpr.speechsdk.recognition.VoiceWakeuper;

/**
 * Process-wide, reference-counted holder for one shared instance of each speech engine of this
 * SDK copy; every create and destroy runs under the class lock.
 */
public class SpeechFactory {
    private final static String TAG = "SpeechFactory";

    /**
     * Shared instances: each is null until its first create and null again after its last destroy.
     */
    private static IAiuiParams mReco;
    private static VoiceWakeuper mIvw;
    private static CryWakeuper mIcw;
    private static SpeechAgentHandle mAIUIAgent;
    /**
     * Non-null once initParam has run; it is the guard that keeps the setup to a single run.
     */
    private static ConfigManager mEnv;
    /**
     * Public and static; initParam assigns it only while it is null, so a value set earlier is
     * kept.
     */
    public static Context mAppCtx;
    public static String sDid;
    public static String sAppid;

    // 用于引用计数
    private volatile static int mAsrRefCnt = 0;
    /**
     * Each counter tracks outstanding create calls of its engine; the instance is destroyed only
     * when its count returns to zero.
     */
    private volatile static int mIvwRefCnt = 0;
    private volatile static int mIcwRefCnt = 0;

    public static void destroyVoiceWakeuper() {
        synchronized (SpeechFactory.class) {
            SpeechLog.info(TAG, "destroyVoiceWakeuper | refCnt = " + mIvwRefCnt);
            // The count never drops below zero, so an extra destroy call only re-checks the
            // instance instead of going negative.
            if (mIvwRefCnt > 0) {
                mIvwRefCnt--;
            }
            // Example: two creates give a count of 2. The first destroy leaves 1 and keeps the
            // instance; the second reaches 0 and destroys it.
            if (mIvwRefCnt <= 0) {
                if (mIvw != null) {
                    // The field is cleared before destroy() so that a later create builds a fresh
                    // instance even if destroy throws.
                    VoiceWakeuper ivw = mIvw;
                    mIvw = null;
                    ivw.destroy();
                }
            }
        }
    }

    /**
     * These init helpers are not synchronized themselves; they rely on being called under the
     * SpeechFactory lock.
     */
    private static void initReco(Context context) {
        if (null == mReco) {
            // The application context is used so that the shared engine holds no reference to an
            // activity.
            mReco = new IAiuiParams(context.getApplicationContext());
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
     * One-time environment setup guarded by mEnv; later contexts only supply the application
     * context when mAppCtx is still null.
     */
    private static void initParam(Context context) {
        if (null == mEnv) {
            if (null == mAppCtx) {
                // Only the first caller's application context is kept.
                mAppCtx = context.getApplicationContext();
            }
            // mEnv is assigned before the remaining steps, so if one of them throws, later creates
            // skip the whole setup.
            mEnv = ConfigManager.getInstance(mAppCtx);
            // Configuration is read from the caller's context, not the stored application context.
            mEnv.updateConfiguration(context.getResources().getConfiguration(), mAppCtx);
            MscConfig.setAppContext(mAppCtx);
            MscConfig.setDeviceInfo(mEnv.getSettings());
            AsrMscConfig.getInstance();
            DeviceUtils2.registerLogLevelListener();
        }
    }

    public static IAiuiParams createSpeechRecognizer(Context context) {
        synchronized (SpeechFactory.class) {
            // Environment setup always comes before the engine is built; after the first call it
            // returns at once.
            initParam(context);
            initReco(context);
            SpeechLog.info(TAG, "createSpeechRecognizer | refCnt = " + mAsrRefCnt);
            // Every create call counts, even when it returns an instance that already existed, so
            // each must be paired with one destroy call.
            mAsrRefCnt++;
            // Every caller gets the same object, so a destroy that brings the count to zero ends
            // it for all holders.
            return mReco;
        }
    }


    public static void destroySpeechRecognizer() {
        synchronized (SpeechFactory.class) {
            SpeechLog.info(TAG, "destroySpeechRecognizer | refCnt = " + mAsrRefCnt);
            if (mAsrRefCnt > 0) {
                mAsrRefCnt--;
            }
            // Same rule as the wakeuper: the recognizer is destroyed only once every create has
            // been matched by a destroy.
            if (mAsrRefCnt <= 0) {
                if (null != mReco) {
                    IAiuiParams reco = mReco;
                    mReco = null;
                    // The field is cleared before destroy, so a later create builds a new
                    // recognizer even if destroy throws.
                    reco.destroy();
                }
            }
        }
    }


    public static VoiceWakeuper createVoiceWakeuper(Context context) {
        synchronized (SpeechFactory.class) {
            initParam(context);
            initIvw(context);
            SpeechLog.info(TAG, "createVoiceWakeuper | refCnt = " + mIvwRefCnt);
            mIvwRefCnt++;
            return mIvw;
        }
    }

    public static CryWakeuper createCryWakeuper(Context context) {
        synchronized (SpeechFactory.class) {
            initParam(context);
            initIcw(context);
            SpeechLog.info(TAG, "createCryWakeuper | refCnt = " + mIcwRefCnt);
            // Like the other engines, each create raises the count and must be matched by one
            // destroyCryWakeuper.
            mIcwRefCnt++;
            return mIcw;
        }
    }

    public static void destroyCryWakeuper() {
        synchronized (SpeechFactory.class) {
            SpeechLog.info(TAG, "destroyCryWakeuper | refCnt = " + mIcwRefCnt);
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

    public static SpeechAgentHandle getAIUIAgent() {
        synchronized (SpeechFactory.class) {
            // The field is read under the class lock, so the caller sees the value last written
            // under that lock.
            return mAIUIAgent;
        }
    }
}
