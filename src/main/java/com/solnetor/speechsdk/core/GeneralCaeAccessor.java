/*
 * Adapts a native two-microphone array processing library, reached through the static Cae2micphone
 * methods, to the BaseEngine interface. Each native call is preceded by a loaded-library check and
 * wrapped so that a thrown error becomes a status code or null. setParam maps public keys to
 * native names, turns booleans into 1/0, keeps gain and the reference-gain switch in Java, and
 * records the other values in nativeParams. start reads nativeParams to fill the config text it
 * passes to native code. writeAudio scales and clips each buffer in clipAndCheck before handing it
 * on, and stop puts gain back to its default.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solnetor.yd.cae.Cae2micphone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 麦克风阵列的包装.
 */
public class GeneralCaeAccessor extends BaseEngine
{

    private static final String TAG = "Cae2micphoneAccessor";

    /**
     * Multiplier applied to samples in clipAndCheck while neither AGC nor max_power has changed
     * it; stop restores gain to this value.
     */
    public float defaultGain = 3.0f;
    /**
     * Current per-sample multiplier, changed by setParam for is_agc_enable and max_power and read
     * for every sample in clipAndCheck.
     */
    public float gain = defaultGain;

    /**
     * When false, clipAndCheck leaves the third and fourth sample of every group of four unscaled;
     * this flag is not passed to native code.
     */
    public boolean refGainEnabled = true;

    /**
     * The values forwarded by setParam, by native name; start() fills the config's flags from them.
     */
    public final Map<String, String> nativeParams = new HashMap<>();

    /**
     * Returns null in three cases: library not loaded, key not in paramNameMap, or native call
     * throws. A null result alone does not tell which one happened.
     */
    @Override
    public String getParam(String key)
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "getParam | jni not loaded");
            return null;
        }

        String name;
        if ((name = paramNameMap.get(key)) == null) // 注意：map里没有就是null.
        {
            Logger2.error(TAG, "unknown key = " + key);
            return null;
        }

        try
        {
            return Cae2micphone.nativeGetParam(name);
        }
        catch (Throwable throwable)
        {
            Logger2.error(TAG, "", throwable);
            return null;
        }
    }

    /**
     * Keys go through paramNameMap first. is_ref_gain_enable and max_power return from their own
     * branches, while every other key, is_agc_enable included, is stored in nativeParams and then
     * sent to native code.
     */
    @Override
    public int setParam(String key, String value)
    {
        Logger2.debug(TAG, "key=" + key +",value=" + value);
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "setParam | jni not loaded");
            return 21002;
        }
        String name = paramNameMap.get(key);
        if (name == null)
        {
            Logger2.error(TAG, "setParam | invalid key: " + key);
            return 20012;
        }

        // Stays the result when max_power fails to parse, because that branch catches the
        // exception and returns status unchanged.
        int status = 20012;

        // 布尔值统一转为1/0
        String nativeValue = value;
        // The comparison is case-insensitive, so TRUE and False become 1 and 0; any other text,
        // such as a number, passes through unchanged.
        if ("true".equalsIgnoreCase(value))
        {
            nativeValue = "1";
        }
        else if ("false".equalsIgnoreCase(value))
        {
            nativeValue = "0";
        }

        // With AGC on, gain 1 means clipAndCheck does no amplification; with AGC off, gain falls
        // back to defaultGain, which starts at 3.
        if ("is_agc_enable".equals(name))
        {
            Log.d(TAG, "KEY_IS_AGC_ENABLE:" + value);
            if("1".equals(nativeValue))
            {
                gain = 1.0f;
            }
            else
            {
                gain = defaultGain;
            }
        }
        else if ("max_power".equals(name))
        {
            try
            {
                // Gain is 20000 divided by maxPower but never below 1: 5000 gives 4.0, 40000 gives
                // 0.5 raised to 1, and 0 gives 1. Gain is set before the native call, so it stays
                // even when that call reports an error, and max_power is not added to
                // nativeParams.
                int maxPower = Integer.parseInt(nativeValue);
                if (maxPower < 0)
                {
                    Logger2.error(TAG, "setParam | invalid maxPower: " + maxPower);
                    return 20012;
                }

                if (maxPower == 0)
                {
                    gain = 1;
                }
                else
                {
                    gain = 20000 / (float)maxPower;
                    gain = Math.max(gain, 1); // 最小就是1.
                }

                if (Logger2.getLogLevel() <= 3)
                {
                    Logger2.debug(TAG, "setParam | mGain: " + gain);
                }

                status = Cae2micphone.nativeSetParam(name, nativeValue);
            }
            catch (NumberFormatException e)
            {
                Logger2.error(TAG, "", e);
            }
            return status;
        }
        else if("is_ref_gain_enable".equals(name))
        {
            // Handled wholly in Java: native code never receives this key, and the call reports 0.
            refGainEnabled = "1".equals(nativeValue);
            return 0;
        }
        // Recorded before the native call, so start reads the value even if nativeSetParam then
        // fails or throws.
        nativeParams.put(name, nativeValue);
        try
        {
            status = Cae2micphone.nativeSetParam(name, nativeValue);
        }
        catch (Throwable throwable)
        {
            Logger2.error(TAG, "", throwable);
            return 22003;
        }
        return status;
    }

    @Override
    public boolean loadLibrary(Context context)
    {
        // 尝试库的初始化.
        boolean result = Cae2micphone.loadLibrary(context,
                NameUtil.appendSuffix("cae2micphone"), false);
        if (result)
        {
            // The native log level is copied from Logger2 once, at load time.
            String logLevel = "" + Logger2.getLogLevel();
            // The level travels as decimal text; level 3, for example, is sent as 3.
            int status = Cae2micphone.nativeSetParam("log_lvl", logLevel);
            if (Logger2.getLogLevel() <= 3)
            {
                Logger2.debug(TAG, "nativeSetParam key = log_lvl, value = " + logLevel + ", status = " + status);
            }
        }
        return result;
    }

    @Override
    public void setCallback(BaseEngine.AudioListener listener)
    {
        // Native code always gets the engine's own sink, never the caller's object. Passing null
        // clears both.
        Cae2micphone.setListener(listener != null ? this.listener : null);
        callback = listener;
    }

    @Override
    public boolean isJniLoaded()
    {
        return Cae2micphone.isJniLoaded();
    }

    @Override
    public String getVersion()
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "getVersion | jni not loaded");
            return null;
        }
        try
        {
            return Cae2micphone.nativeGetVersion();
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, "", e);
            return null;
        }
    }

    /**
     * Exposes the native background level measurement for samples begin..end on one channel
     * through this generic hook.
     */
    @Override
    public int getDefaultResult(int begin, int end, int channel)
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "getSnr | jni not loaded");
            return 21002;
        }
        try
        {
            return Cae2micphone.nativeGetBackgroundDB(begin, end, channel);
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, e.toString());
            return -1;
        }
    }

    /**
     * Exposes the native SNR measurement over begin..end through this generic hook.
     */
    @Override
    public float getFloatParam(int begin, int end)
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "getSnr | jni not loaded");
            return 21002.0f;
        }
        try
        {
            return Cae2micphone.nativeGetSNR(begin, end);
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, e.toString());
            return -1.0f;
        }
    }

    @Override
    public int create()
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "create | jni not loaded");
            return 21002;
        }
        try
        {
            return Cae2micphone.nativeCreate(null);
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, "", e);
            return 22003;
        }
    }

    @Override
    public int destroy()
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "destroy | jni not loaded");
            return 21002;
        }
        try
        {
            return Cae2micphone.nativeDestroy();
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, "", e);
            return 22003;
        }
    }

    @Override
    public int flush()
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "endAudio | jni not loaded");
            return 21002;
        }
        try
        {
            return Cae2micphone.nativeEndAudio();
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, "", e);
            return 22003;
        }
    }

    /**
     * Needs a non-null listener from setCallback. Any setParam values the config should reflect
     * must be set before this call, since nativeParams is read only here.
     */
    @Override
    public int start()
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "start | jni not loaded");
            return 21002;
        }

        if (callback == null)
        {
            Logger2.error(TAG, "start | AccessorListener = null");
            return 20012;
        }

        // The %d slots take the microphone and reference counts, and each %s takes a Java boolean
        // printed as true or false. Example: after setParam with is_aec_enable set to true,
        // nativeParams holds 1 and the line becomes aec_on = true. td_on is true whenever
        // td_resource_path holds non-empty text.
        try
        {
            // 2mic 配置
            String configContent = "[cae]\n" +
                    "nMicNum = %d\n" +
                    "nRefNum = %d\n" +
                    "nDerType = 1\n" +
                    "nChiefBeam = -1\n" +
                    "[delay]\n" +
                    "delay_on = false\n" +
                    "[aec]\n" +
                    "aec_on = %s\n" +
                    "aec_level = 5\n" +
                    "aec_debug = false\n" +
                    "[mae]\n" +
                    "mae_on = %s\n" +
                    "[post]\n" +
                    "post_on = true\n" +
                    "post_debug = false\n" +
                    "[agc]\n" +
                    "agc_on = %s\n" +
                    "[mlp]\n" +
                    "aes_on = false\n" +
                    "aes_debug = false\n" +
                    "td_on = %s\n";

            // Two mics and two reference channels, as clipAndCheck reads the audio.
            int status = Cae2micphone.nativeStart(String.format(Locale.ROOT, configContent, 2, 2,
                    "1".equals(nativeParams.get("is_aec_enable")), "1".equals(nativeParams.get("is_mae_enable")),
                    "1".equals(nativeParams.get("is_agc_enable")), !TextUtils.isEmpty(nativeParams.get("td_resource_path"))));
            if (status != 0)
            {
                return status;
            }

            // Reached only when nativeStart returned 0, so the gain in effect is logged once per
            // successful start.
            Logger2.info(TAG, "start | mGain: " + gain);
            return status;
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, "", e);
            return 22003;
        }
    }

    /**
     * Gain is reset before stopping, so a gain from max_power or AGC must be set again for the
     * next session; refGainEnabled and nativeParams are left as they are.
     */
    @Override
    public int stop()
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "stop | jni not loaded");
            return 21002;
        }

        gain = defaultGain; // 恢复原样.
        try
        {
            return Cae2micphone.nativeStop();
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, "", e);
            return 22003;
        }
    }

    /**
     * 写入音频，同时检查削波比例。
     * <p>
     * 成功：不发生破音。失败：发生破音（此时仍然会继续将音频写入）.
     */
    @Override
    public int writeAudio(byte[] samples, int len)
    {
        if (!isJniLoaded())
        {
            Logger2.error(TAG, "writeAudio | jni not loaded");
            return 21002;
        }

        try
        {
            int status;
            // A non-zero status from countSamples ends the call before any clipping or native
            // write.
            if ((status = PcmUtils.countSamples(samples, len)) != 0)
            {
                return status;
            }

            // The one-element holder carries the new byte array out, because clipAndCheck uses its
            // return value for the clipping status.
            byte[][] holder = new byte[1][];
            int anotherStatus = clipAndCheck(samples, len, holder);
            samples = holder[0];

            // The processed array is len rounded down to an even count (len 1281 writes 1280
            // bytes), and the caller's array is not modified.
            status = Cae2micphone.nativeWriteAudio(samples, samples.length);
            if (status == 0) // 写入成功时返回剪裁检查的状态.
            {
                status = anotherStatus;
            }
            return status;
        }
        catch (Throwable e)
        {
            Logger2.error(TAG, "", e);
            return 22003;
        }
    }

    /**
     * The debug flag is ignored.
     */
    @Override
    public int setMode(boolean debugOn)
    {
        return 0;
    }

    /**
     * 对音频进行剪裁并统计削波比例
     *
     * @param holder 长度为1的数组，holder[0]接收处理后的字节数据
     * @return 某段削波比例达到阈值时返回100301，否则返回0
     */
    public final int clipAndCheck(byte[] samples, int len, byte[][] holder)
    {
        // Samples are read as 16-bit little-endian, and an odd trailing byte is dropped: len 1281
        // gives 640 shorts. A len of 0 skips the loop and yields an empty array with status 0.
        int shortLen = len / 2;
        short[] shortData = new short[shortLen];
        ByteBuffer.wrap(samples, 0, len)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(shortData);

        short[] clipData = new short[shortLen];
        int counter = 0; // 当前写入到了第几个short
        int times = 0; // 已经处理的段数，每段640个short
        int phase = 0; // 按1..4循环的声道序号
        int status = 0;
        // Each pass of the outer loop handles one block of up to 640 samples. The inner loop
        // breaks at the block end and counter records how far it got, which ends the outer loop
        // once all samples are done.
        while (counter < shortLen)
        {
            // 这里会做剪裁动作，每640次进行一次检查
            int beg = times * 640; // 本次数据[beg, beg + 640)
            int cnt = 0;
            for (int index = beg; index < shortLen; ++index)
            {
                // phase carries over between blocks, and 640 is a multiple of 4, so the sample at
                // index i always gets phase i % 4 + 1.
                if (phase == 4)
                {
                    phase = 1;
                }
                else
                {
                    phase++;
                }

                // Example with gain 3: a sample of 12000 becomes 36000, is counted and is clamped
                // to 32767. When refGainEnabled is false, a phase 3 or 4 sample of 12000 stays
                // 12000.
                float data = refGainEnabled ? shortData[index] * gain :
                        phase != 3 && phase != 4 ? shortData[index] * gain : shortData[index];
                if (Short.MAX_VALUE < data)
                {
                    cnt++;
                    data = Short.MAX_VALUE;
                }
                else if (Short.MIN_VALUE > data)
                {
                    cnt++;
                    data = Short.MIN_VALUE;
                }
                else if (30000 <= data || -30000 >= data)
                {
                    // In-range values of magnitude 30000 or more are counted as near-clipping but
                    // kept unchanged.
                    cnt++;
                }
                clipData[index] = (short) data;
                counter = index + 1;
                // A block closes after 640 samples or at the last sample, so a final short block
                // is rated on its own length.
                if (index + 1 == beg + 640 || index + 1 == shortLen)
                {
                    float per = cnt / (float) (index + 1 - beg);
                    // For a full block the threshold is 8 of 640 samples; for a final block of 100
                    // samples, 2 counted samples (0.02) already reach it. Any one block reaching
                    // it sets 100301, and later blocks never clear it.
                    if (0.0125f <= per)
                    {
                        Logger2.warn(TAG, "swathRate: " + per);
                        status = 100301;
                    }
                    break;
                }
            }
            ++times;
        }

        // A fresh array holds the result. The samples parameter only changes locally, so the
        // caller's buffer keeps its original bytes.
        samples = new byte[shortLen * 2];
        ByteBuffer.wrap(samples)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .put(clipData);

        holder[0] = samples;
        return status;
    }
}
