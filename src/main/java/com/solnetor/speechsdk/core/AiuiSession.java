/*
 * Runs one speech interaction session on its own worker thread. External Commands enter through
 * postCommand as message 1. handleCommand handles the lifecycle commands (reset, start, stop,
 * state, params, history cleaning) and passes the rest to dispatchMessage, which also receives
 * internal messages 11 to 21 from the audio engine and helper. Two states are tracked: the numeric
 * state (1 idle, 2 ready, 3 after a wakeup), reported on every change, and DialogState IDLE, RUN,
 * END for the dialog opened by a wakeup. Timeouts, VAD, stream end and errors call exitDialog,
 * which posts message 21. onDialogEnd then cleans up and runs any stop or reset deferred in
 * dialogEndTask. Results, errors and states are wrapped as AiuiMessage and handed to the owning
 * scheduler's sendMessage.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

public class AiuiSession {
    /**
     * Owning scheduler. It supplies the agent, helper, Android context and app id, and every
     * result, error and state leaves the session through its sendMessage.
     */
    public AiuiScheduler context = null;
    /**
     * Agent reached through sendAgentMessage and resetWakeup, always with the scheduler's app id.
     */
    public AiuiAgent scheduler = null;
    /**
     * Given this session through setMessageScheduler in the constructor so it can post messages
     * back; its config is reloaded on command 10.
     */
    public AiuiWrapScheduler interactionController = null;
    public Context appContext = null;
    public SpeechModule audioEngine = null;
    public TextUploader textInput = null;
    /**
     * Every handler message, including the delayed timeout 12 and ack timer 19, runs on this
     * thread in queue order, so session fields are only touched here.
     */
    public HandlerThread workerThread = null;
    public SessionHandler handler = null;
    /**
     * Changed only through setAndNotifyState, which also reports it. 1 and 2 are named STATE_IDLE
     * and STATE_READY in the error strings; 3 is entered by handleWakeup.
     */
    public int state = 1;
    /**
     * Changed only through setDialogState, which rejects transitions outside IDLE to RUN, RUN to
     * END and END to IDLE.
     */
    public DialogState dialogState = DialogState.IDLE;
    /**
     * Set by event types 11 and 12 and by audio writes, and cleared by stopWrite. It gates whether
     * VAD (16) and audio (17) messages reach the client.
     */
    public boolean recording = false;
    /**
     * Extra delay in ms given once to an interact timeout that finds StreamStats with no events. A
     * configured interact.result_timeout overrides it; otherwise the current value is kept.
     */
    public int resultTimeout = 5000;
    public String interactMode = "oneshot";
    /**
     * Interact timeout in ms; -1 means no timeout is scheduled. loadParams replaces it with the
     * configured value or 10000.
     */
    public int interactTimeout = -1;
    public String intentEngineType = "cloud";
    public String cleanDialogHistory = "auto";
    /**
     * Shared StreamStats instance. The wake id is added when a dialog starts and removed in
     * onDialogEnd.
     */
    public StreamStats wakeupManager;
    /**
     * Work deferred until the running dialog ends. onDialogEnd runs it once and clears it, and
     * only while state is 3. A later reset, stop or reset-wakeup overwrites an earlier one.
     */
    public Runnable dialogEndTask;
    /**
     * Id of the running dialog. Results, errors and stream ends tagged with a different non-empty
     * id are dropped; it is null between dialogs.
     */
    public String wakeId;

    /**
     * Queues the message for the worker thread; SessionHandler routes it by its what value.
     */
    public void sendMessage(Message msg)
    {
        handler.sendMessage(msg);
    }


    /**
     * The thread is started before the handler is built because the handler needs its looper. Only
     * then are the helper and audio engine given this session, so anything they post has a live
     * queue. Parameters are not loaded here; the field defaults stand until command 10 arrives.
     */
    public AiuiSession(AiuiScheduler context) {
        super();

        this.context = context;
        scheduler = this.context.getAppStates();
        interactionController = this.context.getSessionHelper();
        appContext = this.context.getContext();

        audioEngine = new SpeechModule(this.context.getContext(),
                this.context);

        textInput = new TextUploader(this.context);

        workerThread = new HandlerThread(
                "AiuiWrap:Session:Proc");
        workerThread.start();

        handler = new SessionHandler(workerThread.getLooper());

        interactionController.setMessageScheduler(this);

        audioEngine.setHandler(this);

        wakeupManager = StreamStats.getInstance();
    }

    /**
     * A beam change jumps ahead of every pending message; all other messages queue in FIFO order
     * behind them.
     */
    public void sendMessageWithPriority(Message msg, boolean isBeamChange) {
        if(isBeamChange) {
            handler.sendMessageAtFrontOfQueue(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * Every external command becomes message 1 and is handled on the worker thread in arrival
     * order.
     */
    public void postCommand(Command cmd) {
        Message msg = handler.obtainMessage(1, cmd);
        handler.sendMessage(msg);
    }

    /**
     * Inner class so handled messages can call straight back into the enclosing session.
     */
    public class SessionHandler extends Handler {
        public SessionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1: command, 2/3: result or error to forward, others: session messages
            switch (msg.what) {
                case 3:
                case 2: {

                    // What values 2 and 3 both carry a ready AiuiMessage and are handed on
                    // unchanged.
                    AiuiMessage curMsg = (AiuiMessage)msg.obj;
                    sendResult(curMsg);

                     break;}
                case 1:
                {
                    handleCommand((Command)msg.obj);
                    break;
                }
                default:
                {
                    // Internal messages 11 to 21 and any other value go to the session dispatcher.
                    AiuiSession.this.dispatchMessage(msg);
                    break;
                }
            }
        }
    };

    /**
     * Lifecycle commands are handled here. Failures from start are reported as error messages
     * instead of being thrown, because nothing above this call catches them. Other command types
     * are rewrapped for dispatchMessage, whose catch turns any failure into a dialog exit.
     */
    public final void handleCommand(Command cmd) {
        switch (cmd.msgType) {
            case 4:{
                Logger2.info("Session", "CMD_RESET");
                reset();
                break;
            }
            case 5: {
                Logger2.info("Session", "CMD_START");
                try {
                    start3();
                } catch (AiuiError e) {
                    Logger2.error("Session", "", e);
                    sendError(e.getErrorCode(),
                            e.getDescription());
                }
                break;
            }
            case 6: {
                Logger2.info("Session", "CMD_STOP");
                Bundle bundle = cmd.bundle;
                if(bundle != null) {
                    // With is_notify_error, error 20017 is sent before the stop, so the client
                    // sees the interrupt ahead of the state change.
                    boolean notifyError = bundle.getBoolean("is_notify_error", false);
                    if(notifyError) {
                        sendError(20017, "interrupt");
                    }
                }
                stop();
                break;
            }
            case 1: {
                Logger2.info("Session", "CMD_GET_STATE");
                sendState();
                break;
            }
            case 21:
                Logger2.info("Session", "CMD_CLEAN_DIALOG_HISTORY");
                {
                    try {
                        // The whole Command is passed to the agent, so its arguments reach the
                        // agent unchanged.
                        scheduler.sendAgentMessage(context.getAppId(),
                                new MscApi.AiuiMessageData(cmd));
                    } catch (AiuiError e) {
                        sendError(e.getErrorCode(), e.getDescription());
                    }
                }
                break;

            case 10:
                Logger2.info("Session", "CMD_SET_PARAMS");

                // Session fields are reloaded first, then the helper config, then the audio
                // engine's parameters.
                loadParams();
                this.interactionController.loadConfig();
                this.audioEngine.reloadParams();

                break;

            default: {
                // remaining commands are handled together with the session messages
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = cmd;
                dispatchMessage(msg);
            }
            break;
        }
    }

    public final void dispatchMessage(Message msg) {
        // Dialog end is handled outside the try below, so a failure inside onDialogEnd is not
        // turned into another exitDialog call.
        if (21 == msg.what) {
            this.onDialogEnd(msg);
            return;
        }

        // Any AiuiError thrown by the cases below ends the dialog with that error. Any other
        // Throwable becomes error 20999 carrying the exception message. exitDialog only acts while
        // the dialog is RUN.
        try {
        switch (msg.what) {
            case 1: {
                Command cmd = (Command) msg.obj;
                switch (cmd.msgType) {
                    case 7: {
                        Logger2.info("Session", "CMD_WAKEUP, beam=" + cmd.arg1);
                        // A wakeup is accepted in states 2 and 3; from idle it fails with 21004.
                        if (isState(1)) {
                            Logger2.error("Session",
                                    "CMD_WAKEUP but STATE_IDLE");

                            sendError(21004,
                                    "CMD_WAKEUP but STATE_IDLE");
                        } else {
                            String params = null;
                            Bundle bundle = cmd.bundle;
                            if(bundle != null) {
                                params = bundle.getString("params");
                            }
                            // The command is converted to an internal message 11 (arg1 beam, arg2,
                            // params string as obj) and handled synchronously. Because isOuter is
                            // true, no wakeup-info result is sent.
                            Message wakeupMsg = Message.obtain(handler, 11, cmd.arg1, cmd.arg2, params);
                            this.handleWakeup(wakeupMsg, true);
                        }
                        break;
                    }
                    case 3: {
                        Logger2.info("Session", "CMD_STOP_WRITE");
                        // Ending the write needs state 3; in any other state, error 21022 names
                        // the current state.
                        if (isState(3)) {
                            stopWrite(cmd);
                        } else {
                            String stateStr = "CMD_STOP_WRITE but "
                                    + (isState(1) ? "STATE_IDLE"
                                    : "STATE_READY");
                            Logger2.error("Session", stateStr);
                            sendError(21022,
                                    stateStr);
                        }
                        break;
                    }
                    case 8: {
                    Logger2.info(
                            "Session",
                            "CMD_RESET_WAKEUP, restType=" + cmd.arg1
                                    + ", delayTime=" + cmd.arg2);

                    if (isState(1)) {
                        Logger2.error("Session",
                                "CMD_RESET_WAKEUP but STATE_IDLE");
                        sendError(21004,
                                "CMD_RESET_WAKEUP but STATE_IDLE");
                    } else if (isState(2)) {
                        // In state 2 there is no dialog to end, so the ready state is only
                        // reported again.
                        setAndNotifyState(2);
                    } else {
                        // In state 3 the end is deferred. When onDialogEnd runs this task it sends
                        // a type 5 result with arg1 1 and returns to state 2. Example: arg1 1 and
                        // arg2 3000 post a forced timeout after 3000 ms, and that timeout exits
                        // the dialog, which triggers this task.
                        this.dialogEndTask = new Runnable() {
                            public void run() {
                                AiuiMessage endMsg = new AiuiMessage(
                                        5, 1, 0,
                                        null);
                                sendResult(endMsg);
                                setAndNotifyState(2);
                            }
                        };
                        startInteractTimer(cmd);
                    }
                    break;
                }
                    case 2: {
                        // Writes are accepted in any state; writeData itself validates the bundle.
                        writeData(cmd);
                        break;
                    }
                    case 23: {
                        Logger2.info("Session", "CMD_STOP_RECORD");
                        if (isState(3)) {
                            stopRecord(cmd);
                        } else {
                            String stateStr = "CMD_STOP_RECORD but "
                                    + (isState(1) ? "STATE_IDLE"
                                    : "STATE_READY");
                            Logger2.error("Session", stateStr);
                            sendError(21022,
                                    stateStr);
                        }
                        break;
                    }
                    case 19:
                        Logger2.info("Session", "CMD_STOP_THROW_AUDIO");
                        if (isState(3)) {
                            audioEngine.stopWrite();
                        } else {
                            String stateStr = "CMD_STOP_THROW_AUDIO but "
                                    + (isState(1) ? "STATE_IDLE"
                                    : "STATE_READY");
                            Logger2.error("Session", stateStr);
                            sendError(21022,
                                    stateStr);
                        }
                        break;
                    case 18:
                        Logger2.info("Session", "CMD_START_THROW_AUDIO");
                        if (isState(3)) {
                            audioEngine.onStart(cmd);
                        } else {
                            String stateStr = "CMD_START_THROW_AUDIO but "
                                    + (isState(1) ? "STATE_IDLE"
                                    : "STATE_READY");
                            Logger2.error("Session", stateStr);
                            sendError(21022,
                                    stateStr);
                        }
                        break;
                    case 22:
                        Logger2.info("Session", "CMD_START_RECORD state = " + state);
                        // No state check here; startRecord only validates its params.
                        startRecord(cmd);
                        break;
                    case 20:
                        Logger2.info("Session", "CMD_RESULT_VALIDATION_ACK");
                        if (isState(3)) {
                            // A pending message 19 means the 5000 ms ack timer is still running.
                            // It is cancelled, and the interact timeout restarts from its full
                            // length.
                            if (handler.hasMessages(19)) {
                                handler.removeMessages(19);
                                this.resetInteractTimeout();
                                if (3 >= Logger2.getLogLevel()) {
                                    Logger2.debug("Session",
                                            "interact timeout has been reset.");
                                }
                            } else {
                                // No pending timer means the ack came after the timer fired, or no
                                // timer was started; it is only logged.
                                if (3 >= Logger2.getLogLevel()) {
                                    Logger2.debug("Session", "result ack timeout.");
                                }
                            }
                        } else {
                            String stateStr = "CMD_RESULT_VALIDATION_ACK but "
                                    + (isState(1) ? "STATE_IDLE" : "STATE_READY");
                            Logger2.error("Session", stateStr);
                            sendError(21022, stateStr);
                        }
                        break;

                    default: {
                        Logger2.error(
                                "Session",
                                "unsupported aiuiMsg.msgType: "
                                        + cmd.msgType);
                    }
                    break;
                }
                break;
            }
            case 11:
                // Internal wakeup: obj holds the wakeup info string, which handleWakeup sends to
                // the client as a type 4 result first.
                handleWakeup(msg, false);
                break;
            case 12:
            // interact timeout

            if (DialogState.RUN != dialogState) {
                Logger2.warn("Session", "state not RUN, ignore MSG_INTERACT_TIMEOUT");
            } else {
                // A null obj marks a regular timeout from scheduleInteractTimeout. If StreamStats
                // has no events, the check is repeated once after resultTimeout with FALSE.
                // Example: with timeouts of 10000 and 5000, the dialog is checked at 10 s and ends
                // at 15 s. FALSE ends it at once.
                boolean msgFirstTimeout = null != msg.obj ? (Boolean) msg.obj : true;
                if (msgFirstTimeout && StreamStats.getInstance().hasNoEvents()) {
                    Message msgTimeout = this.handler.obtainMessage(12, 0, 0, Boolean.FALSE);
                    this.handler.sendMessageDelayed(msgTimeout, this.resultTimeout);
                } else {
                    if (3 >= Logger2.getLogLevel()) {
                        Logger2.debug("Session", "interact timeout, reset wakeup.");
                    }

                    scheduler.resetWakeup(getContext().getAppId());

                    // A type 5 result with arg1 0 tells the client the wakeup was reset by
                    // timeout.
                    AiuiMessage wakeupMsg = new AiuiMessage(5, 0, 0, null);
                    this.sendResult(wakeupMsg);

                    exitDialog(null);
                }
            }

            break;
            case 13:
            // reset interact timeout

                if (DialogState.IDLE == dialogState) {
                    Logger2.warn("Session", "state IDLE, ignore MSG_RESET_INTERACT_TIMEOUT");
                } else {
                    resetInteractTimeout();
                }

                break;
            case 18:
            case 14:
            case 15:
            {
                // 18 is an event, 14 a result and 15 an error. They are dropped only when IDLE, so
                // those still queued after exitDialog are delivered while the state is END.
                if (DialogState.IDLE == dialogState) {
                    Logger2.warn("Session", "DialogState IDLE, ignore event, result, error, msg.what = " + msg.what + ", msg.obj = " + msg.obj);
                } else {
                    if (18 == msg.what) {
                        AiuiMessage event = (AiuiMessage) msg.obj;

                        // Event types 11 and 12 switch the recording flag that gates VAD and audio
                        // forwarding.
                        if (11 == event.type) {
                            recording = true;
                        } else if (12 == event.type) {
                            recording = false;
                        }

                    } else if (14 == msg.what
                            || 15 == msg.what) {

                        AiuiMessage resultOrErr = (AiuiMessage) msg.obj;
                        String errWarnInfo = null;

                        // A missing bundle or empty wake_id only logs a warning and the message is
                        // still forwarded. A non-empty id from another dialog returns here, so
                        // stale output is never forwarded.
                        if (null == resultOrErr.bundle) {
                            errWarnInfo = "MSG_DIALOG_RESULT or MSG_DIALOG_ERROR, aiuiEvent.bundle = null";
                        } else {
                            String wakeId = resultOrErr.bundle.getString("wake_id");
                            if (TextUtils.isEmpty(wakeId)) {
                                errWarnInfo = "MSG_DIALOG_RESULT or MSG_DIALOG_ERROR, wakeId is empty";
                            } else if (!wakeId.equals(this.wakeId)) {
                                Logger2.warn("Session",
                                        "MSG_DIALOG_RESULT or MSG_DIALOG_ERROR, wakeId = " + wakeId
                                                + ", " + "mWakeId = " + this.wakeId);
                                return;
                            }
                        }
                        if (null != errWarnInfo) {
                            Logger2.warn("Session", errWarnInfo);
                        }
                    }

                    this.sendResult((AiuiMessage) msg.obj);

                    if (15 == msg.what) {
                        AiuiMessage rsltMsg = (AiuiMessage) msg.obj;
                        boolean bExitDialog = true;
                        String engineType = null;

                        // An error whose info starts with "[engine_type=" is forwarded but keeps
                        // the dialog running; any other error ends it.
                        if (null != rsltMsg.bundle)
                            engineType = rsltMsg.bundle.getString("info");
                        if (!TextUtils.isEmpty(engineType)) {
                            if (engineType.startsWith("[engine_type=")) {
                                bExitDialog = false;
                            }
                        }
                        if (bExitDialog) {
                            this.exitDialog(null);
                        }
                    }
                }

                break;
                }

            case 16: {
                // VAD

                if (this.recording) {

                    // VAD is forwarded as a type 6 result with the same args, but only while
                    // recording.
                    AiuiMessage vadMsg = new AiuiMessage(6, msg.arg1, msg.arg2, null);
                    this.sendResult(vadMsg);
                } else {
                    Logger2.warn("Session", "not recording, ignore EVENT_VAD, msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);
                }

                // This check runs even when not recording. In oneshot mode, arg1 3 ends the dialog
                // and arg1 2 cancels audio capture through stopRecord with is_cancel=1.
                if (3 == msg.arg1) {

                    if ("oneshot".equals(interactMode)) {
                        this.exitDialog(null);
                    }
                } else if (2 == msg.arg1) {

                    if ("oneshot".equals(interactMode)) {

                        Bundle bundleParams = new Bundle();
                        bundleParams.putString("params", "data_type=audio,is_cancel=1");
                        Command stopRcdCmd = new Command(23, 0, 0, bundleParams);

                        stopRecord(stopRcdCmd);

                    }
                }
            }
            break;
            case 17: {
                // Audio frames reach the client only between the recording start and stop events.
                if (this.recording) {

                    this.sendResult((AiuiMessage) msg.obj);
                } else {
                    Logger2.warn("Session", "not recording, ignore MSG_AUDIO");
                }

            }
            break;
            case 19: {
                // result validation: 0 starts the ack timer, 1 cancels it
                switch (msg.arg1) {
                    // The pending timer is removed first so only one exists. After 5000 ms the
                    // arg1 1 message fires and just clears the queue, so a later ack finds nothing
                    // pending.
                    case 0: {
                        this.handler.removeMessages(19);
                        Message msg1 = Message.obtain();
                        msg1.what = 19;
                        msg1.arg1 = 1;
                        this.handler.sendMessageDelayed(msg1, 5000);
                        break;
                    }

                    case 1:

                        handler.removeMessages(19);
                        break;

                    default:

                        break;
                }

                break;
            }

            case 20: {

                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("Session", "MSG_STREAM_END");
                }

                if (DialogState.RUN != dialogState) {
                    Logger2.warn("Session", "state not RUN, ignore MSG_STREAM_END");
                } else {
                    // Stream end closes the dialog only in oneshot mode. A matching or empty wake
                    // id exits; a different id is ignored as belonging to an older dialog.
                    if ("oneshot".equals(interactMode)) {
                        String wakeId = (String) msg.obj;

                        if (TextUtils.isEmpty(wakeId)) {
                            Logger2.warn("Session", "MSG_STREAM_END, wakeId is empty");
                            this.exitDialog(null);
                        } else if (!wakeId.equals(this.wakeId)) {
                            Logger2.warn("Session", "MSG_STREAM_END, wakeId = " + wakeId + ", mWakeId = " + this.wakeId);
                        } else {
                            this.exitDialog(null);
                        }
                    }
                }

                break;
            }

            default: {
                // Any other what value must carry an AiuiMessage in obj, or the cast fails and the
                // catch ends the dialog.
                this.sendResult((AiuiMessage) msg.obj);
            }
        }
        } catch (AiuiError aiuiError) {
            Logger2.warn("Session", "", aiuiError);
            Logger2.warn("Session", "occur Exception");
            this.exitDialog(aiuiError);
        } catch (Throwable exception) {
            Logger2.warn("Session", "", exception);

            String errorInfo = exception.getMessage();
            AiuiError aiuiError = new AiuiError(20999, errorInfo);

            Logger2.warn("Session", "occur Exception");
            this.exitDialog(aiuiError);
        }
    }

    /**
     * Only acts from idle; calls in other states return quietly. The state becomes 2 and is
     * reported before the agent gets start message 5, so an AiuiError from the agent propagates
     * with state already 2.
     */
    public final void start3() throws AiuiError {
        if (!isState(1)) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Session",
                        "AIUIScheduler was already started.");
            }

            return;
        }

        this.audioEngine.start();

        setAndNotifyState(2);
        scheduler.sendAgentMessage(
                context.getAppId(),
                new MscApi.AiuiMessageData(
                        5,
                        0, 0, null, null));

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "start | end");
        }
    }

    /**
     * A null bundle throws 10106. Only data_type=audio starts capture, and the parsed params are
     * passed on; any other data type is ignored.
     */
    public final void startRecord(Command cmd) throws AiuiError {
        Bundle bundle = cmd.bundle;
        if(bundle == null) {
            throw new AiuiError(10106, "invalid start record params, null.");
        }

        String param= bundle.getString("params");
        ParamMap paramMap = ConfigUtil.parseParams(param);

        String dataType = paramMap.getValue("data_type");

        if ("audio".equals(dataType)) {

            if (audioEngine != null) {
                audioEngine.startCapture(paramMap);
            }
        }

    }

    /**
     * From idle the session only starts. From ready it stops, then starts. In state 3,
     * Command(8,0,0) has arg1 0, so startInteractTimer exits the dialog at once. The stop and
     * start then run in dialogEndTask when message 21 is handled.
     */
    public final void reset() {

        if (isState(1)) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Session",
                        "AIUIScheduler was already stopped.");
            }

            try {
                start3();
            } catch (AiuiError e) {
                Logger2.error("Session", "", e);
                sendError(e.getErrorCode(), e.getDescription());
            }
            return;
        } else if (isState(2)) {
            this.handleStop();
            try {
                start3();
            } catch (AiuiError e) {
                Logger2.error("Session", "", e);
                sendError(e.getErrorCode(), e.getDescription());
            }
        } else {
            this.dialogEndTask = new Runnable() {

                @Override
                public void run() {
                    handleStop();

                    try {
                        start3();
                    } catch (AiuiError e) {
                        Logger2.error("Session", "", e);
                        sendError(e.getErrorCode(), e.getDescription());
                    }
                }
            };
            Command cmd = new Command(8, 0, 0, null);
            this.startInteractTimer(cmd);
        }

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "reset | end");
        }

    }

    /**
     * Same pattern as reset without the restart: state 3 ends the dialog first, and handleStop
     * runs from dialogEndTask in onDialogEnd.
     */
    public final void stop() {

        if (isState(1)) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Session",
                        "AIUIScheduler was already stopped.");
            }
            return;
        } else if (isState(2)) {
            this.handleStop();
        } else {
            this.dialogEndTask = new Runnable() {

                @Override
                public void run() {
                    handleStop();
                }
            };

            Command cmd = new Command(8, 0, 0, null);
            this.startInteractTimer(cmd);
        }

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "stop | end");
        }
    }
    /**
     * is_cancel defaults to false when absent and is passed to the engine's capture state; other
     * data types do nothing.
     */
    public final void stopRecord(Command cmd) throws AiuiError {
        Bundle bundle = cmd.bundle;
        if(bundle == null) {
            throw new AiuiError(10106, "invalid stop record params, null.");
        }

        String paramStr = bundle.getString("params");

        ParamMap params = ConfigUtil.parseParams(paramStr);

        String dataType = params.getValue("data_type");
        boolean isCancel = params.getBoolean("is_cancel", false);

        if("audio".equals(dataType)) {
            if (audioEngine != null) {
                audioEngine.setCaptureState(isCancel);
            }
        }
    }

    /**
     * The final audio write is an empty byte array with flag 4 and the command's args. It also
     * clears recording, so later VAD and audio messages are dropped.
     */
    public final void stopWrite(Command cmd) throws AiuiError{
        Bundle bundle = cmd.bundle;
        if(bundle == null) {
            throw new AiuiError(10106, "invalid write data params, null.");
        }

        String paramStr = bundle.getString("params");

        ParamMap params = ConfigUtil.parseParams(paramStr);
        String dataType = params.getValue("data_type");

        if("audio".equals(dataType)) {
            if (audioEngine != null) {
                audioEngine.writeAudio("user", new byte[0], paramStr, 4, cmd.arg1, cmd.arg2);
                if (recording) {
                    this.recording = false;
                }
            }
        }
    }

    /**
     * Both a bundle and a non-empty params string are required, or 10106 is thrown. Audio sets
     * recording and writes the bytes with flag 0. Text is uploaded under the current wakeId, which
     * is null between dialogs. Other data types are ignored.
     */
    public final void writeData(Command cmd) throws AiuiError{
        Bundle bundle = cmd.bundle;
        if(bundle == null) {
            throw new AiuiError(10106, "invalid write data params, null.");
        }

        String paramStr = bundle.getString("params");
        if(TextUtils.isEmpty(paramStr)) {
            throw new AiuiError(10106, "invalid write data params, empty or null.");
        }

        // Bundle.getByteArray returns null when "data" is absent, and that null is passed on as
        // is.
        byte[] data = (cmd.bundle.getByteArray("data"));
        ParamMap params = ConfigUtil.parseParams(paramStr);
        String dataType = params.getValue("data_type");

        if ("audio".equals(dataType)) {
            if(audioEngine != null)
            {
                if(!recording)
                {
                    recording = true;
                }
                audioEngine.writeAudio("user", data, paramStr, 0, cmd.arg1, cmd.arg2);
            }
        } else if ("text".equals(dataType)) {
            if (textInput != null) {
                try {
                    textInput.uploadText(paramStr, data, this.wakeId);
                } catch (AiuiError e) {
                    Logger2.error("Session", "", e);
                    throw e;
                }
            }
        }
    }

    public final boolean isState(int state) {
        return this.state == state;
    }

    /**
     * Every state change is logged as old -> new and reported through sendState.
     */
    public final void setAndNotifyState(int state) {
        Logger2.info("Session", "setAndNotifyState | " + this.state + " -> "
                + state);
        this.state = state;
        sendState();
    }

    /**
     * Errors go out as AiuiMessage type 2 with the code in arg1 and the text under "info", wrapped
     * in handler message 3.
     */
    public final void sendError(int error, String info) {
        Bundle bundle = new Bundle();
        bundle.putString("info", info);
        AiuiMessage message = new AiuiMessage(2, error,
                0, bundle);
        context.sendMessage(handler.obtainMessage(3, message));
    }

    public final void sendResult(AiuiMessage res) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = res;
        context.sendMessage(handler.obtainMessage(2, res));
    }

    public final void sendWakeupInfo(String wakeupInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("info", wakeupInfo);
        sendResult(new AiuiMessage(4, 0, 0,
                bundle));
    }

    /**
     * The state goes out as type 3 with the state in arg1. In state 3 the bundle's "info" also
     * carries the audio engine's session id.
     */
    public final void sendState() {
        AiuiMessage state = new AiuiMessage(
                3, this.state, 0, new Bundle());
        if (3 == this.state) {
            state.bundle.putString("info", audioEngine.getSessionId());
        }
        sendResult(state);
    }

    public AiuiScheduler getContext() {
        return context;
    }

    /**
     * Allowed transitions are END to IDLE, IDLE or RUN to RUN, and RUN to END. Anything else
     * leaves the state unchanged and returns false. Example: exitDialog while IDLE fails here, so
     * no message 21 is posted.
     */
    public final boolean setDialogState(DialogState set) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "setDialogState | cur: " + this.dialogState + ", set: " + set);
        }

        if (DialogState.IDLE == set && DialogState.END != this.dialogState) {
            Logger2.warn("Session", "setDialogState err");
            return false;
        }

        if (DialogState.RUN == set) {
            if (DialogState.IDLE != this.dialogState && DialogState.RUN != this.dialogState) {
                Logger2.warn("Session", "setDialogState err");
                return false;
            }
        }

        if (DialogState.END == set) {
            if (DialogState.RUN != this.dialogState) {
                Logger2.warn("Session", "setDialogState err");
                return false;
            }
        }

        this.dialogState = set;

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "setDialogState ok, " + set);
        }

        return true;
    }

    /**
     * Outside state 3 this starts a new dialog: a unique id is made, a wake event is dumped, the
     * agent gets wakeup 7 for cloud or mixed engines, and continuous mode with auto cleaning also
     * sends 21. In state 3 only the agent notification repeats. State 3 is reported in both cases.
     */
    public final void handleWakeup(Message cur, boolean isOuter)
            throws AiuiError {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "wakeup, isoutter=" + isOuter);
        }

        boolean startRecord = false;

        if (!isOuter) {
            String info = (String) cur.obj;
            sendWakeupInfo(info);
        }

        if (!isState(3)) {

            startRecord = true;

            UniqueIdGenerator.makeId(this.appContext, System.currentTimeMillis(), this.getContext().getAppId());
            AudioDump.dumpEvent(audioEngine.getDumpId(), "", "wake");

            if ("cloud".equals(this.getIntentEngineType()) || "mixed".equals(this.getIntentEngineType())) {
                MscApi.AiuiMessageData msgData = new MscApi.AiuiMessageData(
                        7, cur.arg1, cur.arg2, (String) cur.obj, null);
                scheduler.sendAgentMessage(context.getAppId(), msgData);
            }

            if ("continuous".equals(this.interactMode)) {
                if ("auto".equals(this.cleanDialogHistory)) {
                    scheduler.sendAgentMessage(
                            context.getAppId(),
                            new MscApi.AiuiMessageData(
                                    21,
                                    0, 0, null, null));
                }
            }
        } else {
            if ("cloud".equals(this.getIntentEngineType()) || "mixed".equals(this.getIntentEngineType())) {
                MscApi.AiuiMessageData msgData = new MscApi.AiuiMessageData(
                        7, cur.arg1, cur.arg2, (String) cur.obj, null);
                scheduler.sendAgentMessage(context.getAppId(), msgData);
            }
        }

        setAndNotifyState(3);

        if (startRecord) {

            // Only a new dialog arms the timer and starts the audio write, and only if the dialog
            // can enter RUN.
            if (!setDialogState(DialogState.RUN)) {
                Logger2.warn("Session", "handleWakeup | setState err");
                return;
            }

            // The wake id is the one UniqueIdGenerator made earlier in this call.
            this.wakeId = UniqueIdGenerator.getLastId();
            wakeupManager.addDialog(this.wakeId);

            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("Session", "handleWakeup | WakeId = " + this.wakeId);
            }

            if ("intent".equals(ConfigUtil.getString("speech", "work_mode", "intent"))) {
                if ("cloud".equals(this.intentEngineType)) {
                    // Intent mode with the cloud engine needs a network. The 20001 thrown here
                    // leaves state 3 and RUN set, and dispatchMessage's catch then ends the
                    // dialog.
                    if (!NetworkUtil.isNetworkConnected(this.appContext)) {
                        throw new AiuiError(20001, "no network.");
                    }
                }
            }
            resetInteractTimeout();

            this.audioEngine.startWrite(isOuter, this.wakeId);
        }
    }

    /**
     * The pending timeout is dropped before the new one is posted, so only one regular timeout is
     * queued. Its null obj marks it as a first timeout.
     */
    public void resetInteractTimeout() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "reset interact timeout.");
        }

        this.handler.removeMessages(12);
        this.scheduleInteractTimeout();
    }

    public final void scheduleInteractTimeout() {
        // -1 disables the timer, so the dialog only ends by VAD, stream end, error or command.
        if (-1 != this.interactTimeout) {
            Message msg = this.handler.obtainMessage(12);
            this.handler.sendMessageDelayed(msg, this.interactTimeout);
        }
    }

    public String getInteractMode() {
        return this.interactMode;
    }

    /**
     * Only a RUN dialog can end. With an error, pending messages 12 to 20 are purged first.
     * Without one, results already queued are still delivered before message 21, which is posted
     * behind them.
     */
    public final void exitDialog(AiuiError error) {
        if (!this.setDialogState(DialogState.END)) {
            Logger2.warn("Session", "exitDialog | setDialogState fail");
            return;
        }

        if (null != error) {
            this.clearDialogMessages();
        }

        this.handleResetWakeup();

        // The error rides in obj, so onDialogEnd reports it after the queued messages ahead of it.
        Message msg = this.handler.obtainMessage(21, error);
        msg.sendToTarget();
    }

    /**
     * Reports any error, unregisters and clears the wake id, purges messages 12 to 20, and sets
     * IDLE. In state 3 the agent also gets end message 8. Then either dialogEndTask runs once or
     * the state returns to 2, and cloud or mixed sessions are cleared.
     */
    public final void onDialogEnd(Message msg) {

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "onMsgDialogEnd");
        }

        AiuiError error = (AiuiError) msg.obj;
        if (null != error) {
            this.sendError(error.getErrorCode(), error.getDescription());
        }

        this.wakeupManager.removeDialog(this.wakeId);
        this.wakeId = null;

        this.clearDialogMessages();
        this.setDialogState(DialogState.IDLE);

        if (isState(3)) {

            try {
                scheduler
                        .sendAgentMessage(
                                context.getAppId(),
                                new MscApi.AiuiMessageData(
                                        8,
                                        0, 0, null, null));
            } catch (AiuiError e) {
                sendError(e.getErrorCode(), e.getDescription());
            }

            if (this.dialogEndTask != null) {

                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("Session", "MSG_DIALOG_END mRunnableDialogEnd not null");
                }

                // The task is cleared after running so a later dialog end falls back to state 2.
                this.dialogEndTask.run();
                this.dialogEndTask = null;
            } else {

                if (3 >= Logger2.getLogLevel()) {
                    Logger2.debug("Session", "MSG_DIALOG_END mRunnableDialogEnd = null");
                }

                setAndNotifyState(2);
            }

            if ("cloud".equals(this.intentEngineType) || "mixed".equals(this.intentEngineType)) {
                MscUtil.clearSession();
            }
        }
    }

    /**
     * The interact timeout is cancelled. In continuous mode the agent's wakeup is also reset, and
     * the audio engine is reset in every mode.
     */
    public final void handleResetWakeup(){
        handler.removeMessages(12);
        if ("continuous".equals(interactMode)) {
            scheduler.resetWakeup(this.getContext().getAppId());
        }

        audioEngine.reset();

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "handleResetWakeup | end");
        }
    }

    /**
     * Listening stops and the agent gets stop message 6. A failing agent call is reported, but the
     * state still falls to 1.
     */
    public final void handleStop() {

        audioEngine.stopListening();

        try {
            scheduler.sendAgentMessage(context.getAppId(), new MscApi.AiuiMessageData(6, 0, 0, null, null));
        } catch (AiuiError e) {
            sendError(e.getErrorCode(), e.getDescription());
        }

        setAndNotifyState(1);

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "handleStop | end");
        }
    }

    public final void startInteractTimer(Command cmd) {
        // Removing 12 first means the delayed end replaces any regular interact timeout. Example:
        // arg2 250000 becomes 180000 and -5 becomes 0.
        this.handler.removeMessages(12);

        int arg1 = cmd.arg1;
        if (1 == arg1) {
            // delayed end of the dialog, clamped to 0..180000 ms
            int delayMs = cmd.arg2;
            if (delayMs < 0) {
                delayMs = 0;
            } else if (delayMs > 180000) {
                delayMs = 180000;
            }
            // FALSE marks it as a forced timeout, so message 12 skips the resultTimeout extension
            // and ends the dialog.
            Message msg = this.handler.obtainMessage(12,
                    0, 0, Boolean.FALSE);
            this.handler.sendMessageDelayed(msg, delayMs);
        } else {
            this.exitDialog(null);
        }
    }

    public final void clearDialogMessages() {

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "clearDialogMsgs");
        }

        // Removes what values 12 through 20: timeouts, timeout resets, events, results, errors,
        // VAD, audio, the ack timer and stream end. Message 21 is kept so the dialog end still
        // runs.
        for (int i = 12; i < 21; ++i) {
            this.handler.removeMessages(i);
        }
    }

    public final void loadParams() {
        // Only result_timeout keeps the current value when missing; the other keys fall back to
        // fixed defaults.
        this.resultTimeout = ConfigUtil.getInt("interact", "result_timeout", this.resultTimeout);
        this.interactMode = ConfigUtil.getString("speech", "interact_mode", "oneshot");
        this.interactTimeout = ConfigUtil.getInt("interact", "interact_timeout", 10000);
        this.intentEngineType = ConfigUtil.getString("speech", "intent_engine_type", "cloud");
        this.cleanDialogHistory = ConfigUtil.getString("global", "clean_dialog_history", "auto");

        // -1 disables the interact timeout; other values are clamped to 10000..180000
        if (-1 != this.interactTimeout) {
            // Example: 5000 becomes 10000, 200000 becomes 180000, and -1 is left as is.
            if (this.interactTimeout < 10000) {
                this.interactTimeout = 10000;
            } else if (this.interactTimeout > 180000) {
                this.interactTimeout = 180000;
            }
        }
    }

    public String getIntentEngineType() {
        return this.intentEngineType;
    }

    public void destroy() {

        // The stop runs before the engine is released and the thread quits. Release and quit are
        // posted to the thread, so any stop work deferred to a dialog end runs there first.
        this.stop();

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                audioEngine.release();
                // Quitting the looper discards messages still queued behind this runnable, such as
                // delayed timeouts.
                workerThread.quit();
            }
        });

        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("Session", "destroy | end");
        }

    }

    /**
     * IDLE means no dialog, RUN lasts from wakeup until exitDialog, and END lasts from exitDialog
     * until onDialogEnd handles message 21.
     */
    public enum DialogState {
        IDLE, RUN, END;

        DialogState() {
        }
    }
}
