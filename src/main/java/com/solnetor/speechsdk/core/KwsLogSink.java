/*
 * Builds user-defined wake-word model files and converts Chinese text to pinyin by feeding
 * ParamMap values and resource files to an IvwUserDefineAccessor. generateWakeRes checks its
 * parameters and builds the model bytes by either the dsp or the ap path. It then writes them to
 * ivw_ud_model_res_path and checks the written file against them. hanziToPinyin stores its output
 * in the same map under ivw_ud_pinyin, the key generateWakeRes reads, so calling it first can
 * supply that input. Status 0 means success; other values come unchanged from the checks or from
 * the accessor.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.io.File;

public class KwsLogSink {
    private static final String TAG = "IvwUserDefineEngine";

    public IvwUserDefineAccessor engine = null;

    /**
     * A failed library load is only logged: the object is still built, and later calls still go to
     * the accessor.
     */
    public KwsLogSink() {
        engine = new IvwUserDefineAccessor();
        if (!engine.loadNativeLibrary()) {
            Logger2.error(TAG, "lib load fail");
            return;
        }
        Logger2.info(TAG, "lib load ok, version: " + engine.getVersion());
    }

    /**
     * Engine type, pinyin, cm and output path are all checked before the engine type is matched,
     * so a missing one returns 20012 even for an unsupported type.
     */
    public int generateWakeRes(ParamMap params) {
        Logger2.info(TAG, "genWakeRes");
        if (params == null) {
            Logger2.error(TAG, "params: null");
            return 20012;
        }

        //engineType
        String engineType = params.getString("ivw_ud_engine_type", null);
        if (TextUtils.isEmpty(engineType)) {
            Logger2.error(TAG, "engineType: empty");
            return 20012;
        }
        
        //pinyin
        String pinyin = params.getString("ivw_ud_pinyin", null);
        if (TextUtils.isEmpty(pinyin)) {
            Logger2.error(TAG, "pinyin: empty");
            return 20012;
        }
        
        //cm
        String cm = params.getString("wake_cm", null);
        if (TextUtils.isEmpty(cm)) {
            Logger2.error(TAG, "cm: empty");
            return 20012;
        }
        
        String modelResPath = params.getString("ivw_ud_model_res_path", null);
        if (TextUtils.isEmpty(modelResPath)) {
            Logger2.error(TAG, "modelResPath: empty");
            return 20012;
        }

        int result;
        ResourceReader reader = null;
        byte[][] holder = new byte[1][];
        
        // The dsp path needs only pinyin and cm. The ap path also reads three resource files, and
        // any other type returns 20012.
        if ("dsp".equals(engineType)) { // DSP引擎
            result = engine.generateDspWakeRes(pinyin, cm, holder);
            if (result != 0) {
                return result;
            }
        } else if ("ap".equals(engineType)) { // AP引擎 
            
            // Missing ap resource descriptions return 25107, unlike the 20012 used for the common
            // parameters.
            String gramResInfo = params.getString("ivw_ud_gram_res_info", null);
            if (TextUtils.isEmpty(gramResInfo)) {
                Logger2.error(TAG, "gramResInfo: empty");
                return 25107;
            }
            String mlpResInfo = params.getString("ivw_ud_mlp_res_info", null);
            if (TextUtils.isEmpty(mlpResInfo)) {
                Logger2.error(TAG, "mlpResInfo: empty");
                return 25107;
            }
            String fillerResInfo = params.getString("ivw_ud_filler_res_info", null);
            if (TextUtils.isEmpty(fillerResInfo)) {
                Logger2.error(TAG, "fillerResInfo: empty");
                return 25107;
            }

            //从指定路径读取语法资源文件为buffer
            byte[] gramBuffer;
            try {
                // Each read follows one pattern: on success the reader is closed and nulled so
                // finally does not close it again, and on an early return or exception finally
                // closes it. A failed setResInfo, a null buffer or any thrown error all become
                // 25107.
                reader = new ResourceReader();
                if ((result = reader.setResInfo(gramResInfo)) != 0) {
                    return 25107;
                }
                gramBuffer = reader.readResource(0);
                reader.close();
                reader = null;
                if (gramBuffer == null) {
                    return 25107;
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                return 25107;
            } finally {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            }

            //从指定路径读取MLP资源文件为buffer
            byte[] mlpBuffer;
            try {
                reader = new ResourceReader();
                if ((result = reader.setResInfo(mlpResInfo)) != 0) {
                    return 25107;
                }
                mlpBuffer = reader.readResource(0);
                reader.close();
                reader = null;
                if (mlpBuffer == null) {
                    return 25107;
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                return 25107;
            } finally {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            }

            //从指定路径读取哈希表资源文件为buffer
            byte[] fillerBuffer;
            try {
                reader = new ResourceReader();
                if ((result = reader.setResInfo(fillerResInfo)) != 0) {
                    return 25107;
                }
                fillerBuffer = reader.readResource(0);
                reader.close();
                reader = null;
                if (fillerBuffer == null) {
                    return 25107;
                }
            } catch (Throwable e) {
                Logger2.error(TAG, "", e);
                return 25107;
            } finally {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            }
            
            result = engine.generateApWakeRes(pinyin, cm, gramBuffer, "606", mlpBuffer, fillerBuffer, holder);
            if (result != 0) {
                return result;
            }

        } else {
            Logger2.error(TAG, "unsupported engineType: " + engineType);
            return 20012;
        }

        //写入文件
        File modelResFile = new File(modelResPath);
        // The result of mkdirs is not checked; if the directory cannot be made, the write below
        // fails and 20010 is returned.
        File parent = modelResFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (!(IoUtils.writeByteArray(modelResPath, false, holder[0]))) {
            Logger2.error(TAG, "write fail");
            return 20010;
        }
        //check
        if (!IoUtils.verifyFile(modelResPath, holder[0])) {
            // A written file that does not match the produced bytes returns 100001, and the file
            // is not removed.
            Logger2.error(TAG, "checkFile fail");
            return 100001;
        }
        if (Logger2.getLogLevel() <= 3) {
            Logger2.debug(TAG, "ok");
        }
        // result is 0 here, since every non-zero accessor result was returned earlier.
        return result;
    }

    public int hanziToPinyin(ParamMap params) {
        Logger2.info(TAG, "hanziToPinyin");
        if (params == null) {
            Logger2.error(TAG, "params: null");
            return 20012;
        }


        // The pinyin table description is checked before the text, so when both are missing the
        // result is 25107.
        String resInfo = params.getString("ivw_ud_hanzi_to_pinyin_res_info", null);
        if (TextUtils.isEmpty(resInfo)) {
            Logger2.error(TAG, "resInfo: empty");
            return 25107;
        }

        //hanzi
        String hanzi = params.getString("ivw_ud_hanzi", null);
        if (TextUtils.isEmpty(hanzi)) {
            Logger2.error(TAG, "hanzi: empty");
            return 20012;
        }

        //从指定路径读取拼音表资源文件为buffer
        ResourceReader reader = null;
        byte[] buffer;
        try {
            reader = new ResourceReader();
            int result;
            if ((result = reader.setResInfo(resInfo)) != 0) {
                return 25107;
            }
            buffer = reader.readResource(0);
            reader.close();
            reader = null;
            if (buffer == null) {
                return 25107;
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "", e);
            return 25107;
        } finally {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        }

        String[] dest = new String[1];
        int result = engine.hanziToPinyin(buffer, hanzi, dest);
        if (result != 0) {
            return result;
        }
        // The output goes back into the caller's map, replacing any earlier ivw_ud_pinyin value;
        // on a non-zero result the map is left untouched.
        params.put("ivw_ud_pinyin", dest[0]);
        return result;
    }

    /**
     * Passes key and value to the accessor unchanged.
     */
    public int setParam(String key, String value) {
        return engine.setParam(key, value);
    }
}
