/*
 * Drives the speech SDK's wakeuper, cry wakeuper, local grammar recognizer and VAD engine under
 * Robolectric. Synthetic 16-bit PCM goes in through writeAudio with audio_source set to -1,
 * listener callbacks are gathered into lists, and awaitTrue polls those lists. The voiceprint test
 * runs two sessions: it enrols three takes into work_dir_path/vpr/0.irf, then re-inits with
 * "wake;vpr" and reads each verdict from the result XML. The result lists belong to one test
 * instance, while Config parameters, the wakeuper singleton and ResultsAnalyser.implClass are
 * process-wide, so each test sets its own work folder and tearDown destroys the singleton.
 */
package com.solnetor.speechsdk;

import static com.vivo.tormevan.services.WakeupTestSupport.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.solnetor.speechsdk.core.ResourceReader2;
import com.solnetor.speechsdk.core.VadData;
import com.solnetor.speechsdk.core.VadEngine;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Voiceprint enrolment over three takes and verification of later takes, through the plain SDK
 * copy with the native stand-ins, as lannovik.SolnetorRecognizer drives it; and, as a caller meets
 * them, this copy's cry wakeup and the local grammar recognizer's answers.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class VoiceWakeuperExtTest {
    /**
     * Samples per second per channel; take() sizes its quiet and voiced stretches from it, and the
     * write sizes below assume it.
     */
    private static final int RATE = 16000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Results in arrival order across both sessions of a test; verify() finds its verdict by the
     * list size before its session began.
     */
    private final List<String> results = new ArrayList<>();
    private final List<SpeechException> errors = new ArrayList<>();
    /**
     * One entry per initEngine callback, where null means success; init() clears it so that
     * awaitInit sees only the newest call.
     */
    private final List<SpeechException> inits = new ArrayList<>();

    /**
     * Stores the callback argument as it comes, so a successful init adds a null entry rather than
     * nothing.
     */
    private final IInitListener initListener = se -> inits.add(se);

    /**
     * The one listener all wakeuper sessions share; only results and errors are kept, and the
     * other callbacks are ignored.
     */
    private final IIvwListener listener = new IIvwListener() {
        @Override
        public void onResult(String result, boolean isLast, Bundle bundle) {
            results.add(result);
        }

        @Override
        public void onError(SpeechException e) {
            errors.add(e);
        }

        @Override
        public void onEnd() {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
        }

        @Override
        public void onVolume(int volume) {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordEnd() {
        }
    };

    @After
    public void tearDown() {
        // getInstance can return null when no test created an instance; otherwise destroying it
        // keeps one test's engine out of the next.
        VoiceWakeuperExt wakeuper = VoiceWakeuperExt.getInstance();
        if (wakeuper != null) {
            wakeuper.destroy();
        }
    }

    @Test
    public void enrolsThreeTakesThenPassesTheVoiceAndFailsAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File workDir = tmp.newFolder("work");
        Config.setParam("log_lvl", "0");
        // The voiceprint file is looked up later under this folder, so it must be set before the
        // instance is created and enrols.
        Config.setParam("work_dir_path", workDir.getPath());
        VoiceWakeuperExt wakeuper = VoiceWakeuperExt.createInstance(app);
        assertNotNull(wakeuper);

        // enrolment: three takes of one voice in one session
        wakeuper.setParameter("engine_type", "vpr");
        // A null enrolment name goes into the init bundle here; the name "0" is given later
        // through setParameter for enrolment.
        init(wakeuper, null);
        wakeuper.setParameter("audio_source", "-1");
        wakeuper.setParameter("is_use_cae", "true");
        wakeuper.setParameter("vpr_mode", "enroll");
        wakeuper.setParameter("vpr_enroll_name", "0");
        wakeuper.setParameter("wake_cm", "1338;1319");
        wakeuper.setParameter("vpr_cm", "0.48");
        wakeuper.setParameter("vpr_enroll_min_time", "700");
        wakeuper.setParameter("vpr_enroll_max_time", "1800");
        wakeuper.setParameter("is_request_audio_focus", "false");
        wakeuper.setParameter("is_agc_enable", "true");
        wakeuper.setParameter("is_check_enroll_vol", "true");
        wakeuper.setParameter("enroll_vol_cm", "20");
        wakeuper.setParameter("key_enroll_snr_quite_background_threshold", "40");
        wakeuper.startListening(listener);
        // Each take is written and the loop then waits until the result count reaches take + 1, so
        // every take yields its own result before the next one starts. The three takes share f0
        // 140 Hz and formants 500/1500 Hz and differ only in the noise seed (0, 1, 2).
        for (int take = 0; take < 3; take++) {
            write(wakeuper, take(140, 500, 1500, take));
            awaitResults(take + 1);
        }
        for (String result : results) {
            assertEquals(result, "success", first(result, "status"));
        }
        // The enrolment name "0" gives the file name 0.irf.
        File voiceprint = new File(workDir, "vpr/0.irf");
        assertTrue(voiceprint.isFile());
        wakeuper.endListening();

        // verification against the enrolled voiceprint
        wakeuper.setParameter("engine_type", "wake;vpr");
        // Re-init with the enrolled name; if the file were missing, init would report 25107, as
        // the next test shows.
        init(wakeuper, "0");
        // the app's threshold (vpr_cm 0.48) passes the enrolled voice, said a little higher, and not another one
        assertEquals("success", verify(wakeuper, take(150, 480, 1560, 7)));
        assertEquals("fail", verify(wakeuper, take(200, 700, 2200, 8)));
        // Errors build up over both enrolment and verification, so one assertion covers the whole
        // test.
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void initFailsWith25107WhenTheNamedVoiceprintIsMissing() throws Exception {
        Config.setParam("work_dir_path", tmp.newFolder("work").getPath());
        VoiceWakeuperExt wakeuper = VoiceWakeuperExt.createInstance(RuntimeEnvironment.getApplication());
        wakeuper.setParameter("engine_type", "wake;vpr");
        // "9" was never enrolled in this new folder; init() is not used because it would assert
        // success.
        wakeuper.initEngine(params("9"), initListener);
        awaitInit();
        assertNotNull(inits.get(0));
        assertEquals(25107, inits.get(0).getErrorCode());
    }

    /** Cry wakeup on the shipped cry model: a cry burst is reported, faint noise is not. */
    @Test
    public void cryWakeupReportsACryAndNotSilence() throws Exception {
        Config.setParam("work_dir_path", tmp.newFolder("work").getPath());
        CryWakeuperExt cry = CryWakeuperExt.createInstance(RuntimeEnvironment.getApplication());
        try {
            Bundle params = new Bundle();
            params.putString("wake_model_res_type", "assets");
            params.putString("wake_model_res_path", "icw/cry.jet");
            cry.initEngine(params, initListener);
            awaitInit();
            assertNull(inits.get(0));
            cry.setParameter("audio_source", "-1");
            cry.setParameter("wake_cm", "1200");
            // Only "end" comes back for the cry(1000, 0) audio, so no result is reported.
            assertEquals("[end]", listenForCry(cry, com.solnetor.hpr.speechsdk.VoiceWakeuperExtTest.cry(1000, 0)).toString());
            List<String> cries = listenForCry(cry, com.solnetor.hpr.speechsdk.VoiceWakeuperExtTest.cry(500, 900));
            // Two entries means one result followed by "end"; the status of that first entry is
            // checked.
            assertEquals(cries.toString(), 2, cries.size());
            assertEquals(cries.get(0), "success", first(cries.get(0), "status"));
        } finally {
            cry.destroy();
            // the cry wakeuper's result format is process-wide; the voiceprint test of this JVM reads the SDK's own
            com.solnetor.speechsdk.core.ResultsAnalyser.implClass = com.solnetor.speechsdk.core.ResultsAnalyser2.class;
        }
    }

    /** Writes the audio in 40 ms pieces and ends it; the results and errors until the session ended ("end"). */
    private static List<String> listenForCry(CryWakeuperExt cry, byte[] pcm) throws InterruptedException {
        // Filled from the SDK's callback thread and read here while polling.
        final List<String> answers = new ArrayList<>();
        cry.startListening(new IIcwListener() {
            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordEnd() {
            }

            @Override
            public void onResult(String result, boolean isFullResult) {
                answers.add(result);
            }

            @Override
            public void onEnd() {
                answers.add("end");
            }

            @Override
            public void onError(SpeechException se) {
                answers.add("error " + se.getErrorCode());
            }
        });
        // 1280 bytes is 640 16-bit samples, which is 40 ms at 16 kHz mono; Math.min shortens the
        // last piece, and each write must return 0.
        for (int off = 0; off < pcm.length; off += 1280) {
            assertEquals(0, cry.writeAudio(pcm, off, Math.min(1280, pcm.length - off)));
        }
        cry.endListening();
        // "end" comes from onEnd after endListening; up to 10 s is allowed.
        assertTrue(answers.toString(), awaitTrue(() -> answers.contains("end"), 10000));
        return answers;
    }

    /** The local grammar recognizer, which supports nothing: a lexicon update and listening end in its codes. */
    @Test
    public void localLexiconUpdateAndListeningEndInTheRecognizersCodes() throws Exception {
        Config.setParam("work_dir_path", tmp.newFolder("work").getPath());
        SpeechRecognizerExt recognizer = SpeechRecognizerExt.createInstance(RuntimeEnvironment.getApplication());
        try {
            final List<String> answers = new ArrayList<>();
            Bundle params = new Bundle();
            params.putString("engine_type", "local");
            params.putString("vad_model_res_type", "assets");
            params.putString("vad_model_res_path", "asr/mvad_16k_encrypt.jet");
            params.putString("asr_model_res_type", "assets");
            params.putString("asr_model_res_path", "asr/mvad_16k_encrypt.jet");
            // Success shows as "init 0", so the answer list stays readable when it is compared as
            // text.
            recognizer.initEngine(params, se -> answers.add("init " + (se == null ? 0 : se.getErrorCode())));
            Bundle lexicon = new Bundle();
            lexicon.putString("lexicon_name", "contact");
            lexicon.putStringArray("lexicon_content", new String[] {"Anna", "Ben"});
            lexicon.putString("grammar_name", "call");
            recognizer.updateLexicon(lexicon, (type, name, se) -> answers.add(type + " " + name + " " + (se == null ? 0 : se.getErrorCode())));
            // Waits for both the init answer and the lexicon answer before listening, which keeps
            // the order in the final comparison fixed.
            assertTrue(answers.toString(), awaitTrue(() -> answers.size() == 2, 10000));
            recognizer.setParameter("audio_source", "-1");
            recognizer.setParameter("local_scene", "call");
            recognizer.startListening(new IAsrListener() {
                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                }

                @Override
                public void onRecordStart() {
                }

                @Override
                public void onRecordEnd() {
                }

                @Override
                public void onSpeechStart() {
                }

                @Override
                public void onSpeechEnd() {
                }

                @Override
                public void onVolume(int volume) {
                }

                @Override
                public void onResult(String result, boolean isLast) {
                    answers.add("result " + result);
                }

                @Override
                public void onEnd() {
                    answers.add("end");
                }

                @Override
                public void onError(SpeechException se) {
                    answers.add("error " + se.getErrorCode());
                }
            });
            // The wait's result is not asserted here; the exact comparison below fails anyway if
            // "end" never arrived.
            awaitTrue(() -> answers.contains("end"), 10000);
            assertEquals("[init 0, local contact 23002, error 23105, end]", answers.toString());
        } finally {
            recognizer.destroy();
        }
    }

    private void init(VoiceWakeuperExt wakeuper, String enrollName) throws InterruptedException {
        // A leftover entry from an earlier init would otherwise satisfy awaitInit at once.
        inits.clear();
        wakeuper.initEngine(params(enrollName), initListener);
        awaitInit();
        assertNull(inits.get(0));
    }

    /**
     * The same model assets serve enrolment and verification; only the enrolment name changes
     * between them.
     */
    private Bundle params(String enrollName) {
        Bundle p = new Bundle();
        p.putString("vad_model_res_type", "assets");
        p.putString("vad_model_res_path", "asr/mvad_16k_encrypt.jet");
        p.putString("wake_model_res_type", "assets");
        p.putString("wake_model_res_path", "ivw/vivo_xvxv_wakeup_20220422_606.jet");
        p.putString("vpr_model_res_type", "assets");
        p.putString("vpr_model_res_path", "vpr/vivo_xvxv_vpr_20221115.jet");
        p.putString("vpr_enroll_name", enrollName);
        p.putString("cae_td_model_res_type", "assets");
        p.putString("cae_td_model_res_path", "cae/cae_td_2mic.jet");
        return p;
    }

    private void awaitInit() throws InterruptedException {
        // Waits up to 20 s for the callback, then requires exactly one, so a second init callback
        // fails the test.
        awaitTrue(() -> !inits.isEmpty(), 20000);
        assertEquals(1, inits.size());
    }

    /** The voiceprint verdict on the audio: "success" or "fail". */
    private String verify(VoiceWakeuperExt wakeuper, byte[] audio) throws InterruptedException {
        // All session parameters are set again before each verification, so each run does not
        // depend on what the last session left behind.
        wakeuper.setParameter("audio_source", "-1");
        wakeuper.setParameter("is_use_cae", "true");
        wakeuper.setParameter("is_use_double_cm", "false");
        wakeuper.setParameter("wake_cm", "1338;1319");
        wakeuper.setParameter("keep_alive", "false");
        wakeuper.setParameter("vpr_cm", "0.48");
        wakeuper.setParameter("vpr_mode", "verify");
        wakeuper.setParameter("vpr_enroll_name", "0");
        // The first result after this index belongs to this session.
        int before = results.size();
        wakeuper.startListening(listener);
        write(wakeuper, audio);
        awaitResults(before + 1);
        wakeuper.endListening();
        String xml = results.get(before);
        // Takes the status that directly follows the vpr focus's object; any other status in the
        // XML is skipped.
        Matcher vpr = Pattern.compile("<focus>vpr</focus>\\s*<object>\\s*<status>([^<]+)</status>").matcher(xml);
        assertTrue(xml, vpr.find());
        return vpr.group(1);
    }

    private void awaitResults(int count) throws InterruptedException {
        // The failure message lists both results and errors, so a timeout shows what did arrive.
        assertTrue("results " + results + " errors " + errors, awaitTrue(() -> results.size() >= count, 20000));
    }

    private static String first(String xml, String tag) {
        // The tag goes into the pattern unescaped, so only plain tag names work; returns the first
        // match, or null if there is none.
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** Writes four-channel audio (the voice on the two mic channels) in 50 ms pieces. */
    private static void write(VoiceWakeuperExt wakeuper, byte[] audio) {
        // Each frame is 8 bytes (four 16-bit channels), so 6400 bytes is 800 frames, which is 50
        // ms at 16 kHz; the return value of writeAudio is not checked here.
        for (int off = 0; off < audio.length; off += 6400) {
            wakeuper.writeAudio(audio, off, Math.min(6400, audio.length - off));
        }
    }

    /**
     * 0.4 s of quiet, 1.2 s of a voiced sound (harmonics of f0 shaped by two resonances), 1 s of
     * quiet, as 16-bit four-channel 16 kHz PCM.
     */
    private static byte[] take(double f0, double formant1, double formant2, int seed) {
        // 6400 + 19200 + 16000 = 41600 frames, which is 332800 bytes of output.
        int quiet1 = RATE * 4 / 10, voiced = RATE * 12 / 10, quiet2 = RATE;
        int n = quiet1 + voiced + quiet2;
        double[] s = new double[n];
        // A seeded Random makes each take reproducible, so the same seed always gives the same
        // noise.
        java.util.Random random = new java.util.Random(seed);
        double peak = 0;
        for (int i = 0; i < voiced; i++) {
            double t = (double) i / RATE;
            double v = 0;
            // Harmonics stop below 7 kHz; for f0 140 that is h = 1..49, because 140 × 50 = 7000
            // fails the test.
            for (int h = 1; f0 * h < 7000; h++) {
                double f = f0 * h;
                // Each harmonic is weighted by two bell-shaped peaks, 150 Hz wide at formant1 and
                // 250 Hz wide with weight 0.7 at formant2; the phase offset h keeps the harmonics
                // from all lining up at t = 0.
                double gain = 1 / (1 + Math.pow((f - formant1) / 150, 2)) + 0.7 / (1 + Math.pow((f - formant2) / 250, 2));
                v += gain * Math.sin(2 * Math.PI * f * t + h);
            }
            s[quiet1 + i] = v;
            peak = Math.max(peak, Math.abs(v));
        }
        byte[] out = new byte[n * 8];
        for (int i = 0; i < n; i++) {
            // Scales the voiced part to a peak of ±20000 and adds uniform noise in −20..20; the
            // quiet stretches hold only that noise.
            int value = (int) (s[i] / peak * 20000) + random.nextInt(41) - 20;
            // Only channels 0 and 1 get the sample, as little-endian low byte then high byte;
            // channels 2 and 3 stay zero.
            for (int ch = 0; ch < 2; ch++) {
                out[i * 8 + ch * 2] = (byte) value;
                out[i * 8 + ch * 2 + 1] = (byte) (value >> 8);
            }
        }
        return out;
    }

    /** A zero-length VAD call before flush, with no output pending, reads once and returns. */
    @Test
    public void vadZeroLengthCallBeforeFlushReturns() throws Exception {
        VadEngine vad = new VadEngine(RuntimeEnvironment.getApplication());
        vad.setRes(new ResourceReader2(RuntimeEnvironment.getApplication(), 257, "asr/mvad_16k_encrypt.jet", null).genResInfo());
        assertEquals(0, vad.create());
        assertEquals(0, vad.start());
        // The call runs on a daemon thread so that a hang cannot keep the JVM alive; the join
        // waits at most 5 s before the liveness check.
        Thread call = new Thread(() -> vad.processAudio(new byte[0], 0, new VadData()));
        call.setDaemon(true);
        call.start();
        call.join(5000);
        assertFalse("the zero-length call still runs", call.isAlive());
        vad.destroy();
    }
}
