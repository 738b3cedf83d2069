/*
 * Static helpers that drive a Robolectric sandbox for the wakeup tests by overriding system
 * properties, resetting cached static fields of the app, faking the microphone and draining the
 * app's queued service starts. The wakeup service is simulated by a ServiceController held in
 * static fields. startedWakeupService fills those fields, and nextAgentStart then passes each
 * later start of that service to the controller while it looks for the agent's starts.
 * startedWakeupService must therefore run before agentStarted or awaitAgent if those starts are to
 * reach the service. Waiting is bounded by wall-clock time while the app's SystemClock is pushed
 * forward by hand, so delayed work comes due faster than real time.
 */
package com.vivo.tormevan.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.tormevan.activities.ShadowVendorEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.util.VoiceCommandManager;
import app.voicecommand.VoiceCommandService;
import app.wakeup2.DeviceInfo;

/**
 * Shared steps of the tests: the app started as a chip device, the chip chosen (with what the
 * vendor's side holds), the wakeup service run on the app's own starts, test audio, and the
 * app's callbacks and the agent's wakeup awaited.
 */
public final class WakeupTestSupport {
    /**
     * The action that the tests expect on a start of the agent's service; awaitAgent and
     * agentStarted match it exactly.
     */
    public static final String WAKEUP = "com.vivo.agent.action.wakeup_by_voice";
    /**
     * Compared with the class name of each started intent's component in nextAgentStart; an intent
     * without a component never matches.
     */
    static final String AGENT_SERVICE = "com.vivo.agent.AgentService";

    /**
     * Starts are forwarded only when the Application passed to nextAgentStart is this same object,
     * so a controller left over from an earlier call gets no starts from another app instance.
     */
    private static Application wakeupServiceApp;
    private static ServiceController<SoundTriggerWrapperService> wakeupService;
    /**
     * Start id of the last forwarded start. It is reset to 0 by startedWakeupService, so forwarded
     * starts get the ids 1, 2, 3 and so on.
     */
    private static int wakeupServiceStarts;

    private WakeupTestSupport() {
    }

    /**
     * A low-power chip device: the app reads the property when its class loads, so a test class
     * calls this in @BeforeClass, which runs in the sandbox before the first application.
     */
    public static void chipSolution() {
        ShadowSystemProperties.override("persist.vivo.tormevan.solution.type", "chip");
    }

    /** The app once its start has run. */
    public static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the work that the app's start posted to its loopers run, so callers see the start
        // complete.
        idleAll();
        return app;
    }

    /** persist.vivo.tormevan.chip.type, also as DeviceInfo has read it, with a fresh engine. */
    public static void useChip(String chipType) {
        ShadowSystemProperties.override("persist.vivo.tormevan.chip.type", chipType);
        // The property override alone would not reach a value DeviceInfo has already read, so its
        // static copy is set directly as well.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "chipType", chipType);
        // Dropping the cached instance means the next use cannot reuse one that was built for the
        // previous chip type.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "instance", null);
    }

    /**
     * A Qualcomm chip device whose vendor partition (vendor, served by ShadowVendorEnvironment)
     * holds the base sound model of the word.
     */
    public static void qualcommDevice(File vendor) throws IOException {
        File etc = new File(vendor, "etc");
        etc.mkdirs();
        // The model is written with version 6, type 0 and keyphrase "xvxv". The return of mkdirs
        // is ignored, so a failure to create the folder only shows up as an IOException from
        // Files.write.
        Files.write(new File(etc, "xvxv_base.uim").toPath(), soundModel(6, 0, "xvxv"));
        // Set before useChip, so the vendor folder is already in place when DeviceInfo is reset.
        ShadowVendorEnvironment.vendorDirectory = vendor;
        useChip("qcom");
    }

    /** A Qualcomm keyphrase sound model in ListenSoundModel's layout, with 64 bytes of model data. */
    public static byte[] soundModel(int version, int type, String keyphrase) {
        byte[] phrase = keyphrase.getBytes(StandardCharsets.UTF_8);
        // The header is 18 bytes: four ints (16) plus a short (2). For "xvxv" the buffer is 18 + 4
        // + 64 = 86 bytes.
        ByteBuffer model = ByteBuffer.allocate(18 + phrase.length + 64).order(ByteOrder.LITTLE_ENDIAN);
        model.putInt(0x4d534c51).putInt(version).putInt(type).putInt(1);
        model.putShort((short) phrase.length).put(phrase);
        // array() returns the whole backing array whatever the position, so the 64 trailing bytes
        // stay zero as allocate left them.
        return model.array();
    }

    /** A MediaTek chip device whose voice-command service (another app's) is this stand-in. */
    public static void mediatekDevice(Application app, VoiceCommandService service) {
        useChip("mtk");
        ReflectionHelpers.setStaticField(VoiceCommandManager.class, "instance", null);
        Intent bind = new Intent("com.mediatek.voicecommand").addCategory("com.mediatek.nativeservice")
                .setPackage("com.mediatek.voicecommand");
        // When the app calls bindService with an intent equal to bind, Robolectric connects it to
        // this component and hands it the given service object as the binder, all in process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.mediatek.voicecommand", "com.mediatek.voicecommand.service.VoiceCommandService"),
                service);
    }

    /** A Settings.System value, -1 if it is not set. */
    public static int setting(String key) {
        return Settings.System.getInt(RuntimeEnvironment.getApplication().getContentResolver(), key, -1);
    }

    /**
     * Runs the main looper (where the app's engines call back) until the condition holds, for at
     * most maxMillis; true if it did.
     */
    public static boolean awaitTrue(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        // The deadline is wall-clock time. The condition is checked before the deadline, so a
        // condition that already holds returns true even with maxMillis 0.
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            // Only the main looper is idled. The 10 ms sleep gives the engine's own threads real
            // time to post their callbacks there.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return true;
    }

    public static <T extends android.app.Service> void command(ServiceController<T> controller, int cmd) {
        // An explicit intent for the controller's service class. Every call uses start id 1, so
        // TormeVanTest's two commands on one controller both arrive as id 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), controller.get().getClass());
        intent.putExtra("wakeup_cmd", cmd);
        controller.withIntent(intent).startCommand(0, 1);
        idleAll();
    }

    /** Runs what the app's handler threads and the main thread have queued. */
    public static void idleAll() {
        // Three passes, because idling one looper can post to another; for example, a handler
        // thread posts a result to the main looper. A chain of more than three hops is left
        // queued.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose thread has ended are skipped, because idling them would fail.
                if (looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quitMeanwhile) {
                        // a handler thread that quit after its last task
                    }
                }
            }
        }
    }

    /** Lets time pass on the app's clock and runs what falls due. */
    public static void idleFor(long millis) {
        // Moves the shadow SystemClock forward, so that delayed messages due within millis run in
        // the idleAll that follows.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        idleAll();
    }

    /** A start of the agent's service with this action that the app has already made, or null. */
    public static Intent agentStarted(Application app, String action) {
        // The loopers are idled first, so that starts the app has only posted so far are made
        // before the queue is read.
        idleAll();
        return nextAgentStart(app, action);
    }

    /**
     * The wakeup service as the system runs it: created at the first start the app has made of it,
     * and given that start and each later one (here, and while the test looks for the agent's
     * starts), each followed by half a second of the app's time.
     */
    public static ServiceController<SoundTriggerWrapperService> startedWakeupService(Application app) {
        Intent intent;
        // Peeks so that the first start of the wakeup service stays queued. Only the starts before
        // it are taken off and dropped. The intent is null when the app made no such start.
        while ((intent = shadowOf(app).peekNextStartedService()) != null && !isStartOf(intent, SoundTriggerWrapperService.class)) {
            shadowOf(app).getNextStartedService();
        }
        wakeupServiceApp = app;
        wakeupServiceStarts = 0;
        // create() does not deliver the start intent. That intent is still queued and reaches
        // onStartCommand through the next line.
        wakeupService = Robolectric.buildService(SoundTriggerWrapperService.class, intent).create();
        // Drains the queue. The kept first start is forwarded with id 1 and half a second of app
        // time. Other starts are dropped, since an agent start is returned only if its action
        // equals "", which a null action never does.
        agentStarted(app, "");
        return wakeupService;
    }

    /** Takes the app's started services up to the next start of service; null when there is none. */
    public static Intent nextStartOf(Application app, Class<?> service) {
        Intent intent;
        // The loop has an empty body: every start up to and including the match is taken off the
        // queue, and only the match is returned.
        while ((intent = shadowOf(app).getNextStartedService()) != null && !isStartOf(intent, service)) {
        }
        return intent;
    }

    private static boolean isStartOf(Intent intent, Class<?> service) {
        return intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName());
    }

    /**
     * Takes starts off the queue until it returns. Starts that are neither a forwarded
     * wakeup-service start nor the wanted agent start are lost.
     */
    private static Intent nextAgentStart(Application app, String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (app == wakeupServiceApp && isStartOf(intent, SoundTriggerWrapperService.class)) {
                wakeupService.withIntent(intent).startCommand(0, ++wakeupServiceStarts);
                // The forwarded start may make the app start services again. The loop goes on and
                // sees those starts in the same call.
                idleFor(500);
                continue;
            }
            if (intent.getComponent() != null && AGENT_SERVICE.equals(intent.getComponent().getClassName())
                    && action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The next start of the agent's service with this action, waiting up to 5 s; null if none. */
    public static Intent awaitAgent(Application app, String action) throws InterruptedException {
        return awaitAgent(app, action, 5000, WakeupTestSupport::idleAll);
    }

    /** The same, waiting up to maxMillis while the app's clock runs and idle runs what falls due. */
    public static Intent awaitAgent(Application app, String action, long maxMillis, Runnable idle)
            throws InterruptedException {
        // Each round without a match moves the app's clock 100 ms and sleeps 10 ms of real time.
        // Over 5000 ms there are at most about 500 rounds, so up to about 50 s of app time can
        // pass.
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            Intent intent = nextAgentStart(app, action);
            if (intent != null) {
                return intent;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            idle.run();
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * A microphone that gives this PCM over and over, or (not again) once and silence after it:
     * the recording thread reads faster than a real microphone, so a looped recording says its
     * word again within milliseconds.
     */
    public static void microphone(byte[] pcm, boolean again) {
        ByteBuffer microphone = ByteBuffer.wrap(pcm);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // The recording thread calls this, so reads and the swap of position are kept
                // under the buffer's lock.
                synchronized (microphone) {
                    if (again && !microphone.hasRemaining()) {
                        microphone.rewind();
                    }
                    // With again, a read at the end of the buffer can be short. For 100 bytes read
                    // in 64-byte chunks the reads return 64, 36, 64 and so on, and an empty pcm
                    // returns 0 for ever.
                    int size = Math.min(sizeInBytes, microphone.remaining());
                    microphone.get(audioData, offsetInBytes, size);
                    if (again) {
                        return size;
                    }
                    // Once the PCM is used up, the rest of the request is zero-filled and the full
                    // size is reported. The same 100 bytes give 64, then 36 bytes plus 28 zeros,
                    // then zeros only, and the read never ends.
                    Arrays.fill(audioData, offsetInBytes + size, offsetInBytes + sizeInBytes, (byte) 0);
                    return sizeInBytes;
                }
            }
        });
    }

    public static byte[] concat(byte[]... parts) {
        // Parts are joined in the order given; a null part throws a NullPointerException.
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }

    /** Interleaves mono PCM into both channels. */
    public static byte[] stereo(byte[] mono) {
        byte[] out = new byte[mono.length * 2];
        // i steps over 2-byte samples and each sample is written twice, so out gets 4 bytes per
        // sample: [a,b,c,d] becomes [a,b,a,b,c,d,c,d]. An odd last byte is not copied, and its
        // slot stays zero.
        for (int i = 0; i + 1 < mono.length; i += 2) {
            out[2 * i] = mono[i];
            out[2 * i + 1] = mono[i + 1];
            out[2 * i + 2] = mono[i];
            out[2 * i + 3] = mono[i + 1];
        }
        return out;
    }

    public static byte[] tone(int millis, int amplitude) {
        return SpeechDetector.tone(millis, amplitude);
    }
}
