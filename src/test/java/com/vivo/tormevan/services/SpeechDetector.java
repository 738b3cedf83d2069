/*
 * Frame-energy rules shared by the chip shadows. voicedFrames counts whole 320-byte frames,
 * holdsSpeech and score are both derived from that count, and tone builds the signal that tests
 * feed them.
 */
package com.vivo.tormevan.services;

/**
 * What the stand-in chips count as a spoken keyword: 16 kHz 16-bit little-endian mono PCM cut into
 * 10 ms frames; a frame whose RMS is over 500 is voiced. Audio with at least 20 voiced frames
 * (0.2 s) holds speech; its score is two points per voiced frame, up to 100.
 */
final class SpeechDetector {
    /**
     * 160 samples is 10 ms at 16 kHz, and one frame spans FRAME * 2 bytes.
     */
    private static final int FRAME = 160;

    private SpeechDetector() {
    }

    static int voicedFrames(byte[] pcm) {
        int voiced = 0;
        // A trailing partial frame is ignored, so fewer than 320 bytes always give 0.
        for (int start = 0; start + FRAME * 2 <= pcm.length; start += FRAME * 2) {
            double sum = 0;
            for (int i = start; i < start + FRAME * 2; i += 2) {
                // Samples are little-endian: the low byte is masked to unsigned and the high byte
                // is sign-extended by the shift. For example, 0x40 followed by 0x1F gives 8000.
                short v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) v * v;
            }
            if (Math.sqrt(sum / FRAME) > 500) {
                voiced++;
            }
        }
        return voiced;
    }

    static boolean holdsSpeech(byte[] pcm) {
        return voicedFrames(pcm) >= 20;
    }

    static int score(byte[] pcm) {
        // For example, 22 voiced frames score 44, and 50 or more voiced frames score 100.
        return Math.min(100, voicedFrames(pcm) * 2);
    }

    /** Test audio: a tone of the given length and amplitude (0 gives silence). */
    static byte[] tone(int millis, int amplitude) {
        int samples = 16 * millis;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine whose frame RMS is about amplitude / sqrt(2). Amplitude 8000 gives
            // about 5657, and the amplitude must exceed about 707 for a frame to be voiced.
            short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // The low byte comes first, matching how voicedFrames reads samples.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }
}
