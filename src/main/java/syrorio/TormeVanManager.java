/*
 * Keeps a voice-wakeup service and its notification in step with system settings, foreground
 * processes and training state. The constructor starts a background HandlerThread whose looper
 * backs the static ManagerHandler, reads initial settings, registers a process observer, and
 * schedules a startup task whose callback runs model and training checks and then registers every
 * ContentObserver. Process callbacks arrive on binder threads and are turned into messages, so the
 * pid stack and the agent pid table are updated on the handler thread. Each ContentObserver
 * watches one or two settings keys and, on change, re-reads state through WakeupConfigManager or
 * TormeVanUtils before starting, stopping or reconfiguring wakeup. messageHandler is static and
 * shared with the static observers and helpers, so building a second manager replaces the handler
 * they all post to.
 */
package syrorio;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.listener.ResultCallback;
import app.observer.ProcessObserverFactory;
import app.observer.ProcessObserverRegistry;
import tormevan.manager.SceneDetector;
import app.util.ApkUpdateUtil;
import app.util.AsyncHandlerUtils;
import app.util.ModelUpdateFailNotifier;
import app.util.NotificationHelper;
import app.util.PreferencesUtils;
import app.util.ReflectUtils;
import app.util.SpecialStateUtil;
import app.util.TrainUtil;
import app.util.UpdateUtil;
import app.util.VersionCompatibleUtil;
import app.util.VivoDataReportUtil;
import app.util.VoiceTrainUtil;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;
import app.wakeup.WakeupConfigManager;
import voice.recognizer.RecognizerWrapper;

public class TormeVanManager {
  /**
   * Package names compared against process names from the observers; the two agent names also key
   * the processPids table.
   */
  private static final String AGENT_PACKAGE_NAME = "com.vivo.agent";
  private static final String BASE_AGENT_PACKAGE_NAME = "com.vivo.base.agent";
  private static final String SUPER_POWER_SAVE_PACKAGE_NAME = "com.bbk.SuperPowerSave";
  /**
   * Message codes dispatched by ManagerHandler.handleMessage; the delayed-notification code is
   * also removed by several callers to cancel a pending update.
   */
  private static final int MESSAGE_WHAT_DELAY_NOTIFICATION = 2;
  private static final int MESSAGE_WHAT_PROCESS_CHANGED = 0;
  private static final int MESSAGE_WHAT_PROCESS_DIED = 1;

  /**
   * Delay in milliseconds used both for the deferred notification message and for the deferred
   * wakeupCheckTask and serviceCheckTask posts.
   */
  private static final int RECOGNIZER_SERVICE_START_DELAY = 1000;

  /**
   * Static so static observers and static helpers can post to it; it stays null until a manager is
   * constructed, and the posting paths that check for null fall back to updating the notification
   * at once.
   */
  private static ManagerHandler messageHandler;

  /**
   * Owns the looper for ManagerHandler; since every ContentObserver is built with that handler,
   * their onChange calls also run on this thread.
   */
  private HandlerThread observerThread;
  private Context context;
  private SmartVoiceInstalledObserver smartVoiceInstalledObserver;
  private AgentPidObserver agentPidObserver;
  private AgentFullscreenObserver agentFullscreenObserver;
  private SetupWizardObserver setupWizardObserver;
  private VidUsObserver vidUsObserver;
  private UtkUsObserver utkUsObserver;
  private TrainUpdateObserver trainUpdateObserver;
  private TormeVanSwitchObserver switchObserver;
  private HwTestObserver hwTestObserver;
  private DriveModeObserver driveModeObserver;
  private EnhanceModeObserver enhanceModeObserver;
  private AutoWakeupObserver autoWakeupObserver;
  private InstructionDialogObserver instructionDialogObserver;
  private ForceCloseTormeVanObserver forceCloseObserver;
  private JoviBaseFunctionModeObserver baseFunctionModeObserver;
  private SensorPrivacyModeObserver sensorPrivacyObserver;
  /**
   * Held only until its callback runs; the callback releases it and clears the field.
   */
  private VersionCompatibleUtil startupTask;
  private ActivityManager activityManager;
  /**
   * Cached result of the reflective getService lookup, filled lazily by getActivityService and
   * left null if the lookup fails.
   */
  private Object activityService;
  /**
   * Agent package names whose pids are tracked in processPids; filled once in initSettings.
   */
  private ArrayList<String> processList = new ArrayList<String>();
  /**
   * Pids that currently have foreground activities, in order of arrival; the last element is
   * treated as the topmost process.
   */
  private ArrayList<Integer> pidStack = new ArrayList<Integer>();
  /**
   * Returned as the top pid when pidStack is empty, so an empty stack compares unequal to any real
   * pid.
   */
  private int emptyPid = -1;
  /**
   * Maps a package name to its last known pid; every access locks on the map itself.
   */
  private Map<String, Integer> processPids = new HashMap<String, Integer>();
  /**
   * Kept as single static instances so AsyncHandlerUtils.cancel can drop a pending post of the
   * same Runnable before it is posted again.
   */
  private static Runnable wakeupCheckTask = () -> scheduleWakeupCheck();
  private static Runnable serviceCheckTask = () -> checkWakeupService();
  /**
   * Fallback observer, used only if registering vivoProcessObserver throws; it receives no package
   * names, so it only forwards events to the handler thread.
   */
  private IProcessObserver processObserver = new IProcessObserver.Stub() {

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid,
        boolean foregroundActivities) {
      TormeVanLog.logDebug("TormeVanManager", "onForegroundActivitiesChanged: pid = " + pid
              + ", uid = " + uid + ", foregroundActivities = "
              + foregroundActivities);
      // Strips the user part of the uid, so the same app running under another user yields the
      // same app id.
      int appId = UserHandle.getAppId(uid);
      TormeVanLog.logDebug("TormeVanManager", "getAppId: " + appId);
      if (appId > 1000) {
          // only app ids up to the system uid are tracked
          return;
      }
      // Removing queued PROCESS_CHANGED messages first collapses a burst of callbacks into the
      // newest one; arg1 carries the pid, arg2 the app id and obj the foreground flag.
      if (messageHandler != null) {
        messageHandler.removeMessages(MESSAGE_WHAT_PROCESS_CHANGED);
          Message msg = messageHandler.obtainMessage(
                  MESSAGE_WHAT_PROCESS_CHANGED, pid, appId,
                  Boolean.valueOf(foregroundActivities));
          messageHandler.sendMessage(msg);
      }

    }

    @Override
    public void onProcessDied(int pid, int uid) {
      // Deaths are forwarded without the app-id filter, with the raw uid in arg2.
      if (messageHandler != null) {
          Message msg = messageHandler.obtainMessage(
                  MESSAGE_WHAT_PROCESS_DIED, pid, uid);
          messageHandler.sendMessage(msg);
      }
    }

    // Required by the interface; foreground service changes are not used.
    @Override
    public void onForegroundServicesChanged(int pid, int uid,
        int serviceTypes) {
    }

    @Override
    public void onProcessStarted(int pid, int processUid, int packageUid,
        String packageName, String processName) {
    }
  };
  /**
   * Preferred observer, registered with a package filter; its callbacks act directly on
   * WakeupConfigManager instead of going through the handler.
   */
  private IVivoProcessObserver vivoProcessObserver = new IVivoProcessObserver.Stub() {

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid,
        boolean foregroundActivities, String packageName,
        String processName, ComponentName componentName) {
      TormeVanLog.logDebug("TormeVanManager",
              "onForegroundActivitiesChanged: pid = " + pid + ", uid = " + uid + ", processName = " + processName
                      + ", foregroundActivities = " + foregroundActivities);
      int appId = UserHandle.getAppId(uid);
      TormeVanLog.logDebug("TormeVanManager", "getAppId: " + appId);
      if (appId > 1000) {
        // only app ids up to the system uid are tracked
        return;
      }
      // When the agent's process changes foreground state, the fullscreen flag is re-read from
      // settings rather than inferred from the callback.
      if (WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()).equals(processName)) {
        WakeupConfigManager.updateAgentFullScreenShowing(TormeVanApp.getAppContext());
      }
      // While the power-save app is in the foreground, recognition is stopped and the wakeup
      // notification cancelled; when it leaves, the service restarts and the notification returns
      // if enhance mode is enabled and low-power wakeup is supported.
      if (SUPER_POWER_SAVE_PACKAGE_NAME.equals(processName)) {
        WakeupConfigManager.setSuperSavePower(foregroundActivities);
        if (WakeupConfigManager.isSupportWakeupEnhanceProject()) {
          if (foregroundActivities) {
            WakeupConfigManager.cancelWakeupNotification();
          } else {
            boolean shouldShowNotification = WakeupConfigManager.isWakeupEnhanceEnabled() && TormeVanApp.isLowPowerWakeupSupported();
            if (shouldShowNotification) {
              WakeupConfigManager.updateNotification(true);
            } else {
              WakeupConfigManager.cancelWakeupNotification();
            }
          }
        }
        // This start and stop runs whether or not the device supports the wakeup-enhance project,
        // unlike the notification handling above.
        if (foregroundActivities) {
            WakeupConfigManager.stopAllRecognitionService();
        } else {
            WakeupConfigManager.startWakeupService();
        }
      }
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid,
        int serviceTypes, String packageName, String processName) {
    }

    @Override
    public void onProcessDied(int pid, int uid, String packageName, String processName) {
      // A dead agent process can no longer be showing fullscreen, so the flag is cleared without
      // reading settings.
      if (WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()).equals(processName)) {
        WakeupConfigManager.setAgentFullScreenShowing(false);
      }
    }

    @Override
    public void onProcessCreated(int pid, int uid, String packageName, String processName) {
    }
  };

  /**
   * Order matters: the thread must run before its looper is read, and messageHandler must exist
   * before registerProcessObserver, because callbacks can arrive at once and are dropped while the
   * handler is null.
   */
  public TormeVanManager(Context context) {
    this.context = context;

    observerThread = new HandlerThread("TormeVan_manager_th");
    observerThread.start();

    messageHandler = new ManagerHandler(observerThread.getLooper());

    // Settings are read before any observer is registered, so the first change callbacks compare
    // against initialised state.
    initSettings();
    registerProcessObserver();

    // The result code passed to onResult is ignored; the callback's work depends only on current
    // configuration.
    startupTask = new VersionCompatibleUtil(new ResultCallback() {
      @Override
      public void onResult(int result) {
        if (TormeVanApp.isLowPowerWakeupSupported()) {
          WakeupConfigManager.startWakeupServiceOnly();
          // Second-stage training starts only when a trained model exists and the retraining
          // status is 0, the value TrainUpdateObserver treats as no pending retrain.
          if (WakeupConfigManager.isSecondTrainEnabled() && TrainUtil.hasTrainedModels(context)) {
            if (WakeupConfigManager.getNeedUserRetraining(context) == 0) {
              VoiceTrainUtil.startSecondTrainingIfNeeded();
            }
          }
          // Status 2 at startup brings back the model-update failure notification, passing 2 as
          // its type.
          if (WakeupConfigManager.isModelUpdateEnabled()
                  && WakeupConfigManager.getNeedUserRetraining(context) == 2) {
            ModelUpdateFailNotifier.showNotification(context, 2);
          }
          // A changed app version resets the background-training failure notification count to 2.
          boolean installSuccess = UpdateUtil.isVersionChanged();
          if (installSuccess) {
            WakeupConfigManager.setBgTrainFailNotifyCount(2);
          }
          int lastVer = UpdateUtil.getVersionCode();
          boolean startBgTrain = false;
          // When background training starts, the retraining status is set to -1, which
          // TrainUpdateObserver handles by trying background training again if model update is
          // enabled.
          if(WakeupConfigManager.hasVoiceprint() && WakeupConfigManager.isModelUpdateEnabled() &&
                  VoiceTrainUtil.getInstance().startBackgroundTrainingIfPossible(context)) {
            WakeupConfigManager.saveNeedUserRetraining(context, -1);
            startBgTrain = true;
          }
          // The version code is saved when training started or the version changed, so a later
          // start compares against the stored value.
          if (startBgTrain || installSuccess) {
            PreferencesUtils.putPreferenceAndCommit(context, "app_version", lastVer);
          }
        }
        // Observers are registered here, after the startup work, and on every device, including
        // those without low-power wakeup.
        registerContentObservers();
        if (startupTask != null) {
          startupTask.release();
          startupTask = null;
        }
      }
    });
    startupTask.scheduleCompat();
  }

  /**
   * Looks up a no-argument method named getService on the ActivityManager class and invokes it
   * with a null receiver, as a static method; a missing method leaves the cache null, so the
   * lookup is retried on the next call.
   */
  private Object getActivityService(Context context) {
    if (activityService == null) {
      Method getService = ReflectUtils
              .getMethod(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                      .getClass(), "getService", null);
      if (getService != null) {
        activityService = ReflectUtils.invokeMethodDirect(null, getService, null);
      }
    }
    return activityService;
  }

  /**
   * Builds processList and refreshes cached switch, setup, fullscreen, sensitivity and test flags
   * before any observer is active.
   */
  private void initSettings() {
    // init process list
    processList.add(AGENT_PACKAGE_NAME);
    // The base agent package is tracked only when the agent is uninstallable in the launcher;
    // otherwise its pid entries are never looked up in onProcessDied2.
    if (WakeupConfigManager.isUninstallableInLauncher()) {
      processList.add(BASE_AGENT_PACKAGE_NAME);
    }
    WakeupConfigManager.refreshSwitchStatus();
    TormeVanUtils.updateSetupWizardStatus(context);
    WakeupConfigManager.updateAgentFullScreenShowing(context);
    if (TormeVanApp.isLowPowerWakeupSupported()) {
      TormeVanUtils.updateVidSensitivity(context);
      TormeVanUtils.updateUtkSensitivity(context);
      // One-time state report: the preference defaults to true, so the first qualifying start
      // reports and then stores false; TormeVanSwitchObserver also stores false after its own
      // report, which stops this one from repeating.
      if (SpecialStateUtil.shouldShowInstructionDialog() && WakeupConfigManager.hasVoiceprint()
              && (Boolean) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "wakeup_status_report", true)) {
            Map<String, Integer> eventData = new HashMap<>();
            eventData.put("switch", WakeupConfigManager.isTormeVanOn() ? 1 : 0);
            eventData.put("is_trained", 1);
            eventData.put("care_mode", WakeupConfigManager.isCareModeOpen() ? 1 : 0);
            VivoDataReportUtil.setTraceEvent(
                    TormeVanApp.getAppContext().getString(R.string.data_report_wakeup_state), eventData);
            PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "wakeup_status_report", false);
      }
    }
    TormeVanUtils.updateIsHwTest();
    TormeVanUtils.updateIsAutoTest();

    // Without a voiceprint, the wakeup word type is forced back to 0.
    boolean hasVoiceprint = WakeupConfigManager.hasVoiceprint();
    if(!hasVoiceprint){
      WakeupConfigManager.setWakeupWordType(0);
    }

    WakeupConfigManager.updateAgentInstalledStatus();
  }

  /**
   * Runs after RECOGNIZER_SERVICE_START_DELAY when the switch turned on while recognition was
   * busy; it re-checks the switch and voiceprint because either may have changed during the delay.
   */
  private static void scheduleWakeupCheck() {
    boolean hasVoiceprint = WakeupConfigManager.hasVoiceprint();
    if(WakeupConfigManager.isTormeVanOn() && hasVoiceprint) {
      // The returned instance is unused; the call precedes startWakeupService as in the other
      // start paths in this class.
      RecognizerWrapper.getInstance();
      WakeupConfigManager.startWakeupService();
      // The notification update is deferred by 1000 ms after starting the service; removing any
      // pending message first means repeated starts produce a single update.
      if (WakeupConfigManager.isWakeupEnhanceEnabled()) {
        if (messageHandler != null) {
          messageHandler.removeMessages(MESSAGE_WHAT_DELAY_NOTIFICATION);
          Message msg = messageHandler.obtainMessage(MESSAGE_WHAT_DELAY_NOTIFICATION);
          messageHandler.sendMessageDelayed(msg, RECOGNIZER_SERVICE_START_DELAY);
        } else {
          WakeupConfigManager.updateNotificationState(true, false);
        }
      }
    }
  }

  /**
   * Deferred start used by EnhanceModeObserver; it starts the service only when no training is
   * active.
   */
  private static void checkWakeupService() {
    if (!TormeVanUtils.getTrainingActive()) {
      RecognizerWrapper.getInstance();
      WakeupConfigManager.startWakeupService();
    }
  }

  /**
   * Tries the filtered observer first and, on any exception, the generic observer; activityManager
   * is set in both paths because getForegroundPackage uses it on API levels below 28.
   */
  private void registerProcessObserver() {
    try {
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        // register observer with package name filter
        String[] pkgs = new String[]{AGENT_PACKAGE_NAME, BASE_AGENT_PACKAGE_NAME, SUPER_POWER_SAVE_PACKAGE_NAME};
        ProcessObserverRegistry.registerVivoObserver(vivoProcessObserver, pkgs);
        TormeVanLog.logDebug("TormeVanManager", " register vivoProcessObserver success");
    } catch (Exception e) {
        TormeVanLog.logErrorWithThrowable("TormeVanManager", " register vivoProcessObserver failed", e);
        // Reached only when the filtered registration threw; activityManager may already have been
        // set before the exception.
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }
            ProcessObserverRegistry.registerObserver(ProcessObserverFactory.createObserver(), processObserver);
            TormeVanLog.logDebug("TormeVanManager", " register ProcessObserver success");
        } catch (Exception e2) {
            TormeVanLog.logErrorWithThrowable("TormeVanManager", " register ProcessObserver failed", e2);
        }
    }
  }

  /**
   * Each observer is created and registered only while its field is null, so calling this again
   * does not add duplicate registrations; all use messageHandler, so onChange runs on the handler
   * thread.
   */
  private void registerContentObservers() {
    if (smartVoiceInstalledObserver == null) {
      smartVoiceInstalledObserver = new SmartVoiceInstalledObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("vivo_jovi_smart_voice_installed"), true,
              smartVoiceInstalledObserver);
    }
    if (agentPidObserver == null) {
      agentPidObserver = new AgentPidObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("com_vivo_agent_pid"), true,
              agentPidObserver);
    }
    if (agentFullscreenObserver == null) {
      agentFullscreenObserver = new AgentFullscreenObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("com_vivo_agent_fullscreen_isshowing"), true,
              agentFullscreenObserver);
    }
    if (setupWizardObserver == null) {
      setupWizardObserver = new SetupWizardObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("setup_wizard_has_run"), true,
              setupWizardObserver);
    }
    if (vidUsObserver == null) {
      vidUsObserver = new VidUsObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("vivo_jovi_smart_voice_vid_us"), true,
              vidUsObserver);
    }
    if (utkUsObserver == null) {
      utkUsObserver = new UtkUsObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("vivo_jovi_smart_voice_utk_us"), true,
              utkUsObserver);
    }
    if (trainUpdateObserver == null) {
      trainUpdateObserver = new TrainUpdateObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("vivo_jovi_smart_voice_need_user_retraining"), true,
              trainUpdateObserver);
    }
    if (switchObserver == null) {
      switchObserver = new TormeVanSwitchObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("tormevan_switch"), true,
              switchObserver);
    }
    // One HwTestObserver is registered on two Global keys; a change to either refreshes both test
    // flags.
    if (hwTestObserver == null) {
      hwTestObserver = new HwTestObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.Global.getUriFor("voice.wakeup.hwtest"), true,
              hwTestObserver);

      context.getContentResolver().registerContentObserver(
              Settings.Global.getUriFor("wakeup_set_auto_test"), true,
              hwTestObserver);
    }
    if (driveModeObserver == null) {
      driveModeObserver = new DriveModeObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("drive_mode_enabled"), true,
              driveModeObserver);
    }
    if (enhanceModeObserver == null) {
      enhanceModeObserver = new EnhanceModeObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("wakeup_enhance_enabled"), true,
              enhanceModeObserver);
    }
    if (autoWakeupObserver == null) {
      autoWakeupObserver = new AutoWakeupObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("wakeup_auto_enabled"), true,
              autoWakeupObserver);
    }
    // The instruction-dialog key is watched only on devices without low-power wakeup support.
    if (instructionDialogObserver == null && !TormeVanApp.isLowPowerWakeupSupported()) {
      instructionDialogObserver = new InstructionDialogObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.Secure.getUriFor("smart_voice_instraction_dialog_show"), true,
              instructionDialogObserver);
    }
    if (forceCloseObserver == null) {
        forceCloseObserver = new ForceCloseTormeVanObserver(messageHandler);
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("com_vivo_voicerecognition_force_close_tormevan_switch"), true,
                forceCloseObserver);
    }
    // Registered only when showing the agent base dialog is supported, so on other devices base
    // function mode changes are ignored.
    if (baseFunctionModeObserver == null && SpecialStateUtil.isSupportShowAgentBaseDialog()) {
      baseFunctionModeObserver = new JoviBaseFunctionModeObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.System.getUriFor("jovi_base_function_mode"), true,
              baseFunctionModeObserver);
    }
    if (sensorPrivacyObserver == null) {
      sensorPrivacyObserver = new SensorPrivacyModeObserver(messageHandler);
      context.getContentResolver().registerContentObserver(
              Settings.Secure.getUriFor("microphone_service"), true,
              sensorPrivacyObserver);
    }
  }

  /**
   * Called by EnhanceModeObserver with the enhance state as the on flag; the service is restarted
   * unless training is active, and the notification handling below applies only to wakeup-enhance
   * projects.
   */
  private static void handleScreenBright(boolean on) {
      if (!TormeVanUtils.getTrainingActive()) {
          WakeupConfigManager.startWakeupService();
      }
      // On low-power devices turning on defers the notification by 1000 ms; on others it only
      // records the current time in milliseconds under brightScreenTime, and turning off always
      // cancels the pending message and hides the notification.
      if (WakeupConfigManager.isSupportWakeupEnhanceProject()) {
          if (TormeVanApp.isLowPowerWakeupSupported()) {
              if (on) {
                  if (messageHandler != null) {
                      messageHandler.removeMessages(MESSAGE_WHAT_DELAY_NOTIFICATION);
                      Message msg = messageHandler.obtainMessage(MESSAGE_WHAT_DELAY_NOTIFICATION);
                      messageHandler.sendMessageDelayed(msg, RECOGNIZER_SERVICE_START_DELAY);
                  } else {
                      WakeupConfigManager.updateNotificationState(true, false);
                  }
              } else {
                  messageHandler.removeMessages(MESSAGE_WHAT_DELAY_NOTIFICATION);
                  WakeupConfigManager.updateNotificationState(false, false);
              }
          } else {
              if (on) {
                  PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "brightScreenTime", System.currentTimeMillis());
              } else {
                  messageHandler.removeMessages(MESSAGE_WHAT_DELAY_NOTIFICATION);
                  WakeupConfigManager.updateNotificationState(false, false);
              }
          }
      }
  }

  /**
   * Reads the agent pid published in system settings, default -1; only positive values are stored,
   * under the current agent package name.
   */
  private void updateAgentPid() {
      String agentPkg = WakeupConfigManager.getAgentPackageName(context);
      int pid = Settings.System.getInt(context.getContentResolver(), "com_vivo_agent_pid", -1);
      if (pid > 0) {
          TormeVanLog.logDebug("TormeVanManager", "agent pkg = " + agentPkg + "; pid = " + pid);
          // Both agent keys are removed before the put, so at most one agent entry remains even if
          // the active agent package changed.
          synchronized (processPids) {
              processPids.remove(AGENT_PACKAGE_NAME);
              processPids.remove(BASE_AGENT_PACKAGE_NAME);
              processPids.put(agentPkg, pid);
          }
      }
  }

  /**
   * Runs on observerThread; pidStack is touched only here, so it needs no lock, while processPids
   * is still locked in the methods called from here.
   */
  private class ManagerHandler extends Handler {

    public ManagerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Treats pidStack as a most-recent-on-top list: a pid gaining foreground moves to the end
        // and a pid losing it is removed. Example: [10, 20] and pid 10 gains foreground gives [20,
        // 10], the top changes from 20 to 10, and the foreground package is queried.
        case MESSAGE_WHAT_PROCESS_CHANGED:
          int pid = msg.arg1;
          boolean foregroundActivities = (Boolean)msg.obj;
          int size = pidStack.size();
          // Top pid before this event, compared afterwards to skip the package lookup when the top
          // did not change.
          int lastInPid = size <= 0 ? emptyPid : pidStack.get(size - 1);
          if (foregroundActivities) {
            // A pid already on top is left in place, so repeated foreground events for it do not
            // change the stack.
            int index = pidStack.indexOf(pid);
            if (index == -1) {
                // new pid
              pidStack.add(pid);
            } else {
              if (index == pidStack.size() - 1)
                // current pid is in top, do nothing
                ;
              else {
                pidStack.remove(index);
                pidStack.add(pid);
              }
            }
          } else {
            // A background event for an unknown pid, or for one below the top, leaves the top
            // unchanged and returns at the comparison.
            int index = pidStack.indexOf(pid);
            if (index == -1) {
              // pid is not in stack, do nothing
            } else {
              pidStack.remove(index);
            }
          }
          size = pidStack.size();
          int lastOutPid = size <= 0 ? emptyPid : pidStack.get(size - 1);
          // Example: [20, 10] and pid 20 goes to background gives [10]; the top stays 10, so
          // nothing is looked up.
          if (lastInPid == lastOutPid) {
            return;
          }
          // The package name comes from the focused stack, not from the pid; it is paired with the
          // new top pid, which is -1 once the stack is empty.
          String pkgName = TormeVanManager.this.getForegroundPackage(context);
          TormeVanManager.this.onProcessForegroundChanged(lastOutPid, pkgName);
          break;
        case MESSAGE_WHAT_PROCESS_DIED:
          // arg2 holds the raw uid here, not an app id.
          TormeVanManager.this.onProcessDied2(msg.arg1, msg.arg2);
          break;
        // Posted with a 1000 ms delay by the start paths; handling it shows the wakeup
        // notification.
        case MESSAGE_WHAT_DELAY_NOTIFICATION:
          WakeupConfigManager.updateNotificationState(true, false);
          break;
      }
    }
  }

  /**
   * Only a microphone_service value of 1 triggers a service start; other values, including the
   * default -1 when the key is absent, are ignored.
   */
  class SensorPrivacyModeObserver extends ContentObserver {

    public SensorPrivacyModeObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      int microphoneServiceMode = Settings.Secure.getInt(TormeVanApp.getAppContext().getContentResolver(),
              "microphone_service", -1);
      TormeVanLog.logDebug("TormeVanManager",
              "SensorPrivacyModeObserver onchange microphoneServiceMode:" + microphoneServiceMode);
      if (microphoneServiceMode == 1) {
        WakeupConfigManager.startWakeupService();
      }
    }
  }

  /**
   * Acts on the retraining status: -1 retries background training, 0 clears the failure
   * notification and the update alarm, and 1 or 2 notify, switch wakeup off and cancel the alarm.
   */
  class TrainUpdateObserver extends ContentObserver {

    public TrainUpdateObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      int status = WakeupConfigManager.getNeedUserRetraining(context);
      switch (status) {
        case -1:
          if(WakeupConfigManager.isModelUpdateEnabled()){
            VoiceTrainUtil.getInstance().startBackgroundTrainingIfPossible(context);
          }
          break;
        case 0:
          ModelUpdateFailNotifier.cancelNotification(context);
          VoiceTrainUtil.getInstance().cancelAlarm(context,
                  "com.vivo.tormevan.action_train_updata");
          break;
        case 1:
        case 2:
          // Status 1 maps to notification type 0 and status 2 to type 1; the notification also
          // depends on model update being enabled and on shouldShowNotification.
          int type =  status == 1 ? 0 : 1;
          if(WakeupConfigManager.isModelUpdateEnabled() &&
                  ModelUpdateFailNotifier.shouldShowNotification(context)){
            ModelUpdateFailNotifier.showNotification(context, type);
          }
          // These steps run for status 1 or 2 even when no notification is shown.
          WakeupConfigManager.switchTormeVan(false);
          VoiceTrainUtil.getInstance().cancelAlarm(context,
                  "com.vivo.tormevan.action_train_updata");
          TrainUtil.decrementTrainCount();
          break;
      }
    }
  }

  /**
   * After refreshing the sensitivity, the service is restarted only on low-power devices with
   * wakeup on.
   */
  class UtkUsObserver extends ContentObserver {

    public UtkUsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        TormeVanUtils.updateUtkSensitivity(context);
        if (TormeVanApp.isLowPowerWakeupSupported() && WakeupConfigManager.isTormeVanOn()) {
            WakeupConfigManager.startWakeupService();
        }
    }
  }

  /**
   * Unlike UtkUsObserver, the restart here needs only the wakeup switch on, with no low-power
   * check.
   */
  class VidUsObserver extends ContentObserver {

    public VidUsObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      TormeVanUtils.updateVidSensitivity(context);
      if (WakeupConfigManager.isTormeVanOn()) {
          WakeupConfigManager.startWakeupService();
      }
    }
  }

  /**
   * Re-reads the setup wizard status whenever the key changes.
   */
  class SetupWizardObserver extends ContentObserver {

    public SetupWizardObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      TormeVanUtils.updateSetupWizardStatus(context);
    }
  }

  /**
   * Keeps the cached agent fullscreen flag in step with the settings key.
   */
  class AgentFullscreenObserver extends ContentObserver {

    public AgentFullscreenObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      WakeupConfigManager.updateAgentFullScreenShowing(context);
    }
  }

  /**
   * Shares updateAgentPid with AgentPidObserver, so a change to either key re-reads the agent pid.
   */
  class SmartVoiceInstalledObserver extends ContentObserver {

    public SmartVoiceInstalledObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      TormeVanManager.this.updateAgentPid();
    }
  }

  class AgentPidObserver extends ContentObserver {

    public AgentPidObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      TormeVanManager.this.updateAgentPid();
    }
  }

    /**
     * A nonzero mode turns wakeup off on low-power devices with the switch open, otherwise
     * disables enhance mode if it is on; a return to mode 0 restores neither.
     */
    class JoviBaseFunctionModeObserver extends ContentObserver {

      public JoviBaseFunctionModeObserver(Handler handler) {
        super(handler);
      }

      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int joviBaseFunctionMode = WakeupConfigManager.getJoviBaseFunctionMode();
        TormeVanLog.logInfo("TormeVanManager", "JoviBaseFunctionModeObserver onchange " + joviBaseFunctionMode);
        if (joviBaseFunctionMode != 0) {
          if (TormeVanApp.isLowPowerWakeupSupported() && WakeupConfigManager.isTormeVanSwitchOpen()) {
            TormeVanLog.logDebug("TormeVanManager", "JoviBaseFunctionModeObserver switchTormeVan false");
            WakeupConfigManager.switchTormeVan(false);
          } else if (WakeupConfigManager.isWakeupEnhanceSwitchOn() && WakeupConfigManager.isWakeupEnhanceEnabled()) {
            TormeVanLog.logDebug("TormeVanManager", "JoviBaseFunctionModeObserver setWakeupEnhance false");
            WakeupConfigManager.setWakeupEnhance(false);
          }
        }
      }
    }

  /**
   * Each change while the dialog counts as shown initialises the scene detector SDK and checks for
   * an upgrade again.
   */
  class InstructionDialogObserver extends ContentObserver{
    public InstructionDialogObserver(Handler handler) {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      if(WakeupConfigManager.isInstructionDialogShown()) {
        SceneDetector.getInstance().initThirdPartySdk();
        ApkUpdateUtil.checkUpgrade();
      }
    }
  }

    /**
     * Static because it needs no manager state; both test flags are refreshed on every change.
     */
    static class HwTestObserver extends ContentObserver {

      public HwTestObserver(Handler handler) {
        super(handler);
      }

      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        TormeVanUtils.updateIsHwTest();
        TormeVanUtils.updateIsAutoTest();
      }
    }

  /**
   * Static, so it reaches the handler and tasks only through the static fields; recognition
   * changes happen only while wakeup is on, but the usage report is sent on every change.
   */
  static class EnhanceModeObserver extends ContentObserver {

    public EnhanceModeObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        boolean isEnhanceMode = WakeupConfigManager.isWakeupEnhanceEnabled();
        boolean isTormeVanOpen = WakeupConfigManager.isTormeVanOn();
        TormeVanLog.logDebug("TormeVanManager", "EnhanceMode onChange: selfChange = " + selfChange + ", enhance = " + isEnhanceMode + ", tormeVanIsOpen = " + isTormeVanOpen);
        if(isTormeVanOpen) {
            // Low-power devices delegate to handleScreenBright with the enhance flag, so enabling
            // behaves like a screen turning on.
            if (TormeVanApp.isLowPowerWakeupSupported()) {
                handleScreenBright(isEnhanceMode);
            } else if (isEnhanceMode) {
                // When recognition is busy or was recently forced, it is marked force-closed and
                // serviceCheckTask is reposted after 1000 ms; cancelling first keeps only one
                // pending.
                if (SpecialStateUtil.isVoiceRecognitionOpen() || SpecialStateUtil.hasHandlerForceRecognitionRecently()) {
                    SpecialStateUtil.setForceCloseRecognition(true);
                    AsyncHandlerUtils.cancel(serviceCheckTask);
                    AsyncHandlerUtils.postDelayed(serviceCheckTask, RECOGNIZER_SERVICE_START_DELAY);
                } else if (!TormeVanUtils.getTrainingActive()) {
                    RecognizerWrapper.getInstance();
                    WakeupConfigManager.startWakeupService();
                }
            } else {
                // Disabling enhance clears any force-close mark, destroys the recognizer and stops
                // the service.
                if (SpecialStateUtil.isForceCloseRecognition()) {
                    SpecialStateUtil.setForceCloseRecognition(false);
                }
                RecognizerWrapper.getInstance().destroy();
                WakeupConfigManager.stopWakeupService();
            }
        }
        // 数据上报
        Map<String, Integer> eventData = new HashMap<>();
        // Report codes use 1 for yes and 2 for no, while is_lowpower and care_mode use 1 and 0.
        eventData.put("is_open", isEnhanceMode ? 1 : 2);
        eventData.put("is_manu_open", WakeupConfigManager.isEnhanceManual() ? 1 : 2);
        eventData.put("is_lowpower", TormeVanApp.isLowPowerWakeupSupported() ? 1 : 0);
        eventData.put("care_mode", WakeupConfigManager.isCareModeOpen() ? 1 : 0);
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.data_report_wakeup_enhance), eventData);
    }
  }
    /**
     * Lets drive mode switch enhance mode automatically when automatic wakeup is enabled, without
     * overriding a manual choice.
     */
    static class DriveModeObserver extends ContentObserver {

      public DriveModeObserver(Handler handler) {
        super(handler);
      }

      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // && binds tighter than ||, so this is the soft enhance switch, or else the enhance
        // project with wakeup on.
        boolean needEnable = WakeupConfigManager.isSoftWakeupEnhanceSwitchOn()
                || WakeupConfigManager.isSupportWakeupEnhanceProject() && WakeupConfigManager.isTormeVanOn();
        if (!needEnable || !WakeupConfigManager.isWakeupAutoEnabled()) {
          return;
        }
        // Entering drive mode enables enhance and marks it non-manual, which later lets leaving
        // drive mode turn it off again.
        if (WakeupConfigManager.isDriveModeEnabled()) {
          if (!WakeupConfigManager.isWakeupEnhanceEnabled()) {
            WakeupConfigManager.setEnhanceManual(false);
            WakeupConfigManager.setWakeupEnhance(true);
          }
        } else {
          // Leaving drive mode disables enhance only if it was not enabled manually and no car
          // Bluetooth is connected.
          if (WakeupConfigManager.isWakeupEnhanceEnabled()
                  && !WakeupConfigManager.isCarBluetoothConnected()
                  && !WakeupConfigManager.isEnhanceManual()) {
            WakeupConfigManager.setWakeupEnhance(false);
          }
        }
      }
    }
    /**
     * Turning automatic wakeup on enables enhance at once if wakeup is on and drive mode or car
     * Bluetooth is already active; turning it off changes nothing but the report.
     */
    static class AutoWakeupObserver extends ContentObserver {

      public AutoWakeupObserver(Handler handler) {
        super(handler);
      }

      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        boolean isOpen = WakeupConfigManager.isWakeupAutoEnabled();
        // The enhance-enabled check avoids setting enhance again when it is already on.
        if(WakeupConfigManager.isTormeVanOn() && isOpen && !WakeupConfigManager.isWakeupEnhanceEnabled()) {
          if(WakeupConfigManager.isDriveModeEnabled() || WakeupConfigManager.isCarBluetoothConnected()) {
            WakeupConfigManager.setWakeupEnhance(true);
          }
        }
        // 数据上报
        Map<String, Integer> eventData = new HashMap<>();
        // Same coding as EnhanceModeObserver: 1 or 2 for open, 1 or 0 for low power.
        eventData.put("is_open", isOpen ? 1 : 2);
        eventData.put("is_lowpower", TormeVanApp.isLowPowerWakeupSupported() ? 1 : 0);
        VivoDataReportUtil.setTraceEvent(TormeVanApp.getAppContext().getString(R.string.data_report_wakeup_auto), eventData);
      }
    }

  /**
   * Returns the top activity's package, or an empty string if any lookup fails; callers receive no
   * error.
   */
  public String getForegroundPackage(Context context) {
      String pkgName = "";
      // From API level 28 the focused stack is read by reflection and its topActivity field taken
      // as a ComponentName; below that, getRunningTasks(1) is used.
      if (Build.VERSION.SDK_INT >= 28) {
          Object activityService = this.getActivityService(context);
          if (activityService != null) {
              Method getFocusedStackInfo = ReflectUtils.getMethod(activityService.getClass(), "getFocusedStackInfo", null);
              if (getFocusedStackInfo != null) {
                  // Skipping the reflective call when the method or service is missing keeps the
                  // result as an empty string.
                  Object stackInfo = ReflectUtils.invokeMethodDirect(activityService, getFocusedStackInfo);
                  if (stackInfo != null) {
                      try {
                          ComponentName componentName = (ComponentName) ReflectUtils.getFieldValue(stackInfo, "topActivity");
                          if (componentName != null) {
                              pkgName = componentName.getPackageName();
                          }
                      } catch (Exception e) {
                          TormeVanLog.logError("TormeVanManager", "Exception: " + e.getMessage());
                      }
                  }
                  TormeVanLog.logDebug("TormeVanManager", "getFocusedStackInfo success!");
              }
          }
      } else {
          // Uses activityManager set in registerProcessObserver.
          List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
          if (runningTaskInfos != null && runningTaskInfos.size() >= 1
                  && runningTaskInfos.get(0) != null) {
              pkgName = runningTaskInfos.get(0).topActivity.getPackageName();
              TormeVanLog.logDebug("TormeVanManager", "top component:"
                      + runningTaskInfos.get(0).topActivity);
          } else {
              TormeVanLog.logInfo("TormeVanManager", "runningTaskInfos == null");
          }
      }
      return pkgName;
  }

  /**
   * For each tracked package whose stored pid matches the dead pid, wakeup is restarted when
   * low-power is supported, a voiceprint exists and wakeup is on, and the entry is removed.
   */
  public void onProcessDied2(int pid, int uid) {
      TormeVanLog.logDebug("TormeVanManager", "onProcessDied pid = " + pid);
      synchronized (processPids) {
          Iterator<String> iterator = processList.iterator();
          String pName;
          while (iterator.hasNext()) {
            pName = iterator.next();
            Integer savePid = processPids.get(pName);
            // savePid is unboxed for the comparison; a package with no stored pid is skipped by
            // the null check.
            if (savePid != null && savePid == pid) {
              if (TormeVanApp.isLowPowerWakeupSupported()) {
                if (WakeupConfigManager.hasVoiceprint() && WakeupConfigManager.isTormeVanOn()) {
                  WakeupConfigManager.startWakeupService();
                }
              }
                processPids.remove(pName);
            }
            // This check does not depend on the pid: whenever processList holds the current agent
            // package name, the fullscreen flag is cleared.
            if (WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()).equals(pName)) {
              WakeupConfigManager.setAgentFullScreenShowing(false);
            }
          }
      }
  }

  /**
   * Stores the pid only for packages in processList; removing both agent keys first keeps a single
   * agent entry. Example: pName is the base agent with pid 512, so any entry for the other agent
   * is dropped and base agent maps to 512.
   */
  public void onProcessForegroundChanged(int pid, String pName) {
      TormeVanLog.logDebug("TormeVanManager", "processForegroundChanged pid = " + pid + ", pName = " + pName);
      if (processList.contains(pName)) {
          synchronized (processPids) {
                processPids.remove(AGENT_PACKAGE_NAME);
                processPids.remove(BASE_AGENT_PACKAGE_NAME);
                processPids.put(pName, pid);
          }
      }
  }


  /**
   * Forcing close when wakeup is available turns wakeup off, or enhance off on other devices, and
   * shows the disable notification; any other state, including force-close while wakeup is
   * unavailable, reopens them if a voiceprint exists.
   */
  class ForceCloseTormeVanObserver extends ContentObserver {
      public ForceCloseTormeVanObserver(Handler handler) {
          super(handler);
      }

      @Override
      public void onChange(boolean selfChange) {
          super.onChange(selfChange);
          boolean isForceClose = SpecialStateUtil.isForceCloseTormeVan();
          TormeVanLog.logInfo("TormeVanManager","ForceCloseTormeVanObserver onchange " + isForceClose);
          if (isForceClose && WakeupConfigManager.isWakeupAvailable()) {
              if(TormeVanApp.isLowPowerWakeupSupported()) {
                  WakeupConfigManager.switchTormeVan(false);
              } else {
                  WakeupConfigManager.setWakeupEnhance(false);
              }
              NotificationHelper.updateDisableNotification(true);
          } else {
              if (WakeupConfigManager.hasVoiceprint()) {
                  if(TormeVanApp.isLowPowerWakeupSupported()) {
                      WakeupConfigManager.switchTormeVan(true);
                  } else {
                      WakeupConfigManager.setWakeupEnhance(true);
                  }
                  NotificationHelper.updateDisableNotification(false);
              }
          }
      }
  }

  /**
   * Acts only on low-power devices: turning on with a voiceprint starts recognition, now or after
   * a delay, and anything else tears it down; either way a state report is sent.
   */
  static class TormeVanSwitchObserver extends ContentObserver {

    public TormeVanSwitchObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            WakeupConfigManager.refreshSwitchStatus();
            boolean hasVoiceprint = WakeupConfigManager.hasVoiceprint();
            boolean open = WakeupConfigManager.isTormeVanOn();
            Map<String, Integer> datas = new HashMap<>();
            TormeVanLog.logDebug("TormeVanManager", "TormeVanSwitchObserver "
                    + open + ", isTrained " + hasVoiceprint);
            // A voiceprint is required to open; switching on without one goes down the teardown
            // path and reports switch 0.
            if (open && hasVoiceprint) {
                // Busy or recently forced recognition is marked force-closed, and the start is
                // deferred by 1000 ms through wakeupCheckTask, which re-checks the switch before
                // starting.
                if (SpecialStateUtil.isVoiceRecognitionOpen() || SpecialStateUtil.hasHandlerForceRecognitionRecently()) {
                    SpecialStateUtil.setForceCloseRecognition(true);
                    AsyncHandlerUtils.cancel(wakeupCheckTask);
                    AsyncHandlerUtils.postDelayed(wakeupCheckTask, RECOGNIZER_SERVICE_START_DELAY);
                } else {
                    RecognizerWrapper.getInstance();
                    WakeupConfigManager.startWakeupService();
                    if (WakeupConfigManager.isWakeupEnhanceEnabled()) {
                        if (messageHandler != null) {
                            messageHandler.removeMessages(MESSAGE_WHAT_DELAY_NOTIFICATION);
                            Message msg = messageHandler.obtainMessage(MESSAGE_WHAT_DELAY_NOTIFICATION);
                            messageHandler.sendMessageDelayed(msg, RECOGNIZER_SERVICE_START_DELAY);
                        } else {
                            WakeupConfigManager.updateNotificationState(true, false);
                        }
                    }
                }
                datas.put("switch", 1);
                datas.put("is_trained", 1);
                datas.put("care_mode", WakeupConfigManager.isCareModeOpen() ? 1 : 0);
            } else {
                // Teardown clears any force-close mark, destroys the recognizer and stops the
                // service; the notification is hidden only when enhance mode is enabled.
                if (SpecialStateUtil.isForceCloseRecognition()) {
                    SpecialStateUtil.setForceCloseRecognition(false);
                }
                RecognizerWrapper.getInstance().destroy();
                WakeupConfigManager.stopWakeupService();
                if (WakeupConfigManager.isWakeupEnhanceEnabled()) {
                    messageHandler.removeMessages(MESSAGE_WHAT_DELAY_NOTIFICATION);
                    WakeupConfigManager.updateNotificationState(false, false);
                }
                datas.put("switch", 0);
                datas.put("is_trained", hasVoiceprint ? 1 : 0);
                datas.put("care_mode", WakeupConfigManager.isCareModeOpen() ? 1 : 0);
            }

            // Storing false here keeps initSettings from sending its one-time state report again.
            PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "wakeup_status_report", false);
            VivoDataReportUtil.setTraceEvent(
                    TormeVanApp.getAppContext().getString(R.string.data_report_wakeup_state), datas);
        }
    }
  }
}
