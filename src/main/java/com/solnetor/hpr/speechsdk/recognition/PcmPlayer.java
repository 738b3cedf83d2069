/*
 * Streams 16-bit mono PCM from a PcmSource to an AudioTrack on a background PlayerThread,
 * reporting progress, buffering, pause, stop and errors to a PlayerListener. Callers steer
 * playback only through the volatile state: play2 starts a thread, while pause2, resume and
 * markStopped change state, and the loop reacts on its next pass, polling every 50 ms while paused
 * or waiting for data. The thread requests audio focus before opening the source, and its finally
 * block releases the track, clears playerThread and abandons focus.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Pcm播放器
 *
 */
public class PcmPlayer {
    /**
     * Created lazily by the player thread through prepareAudioTrack; set back to null by
     * releaseAudioTrack or by the thread's finally block.
     */
    public AudioTrack audioTrack = null;
    /**
     * Minimum buffer size from the last createAudioTrack, and also the size passed to source.write
     * on each loop pass; the track itself is first built with twice this.
     */
    public int bufferSize;//最小缓冲区
    public PcmSource source = null;
    public Context context = null;
    /**
     * Non-null while a loop is alive; the thread clears it itself in finally, and play2 checks it
     * when deciding whether a new start is allowed.
     */
    public PlayerThread playerThread = null;
    public PlayerListener listener = null;
    //播放状态
    public volatile PlayState state = PlayState.INIT;
    //分类
    public int streamType = AudioManager.STREAM_MUSIC;
    /**
     * Read once when the thread requests focus and again when it abandons it; keep it unchanged
     * during playback so both calls get the same listener, or none.
     */
    public boolean audioFocusEnabled = true;//焦点
    public boolean releaseOnStop = false;//停止
    public int focusHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;//音频焦点
    //焦点标记
    public boolean pausedByFocus = false;

    /**
     * Stops the track only if it is playing, then releases it; when audioTrack is already null,
     * only the debug line is written.
     */
    public void releaseAudioTrack() {
        synchronized (stateLock) {
            if (audioTrack != null) {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.stop();
                }
                audioTrack.release();
                audioTrack = null;
            }
            if (3 >= SpeechLog.getLogLevel())
                SpeechLog.debug(TAG, "mAudioTrack released");
        }
    }

    //线程同步控制
    public Object stateLock = new Object();
    /**
     * 状态枚举
     */
    public enum PlayState {
        INIT,//初始化
        BUFFERING,//缓存
        PLAYING,//播放中
        PAUSED,//暂停
        STOPED//停止
    }

    /**
     * label
     */
    private static final String TAG = "PcmPlayer";

    //焦点
    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three kinds of loss pause playback; no ducking is done, so even a duckable loss
            // halts output until focus returns.
            switch (focusChange) {
                //失去焦点
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "pause start");
                    // pausedByFocus is set only when pause2 succeeded, so playback that was
                    // already paused or stopped is not resumed on regain.
                    if (pause2()) {
                        if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "pause success");
                        pausedByFocus = true;
                        listener.onPause();
                    }
                    break;
                //获得焦点
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "resume start");
                    // Resuming only playback that focus paused keeps a pause made by the caller in
                    // place when focus comes back.
                    if (pausedByFocus) {
                        pausedByFocus = false;
                        if (resume()) {
                            if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "resume success");
                            listener.onResume();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 构造器
     */
    public PcmPlayer(Context context, int streamTypeOfAudio, boolean releaseFocusOnStop, int focusHintType) {
        this.context = context;
        this.streamType = streamTypeOfAudio;
        this.releaseOnStop = releaseFocusOnStop;
        this.focusHint = focusHintType;
    }

    public boolean play2(PcmSource source, PlayerListener listener) {
        if (3 >= SpeechLog.getLogLevel())
            SpeechLog.debug(TAG, "play mPlaytate= " + state + ",mAudioFocus= " + audioFocusEnabled);
        String str = "";
        // A null listener, or a call while a live thread is PLAYING or BUFFERING, is rejected with
        // false and an error log.
        if (listener == null) {
            str = "play | listener: null";
        } else {
            // Playing again while an old thread is still looping stops that thread and waits for
            // it to end, so the two never share audioTrack and source.
            if (state == PlayState.STOPED || state == PlayState.INIT || state == PlayState.PAUSED || playerThread == null) {
                PlayerThread old = playerThread;
                // The current-thread check lets play2 be called from a listener callback on the
                // player thread without joining itself, which would never return.
                if (old != null && old != Thread.currentThread()) {
                    state = PlayState.STOPED;
                    try {
                        old.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // Example: with the player PAUSED and its thread alive, the old loop is set to
                // STOPED and joined, then state goes back to INIT and a fresh thread opens the new
                // source.
                state = PlayState.INIT;
                this.source = source;
                this.listener = listener;
                playerThread = new PlayerThread();
                playerThread.start();
                return true;
            } else {
                str = "play | mPlaytate illegal";
            }
        }
        SpeechLog.error(TAG, str);
        return false;
    }

    public boolean pause2() {
        if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "pause mPlaytate= " + state);
        // From INIT, BUFFERING or PLAYING this only records PAUSED, and the player thread pauses
        // the AudioTrack on its next pass.
        if (state != PlayState.STOPED && state != PlayState.PAUSED) {
            state = PlayState.PAUSED;
            return true;
        }
        return false;
    }

    public boolean resume() {
        if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "resume mPlaytate= " + state);
        // Only PAUSED moves to PLAYING; the loop then restarts the track, or drops to BUFFERING if
        // the source has no data.
        if (state == PlayState.PAUSED) {
            state = PlayState.PLAYING;
            return true;
        }
        return false;
    }

    public void markStopped() {
        // Does not wait: the loop exits at its next check, then stops the track and runs the same
        // cleanup as after an error.
        state = PlayState.STOPED;
    }

    /**
     * 播放线程
     */
    public class PlayerThread extends Thread {
        @Override
        public void run() {
            try {
                if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "start player");
                // Focus is requested before the source is opened; the branch only decides whether
                // focusListener is passed along.
                if (audioFocusEnabled) {
                    AudioFocus.requestFocus(context, releaseOnStop, focusListener, focusHint);
                } else {
                    AudioFocus.requestFocus(context, releaseOnStop, null, focusHint);
                }

                source.open();

                // A pause or stop that arrived while the source was opening is kept rather than
                // overwritten with PLAYING.
                if (state != PlayState.STOPED && state != PlayState.PAUSED) {
                    state = PlayState.PLAYING;
                }

                while (state != PlayState.STOPED) {
                    // Runs on every pass, so a change to streamType during playback rebuilds the
                    // track for the new stream.
                    prepareAudioTrack();

                    if (state == PlayState.PLAYING || state == PlayState.BUFFERING) {
                        if (source.hasData()) {

                            if (state == PlayState.BUFFERING) {
                                state = PlayState.PLAYING;
                                listener.onResume();
                            }

                            // The position is read before nextChunk is called, so onProgress
                            // reports the position as it stood before this chunk, plus the chunk's
                            // offset and length.
                            int position = source.getPosition();
                            PcmSource.PcmChunk chunk = source.nextChunk();
                            if (chunk != null) {
                                listener.onProgress(position, chunk.offset, chunk.length);
                            }

                            if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                audioTrack.play();
                            }
                            source.write(audioTrack, bufferSize);
                        } else {
                            // No data from an ended source means normal completion; no data
                            // otherwise means waiting in BUFFERING for more.
                            if (source.isEnded()) {
                                if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "play stoped");
                                state = PlayState.STOPED;
                                listener.onStop();
                            } else {
                                // onPause is sent only on the change from PLAYING to BUFFERING,
                                // not on every 50 ms poll while still buffering.
                                if (state == PlayState.PLAYING) {
                                    if (3 >= SpeechLog.getLogLevel())
                                        SpeechLog.debug(TAG, "play onpaused!");
                                    state = PlayState.BUFFERING;
                                    listener.onPause();
                                }
                                Thread.sleep(50);
                            }
                        }
                    } else if (state == PlayState.PAUSED) {
                        if (AudioTrack.PLAYSTATE_PAUSED != audioTrack.getPlayState()) {
                            audioTrack.pause();
                        }
                        Thread.sleep(50);
                    }

                }

                // Reached only once state is STOPED; the stop has its own guard so a failure here
                // is logged and still reaches the release in finally without an onError.
                if (audioTrack != null) {
                    try {
                        audioTrack.stop();
                    } catch (Exception e) {
                        SpeechLog.warnException(TAG, e);
                    }
                }
            } catch (Exception e) {
                SpeechLog.warnException(TAG, e);
                // Any failure, including a track that cannot be created or an interrupted sleep,
                // is reported once as SpeechException2 with code 20011.
                listener.onError(new SpeechException2(20011));
            } finally {
                // Cleanup runs after a normal end, a stop or an error alike, leaving state STOPED
                // with no track and no thread, from which play2 can start again.
                state = PlayState.STOPED;
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
                playerThread = null;

                if (audioFocusEnabled) {
                    AudioFocus.abandonFocus(context, releaseOnStop, focusListener);
                } else {
                    AudioFocus.abandonFocus(context, releaseOnStop, null);
                }
            }

        }
    }

    /**
     * 播放要准备
     *
     * @throws Exception 状态异常
     */
    public final void prepareAudioTrack() throws Exception {
        // Creates the track on first use and rebuilds it whenever streamType no longer matches the
        // stream type of the existing track.
        if (audioTrack == null || audioTrack.getStreamType() != streamType) {
            if (3 >= SpeechLog.getLogLevel())
                SpeechLog.debug(TAG, "prepAudioPlayer || audiotrack stream type is change.");
            createAudioTrack();
        }
    }

    /**
     * 播放音频创建
     */
    public final void createAudioTrack() throws Exception {
        if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "createAudio begin");
        if (audioTrack != null) {
            releaseAudioTrack();
        }
        int rate = source.getSampleRate();
        bufferSize = AudioTrack.getMinBufferSize(rate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A failed size query throws here, and the player thread turns that into onError.
        if (AudioTrack.ERROR == bufferSize || AudioTrack.ERROR_BAD_VALUE == bufferSize) {
            SpeechLog.error(TAG, "mBufferSize = " + bufferSize);
            throw new Exception();
        }

        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "createAudio || mStreamType = " + streamType + ", rate = " + rate + ", mBufferSize = " + bufferSize);
        }

        // The first attempt asks for twice the minimum buffer: with a minimum of 4096 bytes it
        // asks for 8192, and if that track does not initialise, the retry asks for 4096.
        audioTrack = new AudioTrack(streamType,
                rate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize * 2,//buffsize * 2
                AudioTrack.MODE_STREAM);

        if (AudioTrack.STATE_INITIALIZED != audioTrack.getState()) {
            SpeechLog.error(TAG, "AudioTrack state = " + audioTrack.getState() + ", retry");
            releaseAudioTrack();
            audioTrack = new AudioTrack(streamType,
                    rate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize,
                    AudioTrack.MODE_STREAM);
            if (AudioTrack.STATE_INITIALIZED != audioTrack.getState()) {
                SpeechLog.error(TAG, "AudioTrack state = " + audioTrack.getState());
                throw new Exception();
            }
        }

        if (3 >= SpeechLog.getLogLevel()) SpeechLog.debug(TAG, "createAudio end");
    }

    /**
     * 播放状态回调
     */
    public interface PlayerListener {
        /**
         * 暂停
         */
        void onPause();

        /**
         * 继续
         */
        void onResume();

        /**
         * 停止
         */
        void onStop();

        /**
         * 播放进度
         */
        void onProgress(int percent, int begin, int end);

        /**
         * 播放失败
         *
         * @param e 异常信息
         */
        void onError(SpeechException2 e);
    }
}
