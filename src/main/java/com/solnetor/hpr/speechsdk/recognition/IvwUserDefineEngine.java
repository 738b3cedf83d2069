/*
 * Builds custom wake-word model files and converts Chinese characters to pinyin through NativeLib,
 * with all inputs read from a ParamMap. generateWakeRes checks the shared parameters, then
 * branches on the engine type. The "dsp" type calls the native generator directly; the "ap" type
 * first loads three resource blobs with ResFileReader. The generated bytes are written to the
 * output path and read back for verification. hanziToPinyin stores its result in the same ParamMap
 * under the key that generateWakeRes reads, so one map can be passed to both calls in turn.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;
import com.solnetor.speechsdk.core.IoUtils;

import java.io.File;

public class IvwUserDefineEngine {
    private static final String TAG = "IvwUserDefineEngine";

    /**
     * Created in the constructor; every native call below goes through this instance.
     */
    public NativeLib engine = null;

    public IvwUserDefineEngine() {
        engine = new NativeLib();

        // A failed library load is only logged. The constructor still completes and leaves engine
        // set.
        if (!engine.loadNativeLibrary()) {
            SpeechLog.error(TAG, "lib load fail");
            return;
        }

        SpeechLog.info(TAG, "lib load ok, version: " + engine.getVersion());
    }

    /**
     * 生成自定义唤醒资源
     *
     * @param params 参数
     *               engineType 引擎类型, dsp 或 ap
     *               pinyin 唤醒词拼音
     *               cm wake_cm 参数
     *               modelResPath 输出的唤醒资源，若不存在会自动创建父目录
     *               ap 引擎另需 gramResInfo、mlpResInfo、fillerResInfo
     * @return 错误码
     */
    public int generateWakeRes(ParamMap params) {
        SpeechLog.info(TAG, "genWakeRes");

        // Required parameters are checked in this order, and the first null or empty one returns
        // 20012. For example, if both pinyin and cm are missing, only pinyin is logged.
        if (params == null) {
            SpeechLog.error(TAG, "params: null");
            return 20012;
        }

        String engineType = params.getString("ivw_ud_engine_type", null);
        if (TextUtils.isEmpty(engineType)) {
            SpeechLog.error(TAG, "engineType: empty");
            return 20012;
        }

        String pinyin = params.getString("ivw_ud_pinyin", null);
        if (TextUtils.isEmpty(pinyin)) {
            SpeechLog.error(TAG, "pinyin: empty");
            return 20012;
        }

        String cm = params.getString("wake_cm", null);
        if (TextUtils.isEmpty(cm)) {
            SpeechLog.error(TAG, "cm: empty");
            return 20012;
        }

        String modelResPath = params.getString("ivw_ud_model_res_path", null);
        if (TextUtils.isEmpty(modelResPath)) {
            SpeechLog.error(TAG, "modelResPath: empty");
            return 20012;
        }

        // This one-element array is an out-parameter; on success the native generator stores the
        // model bytes in modelRes[0].
        byte[][] modelRes = new byte[1][];

        int rt;

        // The match is case-sensitive, so "DSP" or "AP" falls through to the unsupported branch
        // and returns 20012.
        if ("dsp".equals(engineType)) {
            rt = engine.generateDspWakeRes(pinyin, cm, modelRes);
            if (rt != 0) {
                return rt;
            }
        } else if ("ap".equals(engineType)) {
            String gramResInfo = params.getString("ivw_ud_gram_res_info", null);
            String mlpResInfo = params.getString("ivw_ud_mlp_res_info", null);
            String fillerResInfo = params.getString("ivw_ud_filler_res_info", null);

            // A missing ap-only resource returns 25107, not the 20012 used for the shared
            // parameters.
            if (TextUtils.isEmpty(gramResInfo)) {
                SpeechLog.error(TAG, "gramResInfo: empty");
                return 25107;
            }

            if (TextUtils.isEmpty(mlpResInfo)) {
                SpeechLog.error(TAG, "mlpResInfo: empty");
                return 25107;
            }

            if (TextUtils.isEmpty(fillerResInfo)) {
                SpeechLog.error(TAG, "fillerResInfo: empty");
                return 25107;
            }

            // reader always holds the reader still open. Each one is nulled right after close, so
            // finally closes only a reader left open by an early return or an exception, and never
            // closes one twice.
            ResFileReader reader = null;
            byte[] gramRes;
            byte[] mlpRes;
            byte[] fillerRes;

            try {
                // 获取语法资源
                reader = new ResFileReader();
                if (reader.setResInfo(gramResInfo) != 0) {
                    return 25107;
                }

                gramRes = reader.readResource(0);
                reader.close();
                // 已关闭的读取器不再在 finally 中关闭
                reader = null;

                if (gramRes == null) {
                    return 25107;
                }

                // 获取MLP声学模型资源
                reader = new ResFileReader();
                if (reader.setResInfo(mlpResInfo) != 0) {
                    return 25107;
                }

                mlpRes = reader.readResource(0);
                reader.close();
                reader = null;

                if (mlpRes == null) {
                    return 25107;
                }

                // 获取填充词资源
                reader = new ResFileReader();
                if (reader.setResInfo(fillerResInfo) != 0) {
                    return 25107;
                }

                fillerRes = reader.readResource(0);
                reader.close();
                reader = null;

                if (fillerRes == null) {
                    return 25107;
                }
            } catch (Throwable e) {
                SpeechLog.errorThrowable(TAG, "", e);
                return 25107;
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

            // 生成唤醒资源
            rt = engine.generateApWakeRes(pinyin, cm, gramRes, "606", mlpRes, fillerRes, modelRes);
            if (rt != 0) {
                return rt;
            }
        } else {
            SpeechLog.error(TAG, "unsupported engineType: " + engineType);
            return 20012;
        }

        // For a bare file name, getParentFile() returns null and no directory is created. The
        // result of mkdirs() is ignored, so a directory that cannot be created shows up as the
        // write failure 20010.
        File modelResDir = new File(modelResPath).getParentFile();
        if (modelResDir != null) {
            modelResDir.mkdirs();
        }

        if (!IoUtils.writeByteArray(modelResPath, false, modelRes[0])) {
            SpeechLog.error(TAG, "write fail");
            return 20010;
        }

        // After writing, the file is compared with the generated bytes; a mismatch returns 100001.
        if (!IoUtils.verifyFile(modelResPath, modelRes[0])) {
            SpeechLog.error(TAG, "checkFile fail");
            return 100001;
        }

        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug(TAG, "ok");
        }

        // rt is 0 here, because both branches return any non-zero native code earlier.
        return rt;
    }

    /**
     * Loads the conversion resource, converts the characters and writes the pinyin back into
     * params under "ivw_ud_pinyin", replacing any value already there. The resource info is
     * checked before the characters, and a missing one returns 25107, while missing characters
     * return 20012.
     */
    public int hanziToPinyin(ParamMap params) {
        SpeechLog.info(TAG, "hanziToPinyin");

        if (params == null) {
            SpeechLog.error(TAG, "params: null");
            return 20012;
        }

        String resInfo = params.getString("ivw_ud_hanzi_to_pinyin_res_info", null);
        if (TextUtils.isEmpty(resInfo)) {
            SpeechLog.error(TAG, "resInfo: empty");
            return 25107;
        }

        String hanzi = params.getString("ivw_ud_hanzi", null);
        if (TextUtils.isEmpty(hanzi)) {
            SpeechLog.error(TAG, "hanzi: empty");
            return 20012;
        }

        int rt;
        ResFileReader reader = null;
        byte[] res;

        try {
            reader = new ResFileReader();
            if (reader.setResInfo(resInfo) != 0) {
                return 25107;
            }

            res = reader.readResource(0);
            reader.close();
            reader = null;

            if (res == null) {
                return 25107;
            }
        } catch (Throwable e) {
            SpeechLog.errorThrowable(TAG, "", e);

            return 25107;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        // Out-parameter that the native converter fills in pinyin[0].
        String[] pinyin = new String[1];
        rt = engine.convertHanziToPinyin(res, hanzi, pinyin);
        if (rt != 0) {
            return rt;
        }

        // This runs only after a zero return code, so a failed conversion leaves any existing
        // "ivw_ud_pinyin" value unchanged.
        params.put("ivw_ud_pinyin", pinyin[0]);

        return rt;
    }

    /**
     * 检查唤醒词
     *
     * @param pinyin    唤醒词拼音
     * @param cm        wake_cm 参数
     * @return          引擎返回码
     */
    public int checkWakeRes(String pinyin, String cm) {
        // Passes pinyin and cm straight to NativeLib.setParam and returns its code, with no null
        // or empty checks.
        return engine.setParam(pinyin, cm);
    }
}
