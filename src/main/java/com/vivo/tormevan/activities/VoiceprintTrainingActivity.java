/*
 * Runs voiceprint enrollment for a wakeup word. An entry screen, either the first view or the
 * care-mode tip card, lets the user pick a word. The start button checks call, recording, playback
 * and sensor state, then shows a begin-tip card, plays a prompt and posts MESSAGE_START_TRAINING
 * so the Trainer prepares. Trainer callbacks (onEvent, onError, onStop2) become Messages on
 * mUiHandler, so status parsing, error dialogs and completion all run on the handler's thread.
 * Shared flags such as mOnTraining, mExitTrain, mTrainFinish, mHangUp and mIgnoreNextInterrupt
 * decide whether calls, audio focus changes, lifecycle stops and talkback playback pause, resume
 * or abort the run. Four failed attempts in a row pause on a confirm card. Completion persists the
 * result and fades to a result card.
 */
package com.vivo.tormevan.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.vivo.tormevan.activities.adapter.WordLinearLayoutManager;
import com.vivo.tormevan.activities.card.CareModeTipCardView;
import com.vivo.tormevan.activities.card.TrainingBeginTipCardView;
import com.vivo.tormevan.activities.card.TrainingCard2View;
import com.vivo.tormevan.activities.card.TrainingConfirmCardView;
import com.vivo.tormevan.activities.card.TrainingFinishCardView;
import com.vivo.tormevan.activities.custom.TrainingStatusView;
import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.model.TrainingCardData;
import com.vivo.tormevan.model.TrainingFinishCardData;

import trainer.Trainer;
import trainer.TrainerBuilder;
import trainer.TrainerCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.wakeup.ui.ItemSpaceDecoration;
import wordlist.WordAdapter;

import app.listener.CodeCallback;
import app.listener.SoundCallback;

import app.util.TrainUtil;
import app.util.ViewSettingsUtils;
import app.util.AudioUtils;
import app.util.VivoDataReportUtil;
import app.util.BuildVersionUtils;
import app.util.VoiceTrainUtil;
import app.util.DisplayUtils;
import app.util.TormeVanUtils;
import app.util.TormeVanLog;
import app.util.PermissionUtils;
import app.util.SpecialStateUtil;

import app.voice.TrainerParams;
import app.voice.WakeupChecker;

import app.wakeup.WakeupConfigManager;
import app.hotword.WakeupWordConfig;
import sva.trainer.TrainerConfig;

import audio.AuditionListener;
import audio.AuditionPlayer;
import audio.TalkbackListener;
import audio.TalkbackController;

import scene.SceneDetector;
import scene.SensorStateManager;

import voice.recognizer.RecognizerWrapper;

/**
 * 声纹训练页
 */
public class VoiceprintTrainingActivity extends BaseActivity
        implements View.OnClickListener, SoundCallback, AdapterView.OnItemClickListener {

    /**
     * Set by selectTrainingWord and by the trainer's createParams callback. It is returned to the
     * caller through createIntent and saved to config when training completes.
     */
    private String mDisplayWakeupWord;                                // 界面展示的唤醒词

    /**
     * Created once by registerActionReceiver and reset to null by unregisterActionReceiver, so a
     * second register or unregister call does nothing.
     */
    private BroadcastReceiver mActionReceiver;
    /**
     * Shared debounce stamp for the start and cancel paths. onCancelClick updates it on every
     * accepted click, while the start path updates it only when training actually begins.
     */
    private long mLastClickTime;

    /**
     * Plays prompts when talkback is off. It also reports begin and end through mAuditionListener,
     * which drives the word highlights and the move to the recording view.
     */
    private AuditionPlayer mAudition;
    /**
     * Created, together with mAudioManager, only in showBeginTipCard when talkback is enabled. It
     * stays null otherwise, so every use is guarded by mTalkbackEnabled.
     */
    private TalkbackController mTalkbackController;
    private AudioManager mAudioManager;

    private TextView mTitle;
    /**
     * Chosen in initViews by ROM version. mCareModeBtn is looked up only on version 13 and above,
     * and stays null below that.
     */
    private View mStartBtn, mNextBtn, mFinishBtn, mCareModeBtn;
    private VRecyclerView mRecyclerView;

    private TrainingCard2View mWakeupTrainCardView;
    /**
     * Built lazily by initTrainer on the first accepted start click. It is set back to null by
     * exitTrain, by onResume when not training, and by onDestroy, which is why almost every use is
     * null-checked.
     */
    private Trainer mTrainer;

    private TextView mTipTextView;
    private View mFirstMainView;
    private LottieAnimationView mLottieAnimationView;
    /**
     * Holds at most one failure dialog. showFailedDialog and exitTrain dismiss it before replacing
     * it or leaving.
     */
    private Dialog mStatusDialog = null;
    private Dialog mPermissionDialog;

    /**
     * -1 means training was never started. exitTrain and the completion message compute mTrainTime
     * from it and publish that value to WakeupChecker.lastTime.
     */
    private long mStartTrainTime = -1L;
    private long mTrainTime = 0L;

    private AlphaAnimation mGoneAnimation;
    private ConstraintLayout mRootView;
    private TextView mDescription;
    private View mNormalMainView;
    private View mCardContainer;
    private TrainingStatusView mTrainingStatusView;
    private View mTopSpace;
    /**
     * Read once when the activity is constructed. The thresholds 11.5, 12 and 13 select button
     * ids, backgrounds and bottom margins.
     */
    private float mSystemVersion = BuildVersionUtils.getRomVersion();
    private TrainingConfirmCardView mTrainingConfirmCardView;
    /**
     * Reused by several show and hide helpers. Each assignment only replaces the reference; an
     * earlier animation keeps running on the view it was started on.
     */
    private AlphaAnimation mShowHideAnimation;
    private ItemSpaceDecoration mItemSpaceDecoration;
    private TrainingBeginTipCardView mTrainingBeginTipCardView;
    private CareModeTipCardView mCareModeTipCardView;
    private String mModelName;
    private WordAdapter mWordAdapter;
    private LinearLayoutManager mWordLayoutManager;
    private TrainingFinishCardView mTrainingFinishCardView;

    /*唤醒词*/
    private int mWakeupWordType = 0;

    /**
     * Filled from config in initData. When the configured type is 3, the word is blanked to an
     * empty string.
     */
    private int mConfigWordType = -1;
    private String mConfigWakeupWord = "";

    // 每次录入对应的提示文本
    private String[] mTrainResult;

    /**
     * Read from the "WakeUpWord" extra in readIntentExtras. Whether it is empty decides the launch
     * type when the handler extra names this activity.
     */
    private String mWakeupWord;

    private final String NAV_GESTURE_KEY = "navigation_gesture_on";

    /**
     * Message ids for mUiHandler. STATUS_CHANGED and ERROR_OCCURED carry the trainer's event index
     * in arg1, its code in arg2 and text in obj. COMPLETED comes from onStop2, START_TRAINING from
     * the begin-tip card, and BACK_TO_HOME advances the trainer with next(). DELAYE_SET_HANGUP
     * polls the phone line once a second.
     */
    private final int MESSAGE_SHOW_NORMAL_VIEW = 0;
    private final int MESSAGE_ERROR_OCCURED = 1;
    private final int MESSAGE_STATUS_CHANGED = 2;
    private final int MESSAGE_COMPLETED_TRAINING = 3;
    private final int MESSAGE_START_TRAINING = 4;
    private final int MESSAGE_BACK_TO_HOME = 5;
    private final int MESSAGE_DELAYE_SET_HANGUP = 6;
    private final int FIRST_STATUS_CODE = 100;
    /**
     * Debounce window in milliseconds. For example, a second tap 300 ms after an accepted one is
     * logged and ignored, while one 600 ms later is handled.
     */
    private final long CLICK_INTERVAL = 500L;

    /**
     * Set when start is pressed while the sensor state is non-zero, and suppresses prompt
     * playback. onResume clears it and schedules mAutoPlayAudioRunnable to retry the start.
     */
    private boolean mIsSensorDialogShowing = false;

    /**
     * Looks up the platform's navigation bar dimension by name. The result is subtracted from
     * bottom margins only when config reports the navigation bar as shown.
     */
    private int getNavigationBarHeight() {
        Resources resources = TormeVanApp.getInstance().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 连续失败 4 次后暂停录入并显示确认页
     */
    private void countTrainingError() {
        // Counts failed attempts since the last success, restart or exit. For example, four
        // failures in a row take it through 1, 2, 3 and 4; on the fourth the trainer pauses, the
        // confirm card appears and the counter returns to 0.
        mErrorCounter++;
        TormeVanLog.logDebug(TAG, "trainingErrorCounter " + mErrorCounter);
        if (mErrorCounter >= 4) {
            // Pausing keeps the trainer from listening while the confirm card is up.
            // restartRecView later restarts it from the card.
            if (mTrainer != null) {
                mTrainer.pause();
            }
            // With talkback on, stops any prompt being spoken and resets the status view to idle,
            // so nothing keeps playing over the confirm card.
            if (mTalkbackEnabled) {
                mTalkbackController.stop();
                mTrainingStatusView.updateStatus(0);
            }
            showConfirmView();
            if (TormeVanUtils.getAutoTest()) {
                TormeVanUtils.notifyTestState("errorTrainCount");
            }
            // Reset here so that after the user retries, another four failures are needed before
            // the card shows again.
            mErrorCounter = 0;
        }
    }

    /**
     * Volatile because it is written from both status handling and exitTrain. Status code 108 also
     * sets it back to 0.
     */
    private volatile int mErrorCounter = 0;

    /**
     * 状态码解析
     */
    private void handleStatusMessage(Message msg) {
        // Messages still queued after exitTrain or onDestroy has dropped the trainer are ignored
        // here.
        if (msg != null && mTrainer != null) {
            TormeVanLog.logDebug(TAG, "NO. " + msg.arg1 + " # current status is " + msg.arg2 + ", msg is " + msg.obj);
            // arg1 is treated as a 1-based attempt number. For example, a ready event (102) with
            // arg1 3 shows mTrainResult[2] and updates the progress text to 3.
            mCurrentTrainCount = msg.arg1;
            int tipResId;

            // Codes 105, 106, 107, 111, 112, 113 and 114 are all failures. Each one idles the
            // status view, shows a tip, speaks a talkback tip, counts an error and, when talkback
            // is off, schedules MESSAGE_BACK_TO_HOME after 100 ms so the trainer moves on. With
            // talkback on, the move on comes from mTalkbackListener.onComplete once the prompts
            // finish.
            switch (msg.arg2) {
                case 100:
                case 110:
                    break;
                case 101:
                    // The model name travels in obj. String.valueOf turns a null obj into the text
                    // "null".
                    mModelName = String.valueOf(msg.obj);
                    break;
                case 102:
                    // A busy phone line at ready time pauses through setHangUp. It then polls
                    // every 1000 ms until the line is free; removing the old poll first keeps only
                    // one poll pending.
                    if (SpecialStateUtil.isPhoneBusy(getApplicationContext())) {
                        setHangUp(true);
                        mUiHandler.removeMessages(MESSAGE_DELAYE_SET_HANGUP);
                        mUiHandler.sendEmptyMessageDelayed(MESSAGE_DELAYE_SET_HANGUP, 1000);
                        break;
                    }

                    TormeVanLog.logDebug(TAG, "STATUS_CODE_SPEAK_READY:" + mTrainingStatusView.isPaused());
                    // The status view is marked paused during a hang-up, so listening is not
                    // started and the tip and progress stay as they were.
                    if (!mTrainingStatusView.isPaused()) {
                        mTrainingStatusView.updateStatus(1);
                        if (mTrainer != null) {
                            mTrainer.startListening();
                        }
                        mWakeupTrainCardView.updateProgressText(mCurrentTrainCount);
                        setTipText(mTrainResult[msg.arg1 - 1]);
                    }

                    if (mTalkbackEnabled) {
                        // mLastCountIndex remembers the last attempt whose count was spoken, so a
                        // repeated ready event for the same attempt stays silent. For example,
                        // last index 2 and a ready event for 2 play nothing, while a ready event
                        // for 3 plays raw "count_3".
                        if (mCurrentTrainCount > mLastCountIndex) {
                            int countRes = getTipResId(102, mCurrentTrainCount);
                            // While mIgnoreNextInterrupt is set (after the begin card or a
                            // restart), the count prompt waits 1500 ms and the flag is then
                            // cleared. From then on, mPlaybackCallback interrupts on accessibility
                            // playback again.
                            if (mIgnoreNextInterrupt) {
                                mUiHandler.postDelayed(() -> playTipAndResetInterrupt(countRes), 1500);
                            } else {
                                playTipRes(countRes);
                            }
                        }
                    }

                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("ready");
                    }
                    break;
                case 103:
                // Both codes only move the status view to state 2; no tip or error count.
                case 104:
                    mTrainingStatusView.updateStatus(2);
                    break;
                case 105:
                    mTrainingStatusView.updateStatus(0);
                    // The retry tip string is chosen by care mode. setTipText recognises either
                    // string as a retry tip and switches the tip layout and warning color.
                    setTipText(getString(!mCareMode ? 2131755478 : 2131755479));
                    if (mTalkbackEnabled) {
                        tipResId = getTipResId(105, mCurrentTrainCount);
                        playTipRes(tipResId);
                    }

                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("noSpeak");
                    }
                    countTrainingError();
                    // With talkback on, the trainer is advanced after the spoken prompt instead;
                    // see the chained prompts in mTalkbackListener.onComplete.
                    if (!mTalkbackEnabled && mUiHandler != null) {
                        mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                        mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100);
                    }
                    break;
                case 106:
                // These three codes are handled exactly like 105, including the talkback tip
                // looked up for 105, but report "unMatched" to the auto-test hook.
                case 113:
                case 114:
                    mTrainingStatusView.updateStatus(0);
                    setTipText(getString(!mCareMode ? 2131755478 : 2131755479));
                    if (mTalkbackEnabled) {
                        tipResId = getTipResId(105, mCurrentTrainCount);
                        playTipRes(tipResId);
                    }

                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("unMatched");
                    }
                    countTrainingError();
                    if (!mTalkbackEnabled && mUiHandler != null) {
                        mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                        mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100);
                    }
                    break;
                case 107:
                    mTrainingStatusView.updateStatus(0);
                    setTipText(getString(2131755427));
                    if (mTalkbackEnabled) {
                        tipResId = getTipResId(107, mCurrentTrainCount);
                        playTipRes(tipResId);
                    }
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("tooNoisy");
                    }
                    countTrainingError();
                    if (!mTalkbackEnabled && mUiHandler != null) {
                        mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                        mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100);
                    }
                    break;
                case 108:
                    // 单次录入成功后重置错误次数
                    mErrorCounter = 0;
                    // State 3 makes mLottieAnimListener.onAnimationStart schedule
                    // MESSAGE_BACK_TO_HOME, so after a good attempt the status animation drives
                    // the next step.
                    mTrainingStatusView.updateStatus(3);
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("singleDone");
                    }
                    break;
                case 109:
                    // 录入已完成，正在保存
                    mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                    mTipTextView.setVisibility(View.VISIBLE);
                    setTipText(getString(2131755510));
                    mTrainingStatusView.updateStatus(5);
                    break;
                case 111:
                    mTrainingStatusView.updateStatus(0);
                    // The care-mode test is written the other way round from the retry tips above:
                    // care mode takes the first string.
                    setTipText(getString(mCareMode ? 2131755425 : 2131755424));

                    if (mTalkbackEnabled) {
                        tipResId = getTipResId(111, mCurrentTrainCount);
                        playTipRes(tipResId);
                    }
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("powerLow");
                    }

                    countTrainingError();
                    if (!mTalkbackEnabled && mUiHandler != null) {
                        mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                        mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100);
                    }
                    break;
                case 112:
                    mTrainingStatusView.updateStatus(0);
                    setTipText(getString(2131755423));
                    if (mTalkbackEnabled) {
                        tipResId = getTipResId(112, mCurrentTrainCount);
                        playTipRes(tipResId);
                    }
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("overdrive");
                    }

                    countTrainingError();
                    if (!mTalkbackEnabled && mUiHandler != null) {
                        mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                        mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100);
                    }
                    break;

                default:
                    // Unknown codes count as an unmatched failure only when they carry a message.
                    // They schedule the advance even with talkback on. Unknown codes with a null
                    // obj are only logged.
                    if (msg.obj != null && mTipTextView != null) {
                        mTrainingStatusView.updateStatus(4);
                        setTipText(getString(!mCareMode ? 2131755478 : 2131755479));
                        if (TormeVanUtils.getAutoTest()) {
                            TormeVanUtils.notifyTestState("unMatched");
                        }
                        countTrainingError();
                        if (mUiHandler != null) {
                            mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                            mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Fades the begin-tip card out over 100 ms and removes it from layout when the fade ends.
     * showNormalMainView calls it 300 ms after the recording view has faded in.
     */
    private void hideTipCard() {
        mShowHideAnimation = new AlphaAnimation(1, 0);
        mShowHideAnimation.setDuration(100);
        mShowHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTrainingBeginTipCardView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTrainingBeginTipCardView.startAnimation(mShowHideAnimation);
    }

    /**
     * Picks the Lottie asset folder and raw animation. On a fold main screen these depend on
     * orientation; elsewhere the defaults are used. It runs from adjustLayoutForScreen, so
     * rotation and fold changes reload the right pair.
     */
    private void updateLottieAnimation() {
        String imageLoc = "images";
        int lottieRawId = 2131689475;
        if (SpecialStateUtil.isFoldMainScreen()) {
            boolean isPort = SpecialStateUtil.isPortrait(this);
            imageLoc = isPort ? "images_xfold_port" : "images_xfold_land";
            lottieRawId = isPort ? 2131689480 : 2131689479;
        }
        mLottieAnimationView.setImageAssetsFolder(imageLoc);
        mLottieAnimationView.setAnimation(lottieRawId);
        ViewSettingsUtils.setLottieSystemColor(mLottieAnimationView, 2, 1, false);
    }

    /**
     * 错误码解析
     */
    private void handleErrorMessage(Message msg) {
        // Error codes 200 to 203 each open a failure dialog with no cancel button. Its confirm
        // button runs exitTrain, and cancelling the dialog finishes the activity. Code 202 also
        // puts the status view in state 4. Other codes are only logged.
        if (msg != null) {
            TormeVanLog.logDebug(TAG, "NO. " + msg.arg1 + " # errorCode is " + msg.arg2 + ", msg is " + msg.obj);
            switch (msg.arg2) {
                case 200:
                    showFailedDialog(false, getString(2131755426));
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("errorTrain");
                    }
                    break;
                case 201:
                    showFailedDialog(false, getString(2131755428));
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("errorInit");
                    }
                    break;
                case 202:
                    mTrainingStatusView.updateStatus(4);
                    showFailedDialog(false, getString(2131755129));
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("errorRecording");
                    }
                    break;
                case 203:
                    showFailedDialog(false, getString(2131755377));
                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("errorSave");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Read by setHangUp, onStop and onResume to block hang-up handling. exitTrain and the cancel
     * button of the back-press dialog set it to false.
     */
    private boolean mInterrupted = false;
    /**
     * From the "launchType" extra; value 3 turns on care mode in initVoiceId. readIntentExtras may
     * later overwrite it with 0 or 1, but care mode is already fixed by then.
     */
    private int mLaunchType = -1;

    /**
     * Runs on completion. It returns early when the first view is already showing, because
     * training was exited to the entry screen.
     */
    private void hideTrainStatus() {
        TormeVanLog.logDebug(TAG, "trainStatusGone " + mFirstMainView.getVisibility());
        if (mFirstMainView.getVisibility() == View.VISIBLE) {
            return;
        }
        mGoneAnimation = new AlphaAnimation(1, 0);
        mGoneAnimation.setDuration(100);
        mGoneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRecyclerView.setVisibility(View.GONE);
                mTrainingStatusView.setVisibility(View.GONE);
                showResultView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // One AnimationSet fades the recording view and the status view together over 100 ms. Its
        // end callback hides the word list and the status view and then brings in the result card.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(mGoneAnimation);
        mNormalMainView.startAnimation(animationSet);
        mTrainingStatusView.startAnimation(animationSet);
    }

    /**
     * Fades the recording view in over 200 ms. The trainer is started when the fade starts, after
     * MESSAGE_START_TRAINING has already prepared it. The audition end callback and the talkback
     * callbacks call this before the first enrollment.
     */
    private void showNormalMainView() {
        mShowHideAnimation = new AlphaAnimation(0f, 1f);
        mShowHideAnimation.setDuration(200);
        mShowHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mTrainer != null) {
                    mTrainer.start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mUiHandler.postDelayed(() -> {
                    hideTipCard();
                }, 300);

                // Once mHasEnroll is set, later talkback completions and stops no longer re-show
                // this view; exitTrain clears it again.
                if (!mHasEnroll) {
                    mHasEnroll = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mNormalMainView.setVisibility(View.VISIBLE);
        mWakeupTrainCardView.setVisibility(View.VISIBLE);
        mTrainingStatusView.setVisibility(View.VISIBLE);
        mNormalMainView.startAnimation(mShowHideAnimation);
    }

    private void unregisterActionReceiver() {
        // Copies the field before testing it, then clears it, so a second call finds null and does
        // nothing.
        BroadcastReceiver receiver = mActionReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            mActionReceiver = null;
        }
    }

    private void setStartButtonEnabled(boolean enabled) {
        mStartBtn.setEnabled(enabled);
    }

    /**
     * Called from list item clicks, from the auto-test start broadcast and from state restore. It
     * syncs the description, model name and all three info cards to the chosen word and enables
     * start.
     */
    private void selectTrainingWord(int pos) {//选择录入的唤醒词
        mWakeupWordType = pos;
        mTrainerType = 1;
        mTrainingWordType = pos;

        // 切换唤醒词后，描述文本也需要联动更新
        mDisplayWakeupWord = mWordAdapter.getWord(pos);
        mDescription.setText(getString(2131755217, mDisplayWakeupWord));

        // The model name is computed again in the trainer's createParams callback, so that value
        // wins once a trainer is built.
        mModelName = TrainUtil.getModelTypeName(getApplicationContext(), mTrainingWordType);
        mTrainingFinishCardView.bindData(new TrainingFinishCardData(mTrainingWordType, false, mAppendMode, mCareMode));
        mTrainingConfirmCardView.bindData(new TrainingFinishCardData(mTrainingWordType, false, mAppendMode, mCareMode));
        mTrainingBeginTipCardView.bindData(new TrainingFinishCardData(mTrainingWordType, false, mAppendMode, mCareMode));
        setStartButtonEnabled(true);
    }

    /**
     * Routes a prompt to the audition player or the talkback controller. Nothing plays while the
     * sensor dialog is showing.
     */
    private void playTipRes(int tipText) {
        if (!mIsSensorDialogShowing) {
            if (!mTalkbackEnabled) {
                mAudition.play(tipText);
            } else {
                mTalkbackController.play(tipText);
            }
        }
    }

    /**
     * Registers the receiver on every call that finds none, but actions are added to the filter
     * only in auto-test mode.
     */
    private void registerActionReceiver() {
        if (mActionReceiver == null) {
            mActionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        TormeVanLog.logDebug(TAG, "action is : " + action);
                        if (ACTION_START_TRAINING.equals(action)) {
                            // The word index defaults to 0 when the "id" extra is missing.
                            // performClick sends the start through the same debounce, phone and
                            // sensor checks as a real tap.
                            int word = 0;
                            try {
                                word = intent.getIntExtra(EXTRA_WORD_TYPE, 0);
                            } catch (Exception e) {
                                TormeVanLog.logErrorWithThrowable(TAG, "ACTION_START_TRAINING exception", e);
                            }
                            selectTrainingWord(word);
                            mStartBtn.performClick();
                        } else if (ACTION_RESTART_TRAINING.equals(action)) {
                            restartRecView();
                        } else if (ACTION_EXIT_TRAINING.equals(action)) {
                            int sucess = 0;
                            try {
                                sucess = intent.getIntExtra(EXTRA_TRAIN_SUCCESS, 0);
                            } catch (Exception e) {
                                TormeVanLog.logErrorWithThrowable(TAG, "ACTION_EXIT_TRAINING exception", e);
                            }
                            // A "success" value of 1 returns RESULT_OK with the display word and
                            // closes the page. Any other value, including a missing extra, runs
                            // exitTrain.
                            if (sucess == 1) {
                                VoiceprintTrainingActivity.this.setResult(RESULT_OK, createIntent());
                                finish();
                            } else {
                                exitTrain();
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            if (TormeVanUtils.getAutoTest()) {
                filter.addAction(ACTION_START_TRAINING);
                filter.addAction(ACTION_RESTART_TRAINING);
                filter.addAction(ACTION_EXIT_TRAINING);
            }
            registerReceiver(mActionReceiver, filter);
        }
    }

    /**
     * Turned on when launchType is 3. It switches titles, prompts, tip strings, the entry view and
     * reported fields to the care-mode variants.
     */
    private boolean mCareMode = false;
    /**
     * Updated in onCreate and onConfigurationChanged only on foldable devices. It drives widths,
     * the word list orientation and the requested screen orientation.
     */
    private boolean mIsFoldMainScreen;

    /**
     * Set only by the care-mode confirm button. reportTrainResult reports it as 1 or 2 unless
     * low-power wakeup is supported, in which case it reports 3.
     */
    private boolean mTrainSuccess = false;

    /**
     * btn_name is 6 when the click came from the guide card buttons and 4 otherwise. train_word is
     * passed in already as 1 or 2.
     */
    protected void reportTrainClick(int trainWord, boolean guideStart) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("btn_name", guideStart ? 6 : 4);
        maps.put("train_word", trainWord);
        maps.put("care_mode", mCareMode ? 1 : 0);
        VivoDataReportUtil.setTraceEvent(getString(2131755178), maps);
    }

    protected void reportButtonClick(int btnType) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("btn_name", btnType);
        VivoDataReportUtil.setTraceEvent(getString(2131755178), maps);
    }

    /**
     * Word indexes are 0-based here, so train_word adds 1. For example, index 1 is reported as 2.
     * is_trained is 1 when a voiceprint already exists and 2 when it does not.
     */
    protected void reportTrainStart() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("trian_source", mTrainPath);
        maps.put("is_append", mAppendMode ? 1 : 0);
        maps.put("is_trained", WakeupConfigManager.hasVoiceprint() ? 1 : 2);
        maps.put("train_word", mTrainingWordType + 1);
        maps.put("care_mode", mCareMode ? 1 : 0);
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getInstance().getString(2131755182), maps);
    }

    /**
     * Sent from onDestroy only when no trainer is held; otherwise the trainer's release is called
     * instead. Several counters are reported as fixed zeros.
     */
    protected void reportTrainResult() {
        Map<String, Object> maps = new HashMap<>();
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            maps.put("is_succ", 3);
        } else {
            maps.put("is_succ", mTrainSuccess ? 1 : 2);
        }
        maps.put("is_lowpower", TormeVanApp.isLowPowerWakeupSupported() ? 1 : 0);
        maps.put("is_append", mAppendMode ? 1 : 0);
        maps.put("ue_succ_cnt", 0);
        maps.put("ue_fail_cnt", 0);
        maps.put("care_mode", mCareMode ? 1 : 0);
        maps.put("fail_page_cnt", 0);
        maps.put("train_spend_time", 0);
        maps.put("train_word", mTrainingWordType + 1);

        // Scene value: 1 when QwOnly, 2 when audio is local, otherwise 0 if neither the local nor
        // the cloud scene is enabled and 3 if either one is. For example, non-local audio with
        // only cloud scene enabled gives 3.
        int sever = 2;
        if (SceneDetector.getInstance().isQwOnly()) {
            sever = 1;
        } else if (!SceneDetector.getInstance().isLocalAudio()) {
            sever = !WakeupConfigManager.isLocalSceneEnabled() && !WakeupConfigManager.isCloudSceneEnabled() ? 0 : 3;
        }
        maps.put("sence", sever);
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getInstance().getString(2131755183), maps);
    }

    /**
     * Aborts an in-progress run and returns to the entry screen. The status dialog is dismissed
     * first, even when the early return below then skips the rest.
     */
    private void exitTrain() {
        TormeVanLog.logDebug(TAG, "exitTrain isOnTraining:" + mOnTraining + ", isExitTrain:" + mExitTrain + ", trainIsFinish:" + mTrainFinish);
        if (mStatusDialog != null && mStatusDialog.isShowing()) {
            mStatusDialog.dismiss();
            mStatusDialog = null;
        }
        // Once exited or finished, a second call (for example from a dialog and a lifecycle stop)
        // changes nothing.
        if (mExitTrain || mTrainFinish) {
            return;
        }
        mInterrupted = false;
        mIgnoreNextInterrupt = false;
        mHasEnroll = false;
        mErrorCounter = 0;
        mCurrentTrainCount = 0;
        mOnTraining = false;
        mExitTrain = true;
        if (mCareMode) {
            showCareModeView();
        } else {
            showFirstView();
        }

        mAudition.stop();
        // Clearing the whole queue drops pending advances, hang-up polls, delayed talkback prompts
        // and mAutoPlayAudioRunnable that belonged to the aborted run.
        mUiHandler.removeCallbacksAndMessages(null);
        if (mTrainingStatusView != null) {
            mTrainingStatusView.setPaused(false);
            mTrainingStatusView.clearAnimations();
            mTrainingStatusView.setVisibility(View.GONE);
            mTrainingStatusView.updateStatus(0);
        }
        // The trainer is cancelled, stopped and dropped, so the next start click builds a fresh
        // one through initTrainer.
        if (mTrainer != null) {
            mTrainer.cancel();
            mTrainer.stop();
            mTrainer = null;
        }
        // For example, a start at 1,000 ms and an exit at 46,000 ms give 45,000 ms.
        // mStartTrainTime is not reset afterwards, so it is -1 only before the first start.
        if (mStartTrainTime != -1) {
            mTrainTime = System.currentTimeMillis() - mStartTrainTime;
            WakeupChecker.lastTime = mTrainTime;
        } else {
            mTrainTime = 0;
        }
    }

    /**
     * Posted 200 ms after onResume once the sensor dialog has been shown. A sensor state of 0
     * hides the entry view and clicks start again. Any other state removes the begin card and
     * returns to the entry view.
     */
    private Runnable mAutoPlayAudioRunnable = new Runnable() {
        @Override
        public void run() {
            if (SensorStateManager.getInstance().getState() == 0) {
                mFirstMainView.setVisibility(View.GONE);
                mCareModeTipCardView.setVisibility(View.GONE);
                mStartBtn.performClick();
            } else {
                mTrainingBeginTipCardView.setVisibility(View.GONE);
                if (mCareMode) {
                    showCareModeView();
                } else {
                    showFirstView();
                }
            }
        }
    };

    /**
     * Without talkback, every status maps to the same intro prompt, chosen only by care mode and
     * word type; the audition end callback depends on exactly those three ids. With talkback, each
     * status has its own prompt and unknown statuses return -1.
     */
    private int getTipResId(int status, int text2Process) {
        int tipId = -1;
        if (!mTalkbackEnabled) {
            tipId = mCareMode ? 2131689498 : (mTrainingWordType == 1 ? 2131689494 : 2131689496);
        } else {
            StringBuilder fileName = new StringBuilder();
            switch (status) {
                case 102:
                    // For example, status 102 with attempt 3 looks up the raw resource named
                    // "count_3" in the app package; getIdentifier gives 0 if it does not exist.
                    // The attempt is recorded in mLastCountIndex so it is not spoken twice.
                    String raw = fileName.append("count_").append(text2Process).toString();
                    tipId = getResources().getIdentifier(raw, "raw", "com.vivo.tormevan");
                    mLastCountIndex = text2Process;
                    break;
                case 105:
                    tipId = mCareMode ? 2131689482 : 2131689481;
                    break;
                case 107:
                    tipId = 2131689492;
                    break;
                case 111:
                    tipId = mCareMode ? 2131689486 : 2131689485;
                    break;
                case 112:
                    tipId = 2131689484;
                    break;
                default:
                    break;
            }
        }
        return tipId;
    }

    /**
     * The mInterrupted flag blocks it as well. Pausing marks the status view paused so ready
     * events stop starting the listener.
     */
    private void setHangUp(boolean hangUp) {
        TormeVanLog.logDebug(TAG, "hangUp # isHangUp " + mHangUp + ", hangup " + hangUp + ", isOnTraining " + mOnTraining);
        // Hang-up pausing applies only during training, and only when the state actually
        // changes. Repeated calls with the same value do nothing.
        if (hangUp != mHangUp && mOnTraining && !mInterrupted) {
            mHangUp = hangUp;
            if (mHangUp) {
                if (mTrainer != null) {
                    mTrainer.pause();
                }
                mTrainingStatusView.setPaused(true);
                mTrainingStatusView.updateStatus(0);
            } else if (mUiHandler != null) {
                // While the confirm card is visible, resuming is left to restartRecView. Otherwise
                // pending advances and polls are cleared and the trainer restarts after 100 ms.
                if (mTrainingConfirmCardView.getVisibility() == View.GONE) {
                    mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                    mUiHandler.removeMessages(MESSAGE_DELAYE_SET_HANGUP);
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTrainingStatusView.setPaused(false);
                            if (mTrainer != null) {
                                mTrainer.restart();
                            }
                        }
                    }, 100);
                }
            }
        }
    }


    /**
     * 基础信息
     */
    private void initData() {
        // initVoiceId must run here, before initViews, because the views, the adapter and the
        // trainer all read the care mode and word indexes it sets.
        mAudition = new AuditionPlayer(getApplicationContext());
        mAudition.setListener(mAuditionListener);
        initVoiceId();

        registerActionReceiver();

        mConfigWordType = WakeupConfigManager.getWakeupWordType();
        mConfigWakeupWord = WakeupConfigManager.getDisplayWakeupWord(getApplicationContext());
        if (mConfigWordType == 3) {
            mConfigWakeupWord = "";
        }
        // The tip array chosen by mode is indexed by attempt number minus 1 in status handling and
        // resetTipView.
        if (TormeVanUtils.isM1Mode()) {
            mTrainResult = getResources().getStringArray(2130903061);
        } else {
            mTrainResult = getResources().getStringArray(2130903060);
        }
    }

    /**
     * 恢复录入界面
     */
    private void resetTipView() {
        // Uses the tip for the current attempt, or the first tip before any attempt. For example,
        // count 0 and count 1 both show mTrainResult[0], and count 3 shows mTrainResult[2].
        mTipTextView.clearAnimation();
        mTipTextView.setText(mTrainResult[mCurrentTrainCount != 0 ? mCurrentTrainCount - 1 : mCurrentTrainCount]);
        updateTipTextLayout(false);
        mWakeupTrainCardView.resetItemColors();
    }

    /**
     * Set to 1 unless the word type is 3, both in initVoiceId and whenever a word is selected.
     */
    private int mTrainerType = 0;

    protected static final String ACTION_RESTART_TRAINING = "action_wakeup_restart_training";

    /**
     * 初始化 trainer
     */
    private void initTrainer() {
        // The callback picks the parameter class from the word type the trainer passes: 2 gives
        // TrainerConfig, 3 gives trainer.TrainerParams, and anything else gives WakeupWordConfig.
        // It also refreshes the display word and model name at that point.
        TormeVanLog.logDebug(TAG, "initTrainer lt=" + mLaunchType);
        mTrainer = new TrainerBuilder().build(new TrainerCallback() {
            @Override
            public TrainerParams createParams(int wakeupwordtype) {

                if (mCareMode) {
                    mDisplayWakeupWord = WakeupConfigManager.getDefaultCommandName(getApplicationContext(), mTrainingWordType);
                } else {
                    mDisplayWakeupWord = WakeupConfigManager.getWakeupWordFromArray(getApplicationContext(), mTrainingWordType);
                }
                mModelName = TrainUtil.getModelTypeName(getApplicationContext(), mTrainingWordType);

                if (wakeupwordtype == 2) {
                    return new TrainerConfig(getApplicationContext(), mTrainingWordType, false);
                } else if (wakeupwordtype == 3) {
                    return new trainer.TrainerParams(getApplicationContext(), mTrainingWordType);
                } else {
                    return new WakeupWordConfig(getApplicationContext(), mTrainingWordType);
                }
            }
        });
        // The card shows as many progress slots as the trainer reports. Registering this activity
        // as listener routes onEvent, onError, onStop2 and onAudioData here.
        mWakeupTrainCardView.bindData(new TrainingCardData(mTrainingWordType, false, mTrainer.getTrainCount(), mCareMode));
        if (mCareMode) {
            mCardContainer.setContentDescription(WakeupConfigManager.getDefaultCommandName(getApplicationContext(), mTrainingWordType));
        } else {
            mCardContainer.setContentDescription(WakeupConfigManager.getWakeupWordFromArray(getApplicationContext(), mTrainingWordType));
        }
        mTrainer.setListener(this);
    }

    /**
     * Looks up every view and wires the click handlers. initRecyclerView must come after
     * mDescription is found, and adjustLayoutForScreen after the buttons, because each one uses
     * them.
     */
    private void initViews() {
        int titleResId = mCareMode ? 2131755137 : 2131755150;
        toolbar.setTitle(getString(titleResId));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
        mRootView = (ConstraintLayout) findViewById(2131296916);
        mTitle = (TextView) findViewById(2131296404);
        mDescription = (TextView) findViewById(2131296501);
        mFirstMainView = findViewById(2131296922);
        mRecyclerView = (VRecyclerView) findViewById(2131296923);
        mNormalMainView = findViewById(2131296928);
        mWakeupTrainCardView = (TrainingCard2View) findViewById(2131296878);
        mCardContainer = findViewById(2131296879);
        mTrainingStatusView = (TrainingStatusView) findViewById(2131296929);
        mTopSpace = findViewById(2131296744);

        mTrainingStatusView.setOnClickListener(this);
        mTrainingStatusView.setLottieAnimListener(mLottieAnimListener);
        // Renames the click action for accessibility on the status view. In talkback mode a click
        // there replays the shared prompt (see onClick).
        ViewCompat.replaceAccessibilityAction(mTrainingStatusView,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, "继续录入", null);

        mTipTextView = (TextView) findViewById(2131296927);
        mTrainingBeginTipCardView = (TrainingBeginTipCardView) findViewById(2131296917);
        mTrainingBeginTipCardView.setOnClickListener(this);

        mTrainingFinishCardView = (TrainingFinishCardView) findViewById(2131296919);
        mTrainingFinishCardView.setOnClickListening(this);

        mTrainingConfirmCardView = (TrainingConfirmCardView) findViewById(2131296918);
        mTrainingConfirmCardView.setOnClickListener(this);

        mCareModeTipCardView = (CareModeTipCardView) findViewById(2131296389);
        mCareModeTipCardView.setOnClickListener(this);

        TormeVanLog.logDebug(TAG, "trainingWordType " + mTrainingWordType);
        mLottieAnimationView = (LottieAnimationView) findViewById(2131296931);
        mLottieAnimationView.setCacheComposition(false);
        mLottieAnimationView.setRepeatCount(0);
        mLottieAnimationView.setRenderMode(RenderMode.HARDWARE);
        // Makes the Lottie view announce a fixed string as text instead of an unlabeled image.
        mLottieAnimationView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setText(getString(2131755219));
                info.setContentDescription(getString(2131755219));
                info.setClassName(TextView.class.getName());
            }
        });

        initRecyclerView();

        // Below ROM 13 the older button ids are used and mCareModeBtn stays null;
        // adjustButtonLayout returns early for null views.
        if (mSystemVersion >= 13.0F) {
            mStartBtn = findViewById(2131296921);
            mNextBtn = mTrainingConfirmCardView.findViewById(2131296379);
            mFinishBtn = mTrainingFinishCardView.findViewById(2131296383);
            mCareModeBtn = mCareModeTipCardView.findViewById(2131296371);
        } else {
            mStartBtn = findViewById(2131296920);
            mNextBtn = mTrainingConfirmCardView.findViewById(2131296378);
            mFinishBtn = mTrainingFinishCardView.findViewById(2131296382);
        }

        mStartBtn.setVisibility(View.VISIBLE);
        mNextBtn.setVisibility(View.VISIBLE);
        mFinishBtn.setVisibility(View.VISIBLE);
        mStartBtn.setOnClickListener(this);
        VTextWeightUtils.setTextWeightCustom(mTitle, 60);
        VTextWeightUtils.setTextWeightCustom(mTipTextView, 60);
        adjustLayoutForScreen();
    }

    /**
     * 从 intent 中读取唤醒词类型、追加模式与启动方式
     */
    private void initVoiceId() {
        // Each extra is read in its own try block, so one malformed extra falls back to its
        // default without losing the others.
        Intent intent = getIntent();
        if (intent != null) {
            try {
                mLaunchType = intent.getIntExtra("launchType", -1);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "initVoiceId exception mLaunchType", e);
                mLaunchType = -1;
            }
            try {
                mAppendMode = intent.getBooleanExtra("key_wakeupword_append", false);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "initVoiceId exception mAppend", e);
                mAppendMode = false;
            }
            TormeVanLog.logDebug(TAG, "mLaunchType " + mLaunchType + " ,mAppend : " + mAppendMode);
            if (mLaunchType == 3) {
                mCareMode = true;
            }
            try {
                mWakeupWordType = intent.getIntExtra("key_wakeupword_type", -1);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "initVoiceId exception afterWakeupWordType", e);
                mWakeupWordType = -1;
            }
            // The assignment runs only when the extra was missing. The configured type replaces
            // -1, and a configured type of 3 is mapped to index 0.
            if (mWakeupWordType == -1 && (mWakeupWordType = WakeupConfigManager.getWakeupWordType()) == 3) {
                mWakeupWordType = 0;
            }
            try {
                mTrainingWordType = intent.getIntExtra("key_wakeupword_index", -1);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable(TAG, "initVoiceId exception trainingWordType", e);
                mTrainingWordType = -1;
            }
            // Without an explicit index, the word type doubles as the training index.
            if (mTrainingWordType == -1) {
                mTrainingWordType = mWakeupWordType;
            }
            mTrainerType = mWakeupWordType != 3 ? 1 : 0;
        }
    }

    /**
     * The three id sets let mTalkbackListener.onComplete decide which prompt to chain next. The
     * error set matches exactly the talkback ids that getTipResId returns for statuses 105, 107,
     * 111 and 112.
     */
    private boolean isTipRes(int resId) {
        return resId == 2131689472 || resId == 2131689473 || resId == 2131689474;
    }

    private boolean isCommandRes(int resId) {
        return resId == 2131689489 || resId == 2131689490 || resId == 2131689491;
    }

    private boolean isErrorRes(int resId) {
        return resId == 2131689481 || resId == 2131689482 || resId == 2131689492 || resId == 2131689485
                || resId == 2131689486 || resId == 2131689484;
    }

    /**
     * Positive button of the permission dialog. With low-power wakeup it broadcasts a sleep-mode
     * exit and resets the scene detector; otherwise it records the instruction dialog as
     * confirmed.
     */
    private static void onPermissionConfirm(DialogInterface dialog, int which) {
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            SpecialStateUtil.sendExitSleepModeBroadcast();
            SceneDetector.getInstance().reset();
        } else {
            WakeupConfigManager.updateInstructionDialogStatus(true);
        }
    }

    /**
     * Declining always finishes the page. An explicit RESULT_CANCELED is set only without
     * low-power wakeup.
     */
    private void onPermissionCancel(DialogInterface dialog, int which) {
        if (!TormeVanApp.isLowPowerWakeupSupported()) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Back closes the page, and returning false leaves the key to the dialog's default handling
     * too.
     */
    private boolean onPermissionKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private void playTalkbackTip(int resId) {
        mTalkbackController.play(resId);
    }

    private void playTipAndResetInterrupt(int resId) {
        playTipRes(resId);
        mIgnoreNextInterrupt = false;
    }

    /**
     * Binds and fades in the finish card over 300 ms. fillAfter keeps it fully visible, and its
     * bubble animations start when the fade ends. The toolbar is hidden for the result.
     */
    private void showResultView() {
        TormeVanLog.logDebug(TAG, "showFinishView");
        mTrainingFinishCardView.bindData(new TrainingFinishCardData(mTrainingWordType, false, mAppendMode, mCareMode));
        mShowHideAnimation = new AlphaAnimation(0, 1);
        mShowHideAnimation.setDuration(300);
        mShowHideAnimation.setFillAfter(true);
        mShowHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTrainingFinishCardView.startBubbleAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mNormalMainView.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        mTrainingFinishCardView.setVisibility(View.VISIBLE);
        mTrainingFinishCardView.startAnimation(mShowHideAnimation);

    }

    /**
     * 确认页：多次录入失败后显示
     */
    private void showConfirmView() {
        // Rebinding first makes the card show the current word and modes before it fades in over
        // 300 ms.
        mTrainingConfirmCardView.bindData(new TrainingFinishCardData(mTrainingWordType, false, mAppendMode, mCareMode));
        mShowHideAnimation = new AlphaAnimation(0, 1);
        mShowHideAnimation.setDuration(300);
        mTrainingConfirmCardView.setVisibility(View.VISIBLE);
        mTrainingConfirmCardView.startAnimation(mShowHideAnimation);
        // 焦点落到标题
        mTrainingConfirmCardView.getConfirmTitle().sendAccessibilityEvent(128);
        //隐藏录入界面
        mNormalMainView.setVisibility(View.GONE);
    }

    /**
     * Returns early if the first view is already showing. Otherwise every other card is hidden,
     * the tip is reset and the first view fades in over 100 ms with the normal title.
     */
    private void showFirstView() {
        TormeVanLog.logDebug(TAG, "showFirstView " + mFirstMainView.getVisibility());
        if (mFirstMainView.getVisibility() == View.VISIBLE) {
            return;
        }
        mTrainingConfirmCardView.setVisibility(View.GONE);
        mTrainingBeginTipCardView.setVisibility(View.GONE);
        mWakeupTrainCardView.setVisibility(View.GONE);
        mNormalMainView.setVisibility(View.GONE);
        mCareModeTipCardView.setVisibility(View.GONE);
        resetTipView();

        mFirstMainView.setVisibility(View.INVISIBLE);
        toolbar.setTitle(getText(2131755150));

        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (mFirstMainView.getVisibility() != View.VISIBLE) {
            mFirstMainView.setVisibility(View.VISIBLE);
            mFirstMainView.startAnimation(animation);
        }
    }

    /**
     * From the "key_wakeupword_append" extra. When set, list taps are ignored and the word prompt
     * callback always uses the configured word type.
     */
    private boolean mAppendMode = false;

    /**
     * Taken from the "path" extra's string form, defaulting to "01", and reported as the training
     * source.
     */
    private String mTrainPath = "01";

    private static final String EXTRA_WORD_TYPE = "id";
    private static final String EXTRA_TRAIN_SUCCESS = "success";
    private static final String ACTION_START_TRAINING = "action_wakeup_start_training";
    private static final String ACTION_EXIT_TRAINING = "action_wakeup_exit_training";

    /**
     * Runs in onCreate and again on every onResume. When the handler extra names this activity, a
     * non-empty word sets launch type 1 and an empty or missing word sets 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        try {
            mWakeUpWordHandler = intent.getStringExtra("WakeUpWordHandler");
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "tormeVan() exception", e);
        }
        try {
            mWakeupWord = intent.getStringExtra("WakeUpWord");
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "tormeVan() exception", e);
            mWakeupWord = "";
        }
        try {
            mLaunchType = intent.getIntExtra("launchType", -1);
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "tormeVan() exception", e);
            mLaunchType = -1;
        }
        if (!TextUtils.isEmpty(mWakeUpWordHandler) && mWakeUpWordHandler.equals("VoiceprintTrainingActivity")) {
            TormeVanLog.logInfo(TAG, "WakeUpWordHandler:getWord = " + mWakeupWord);
            if (!TextUtils.isEmpty(mWakeupWord)) {
                mLaunchType = 1;
            }
            if (TextUtils.isEmpty(mWakeupWord) || mWakeupWord.equals("")) {
                mLaunchType = 0;
            }
        }
    }

    private String mWakeUpWordHandler = "";

    /**
     * 启动前检测手机状态（通话、录音、播放）
     */
    private boolean checkPhoneState() {
        // cancelRegisterListener ends up true only when neither check fires, and it is the return
        // value: true means the start may go ahead.
        int code = 0;
        boolean cancelRegisterListener = false;
        // An active call or recording blocks start with code 1. Playback also blocks it with code
        // 2, unless the active recordings are only internal, and the message depends on whether
        // USB audio is connected.
        if (SpecialStateUtil.isPhoneOffHook(this) || AudioUtils.checkRecordingActiveState(this)) {
            code = 1;
            showFailedDialog(false, getString(2131755432));
        } else if (SpecialStateUtil.isMusicActive2(this) && !AudioUtils.isOnlyInnerRecord(AudioUtils.getAudioManager().getActiveRecordingConfigurations())) {
            code = 2;
            showFailedDialog(false, getString(AudioUtils.isUsbAudioConnected() ? 2131755433 : 2131755432));
        } else {
            cancelRegisterListener = true;
        }

        if (!cancelRegisterListener && TormeVanUtils.getAutoTest()) {
            TormeVanUtils.notifyTestState("errorPlaying");
        }

        TormeVanLog.logDebug(TAG, "checkPhoneStatus code " + code);
        return cancelRegisterListener;
    }

    /**
     * Set when the completion message is handled and kept across recreation by
     * onSaveInstanceState.
     */
    private boolean mTrainFinish = false;

    /**
     * Debounced. During a run it asks for confirmation; before a run it just finishes with the
     * RESULT_CANCELED set in onCreate; after completion it returns RESULT_OK with the display
     * word.
     */
    private void onCancelClick() {
        if (System.currentTimeMillis() - mLastClickTime > CLICK_INTERVAL) {
            mLastClickTime = System.currentTimeMillis();
            if (!mTrainFinish)
                if (mOnTraining) {
                    showFailedDialog(true, getString(2131755408));
                } else {
                    finish();
                }
            else {
                setResult(RESULT_OK, createIntent());
                finish();
            }
        } else {
            TormeVanLog.logWarn(TAG, "cancle onclick too fast!");
        }
    }

    /**
     * The only extra returned is the display wakeup word under "display_wakeup_word".
     */
    private Intent createIntent() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DISPLAY_WAKEUP_WORD, mDisplayWakeupWord);
        return intent;
    }

    /**
     * Brings in the begin-tip card first, then fades the care-mode card out over 100 ms if it is
     * visible, stopping its icon animation at the end.
     */
    private void dismissCareModeView() {
        TormeVanLog.logDebug(TAG, "dismissCareModeView");
        AlphaAnimation careModeEntryViewAnim = new AlphaAnimation(1, 0);
        careModeEntryViewAnim.setDuration(100);
        careModeEntryViewAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCareModeTipCardView.setVisibility(View.GONE);
                mCareModeTipCardView.setIconAnimating(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showBeginTipCard();
        if (mCareModeTipCardView.getVisibility() == View.VISIBLE) {
            mCareModeTipCardView.startAnimation(careModeEntryViewAnim);
        }

    }

    /**
     * Retry from the confirm card. The tip is reset, the card fades out and the recording view
     * returns. The trainer restarts only if training was not exited and the line is free;
     * otherwise it stays paused.
     */
    private void restartRecView() {
        //重录：来自确认页
        AlphaAnimation invisible = new AlphaAnimation(1, 0);
        invisible.setDuration(100);
        invisible.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNormalMainView.setVisibility(View.VISIBLE);
                mTrainingConfirmCardView.setVisibility(View.GONE);
                if (mTrainer != null && !mExitTrain && !SpecialStateUtil.isPhoneBusy(getApplicationContext())) {
                    mTrainer.restart();
                    // Lets the first accessibility playback after the restart pass without
                    // interrupting the controller.
                    mIgnoreNextInterrupt = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resetTipView();
        mTrainingConfirmCardView.startAnimation(invisible);
    }

    /**
     * Shows the begin-tip card and fades the first view out over 100 ms, then reveals the training
     * card and the tip line.
     */
    private void dismissFirstView() {
        AlphaAnimation invisible = new AlphaAnimation(1, 0);
        invisible.setDuration(100);
        invisible.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFirstMainView.setVisibility(View.GONE);
                mLottieAnimationView.setProgress(1f); // 展示最后一帧后再停止
                mLottieAnimationView.pauseAnimation();
                mWakeupTrainCardView.setVisibility(View.VISIBLE);
                mTipTextView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showBeginTipCard();
        if (mFirstMainView.getVisibility() == View.VISIBLE) {
            mFirstMainView.startAnimation(invisible);
        }
    }

    /**
     * The care-mode counterpart of showFirstView. It also hides the first view, and the care card
     * becomes VISIBLE only when its 100 ms fade-in ends.
     */
    private void showCareModeView() {
        TormeVanLog.logDebug(TAG, "showCareModeView " + mCareModeTipCardView.getVisibility());
        if (mCareModeTipCardView.getVisibility() == View.VISIBLE) {
            return;
        }

        toolbar.setTitle(getResources().getText(2131755137));

        mTrainingConfirmCardView.setVisibility(View.GONE);
        mTrainingBeginTipCardView.setVisibility(View.GONE);
        mWakeupTrainCardView.setVisibility(View.GONE);
        mNormalMainView.setVisibility(View.GONE);
        mFirstMainView.setVisibility(View.GONE);
        mCareModeTipCardView.setVisibility(View.INVISIBLE);
        resetTipView();

        AlphaAnimation careModeEntryViewAnim = new AlphaAnimation(0, 1);
        careModeEntryViewAnim.setDuration(100);
        careModeEntryViewAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCareModeTipCardView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (mCareModeTipCardView.getVisibility() != View.VISIBLE) {
            mCareModeTipCardView.startAnimation(careModeEntryViewAnim);
        }
    }

    /**
     * Only reached for Buttons below ROM 13. Compact style under 11.5 gets one background; 12.x
     * gets another and a 280 dp width; 11.5 to 11.99 gets a third. For example, 12.5 takes the
     * middle branch, while 11.0 without compact style is left unchanged.
     */
    private void setButtonBackground(Button button) {
        if (button == null) {
            return;
        }
        if (BuildVersionUtils.isCompactStyle() && mSystemVersion < 11.5F) {
            button.setBackgroundResource(2131231207);
        } else {
            float version = mSystemVersion;
            if (version >= 12.0F && version < 13.0F) {
                button.setBackgroundResource(2131231211);
                button.setWidth(ViewSettingsUtils.dpToPx(280.0F));
            } else if (version >= 11.5F && version < 12.0F) {
                button.setBackgroundResource(2131231202);
            }
        }
    }

    private void adjustLayoutForScreen() {
        // One-shot insets listener. On API 28 and above it applies negative left and right padding
        // equal to the cutout's safe insets, then removes itself.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets != null) {
                    DisplayCutout displayCutout = view.getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        mRootView.setPadding(-displayCutout.getSafeInsetLeft(), 0,
                                -displayCutout.getSafeInsetRight(), 0);
                        TormeVanLog.logDebug(TAG, "safeInsetLeft:" + displayCutout.getSafeInsetLeft()
                                + ", safeInsetRight:" + displayCutout.getSafeInsetRight());
                    }
                }
                getWindow().getDecorView().setOnApplyWindowInsetsListener(null);
                return view.onApplyWindowInsets(insets);
            }
        });
        adjustButtonLayout(mStartBtn);
        adjustButtonLayout(mNextBtn);
        adjustButtonLayout(mFinishBtn);
        adjustButtonLayout(mCareModeBtn);
        boolean isBigFontSize = SpecialStateUtil.isFontScaleAtLeast(1.25F);
        boolean isPortrait = SpecialStateUtil.isPortrait(this);
        boolean isBigDensity = DisplayUtils.isBigDensity(this);
        updateLottieAnimation();

        ConstraintLayout.LayoutParams lottieParams = (ConstraintLayout.LayoutParams) mLottieAnimationView.getLayoutParams();
        // -1 is MATCH_PARENT, so the animation spans the width in portrait off the fold main
        // screen and uses a fixed dimension otherwise.
        lottieParams.width = isPortrait && !mIsFoldMainScreen ? -1 : getResources().getDimensionPixelSize(2131166094);
        // Scales a base dimension by stable density over 160, divided by 3. For example, 480 dpi
        // and a 600 px dimension give 480/160 × 600 / 3 = 600 px.
        int bigDensityHeight = (int) (DisplayMetrics.DENSITY_DEVICE_STABLE / 160.0F
                * getResources().getDimensionPixelSize(2131166091) / 3.0F);
        TormeVanLog.logDebug(TAG, "isBigDensity:" + isBigDensity + ", isBigFontSize:" + isBigFontSize
                + ", bigDensityHeight " + bigDensityHeight + ", DENSITY_DEVICE_STABLE:" + DisplayMetrics.DENSITY_DEVICE_STABLE);
        lottieParams.height = !isBigDensity ? getResources().getDimensionPixelSize(2131166091) : bigDensityHeight;
        mLottieAnimationView.setLayoutParams(lottieParams);

        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) mTitle.getLayoutParams();
        // On the fold main screen, title and description take a fixed 438 dp width with no side
        // margins; elsewhere they fill the width with dimension margins.
        titleParams.width = mIsFoldMainScreen ? ViewSettingsUtils.dpToPx(438.0F) : -1;
        titleParams.leftMargin = mIsFoldMainScreen ? 0 : getResources().getDimensionPixelSize(2131165976);
        titleParams.rightMargin = mIsFoldMainScreen ? 0 : getResources().getDimensionPixelSize(2131165976);
        titleParams.topMargin = getResources().getDimensionPixelSize(2131165333);
        mTitle.setLayoutParams(titleParams);

        ConstraintLayout.LayoutParams descriptionParams = (ConstraintLayout.LayoutParams) mDescription.getLayoutParams();
        descriptionParams.width = mIsFoldMainScreen ? ViewSettingsUtils.dpToPx(438.0F) : -1;
        descriptionParams.leftMargin = mIsFoldMainScreen ? 0 : getResources().getDimensionPixelSize(2131165976);
        descriptionParams.rightMargin = mIsFoldMainScreen ? 0 : getResources().getDimensionPixelSize(2131165976);
        mDescription.setLayoutParams(descriptionParams);

        ConstraintLayout.LayoutParams recyclerParams = (ConstraintLayout.LayoutParams) mRecyclerView.getLayoutParams();
        recyclerParams.width = mIsFoldMainScreen ? -2 : -1;
        recyclerParams.topMargin = getResources().getDimensionPixelSize(2131166103);
        if (mWordAdapter != null && mWordLayoutManager != null) {
            // Vertical (1) word list normally and horizontal (0) on the fold main screen. The
            // spacing decoration must switch with it, and the adapter is refreshed.
            mWordLayoutManager.setOrientation(!mIsFoldMainScreen ? 1 : 0);
            mItemSpaceDecoration.setOrientation(!mIsFoldMainScreen ? 1 : 0);
            mWordAdapter.notifyDataSetChanged();
        }
        mRecyclerView.setLayoutParams(recyclerParams);
        updateTipTextLayout(false);

        ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) mCardContainer.getLayoutParams();
        containerParams.topMargin = getResources().getDimensionPixelSize(!isBigDensity && !isBigFontSize ? 2131165286 : 2131165287);
        mCardContainer.setLayoutParams(containerParams);

        ConstraintLayout.LayoutParams statusParams = (ConstraintLayout.LayoutParams) mTrainingStatusView.getLayoutParams();
        int navigationBarHeight = WakeupConfigManager.isNavigationBarShown() ? getNavigationBarHeight() : 0;
        // The navigation bar height is taken off the margin. For example, a 120 px dimension with
        // a shown 48 px bar gives a 72 px bottom margin.
        statusParams.bottomMargin = getResources().getDimensionPixelSize(!isBigDensity && !isBigFontSize ? 2131166026 : 2131166027)
                - navigationBarHeight;
        mTrainingStatusView.setLayoutParams(statusParams);

        ConstraintLayout.LayoutParams topSpaceParams = (ConstraintLayout.LayoutParams) mTopSpace.getLayoutParams();
        topSpaceParams.height = getResources().getDimensionPixelSize(2131166010);
        mTopSpace.setLayoutParams(topSpaceParams);

        // The child cards recompute their own layouts so they follow the same screen and font
        // state.
        mTrainingConfirmCardView.adjustMargins();
        mTrainingFinishCardView.updateLayout();
        mTrainingBeginTipCardView.updateLayout(isBigDensity, isBigFontSize);
        mWakeupTrainCardView.refreshItems();
        mCareModeTipCardView.setMarginAndParams(mIsFoldMainScreen);
    }

    /**
     * Null views, such as mCareModeBtn below ROM 13, are skipped. From 11.5 on, the bottom margin
     * is a dimension minus the navigation bar height when the bar is shown.
     */
    private void adjustButtonLayout(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof Button && mSystemVersion < 13.0F) {
            setButtonBackground((Button) view);
        }
        if (mSystemVersion >= 11.5F) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            int navigationBarHeight = WakeupConfigManager.isNavigationBarShown() ? getNavigationBarHeight() : 0;
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(2131165282) - navigationBarHeight;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing when the same text is already shown. Otherwise it fades the old text out over
     * 100 ms, swaps text and layout, and fades in over 300 ms. The card's warning color switches
     * right away.
     */
    private void setTipText(String text) {
        if (mTipTextView != null) {
            TormeVanLog.logDebug(TAG, "setTipText " + text);
            if (mTipTextView.getText().equals(text)) {
                return;
            }
            // Either retry string counts as a retry tip, whichever care mode produced it.
            boolean isRetryTip = getString(2131755478).equals(text) || getString(2131755479).equals(text);
            Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
            Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeOut.setDuration(100L);
            fadeIn.setDuration(300L);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The layout changes before the text so the new text appears directly at its
                    // own top margin.
                    updateTipTextLayout(isRetryTip);
                    mTipTextView.setText(text);
                    mTipTextView.startAnimation(fadeIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mTipTextView.startAnimation(fadeOut);
            mWakeupTrainCardView.showWarningColor(isRetryTip);
        }
    }

    private void updateTipTextLayout(boolean isRetryTip) {
        // This uses a 1.56 font-scale threshold, stricter than the 1.25 used in
        // adjustLayoutForScreen. Big font or big density chooses the alternate margins for both
        // kinds of tip.
        boolean isBigFontSize = SpecialStateUtil.isFontScaleAtLeast(1.56F);
        boolean isBigDensity = DisplayUtils.isBigDensity(mTipTextView.getContext());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTipTextView.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelSize(isRetryTip
                ? (!isBigDensity && !isBigFontSize ? 2131166071 : 2131166072)
                : (!isBigDensity && !isBigFontSize ? 2131166088 : 2131166089));
        // 大字体时使用 dp，否则使用 sp
        mTipTextView.setTextSize(isBigFontSize ? 1 : 2, isBigFontSize ? 46.0F : 28.0F);
        mTipTextView.setLayoutParams(layoutParams);
    }

    /**
     * The list is vertical unless on the fold main screen. The description is set from the
     * adapter's word at the initial word type, and the decoration is sized from the item count.
     */
    private void initRecyclerView() {
        mRecyclerView.setNestedScrollingEnabled(false);
        mWordLayoutManager = new WordLinearLayoutManager(this);
        int orientation = !SpecialStateUtil.isFoldMainScreen() ? 1 : 0;
        mWordLayoutManager.setOrientation(orientation);
        mWordAdapter = new WordAdapter(getApplicationContext(), mWakeupWordType, mAppendMode, mCareMode);
        mWordAdapter.setOnItemClickListener(this);
        mWordAdapter.setCodeCallback(mWordClickCallback);
        mDescription.setText(getString(2131755217, mWordAdapter.getWord(mWakeupWordType)));
        mRecyclerView.setLayoutManager(mWordLayoutManager);
        mItemSpaceDecoration = new ItemSpaceDecoration(orientation, mWordAdapter.getItemCount());
        mRecyclerView.addItemDecoration(mItemSpaceDecoration);
        mRecyclerView.setAdapter(mWordAdapter);
        // 禁止列表滑动
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true only for move events consumes drags, while down and up still
                // reach the items so taps work.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * Talkback is re-read every time. When it is on, a controller is created and the playback
     * callback registered. mIgnoreNextInterrupt lets the next accessibility playback pass without
     * interrupting.
     */
    private void showBeginTipCard() {
        mTrainingBeginTipCardView.bindData(new TrainingFinishCardData(mTrainingWordType, false, mAppendMode, mCareMode));
        mTalkbackEnabled = WakeupConfigManager.isTalkbackEnabled(getApplicationContext());
        if (mTalkbackEnabled) {
            mTalkbackController = new TalkbackController(getApplicationContext());
            mTalkbackController.setListener(mTalkbackListener);
            mAudioManager = (AudioManager) TormeVanApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.registerAudioPlaybackCallback(mPlaybackCallback, null);
        }
        mIgnoreNextInterrupt = true;
        // If the card is already up, only the first prompt is replayed (talkback after 1500 ms)
        // and no MESSAGE_START_TRAINING is sent.
        if (mTrainingBeginTipCardView.getVisibility() == View.VISIBLE) {
            int tipRes = getTipResId(102, 1);
            if (!mIsSensorDialogShowing) {
                if (!mTalkbackEnabled) {
                    mAudition.play(tipRes);
                } else {
                    mUiHandler.postDelayed(() -> playTalkbackTip(tipRes), 1500L);
                }
            }
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(300L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With talkback this resolves to "count_1" and records attempt 1, so the first
                // ready event does not speak the count again.
                int tipRes = getTipResId(102, 1);
                if (!mIsSensorDialogShowing) {
                    if (!mTalkbackEnabled) {
                        mAudition.play(tipRes);
                    } else {
                        mUiHandler.postDelayed(() -> mTalkbackController.play(tipRes), 1500L);
                    }
                    // Preparing only after the card has faded in and the prompt has started lets
                    // the trainer start later, from showNormalMainView.
                    if (mUiHandler != null) {
                        mUiHandler.removeMessages(MESSAGE_START_TRAINING);
                        mUiHandler.sendEmptyMessage(MESSAGE_START_TRAINING);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTrainingBeginTipCardView.setVisibility(View.VISIBLE);
        mTrainingBeginTipCardView.startAnimation(animation);
    }

    /**
     * Skipped while finishing or destroyed, and any earlier dialog is replaced. The confirm button
     * runs exitTrain. With a cancel button, declining clears mInterrupted; without one, cancelling
     * the dialog cancels the trainer and finishes.
     */
    private void showFailedDialog(boolean withCancel, String msg) {
        if (!isFinishing() && !isDestroyed()) {
            if (mStatusDialog != null && mStatusDialog.isShowing()) {
                mStatusDialog.dismiss();
                mStatusDialog = null;
            }

            VigourDialogBuilder builder = ViewSettingsUtils.createDialogBuilder(this);
            builder.setTitle(msg).setPositiveButton(2131755172, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TormeVanLog.logDebug(TAG, "cancelDialog onClick");
                    exitTrain();
                }

            });
            if (withCancel) {
                builder.setNegativeButton(2131755128, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mInterrupted = false;
                    }
                });
            } else {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mTrainer != null) {
                            mTrainer.cancel();
                        }
                        finish();
                    }
                });
            }
            mStatusDialog = builder.create();
            mStatusDialog.show();
        }
    }

    /**
     * True from an accepted start click until exitTrain or completion; it gates hang-up, back
     * handling and onResume.
     */
    private boolean mOnTraining = false;
    /**
     * Set by exitTrain and completion and cleared on start; with mTrainFinish it makes exitTrain a
     * no-op.
     */
    private boolean mExitTrain = false;
    private int mTrainingWordType;
    private long mTrainTimeUnused;
    /**
     * Tracks whether setHangUp has paused the run; the hang-up poll keeps polling only while it is
     * true.
     */
    private volatile boolean mHangUp = false;
    private volatile boolean mPendingInterrupt = false;
    private volatile boolean mTalkbackEnabled = false;
    /**
     * Set after the first fade-in of the recording view and cleared by exitTrain. It decides
     * whether talkback callbacks show that view or just pause and resume the trainer.
     */
    private volatile boolean mHasEnroll = false;
    private volatile boolean mTalkbackPlaying = false;
    /**
     * Holds the previous playback scan result, so the callback reacts only when accessibility
     * playback changes.
     */
    private volatile boolean mLastTalkbackPlaying = false;
    private int mLastCountIndex = -1;
    /**
     * Id of the last talkback prompt that finished before the shared prompt was chained. After the
     * shared prompt, an error id here triggers an advance.
     */
    private int mLastTipRes = -1;
    /**
     * Starts as an empty Configuration and is overwritten after each change, giving
     * onConfigurationChanged something to diff against.
     */
    private Configuration mLastConfiguration = new Configuration();

    /**
     * Trainer completion callback; it only forwards to the handler so completion is handled in
     * order with status messages.
     */
    @Override
    public void onStop2() {
        TormeVanLog.logDebug(TAG, "onFinsh ");
        if (mUiHandler != null) {
            Message statusMsg = mUiHandler.obtainMessage(MESSAGE_COMPLETED_TRAINING);
            statusMsg.sendToTarget();
        }
    }

    /**
     * Sums the squared samples into a long, then takes log10 of the sum over byteAvailable and
     * scales it by 0.8 for the volume display. For example, samples 100 and -100 with
     * byteAvailable 2 give 20000 / 2 = 10000, log10 4, and 3.2. Silence or no bytes leaves the
     * display unchanged.
     */
    @Override
    public void onAudioData(short[] rawaudio, int audioId, int byteAvailable) {
        long bufferReadResult = 0L;
        for (int i = 0; i < rawaudio.length; i++) {
            short v = rawaudio[i];
            bufferReadResult += (long) (v * v);
        }

        if (byteAvailable > 0 && bufferReadResult > 0L) {
            double db = Math.log10((double) bufferReadResult / byteAvailable);
            mTrainingStatusView.setVoiceVolume(db * 0.8);
        }
    }

    /**
     * Packs the event index, status code and text into a MESSAGE_STATUS_CHANGED message. After
     * onDestroy nulls the handler, events are dropped.
     */
    @Override
    public void onEvent(int eventId, int statusCode, String msg) {
        TormeVanLog.logDebug(TAG, "onStatusChanged " + eventId + ", statusCode " + statusCode + ", msg " + msg);
        if (mUiHandler != null) {
            Message statusMsg = mUiHandler.obtainMessage(MESSAGE_STATUS_CHANGED);
            statusMsg.arg1 = eventId;
            statusMsg.arg2 = statusCode;
            statusMsg.obj = msg;
            statusMsg.sendToTarget();
        }
    }

    /**
     * Same packing as onEvent, for MESSAGE_ERROR_OCCURED.
     */
    @Override
    public void onError(int eventId, int errorCode, String msg) {
        if (mUiHandler != null) {
            Message errorMsg = mUiHandler.obtainMessage(MESSAGE_ERROR_OCCURED);
            errorMsg.arg1 = eventId;
            errorMsg.arg2 = errorCode;
            errorMsg.obj = msg;
            errorMsg.sendToTarget();
        }
    }

    private static final String EXTRA_DISPLAY_WAKEUP_WORD = "display_wakeup_word";

    private Handler mUiHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_NORMAL_VIEW:
                    showNormalMainView();
                    break;
                case MESSAGE_ERROR_OCCURED:
                    handleErrorMessage(msg);
                    break;
                case MESSAGE_STATUS_CHANGED:
                    handleStatusMessage(msg);
                    break;
                case MESSAGE_COMPLETED_TRAINING:
                    // Flags are set first so that later back presses, exitTrain and onStop treat
                    // the run as finished.
                    mTrainFinish = true;
                    mOnTraining = false;
                    mExitTrain = true;
                    if (mStartTrainTime != -1) {
                        mTrainTime = System.currentTimeMillis() - mStartTrainTime;
                        WakeupChecker.lastTime = mTrainTime;
                    } else {
                        mTrainTime = 0;
                    }
                    mTrainingStatusView.updateStatus(0);
                    // Persists the trained state (per word in M1 mode) and the display word. The
                    // trainer is stopped but kept, so onDestroy still calls release with
                    // trainFinish true.
                    WakeupConfigManager.setVoiceprintTrained(true);
                    if (TormeVanUtils.isM1Mode()) {
                        WakeupConfigManager.setVoiceprintTrainedByType(true, mTrainingWordType);
                    }
                    WakeupConfigManager.saveDisplayWakeupWord(getApplicationContext(), mDisplayWakeupWord);
                    if (mTrainer != null) {
                        mTrainer.stop();
                    }
                    TormeVanUtils.setTrainingActive(false);
                    // With a voiceprint stored, wakeup is switched on or resumed, and care mode is
                    // turned on when this was a care-mode run.
                    if (WakeupConfigManager.hasVoiceprint()) {
                        if (!WakeupConfigManager.isTormeVanOn()) {
                            WakeupConfigManager.switchTormeVan(true);
                        } else {
                            WakeupConfigManager.resumeWakeup();
                        }

                        if (mCareMode) {
                            WakeupConfigManager.updateCareModeOpen(true);
                        }
                    }

                    if (TormeVanUtils.getAutoTest()) {
                        TormeVanUtils.notifyTestState("allDone");
                    }

                    // RESULT_OK here carries no data; leaving through onCancelClick later replaces
                    // it with one that has the display word.
                    setResult(RESULT_OK);
                    hideTrainStatus();

                    break;
                case MESSAGE_START_TRAINING:
                    // Only prepares; start happens when the recording view fades in.
                    if (mTrainer != null) {
                        mTrainer.prepare();
                    }
                    break;
                case MESSAGE_BACK_TO_HOME:
                    // In lite, secure or M1 mode, a busy line defers the advance into hang-up
                    // polling; otherwise the trainer moves to the next attempt.
                    if (SpecialStateUtil.isPhoneBusy(getApplicationContext()) && (TormeVanUtils.isLiteMode() || TormeVanUtils.isSecureMode() || TormeVanUtils.isM1Mode())) {
                        setHangUp(true);
                        mUiHandler.removeMessages(MESSAGE_DELAYE_SET_HANGUP);
                        mUiHandler.sendEmptyMessageDelayed(MESSAGE_DELAYE_SET_HANGUP, 1000);
                        return;
                    }
                    if (mTrainer != null) {
                        mTrainer.next();
                    }
                    break;
                case MESSAGE_DELAYE_SET_HANGUP:
                    // Re-posts every 1000 ms while the line stays busy. Once it is free and the
                    // run is still active and not interrupted, it resumes. When mHangUp is already
                    // false the poll stops.
                    if (mHangUp) {
                        if (SpecialStateUtil.isPhoneBusy(getApplicationContext())) {
                            mUiHandler.sendEmptyMessageDelayed(MESSAGE_DELAYE_SET_HANGUP, 1000);
                            break;
                        }
                        if (!mInterrupted && mOnTraining) {
                            setHangUp(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Mirrors audition playback on the UI. The two word prompts highlight adapter items 0 and 1,
     * or animate the confirm card wave when that card is visible. The care prompt animates the
     * care icon and the wave. Any other prompt clears both.
     */
    private AuditionListener mAuditionListener = new AuditionListener() {
        @Override
        public void onBegin(int resId) {
            TormeVanLog.logDebug(TAG, "audition listener onBegin " + resId);
            if (resId == 2131689495) {
                if (mTrainingConfirmCardView.getVisibility() == View.VISIBLE) {
                    mTrainingConfirmCardView.setWaveAnimating(true);
                } else if (mWordAdapter != null) {
                    mWordAdapter.setPlayingIndex(0);
                }
            } else if (resId == 2131689493) {
                if (mTrainingConfirmCardView.getVisibility() == View.VISIBLE) {
                    mTrainingConfirmCardView.setWaveAnimating(true);
                } else if (mWordAdapter != null) {
                    mWordAdapter.setPlayingIndex(1);
                }
            } else if (resId == 2131689497) {
                if (mCareModeTipCardView.getVisibility() == View.VISIBLE) {
                    mCareModeTipCardView.setIconAnimating(true);
                }
                if (mTrainingConfirmCardView.getVisibility() == View.VISIBLE) {
                    mTrainingConfirmCardView.setWaveAnimating(true);
                }
            } else if (mTrainingConfirmCardView.getVisibility() == View.VISIBLE) {
                mTrainingConfirmCardView.setWaveAnimating(false);
            } else if (mWordAdapter != null) {
                mWordAdapter.setPlayingIndex(-1);
            }
        }

        @Override
        public void onEnd(int resId) {
            // The three ids here are exactly the intro prompts getTipResId returns without
            // talkback; every other prompt just clears its highlight when it ends.
            if (2131689496 != resId && 2131689494 != resId && 2131689498 != resId) {
                if (mTrainingConfirmCardView.getVisibility() == View.VISIBLE) {
                    mTrainingConfirmCardView.setWaveAnimating(false);
                } else if (mCareModeTipCardView.getVisibility() == View.VISIBLE) {
                    mCareModeTipCardView.setIconAnimating(false);
                } else if (mWordAdapter != null) {
                    mWordAdapter.setPlayingIndex(-1);
                }
            } else {
                TormeVanLog.logDebug(TAG, "onEnd exit train mFirstMainView " + mFirstMainView.getVisibility()
                        + ", mNormalMainView " + mNormalMainView.getVisibility());
                // When the intro ends, training proceeds only if the begin card is still up and
                // the entry view is gone; this is how a run without talkback gets from the begin
                // card to showNormalMainView.
                if (mFirstMainView.getVisibility() == View.VISIBLE
                        || mTrainingBeginTipCardView.getVisibility() != View.VISIBLE) {
                    TormeVanLog.logDebug(TAG, "onEnd exit train");
                    return;
                }
                showNormalMainView();
            }
        }
    };

    private TalkbackListener mTalkbackListener = new TalkbackListener() {
        // Used by onStop after a 500 ms delay, after showNormalMainView has already started the
        // trainer.
        private void pauseTrainer() {
            if (mTrainer != null) {
                mTrainer.pause();
                mTrainingStatusView.updateStatus(0);
            }
        }

        @Override
        public void onStart(int resId) {
            // The trainer is paused whenever a talkback prompt starts. It resumes when the shared
            // prompt 2131689488 completes.
            if (mTrainer != null) {
                mTrainer.pause();
                mTrainingStatusView.updateStatus(0);
            }
        }

        @Override
        public void onComplete(int resId) {
            // Chains prompts. A tip prompt is followed by "tip_N" for the current attempt (or 1),
            // a command prompt by the word or care prompt, and any other prompt by the shared
            // prompt. For example, after error prompt 2131689492 the shared prompt plays; when it
            // completes, isErrorRes sends BACK_TO_HOME and the trainer resumes.
            if (isTipRes(resId)) {
                String name = "tip_" + (mCurrentTrainCount != 0 ? mCurrentTrainCount : 1);
                int identifier = getResources().getIdentifier(name, "raw", "com.vivo.tormevan");
                playTipRes(identifier);
                mLastTipRes = resId;
                return;
            }
            if (isCommandRes(resId)) {
                if (mCareMode) {
                    playTipRes(2131689497);
                } else if (mTrainingWordType == 1) {
                    playTipRes(2131689493);
                } else {
                    playTipRes(2131689495);
                }
                mLastTipRes = resId;
                return;
            }
            if (resId != 2131689488 && !isTipRes(resId)) {
                playTipRes(2131689488);
                mLastTipRes = resId;
                return;
            }
            if (resId == 2131689488) {
                // The first completion shows the recording view, which starts the trainer. Later
                // ones advance the trainer only after an error prompt.
                if (!mHasEnroll) {
                    showNormalMainView();
                } else if (isErrorRes(mLastTipRes) && mUiHandler != null) {
                    mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                    mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100L);
                }
                if (mTrainer != null) {
                    mTrainer.resume();
                    mTrainingStatusView.updateStatus(1);
                }
            }
        }

        @Override
        public void onStop(int resId) {
            // A stop before the first enrollment still shows the recording view, but pauses the
            // trainer 500 ms later. After enrollment it pauses at once.
            if (!mHasEnroll) {
                showNormalMainView();
                mUiHandler.postDelayed(() -> pauseTrainer(), 500L);
            } else if (mTrainer != null) {
                mTrainer.pause();
                mTrainingStatusView.updateStatus(0);
            }
        }
    };

    private AudioManager.AudioPlaybackCallback mPlaybackCallback = new AudioManager.AudioPlaybackCallback() {
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            super.onPlaybackConfigChanged(configs);
            // Sets mTalkbackPlaying when any active playback has the accessibility usage; a null
            // list keeps the previous value.
            if (configs != null) {
                mTalkbackPlaying = false;
                for (AudioPlaybackConfiguration configuration : configs) {
                    // 11: USAGE_ASSISTANCE_ACCESSIBILITY
                    if (configuration.getAudioAttributes().getUsage() == 11 && configuration.isActive()) {
                        mTalkbackPlaying = true;
                        break;
                    }
                    mTalkbackPlaying = false;
                }
            }
            if (mTalkbackEnabled && mLastTalkbackPlaying != mTalkbackPlaying) {
                TormeVanLog.logDebug(TAG, "isTalkbackPlaying: " + mTalkbackPlaying + ", mIgnoreNextInterrupt: "
                        + mIgnoreNextInterrupt);
                // On the change to playing while the recording view or begin card is showing, the
                // controller's prompt is interrupted, unless mIgnoreNextInterrupt is set; then the
                // flag is consumed instead.
                if (mTalkbackPlaying && (mNormalMainView.getVisibility() == View.VISIBLE
                        || mTrainingBeginTipCardView.getVisibility() == View.VISIBLE)) {
                    if (mIgnoreNextInterrupt) {
                        mIgnoreNextInterrupt = false;
                    } else {
                        mTalkbackController.interrupt();
                    }
                }
            }
            mLastTalkbackPlaying = mTalkbackPlaying;
        }
    };

    /**
     * Acts only with talkback off. A focus change while the line is busy pauses and starts the
     * hang-up poll; otherwise it resumes and cancels the poll. Focus is requested in onStart and
     * abandoned in onStop.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            TormeVanLog.logDebug(TAG, "onAudioFocusChange " + focusChange + ", isTalkbackEnabled:" + mTalkbackEnabled);
            if (mUiHandler != null && !mTalkbackEnabled) {
                if (SpecialStateUtil.isPhoneBusy(getApplicationContext())) {
                    setHangUp(true);
                    mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                    mUiHandler.removeMessages(MESSAGE_DELAYE_SET_HANGUP);
                    mUiHandler.sendEmptyMessageDelayed(MESSAGE_DELAYE_SET_HANGUP, 1000L);
                } else {
                    setHangUp(false);
                    mUiHandler.removeMessages(MESSAGE_DELAYE_SET_HANGUP);
                }
            }
        }
    };

    CodeCallback mWordClickCallback = new CodeCallback() {
        @Override
        public void onCode(int index) {
            if (mAudition != null) {
                // In append mode the tapped index is ignored in favour of the configured word
                // type. Index 0 plays the first word prompt and reports 1, index 1 plays the
                // second and reports 2, and any other index does nothing.
                if (mAppendMode) {
                    index = mWakeupWordType;
                }
                if (index != 0) {
                    if (index == 1) {
                        mAudition.play(2131689493);
                        reportTrainClick(2, false);
                    }
                } else {
                    mAudition.play(2131689495);
                    reportTrainClick(1, false);
                }
            }
        }
    };

    /**
     * Method-reference wrappers so the permission dialog calls back into this activity.
     */
    private DialogInterface.OnClickListener mRedPermission = (dialog, which) -> onPermissionConfirm(dialog, which);
    private DialogInterface.OnClickListener mBlackPermission = (dialog, which) -> onPermissionCancel(dialog, which);
    private DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> onPermissionKey(dialog, keyCode, event);

    @Override
    protected int getLayoutId() {
        return 2131492893;
    }

    @Override
    protected int getTitleRes() {
        return 2131755150;
    }

    /**
     * Listens to the status view's Lottie animation. A start in state 3 (single success) schedules
     * the advance; a cancel drops it.
     */
    Animator.AnimatorListener mLottieAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            TormeVanLog.logDebug(TAG, "onAnimationStart " + mCurrentTrainCount + ", status:" + mTrainingStatusView.getStatus());
            if (mTrainingStatusView.getStatus() == 3 && mUiHandler != null) {
                mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
                mUiHandler.sendEmptyMessageDelayed(MESSAGE_BACK_TO_HOME, 100);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            TormeVanLog.logDebug(TAG, "onAnimationEnd " + mCurrentTrainCount + ", status:" + mTrainingStatusView.getStatus() + ", isPauseState:" + mTrainingStatusView.isPaused());
            // Skipped while paused or saving. The next tip index is clamped; for example, count 5
            // with a 5-entry array shows the last entry.
            if (!mTrainingStatusView.isPaused() && mTrainingStatusView.getStatus() != 5) {
                mWakeupTrainCardView.updateTrainIndex(mCurrentTrainCount);
                setTipText(mCurrentTrainCount < mTrainResult.length ? mTrainResult[mCurrentTrainCount] : mTrainResult[mTrainResult.length - 1]);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            TormeVanLog.logDebug(TAG, "onAnimationCancel " + mCurrentTrainCount + ", status:" + mTrainingStatusView.getStatus());
            if (mUiHandler != null) {
                mUiHandler.removeMessages(MESSAGE_BACK_TO_HOME);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Last attempt number reported by the trainer; 0 before the first event and after exitTrain.
     */
    private int mCurrentTrainCount = 0;
    /**
     * One-shot pass for the next accessibility playback. showBeginTipCard and restartRecView set
     * it; mPlaybackCallback and the delayed count prompt clear it.
     */
    private boolean mIgnoreNextInterrupt = false;

    @Override
    protected void onDataChanged(int[] color) {
        TormeVanLog.logDebug(TAG, "setSystemColor");
        mCareModeTipCardView.applyStyle();
        mTrainingConfirmCardView.applyStyles();
    }

    @Override
    protected void onRefresh() {
        TormeVanLog.logDebug(TAG, "setSystemFillet");
        mWordAdapter.notifyDataSetChanged();
        mCareModeTipCardView.applyStyle();
        mTrainingConfirmCardView.applyStyles();
    }

    @Override
    public void onBackPressed() {
        TormeVanLog.logDebug(TAG, "onBackPressed isExitTrain:" + mExitTrain + ", trainIsFinish:" + mTrainFinish + ", isOnTraining:" + mOnTraining);
        // Outside an active run the default back behaviour applies. During a run it asks for
        // confirmation, unless saving is under way, shown by the saving tip or status 5, in which
        // case a toast is shown.
        if (mExitTrain || mTrainFinish || !mOnTraining) {
            super.onBackPressed();
        } else {
            if (!TextUtils.equals(mTipTextView.getText(), getText(2131755510)) && mTrainingStatusView.getStatus() != 5) {
                showFailedDialog(true, getString(2131755408));
            } else {
                TormeVanLog.logDebug(TAG, "onBackPressed saving");
                Toast.makeText(this, getString(2131755474), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Either start button (the id depends on ROM version), or the care-mode button when
        // low-power wakeup is supported.
        if (id == 2131296920 || id == 2131296921 || (id == 2131296371 && TormeVanApp.isLowPowerWakeupSupported())) {
            if (System.currentTimeMillis() - mLastClickTime > CLICK_INTERVAL) {
                // Blocked starts leave mOnTraining false, and the button click is still reported
                // either way.
                if (checkPhoneState()) {
                    // A non-zero sensor state shows the begin card and the sensor dialog without
                    // starting. The flag set here stops prompts and lets onResume retry the start.
                    if (SensorStateManager.getInstance().getState() != 0) {
                        mIsSensorDialogShowing = true;
                        if (mCareMode) {
                            dismissCareModeView();
                        } else {
                            dismissFirstView();
                        }
                        toolbar.setTitle(getString(2131755434));
                        SensorStateManager.getInstance().showDialog();
                        return;
                    }
                    // Marks the run started before building the trainer, so hang-up and back
                    // handling apply from here. WakeupChecker.lastTime is set to -1 until a
                    // duration is known.
                    mOnTraining = true;
                    mExitTrain = false;
                    if (mTrainer == null) {
                        initTrainer();
                    }
                    reportTrainStart();
                    mLastClickTime = System.currentTimeMillis();
                    mStartTrainTime = System.currentTimeMillis();
                    WakeupChecker.lastTime = -1;
                    resetTipView();
                    // Leaving the entry view brings up the begin-tip card, whose animation leads
                    // to the prompt and MESSAGE_START_TRAINING.
                    if (mCareMode) {
                        dismissCareModeView();
                    } else {
                        dismissFirstView();
                    }
                    toolbar.setTitle(getString(2131755434));
                } else {
                    TormeVanLog.logWarn(TAG, "current status of phone is invaild. speaker is on!");
                }
            } else {
                TormeVanLog.logWarn(TAG, "start training01 onclick too fast!");
            }
            reportButtonClick(3);
        } else if (id == 2131296382 || id == 2131296383) {
            onCancelClick();
        } else if (id == 2131296371 && WakeupConfigManager.isCareModeSupported()) {
            reportButtonClick(3);
            mTrainSuccess = true;
            WakeupConfigManager.setWakeupWordType(0);
            WakeupConfigManager.saveDisplayWakeupWord(getApplicationContext(), WakeupConfigManager.getDefaultCommandName(getApplicationContext(), 0));
            WakeupConfigManager.switchTormeVan(true);
            WakeupConfigManager.updateCareModeOpen(true);
            setResult(RESULT_OK, createIntent());
            finish();
        } else if (id == 2131296375 || id == 2131296376 || id == 2131296767) {
            int tipRes;
            // Replays the word prompt. train_word is 2 for the second word and 1 for the first
            // word or care mode; the first two ids count as guide clicks.
            if (mTrainingWordType == 1) {
                tipRes = 2131689493;
            } else if (mCareMode) {
                tipRes = 2131689497;
            } else {
                tipRes = 2131689495;
            }
            mAudition.play(tipRes);
            reportTrainClick(tipRes != 2131689495 && tipRes != 2131689497 ? 2 : 1,
                    id == 2131296375 || id == 2131296376);
        } else if (id == 2131296378 || id == 2131296379) {
            reportButtonClick(5);
            restartRecView();
            if (mTalkbackEnabled) {
                mLastTipRes = -1;
                playTipRes(2131689488);
            }
        } else if (mTalkbackEnabled && id == 2131296929) {
            mLastTipRes = 2131689481;
            playTipRes(2131689488);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isFoldMain = SpecialStateUtil.isFoldMainScreen();
        TormeVanLog.logDebug(TAG, "onConfigurationChanged orientation:" + newConfig.orientation
                + ", height:" + newConfig.screenHeightDp + ", width:" + newConfig.screenWidthDp
                + ", uiMode:" + newConfig.uiMode + ", isFoldMainScreenType:" + isFoldMain);
        // 仅折叠屏监听内外屏切换
        if (SpecialStateUtil.isFoldable()) {
            if (mIsFoldMainScreen != isFoldMain) {
                exitTrain();
            }
            mIsFoldMainScreen = isFoldMain;
            setRequestedOrientation(isFoldMain ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Layout is recomputed only when the diff shares a bit with this mask.
        int diff = mLastConfiguration.diff(newConfig);
        if ((diff & 0xc0001580) != 0) {
            adjustLayoutForScreen();
        }
        mLastConfiguration.setTo(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is assigned here, after super.onCreate, so logging from the base class during super
        // runs before it.
        TAG = "VoiceprintTrainingActivity";
        if (!SpecialStateUtil.isFoldable()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            mIsFoldMainScreen = SpecialStateUtil.isFoldMainScreen();
            setRequestedOrientation(mIsFoldMainScreen ? ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent().getExtras() != null) {
            Object path = getIntent().getExtras().get("path");
            mTrainPath = path != null ? path.toString() : "01";
        }
        // initData must run before initViews: it sets care mode and word indexes, registers the
        // receiver and loads the tip array that the views use.
        initData();
        readIntentExtras();

        initViews();
        VoiceTrainUtil.getInstance();
        // The default result is cancel; only completion, the care-mode button and the auto-test
        // success path replace it.
        setResult(RESULT_CANCELED);
        if (TormeVanUtils.getAutoTest()) {
            TormeVanUtils.notifyTestState("init");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TormeVanLog.logDebug(TAG, "onDestroy trainIsFinish:" + mTrainFinish);
        // A held trainer is released with the finish and care flags. Without one, the result is
        // reported here instead.
        if (mTrainer != null) {
            mTrainer.release(mTrainFinish, mCareMode);
            mTrainer.stop();
            mTrainer = null;
        } else {
            reportTrainResult();
        }
        // An unfinished run gives back the training-active flag and resumes wakeup that onResume
        // paused.
        if (!mTrainFinish) {
            TormeVanUtils.setTrainingActive(false);
            if (WakeupConfigManager.isWakeupPaused()) {
                WakeupConfigManager.resumeWakeup();
            }
        }
        unregisterActionReceiver();

        mUiHandler.removeCallbacksAndMessages(null);

        mAudition.release();
        if (mTalkbackEnabled) {
            if (mTalkbackController != null && mAudioManager != null) {
                mTalkbackController.release();
                mAudioManager.unregisterAudioPlaybackCallback(mPlaybackCallback);
            }
        }

        mLastTipRes = -1;

        if (mTrainingStatusView != null) {
            mTrainingStatusView.clearAnimations();
            mTrainingStatusView.release();
        }

        // Nulling the handler last makes the trainer callbacks, which check it, drop anything that
        // arrives after destruction.
        mUiHandler = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        TormeVanLog.logDebug(TAG, "onItemClick " + pos);
        if (!mAppendMode) {
            selectTrainingWord(pos);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the views exist. The saved index re-selects the word unless in
        // append mode, and a finished run goes straight to the result card.
        mTrainFinish = savedInstanceState.getBoolean("trainIsFinish", false);
        mExitTrain = savedInstanceState.getBoolean("isExitTrain", false);
        mTrainingWordType = savedInstanceState.getInt("trainingWordType", 0);
        TormeVanLog.logInfo(TAG, "onRestoreInstanceState: trainIsFinish = " + mTrainFinish + ",isExitTrain = " + mExitTrain + ",trainingWordType = " + mTrainingWordType);

        if (mWordAdapter != null) {
            mWordAdapter.setSelectedIndex(mTrainingWordType);
        }
        if (!mAppendMode) {//默认选中所录的唤醒词
            selectTrainingWord(mTrainingWordType);
        }

        if (mTrainFinish) {
            mNormalMainView.setVisibility(View.GONE);
            mFirstMainView.setVisibility(View.GONE);
            mCareModeTipCardView.setVisibility(View.GONE);
            showResultView();
            TormeVanUtils.setTrainingActive(false);
            WakeupConfigManager.resumeWakeup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Intent extras are re-read on every resume. When not training and not finished, the entry
        // view returns and any stale trainer is dropped, so the next start builds a new one.
        readIntentExtras();
        TormeVanLog.logDebug(TAG, "onResume trainIsFinish:" + mTrainFinish + ", isCareMode:" + mCareMode + ", isOnTraining " + mOnTraining + ", isHangUp " + mHangUp + ", isInterrupted " + mInterrupted + ", isOnSensorDialog " + mIsSensorDialogShowing);
        if (!mTrainFinish && !mOnTraining) {
            if (mCareMode) {
                showCareModeView();
                mCareModeTipCardView.startAnimation();
            } else {
                showFirstView();
                mLottieAnimationView.playAnimation();
            }
            if (mTrainer != null) {
                mTrainer.stop();
                mTrainer = null;
            }
        }
        RecognizerWrapper.getInstance().setSolution(TormeVanUtils.getDefaultSolution());
        if (!PermissionUtils.isUserConfirmed()) {
            mPermissionDialog = PermissionUtils.showPermissionDialog(this, mPermissionDialog, mRedPermission, mBlackPermission, null, keyListener);
        }
        // Wakeup stays paused while this page is in the foreground with an unfinished run.
        if (!mTrainFinish) {
            TormeVanUtils.setTrainingActive(true);
            WakeupConfigManager.pauseWakeup();
        }
        // Coming back from the sensor dialog retries the start 200 ms later. Otherwise a run
        // paused by a hang-up resumes.
        if (mIsSensorDialogShowing) {
            mIsSensorDialogShowing = false;
            mUiHandler.removeCallbacks(mAutoPlayAudioRunnable);
            mUiHandler.postDelayed(mAutoPlayAudioRunnable, 200);
        } else if (mOnTraining && mHangUp && !mInterrupted) {
            setHangUp(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the finish and exit flags and the word index survive recreation; all other state
        // restarts from defaults.
        outState.putBoolean("trainIsFinish", mTrainFinish);
        outState.putBoolean("isExitTrain", mExitTrain);
        outState.putInt("trainingWordType", mTrainingWordType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Care mode asks for the permission confirmation already on start, with no key listener.
        if (mCareMode && !PermissionUtils.isUserConfirmed()) {
            mPermissionDialog = PermissionUtils.showPermissionDialog(this, mPermissionDialog, mRedPermission, mBlackPermission, null, null);
        }
        AudioUtils.requestAudioFocus(mAudioFocusListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Animations are stopped and the training-active flag dropped whenever the page leaves the
        // foreground.
        mLottieAnimationView.cancelAnimation();
        mLottieAnimationView.clearAnimation();
        mCareModeTipCardView.stopAnimation();
        TormeVanUtils.setTrainingActive(false);
        if (WakeupConfigManager.getAovConfig() != 0 && WakeupConfigManager.isAovEnabled()) {
            RecognizerWrapper.getInstance().setSolution(6);
        }
        TormeVanLog.logDebug(TAG, "onStop status = " + mTrainingStatusView.getStatus() + ", isInterrupted " + mInterrupted + ", isHangUp " + mHangUp + ", isOnTraining " + mOnTraining);
        // In the normal mode, audio stops, a running session is paused by hang-up, and an
        // interrupted run closes the page. In simple, secure, lite or M1 mode the run is exited
        // outright and wakeup resumed if the run was not finished.
        if (!TormeVanUtils.isSimpleMode() && !TormeVanUtils.isSecureMode() && !TormeVanUtils.isLiteMode() && !TormeVanUtils.isM1Mode()) {

            mAudition.stop();

            if (mTalkbackEnabled && mTalkbackController != null) {
                mTalkbackController.pause();
            }
            if (mOnTraining && !mInterrupted) {
                setHangUp(true);
            } else if (mInterrupted) {// 被打断后，安全起见退出训练页
                setResult(RESULT_CANCELED);
                finish();
            }

        } else {
            exitTrain();

            if (!mTrainFinish && WakeupConfigManager.isWakeupPaused()) {
                WakeupConfigManager.resumeWakeup();
            }

            if (mOnTraining) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // The permission dialog is dismissed on every stop; exceptions from dismiss are swallowed.
        try {
            if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                mPermissionDialog.dismiss();
                mPermissionDialog = null;
            }
        } catch (Exception e) {
            // don't care
        }
        AudioUtils.abandonAudioFocus(mAudioFocusListener);

    }
}
