/*
 * Runs the speech SDK's engines in-process under Robolectric and feeds them generated PCM. Each
 * wake test initialises the shared wakeuper through init, which waits until the init listener
 * answers. listen then sets the app's parameters, writes the audio and collects the XML results,
 * and tearDown cancels and destroys the instance. Audio comes from stereo or cry, which synthesise
 * sound at 16 samples per millisecond; fourChannels widens the stereo frames to the four-channel
 * layout the wakeuper is fed. The cry, recognizer and VAD tests create their own engines and
 * release them themselves.
 */
package com.solnetor.hpr.speechsdk;

import static com.vivo.tormevan.services.WakeupTestSupport.awaitTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import com.solnetor.hpr.speechsdk.recognition.AudioFileReader;
import com.solnetor.hpr.speechsdk.recognition.VadData;
import com.solnetor.hpr.speechsdk.recognition.VadEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The wake engine of this SDK copy as the app's software wakeup drives it: models from the
 * assets, the app's parameters, 16 kHz stereo audio spread over four channels, a wake result XML
 * for speech and none for silence; and the error of an init with a missing model. Also the other
 * local engines as a caller meets them: cry wakeup, and a lexicon update of the local recognizer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceWakeuperExtTest {
    private VoiceWakeuperExt wakeuper;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        File workDir = new File(app.getFilesDir(), "dump_hi");
        workDir.mkdirs();
        // Written with its full name because org.robolectric.annotation.Config is also imported.
        // The log level and work directory are set before the instance is created, and each
        // setParam must return 0.
        assertEquals(0, com.solnetor.hpr.speechsdk.Config.setParam("log_lvl", "5"));
        assertEquals(0, com.solnetor.hpr.speechsdk.Config.setParam("work_dir_path", workDir.getPath()));
        wakeuper = VoiceWakeuperExt.createInstance(app);
        assertNotNull(wakeuper);
    }

    @After
    public void tearDown() {
        if (wakeuper != null) {
            wakeuper.cancel();
            // Cancel runs first, so any session a test left listening is stopped before the engine
            // is destroyed.
            wakeuper.destroy();
        }
    }

    private static Bundle initParams(String wakeModel) {
        Bundle params = new Bundle();
        params.putString("vad_model_res_type", "assets");
        params.putString("vad_model_res_path", "asr/mvad_16k_hiwakeup_encrypt.jet");
        params.putString("wake_model_res_type", "assets");
        // Two wake models joined by ';': the one the test names, then a fixed second model.
        params.putString("wake_model_res_path", wakeModel + ";ivw/vivo-xvxv-highwakelpc-20220113.jet");
        params.putString("vpr_enroll_name", "");
        return params;
    }

    /** Runs the main looper until the init listener was called, for at most 10 s; its error or null. */
    private SpeechException init(Bundle params) throws InterruptedException {
        // One-element arrays act as mutable holders the anonymous listener can write to, since
        // captured locals must be effectively final.
        final SpeechException[] result = new SpeechException[1];
        final boolean[] called = new boolean[1];
        wakeuper.setParameter("engine_type", "wake");
        wakeuper.initEngine(params, new IInitListener() {
            @Override
            public void onInit(SpeechException se) {
                result[0] = se;
                called[0] = true;
            }
        });
        assertTrue("init listener not called", awaitTrue(() -> called[0], 10000));
        return result[0];
    }

    /** 16 kHz stereo PCM: silence, then loudMs of a voiced tone, then silence. */
    private static byte[] stereo(int silenceMs, int loudMs) {
        // 16 frames per millisecond, with silenceMs before and after the tone; stereo(1000, 800)
        // gives 16 * 2800 = 44800 frames, or 179200 bytes.
        int frames = 16 * (2 * silenceMs + loudMs);
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            int ms = i / 16;
            short s = 0;
            if (ms >= silenceMs && ms < silenceMs + loudMs) {
                // A 300 Hz tone with a peak of 9000, whose loudness swings at 4 Hz between 0.2 and
                // 1.0 of that peak, so between 1800 and 9000.
                s = (short) (9000 * Math.sin(2 * Math.PI * 300 * i / 16000.0) * (0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * i / 16000.0)));
            }
            for (int ch = 0; ch < 2; ch++) {
                // Little-endian 16-bit: low byte first, then the high byte, with the same sample
                // in both channels.
                pcm[4 * i + 2 * ch] = (byte) s;
                pcm[4 * i + 2 * ch + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }

    /** The app's layout: both stereo channels, then two empty reference channels. */
    private static byte[] fourChannels(byte[] stereo) {
        // Twice as long: each 4-byte stereo frame fills the first half of an 8-byte frame, and the
        // other 4 bytes keep the zeros a new array starts with.
        byte[] out = new byte[stereo.length * 2];
        for (int i = 0, o = 0; i < stereo.length; i += 4, o += 8) {
            System.arraycopy(stereo, i, out, o, 4);
        }
        return out;
    }

    /** Starts listening with the app's parameters, writes the audio in 40 ms pieces, collects results. */
    private List<String> listen(byte[] stereo) throws InterruptedException {
        wakeuper.setParameter("audio_source", "-1");
        wakeuper.setParameter("is_use_cae", "true");
        wakeuper.setParameter("keep_alive", "false");
        wakeuper.setParameter("is_ivw_second_verify", "false");
        wakeuper.setParameter("is_agc_enable", "true");
        wakeuper.setParameter("engine_type", "wake");
        wakeuper.setParameter("wake_cm", "1112;1088");
        wakeuper.setParameter("interrupt_wake_up_scene", "false");
        wakeuper.setParameter("is_log_audio", "true");
        wakeuper.setParameter("audio_log_max_count", "2147483647");
        wakeuper.setParameter("is_output_wakeup_audio", "true");
        wakeuper.setParameter("is_request_audio_focus", "false");
        final List<String> results = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();
        wakeuper.startListening(new IIvwListener() {
            @Override
            public void onVolume(int volume) {
            }

            @Override
            public void onRecordEnd() {
            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onError(SpeechException e) {
                results.add("error " + e.getErrorCode());
            }

            @Override
            public void onResult(String result, boolean isLast, Bundle bundle) {
                results.add(result);
                bundles.add(bundle);
            }

            @Override
            public void onEvent(int eventType, int isLast, int arg2, Bundle obj) {
            }

            @Override
            public void onEnd() {
            }
        });
        byte[] audio = fourChannels(stereo);
        // 40 ms of four-channel frames is 40 * 16 frames of 8 bytes, or 5120 bytes; the last piece
        // is shorter when the audio is not a multiple of that.
        int piece = 40 * 16 * 8;
        for (int off = 0; off < audio.length; off += piece) {
            assertEquals(0, wakeuper.writeAudio(audio, off, Math.min(piece, audio.length - off)));
            // Idling the main looper after each write lets the callbacks posted there run while
            // audio keeps arriving.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The result of awaitTrue is ignored: for silence it waits the full 3 s, and the empty
        // list is the expected answer.
        awaitTrue(() -> !results.isEmpty(), 3000);
        for (Bundle bundle : bundles) {
            // Every wake result must carry its raw audio under key_raw_audio.
            assertNotNull(bundle.getByteArray("key_raw_audio"));
        }
        return results;
    }

    @Test
    public void speechWakesAndSilenceDoesNot() throws Exception {
        assertNull(init(initParams("ivw/vivo-xvxv-highwake-verify-20220705-606-low.jet")));

        // 1500 ms of silence on both sides gives 48000 frames, or 3 s of audio with no tone.
        List<String> silent = listen(stereo(1500, 0));
        assertTrue("result for silence: " + silent, silent.isEmpty());
        // Cancel ends the first session, so the second listen starts a new one.
        wakeuper.cancel();

        List<String> spoken = listen(stereo(1000, 800));
        assertEquals(1, spoken.size());
        String xml = spoken.get(0);
        assertTrue(xml, xml.contains("<focus>wake</focus>"));
        assertTrue(xml, xml.contains("<status>success</status>"));
    }

    /** Mono 16 kHz PCM of faint noise with cryMs of a loud 450 Hz cry (harmonics, rising and falling) after quietMs. */
    public static byte[] cry(int quietMs, int cryMs) {
        // Mono output of n samples at 2 bytes each, with quietMs of noise on both sides of the
        // cry; cry(500, 900) gives 16 * 1900 = 30400 samples.
        int n = 16 * (2 * quietMs + cryMs);
        java.util.Random random = new java.util.Random(7);
        byte[] pcm = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            int t = i - 16 * quietMs;
            // Faint noise from -20 to 20, drawn from a fixed seed so every run feeds the same
            // audio.
            double s = random.nextInt(41) - 20;
            if (t >= 0 && t < 16 * cryMs) {
                double phase = 2 * Math.PI * 450 * t / 16000.0;
                // The half-sine envelope rises from 0 to 1 at the middle of the cry and falls back
                // to 0. Dividing by 1.75, the sum of the three harmonic weights, keeps the peak at
                // about 12000 plus noise, inside the 16-bit range.
                s += 12000 * Math.sin(Math.PI * t / (16 * cryMs)) * (Math.sin(phase) + 0.5 * Math.sin(2 * phase) + 0.25 * Math.sin(3 * phase)) / 1.75;
            }
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) ((int) s >> 8);
        }
        return pcm;
    }

    /** Cry wakeup on the shipped cry model: a cry burst is reported, faint noise is not. */
    @Test
    public void cryWakeupReportsACryAndNotSilence() throws Exception {
        CryWakeuperExt cry = CryWakeuperExt.createInstance(RuntimeEnvironment.getApplication());
        try {
            final List<Object> inits = new ArrayList<>();
            Bundle params = new Bundle();
            params.putString("wake_model_res_type", "assets");
            params.putString("wake_model_res_path", "icw/cry.jet");
            // The listener records "ok" for a null error and the error code otherwise, so inits
            // holds a single comparable value.
            cry.initEngine(params, se -> inits.add(se == null ? "ok" : se.getErrorCode()));
            assertTrue(awaitTrue(() -> !inits.isEmpty(), 10000));
            assertEquals("ok", inits.get(0));
            cry.setParameter("audio_source", "-1");
            cry.setParameter("wake_cm", "1200");
            // cry(1000, 0) is 2 s of noise alone and must produce no result.
            assertEquals(0, listenForCry(cry, cry(1000, 0)).size());
            List<String> cries = listenForCry(cry, cry(500, 900));
            assertEquals(cries.toString(), 1, cries.size());
            assertTrue(cries.get(0), cries.get(0).contains("<status>success</status>"));
        } finally {
            cry.destroy();
            // the cry wakeuper's result format is process-wide; the wake tests of this JVM read the SDK's own
            com.solnetor.hpr.speechsdk.recognition.BaseResultAnalyser.implClass = com.solnetor.hpr.speechsdk.recognition.ResultsAnalyser.class;
        }
    }

    /** Writes the audio in 40 ms pieces and ends it; the results until the session ended. */
    private static List<String> listenForCry(CryWakeuperExt cry, byte[] pcm) throws InterruptedException {
        final List<String> results = new ArrayList<>();
        final boolean[] ended = new boolean[1];
        cry.startListening(new IIcwListener() {
            @Override
            public void onEnd() {
                ended[0] = true;
            }

            @Override
            public void onError(SpeechException e) {
                results.add("error " + e.getErrorCode());
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            }

            @Override
            public void onRecordEnd() {
            }

            @Override
            public void onRecordStart() {
            }

            @Override
            public void onResult(String result, boolean isLast) {
                results.add(result);
            }
        });
        // 1280 bytes is 640 mono 16-bit samples, or 40 ms at 16 kHz.
        for (int off = 0; off < pcm.length; off += 1280) {
            assertEquals(0, cry.writeAudio(pcm, off, Math.min(1280, pcm.length - off)));
        }
        // After the input ends, results are returned only once onEnd has been called, so results
        // that arrive late are still counted.
        cry.endListening();
        assertTrue(awaitTrue(() -> ended[0], 10000));
        return results;
    }

    /** The local recognizer, which is not available: its init and a lexicon update answer 21002. */
    @Test
    public void localLexiconUpdateAnswersThatTheRecognizerIsNotAvailable() throws Exception {
        SpeechRecognizerExt recognizer = SpeechRecognizerExt.createInstance(RuntimeEnvironment.getApplication());
        try {
            final List<String> answers = new ArrayList<>();
            Bundle params = new Bundle();
            params.putString("engine_type", "local");
            params.putString("vad_model_res_type", "assets");
            params.putString("vad_model_res_path", "asr/mvad_16k_encrypt.jet");
            params.putString("asr_model_res_type", "assets");
            params.putString("asr_model_res_path", "asr/mvad_16k_encrypt.jet");
            recognizer.initEngine(params, se -> answers.add("init " + (se == null ? 0 : se.getErrorCode())));
            Bundle lexicon = new Bundle();
            lexicon.putString("lexicon_name", "contact");
            lexicon.putStringArray("lexicon_content", new String[] {"Anna", "Ben"});
            lexicon.putString("grammar_name", "call");
            recognizer.updateLexicon(lexicon, (type, name, se) -> answers.add(type + " " + name + " " + (se == null ? 0 : se.getErrorCode())));
            assertTrue(answers.toString(), awaitTrue(() -> answers.size() == 2, 10000));
            // Both answers carry 21002, init first; the update answer also names its type and
            // lexicon.
            assertEquals("[init 21002, local contact 21002]", answers.toString());
        } finally {
            recognizer.destroy();
        }
    }

    @Test
    public void initWithMissingModelFailsWithResourceError() throws Exception {
        // A wake model path that is absent from the assets makes init answer with an error instead
        // of null.
        SpeechException error = init(initParams("ivw/missing-wake.jet"));
        assertNotNull(error);
        assertEquals(25107, error.getErrorCode());
    }

    /** A zero-length VAD call before flush, with no output pending, reads once and returns. */
    @Test
    public void vadZeroLengthCallBeforeFlushReturns() throws Exception {
        VadEngine vad = new VadEngine(RuntimeEnvironment.getApplication());
        vad.setResource(new AudioFileReader(RuntimeEnvironment.getApplication(), 257, "asr/mvad_16k_hiwakeup_encrypt.jet", null).getResInfo());
        assertEquals(0, vad.createEngine());
        assertEquals(0, vad.start());
        // Runs on a daemon thread, so a hanging call only makes the join give up after 5 s and
        // fail the test, without keeping the JVM alive.
        Thread call = new Thread(() -> vad.processAudio(new byte[0], 0, new VadData()));
        call.setDaemon(true);
        call.start();
        call.join(5000);
        assertFalse("the zero-length call still runs", call.isAlive());
        vad.destroyEngine();
    }
}
