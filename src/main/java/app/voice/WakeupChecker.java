/*
 * Collects the outcome of one wake-up attempt in static fields, then, on a background handler,
 * turns it into statistics events, an audio upload, WAV debug files and an appended text log line
 * before clearing the fields. Callers fill the scores, checks, durations, type and audio buffers,
 * set the result through setSucceeded, and then call processWakeupData. That task reads the fields
 * when it runs, not when it is posted, and ends with resetState, so every attempt must set them
 * again. Debug files pile up in a cache directory and are pruned by delayed tasks. When logging is
 * on they are mirrored to an external cache, where zipWakeupDebugFiles packs them in batches of
 * 50.
 */
package app.voice;

import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.tormevan.app.TormeVanApp;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tormevan.manager.SceneDetector;
import app.util.AlarmUtils;
import app.util.AsyncHandlerUtils;
import app.util.AudioUtils;
import app.util.BuildVersionUtils;
import app.util.VivoDataReportUtil;
import app.util.DeviceIdUtils;
import app.util.FileUtil;
import app.util.HeavyWorkHandler;
import app.util.PathUtils;
import app.util.PreferencesUtils;
import app.util.SpecialStateUtil;
import app.util.SystemPropertiesUtils;
import app.util.TormeVanLog;
import app.util.TormeVanUtils;
import app.wakeup.WakeupConfigManager;

public class WakeupChecker {
    private static String logTag = "WakeupCheckerInfo";
    /**
     * Overall result of the current attempt, written only through setSucceeded. It picks S/F in
     * every file name, the success events and the success counters, and resetState sets it back to
     * false.
     */
    private static boolean succeeded;
    /**
     * Main captured audio. processWakeupData replaces it with a WAV-wrapped copy before saving,
     * and resetState sets it to null.
     */
    public static byte[] wakeupData;
    /**
     * Secondary audio. It is saved as an extra file with "_ivw_" in its name, or used on its own
     * when wakeupData is null or empty.
     */
    public static byte[] ivwData;
    public static int asrErrorCode;
    /**
     * Fallback total duration, used whenever curTime - startTime is not within (0, 20000] ms. It
     * is also reported as the ASR duration.
     */
    public static long totalTime;
    /**
     * Set to the current time by processWakeupData only while it is 0. resetState does not clear
     * it, so once it is set it keeps its value until a caller changes it. It stamps the WAV name,
     * the pro_id field and the log line.
     */
    public static long wakeupTime;
    /**
     * Together with screenLit this gives the screen code 0 when the screen is off, 2 when both are
     * true and 1 when only screenOn is true. resetState clears neither field.
     */
    public static boolean screenOn;
    public static boolean screenLit;

    //校验结果 -1 跳过 0 失败 1 通过
    public static int keywordScore;
    /**
     * Reported and written into names as is; resetState sets it to -1.
     */
    public static int voiceprintScore;
    /**
     * Follows the -1/0/1 encoding above. It is read only when keywordDuration or
     * voiceprintDuration is positive, or for types 4 and 11.
     */
    public static int keywordCheck;
    /**
     * A 0 here, together with overall success or an open enhance setting, counts as "voiceprint
     * removed": value 2 in the report and _UserRmv in the WAV name.
     */
    public static int voiceprintCheck;
    /**
     * Among the shown methods, only resetState writes this field (to -1).
     */
    public static int lastState;
    /**
     * A positive value in either duration field switches on the detailed check fields in the
     * report, the WAV name and the log line, and changes which statistics counters move.
     */
    public static int keywordDuration;
    public static int voiceprintDuration;
    public static long lastTime;

    /**
     * Only the value 1 is logged as barge-in; resetState sets it to -1.
     */
    public static int bargeIn;
    /**
     * Start timestamp of the attempt. curTime - startTime gives the total time when that
     * difference falls within (0, 20000] ms.
     */
    public static long startTime;
    /**
     * Selects the channel count, the statistics branch, the event names and the log label (1-based
     * index into wakeupTypeNames); resetState sets it to -1.
     */
    public static int algorithmType;
    /**
     * The value 2 forces train word 3 in names and reports, whatever the algorithm type;
     * resetState sets it to 1.
     */
    public static int trainWordType;
    public static String reconWord;
    /**
     * -1 means "no score": it is then left out of names and the log and reported as 0. resetState
     * sets it to 0, not -1.
     */
    public static int asrScore;


    /**
     * Log labels indexed by algorithmType - 1, so type 1 selects the first entry and type 11 the
     * last.
     */
    private static String[] wakeupTypeNames = {"高通", "speech", "楼氏", "悦盟低功耗", "tws出门问问", "百度高功耗", "自研高功耗","MTK","自研低功耗","悦盟去声纹","悦盟高功耗"};
    public static boolean appendEnabled = false;
    /**
     * When true, processWakeupData stores the raw audio as a training sample before the WAV header
     * is added; resetState clears it.
     */
    public static boolean needSaveAppend = false;
    /**
     * Shared formatter for zip names and zip log lines. Its pattern contains no colons, so the
     * text it produces can go straight into a file name.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);

    /**
     * One shared instance, so scheduleZipAsrFiles can drop a pending zip pass before posting and
     * keep at most one queued.
     */
    public static Runnable zipRunnable = new Runnable() {
        @Override
        public void run() {
            zipWakeupDebugFiles(System.currentTimeMillis());
        }
    };

    /**
     * Package-level entry point; all the work is done in saveAppendSuccessAudio.
     */
    static void saveSuccessAudio() {
        saveAppendSuccessAudio();
    }

    /**
     * 存储成功的唤醒语音
     */
    private static void saveAppendSuccessAudio() {
        // Does nothing when there is no audio. In processWakeupData it runs before addWavHeader,
        // so the ".pcm" files hold raw samples without a header.
        if (wakeupData != null) {
            TormeVanLog.logInfo(logTag, "saveAppendSuccessAudio");
            String filePath = PathUtils.getDefaultPath();
            String trainingFile = "Training_Kw_Utt_" + FileUtil.getCurrentTimeString() + ".pcm";
            FileUtil.saveBytesToFile(wakeupData, filePath + File.separator + trainingFile);
            // In auto-test mode the saved samples are not limited. Otherwise a delayed task is
            // asked to limit the directory to 2 files.
            if (!TormeVanUtils.getAutoTest()) {
                limitFileDumpNum(filePath, 2);
            }
            // A second copy under Training/successAudio/append in the storage root is kept only
            // while logging is enabled, and is limited the same way.
            if (TormeVanLog.enabled) {
                String appendPath = PathUtils.getStorageRoot() + File.separator + "Training"
                        + File.separator + "successAudio" + File.separator + "append";
                FileUtil.saveBytesToFile(wakeupData, appendPath + File.separator + trainingFile);
                if (!TormeVanUtils.getAutoTest()) {
                    limitFileDumpNum(appendPath, 2);
                }
            }
        }
    }

    /**
     * Always writes into the cache path. With logging on it also writes into the external cache,
     * and that external copy is what zipWakeupDebugFiles later batches.
     */
    public static void saveWakeupDebugFiles(byte[] data, String fileName) {
        TormeVanLog.logDebug(logTag, "saveWakeupDebugFiles fileName:" + fileName);
        String filePath = PathUtils.getCachePath();
        FileUtil.saveBytesToFile(data, filePath + File.separator + fileName);
        if (TormeVanLog.enabled) {
            FileUtil.saveBytesToFile(data, PathUtils.getExternalCachePath() + File.separator + fileName);
        }
    }

    /**
     * 更新唤醒统计信息
     */
    private static void updateWakeupState(Map extMap, boolean isAsr) {
        // Counters change only in auto-test mode; in every other mode the method returns before
        // touching them.
        boolean isAutoTest = TormeVanUtils.getAutoTest();
        if (!isAutoTest) {
            return;
        }
        // extMap is the report map. processWakeupData passes null on its empty-audio path, and
        // then the stored data is left as it was.
        if (extMap != null) {
            TormeVanUtils.setWakeupData(extMap.toString());
        }
        // 唤醒尝试次数
        TormeVanUtils.incrementWakeupCount();
        // Type 1 marks stage 3 when ASR ran and stage 2 otherwise. If ASR ran and failed with no
        // check durations, both keyword and user counters still go up. Without ASR the same
        // failure case counts nothing.
        if (algorithmType == 1) {
            if (isAsr) {
                TormeVanUtils.setWakeupStage(3);
                if (succeeded) {
                    // 唤醒词和声纹通过的次数
                    TormeVanUtils.incrementWakeupKeywordCount();
                    TormeVanUtils.incrementWakeupUserCount();
                    // asr通过
                    TormeVanUtils.incrementWakeupAsrCount();
                } else {
                    // Example: keywordDuration 120, keywordCheck 1 and voiceprintCheck 0 increment
                    // only the keyword counter; a check of -1 (skipped) counts for neither.
                    if (voiceprintDuration > 0 || keywordDuration > 0) {
                        // 唤醒资源被跳过则不计入内
                        if (keywordCheck == 1) {
                            TormeVanUtils.incrementWakeupKeywordCount();
                        }
                        if (voiceprintCheck == 1) {
                            TormeVanUtils.incrementWakeupUserCount();
                        }
                    } else {
                        // 唤醒词和声纹通过的次数
                        TormeVanUtils.incrementWakeupKeywordCount();
                        TormeVanUtils.incrementWakeupUserCount();
                    }
                }
            } else {
                TormeVanUtils.setWakeupStage(2);
                if (succeeded) {
                    // 唤醒词和声纹通过的次数
                    TormeVanUtils.incrementWakeupKeywordCount();
                    TormeVanUtils.incrementWakeupUserCount();
                } else {
                    if (voiceprintDuration > 0 || keywordDuration > 0) {
                        // 唤醒资源被跳过则不计入内
                        if (keywordCheck == 1) {
                            TormeVanUtils.incrementWakeupKeywordCount();
                        }
                        if (voiceprintCheck == 1) {
                            TormeVanUtils.incrementWakeupUserCount();
                        }
                    }
                }
            }
        } else if (algorithmType == 4) {
            // 通过初筛到达二筛的次数
            TormeVanUtils.setWakeupStage(2);
            // Type 4 also counts a keyword pass on a failure with asrErrorCode 2 or 3. The user
            // counter goes up only on success.
            if (succeeded || asrErrorCode == 2 || asrErrorCode == 3) {
                // 唤醒词
                TormeVanUtils.incrementWakeupKeywordCount();
            }
            if (succeeded) {
                TormeVanUtils.incrementWakeupUserCount();
            }
        } else if(algorithmType == 8){
            TormeVanUtils.setWakeupStage(2);
            if (succeeded) {
                //唤醒词和声纹通过的次数
                TormeVanUtils.incrementWakeupKeywordCount();
                TormeVanUtils.incrementWakeupUserCount();
            } else {
                // For type 8, a failure with error code 4 counts a user pass but no keyword pass.
                if(asrErrorCode == 4){
                    TormeVanUtils.incrementWakeupUserCount();
                }
            }
        } else if (algorithmType == 11) {
            // Type 11 has no voiceprint stage, so success moves only the keyword counter.
            TormeVanUtils.setWakeupStage(1);
            if (succeeded) {
                // 用户通过唤醒词的次数
                TormeVanUtils.incrementWakeupKeywordCount();
            }
        } else {
            // For all other types, apart from the stage, only the attempt counter and the success
            // counter below change.
            TormeVanUtils.setWakeupStage(1);
        }
        // The success counter is shared by all algorithm types.
        if (succeeded) {
            // 成功唤醒次数
            TormeVanUtils.incrementWakeupSucCount();
        }
    }

    /**
     * On Android Q or later it takes the device ID and keeps only the last 20 characters; a
     * 25-character ID gives substring(5, 25). If that is empty, or on older versions, it falls
     * back to the OAID as unpadded Base64. Any exception is logged and whatever was reached so far
     * is returned, possibly "".
     */
    public static String getImei() {
        String result = "";
        try {
            if (BuildVersionUtils.isAndroidQOrLater()) {
                result = DeviceIdUtils.getImei();
                if (!TextUtils.isEmpty(result) && result.length() > 20) {
                    result = result.substring(result.length() - 20, result.length());
                }
            }
            if (TextUtils.isEmpty(result)) {
                String oaid = DeviceIdUtils.getOaid();
                if (!TextUtils.isEmpty(oaid)) {
                    result = Base64.encodeToString(oaid.getBytes(), Base64.NO_PADDING).trim();
                }
            }
        } catch (Exception e) {
            TormeVanLog.logError(logTag, "changeImei Exception e: " + e);
        }
        return result;
    }

    /**
     * Posts to the async handler, so file writes and reporting run off the caller's thread. The
     * static fields are read when the task runs, which means nothing may reset them in between.
     */
    public static void processWakeupData(final boolean asr, final long curTime) {
        AsyncHandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (wakeupTime == 0) {
                    wakeupTime = System.currentTimeMillis();
                }
                TormeVanLog.logDebug(logTag, "recogizeData is : " + wakeupData + ", solnetorIvwData is : " + ivwData + ", algorithmType:" + algorithmType + ", wakeupTime:" + wakeupTime);
                final boolean isEnhanceOpen = WakeupConfigManager.isWakeupEnhanceEnabled();
                // Built once, before any branch. It is used both as the report's file_name and as
                // the upload name, and it is derived from the still-unreset fields.
                String pcmName = buildPcmName(curTime);
                if (wakeupData != null && wakeupData.length > 0) {
                    reportWakeupEvent(asr, curTime, isEnhanceOpen, pcmName);
                    showWakeupInfo(pcmName);
                    // Runs before the header is added, so the training sample is raw PCM.
                    if (needSaveAppend) {
                        saveSuccessAudio();
                    }
                    // Sample layout for the header: 4 channels for type 11, 1 for types 5, 1 and
                    // 8, and 2 for every other type, always at 16 kHz with 2 bytes per sample.
                    byte channels;
                    if (algorithmType == 11) {
                        //四通道音频数据
                        channels = 4;
                    } else if (algorithmType == 5 || algorithmType == 1 || algorithmType == 8) {
                        channels = 1;
                    } else{
                        //其他唤醒类型
                        channels = 2;
                    }
                    // The field now holds the wrapped copy; resetState drops it at the end of the
                    // task.
                    wakeupData = AudioUtils.addWavHeader(wakeupData, 16000, channels, 2);
                    String wavFileName = buildWavFileName(asr, curTime, isEnhanceOpen);
                    saveWakeupDebugFiles(wakeupData, wavFileName);
                    // The companion file takes the WAV name with "_ivw_" inserted before ".wav"
                    // and is always wrapped as mono.
                    if (ivwData != null && ivwData.length>0) {
                        String ivwFileName = WakeupChecker.buildIvwWavName(wavFileName);

                        if (ivwFileName != null) {
                            ivwData = AudioUtils.addWavHeader(ivwData, 16000, 1, 2);
                            saveWakeupDebugFiles(ivwData, ivwFileName);
                        }
                    }
                    writeWakeupLog(asr, curTime, isEnhanceOpen);
                } else {
                    // Here the secondary audio stands in for the main audio. The report and upload
                    // use the "_ivw_" PCM name, while the saved WAV uses the plain WAV name.
                    if (ivwData != null && ivwData.length>0) {
                        String ivwPcmName = WakeupChecker.buildIvwPcmName(pcmName);
                        reportWakeupEvent(asr, curTime, isEnhanceOpen, ivwPcmName);
                        showWakeupInfo(ivwPcmName);
                        String wavFileName = buildWavFileName(asr, curTime, isEnhanceOpen);
                        ivwData = AudioUtils.addWavHeader(ivwData, 16000, 1, 2);
                        saveWakeupDebugFiles(ivwData, wavFileName);
                        writeWakeupLog(asr, curTime, isEnhanceOpen);
                    } else {
                        // No audio at all: only the attempt statistics are recorded, with no
                        // report map.
                        TormeVanLog.logInfo(logTag, "recognize data is empty return!");
                        updateWakeupState(null, false);
                    }
                }

                // The logging flag is recomputed only after this attempt's files were saved. The
                // external copies above therefore followed the previous value, and the new value
                // governs the zip scheduling and external pruning below.
                String compatible = SystemPropertiesUtils.getString("persist.sys.log.ctrl", "no");
                TormeVanLog.enabled = "yes".equals(compatible)
                        || "eng".equals(Build.TYPE);
                if (TormeVanLog.enabled) {
                    scheduleZipAsrFiles();
                }
                // Clears the attempt fields before pruning. wakeupTime, screenOn, screenLit and
                // appendEnabled are not touched.
                resetState();
                // Pruning is skipped in the soft enhance test. Otherwise delayed tasks are given a
                // file-count threshold of 150 for the cache path and 4 for the external cache.
                if (!WakeupConfigManager.isSoftWakeupEnhanceTest()) {
                    dumpFilesLater(PathUtils.getCachePath(), 150);
                    if (TormeVanLog.enabled) {
                        dumpFilesLater(PathUtils
                                .getExternalCachePath(), 4);
                    }
                }
            }
        });
    }

    /**
     * 压缩唤醒语音文件
     *
     * @param curTime 当前时间
     */
    private static void zipWakeupDebugFiles(long curTime) {
        // The cache directory is the reference copy, and the external directory holds zips plus
        // loose files.
        File wakeupDataDir = new File(PathUtils.getCachePath());
        File[] wakeupDataFiles = wakeupDataDir.listFiles();
        File zipWakeupDebugDir = new File(PathUtils.getExternalCachePath());
        File[] zipWakeupDebugZipFiles = zipWakeupDebugDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith("zip");
            }
        });
        File[] zipWakeupDebugAudioFiles = listNonZipFiles(zipWakeupDebugDir);
        int zipWakeupDebugAudioFilesNum = zipWakeupDebugAudioFiles != null ? zipWakeupDebugAudioFiles.length : 0;
        int wakeupDataFilesNum = wakeupDataFiles != null ? wakeupDataFiles.length : 0;
        int zipWakeupDebugZipFilesNum = zipWakeupDebugZipFiles != null ? zipWakeupDebugZipFiles.length : 0;
        long lastZipTime = 0;
        // Takes the modification time of the last loose file in listing order, before any sorting,
        // and only when there are at least two loose files; otherwise it stays 0.
        if (zipWakeupDebugAudioFiles != null && zipWakeupDebugAudioFilesNum > 1) {
            lastZipTime = zipWakeupDebugAudioFiles[zipWakeupDebugAudioFilesNum - 1].lastModified();
        }
        TormeVanLog.logInfo(logTag,
                "zipAsrWakeupDebugFiles"
                + " dataWakeupFilesNum:" + wakeupDataFilesNum
                + ",asrWakeupDebugZipFilesNum:" + zipWakeupDebugZipFilesNum
                + ",asrAudioFilesNum:" + zipWakeupDebugAudioFilesNum
                + ",time:" + dateFormat.format(curTime)
                + ",lastFileTime:" + dateFormat.format(lastZipTime));
        //当前时间小于最后一个文件的生成时间或者日志控制总文件数对不上，可能用户把时间改了
        if (curTime <= lastZipTime || wakeupDataFilesNum != zipWakeupDebugZipFilesNum * 50
                + zipWakeupDebugAudioFilesNum) {
            TormeVanLog.logDebug(logTag, "time changed or files num diff, delete asr wakeup dir");
            FileUtil.deleteRecursively(zipWakeupDebugDir);
            FileUtil.copyRecursively(wakeupDataDir, zipWakeupDebugDir);
        }
        zipWakeupDebugAudioFiles = listNonZipFiles(zipWakeupDebugDir);
        zipWakeupDebugAudioFilesNum = zipWakeupDebugAudioFiles != null ? zipWakeupDebugAudioFiles.length : 0;
        boolean renameTarOnly = false;
        // With fewer than 50 loose files nothing is zipped. Each loose file is passed to
        // renameAudioFileToTar and the method returns.
        if (zipWakeupDebugAudioFilesNum < 50) {
            TormeVanLog.logDebug(logTag, "asrAudioFilesNum:"
                    + zipWakeupDebugAudioFilesNum + " less than 50");
            renameTarOnly = true;
        }
        if (renameTarOnly) {
            if (zipWakeupDebugAudioFilesNum > 0) {
                for (File f : zipWakeupDebugAudioFiles) {
                    FileUtil.renameAudioFileToTar(f.getAbsolutePath());
                }
            }
            return;
        }
        // Integer division. For example, 130 loose files give 2 groups (indices 0–49 and 50–99),
        // and the remaining 30 are renamed at the end.
        int group = zipWakeupDebugAudioFilesNum / 50;
        TormeVanLog.logInfo(logTag, "zipWakeupDebugFile begin asrAudioFilesNum:"
                + zipWakeupDebugAudioFilesNum + ",group:" + group);
        long timeCost = System.currentTimeMillis();
        //对文件按照修改时间进行排序
        Arrays.sort(zipWakeupDebugAudioFiles, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < group; i++) {
            int startIndex = i * 50;
            int endIndex = (i + 1) * 50 - 1;
            // Guards against a listing shorter than the computed groups.
            if (startIndex >= zipWakeupDebugAudioFiles.length
                    || endIndex >= zipWakeupDebugAudioFiles.length) {
                break;
            }
            File startFile = zipWakeupDebugAudioFiles[startIndex];
            File endFile = zipWakeupDebugAudioFiles[endIndex];
            String startTime = dateFormat.format(startFile.lastModified());
            String endTime = dateFormat.format(endFile.lastModified());
            File destDstFile = new File(zipWakeupDebugDir, dateFormat.format(startFile.lastModified()) + "_" + dateFormat.format(endFile.lastModified()) + ".zip");
            TormeVanLog.logDebug(logTag, "zipWakeupDebugFile group " + i + " , startIndex:" + startIndex + " ,endIndex:" + endIndex +
                    "  " + "startTime:" + startTime + " ,endTime:" + endTime + " , exist:" + destDstFile.exists() + " , length:" + destDstFile.length());
            // A non-empty zip with the same name skips the group. Its 50 files stay loose and are
            // renamed with the leftovers below.
            if (!destDstFile.exists() || destDstFile.length() <= 0) {
                if (!destDstFile.exists()) {
                    try {
                        destDstFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                File zipDir = new File(zipWakeupDebugDir, dateFormat.format(startFile.lastModified()) + "_" + dateFormat.format(endFile.lastModified()));
                if (!zipDir.exists()) {
                    zipDir.mkdirs();
                }
                //先将音频拷贝到新的文件夹中，再进行批量压缩
                for (int j = startIndex; j <= endIndex; j++) {
                    File srcFile = zipWakeupDebugAudioFiles[j];
                    FileUtil.copyFile(srcFile, new File(zipDir, srcFile.getName()));
                    srcFile.delete();
                }
                int zipDirFilesNum = zipDir.listFiles() != null ? zipDir.listFiles().length : 0;
                TormeVanLog.logDebug(logTag, "zipFilesByPath " + zipDir.getName() + ", zipDirFilesNum:" + zipDirFilesNum + ", zipDstFile:" + destDstFile);
                FileUtil.zipFilesByPath(zipDir.getAbsolutePath(), destDstFile.getAbsolutePath());
                TormeVanLog.logDebug(logTag, "zip dir finish, delete it");
                FileUtil.deleteRecursively(zipDir);
            }
        }
        // Files left after the full batches, including those of any skipped group, are passed to
        // renameAudioFileToTar.
        File[] zipWakeupDebugRemainAudioFiles = listNonZipFiles(zipWakeupDebugDir);
        int remainAudioFilesNum = zipWakeupDebugRemainAudioFiles != null ? zipWakeupDebugRemainAudioFiles.length : 0;
        if (remainAudioFilesNum > 0) {
            for (File f : zipWakeupDebugRemainAudioFiles) {
                FileUtil.renameAudioFileToTar(f.getAbsolutePath());
            }
        }
        TormeVanLog.logInfo(logTag, "zipWakeupDebugFile end dataWakeupDebugFilesNum:"
                + wakeupDataFilesNum + ",group:" + group + ", asrAudioFilesNum:" + remainAudioFilesNum + ",time cost: " + (System.currentTimeMillis() - timeCost));

    }

    /**
     * Keeps every name that does not end in "zip" (no dot is required). It returns null when the
     * directory cannot be listed, and every caller checks for that.
     */
    private static File[] listNonZipFiles(File wakeupFilesDir) {
        return wakeupFilesDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return !name.endsWith("zip");
            }
        });
    }

    /**
     * Produces MMdd_HH_mm_ss.SSS in the default time zone, with the colons of the pattern turned
     * into underscores.
     */
    public static String formatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd_HH:mm:ss.SSS");
        Date date = new Date(time);
        return sdf.format(date).replaceAll(":", "_");
    }

    /**
     * Builds the debug WAV name from wakeupTime, not curTime, followed by underscore-joined tags.
     * Example: success, trainWordType 1, type 3, word type 0 and no check durations start as
     * <MMdd-HH-mm-ss>_S_1_TrnDay_…
     */
    public static String buildWavFileName(boolean asr, long curTime, boolean isEnhanceOpen) {
        StringBuilder builder = new StringBuilder();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd-HH-mm-ss");
        builder.append(simpleDateFormat.format(new Date(wakeupTime)));
        if (succeeded) {
            builder.append("_S");
        } else {
            builder.append("_F");
        }

        // Train-word rule shared with buildPcmName and the train_word report field: trainWordType
        // 2 gives 3, type 5 gives the AOV config, and otherwise the word type plus 1.
        if (trainWordType == 2) {
            builder.append("_" + 3);
        } else if (algorithmType == 5) {
            int aovConfig = WakeupConfigManager.getAovConfig();
            builder.append("_" + aovConfig);
        } else {
            int wakeupWordType = WakeupConfigManager.getWakeupWordType();
            builder.append("_" + (wakeupWordType + 1));
        }
        // Detailed tags appear only when a check duration is positive. An overall success marks
        // the keyword as passed even if keywordCheck is not 1.
        if (voiceprintDuration > 0 || keywordDuration > 0) {
            if (keywordCheck == 1 || succeeded) {
                builder.append("_KeyS");
            } else {
                if (keywordCheck == -1) {
                    //跳过
                    builder.append("_KeyIgn");
                } else {
                    builder.append("_KeyF");
                }
            }
            if (voiceprintCheck == 1) {
                builder.append("_UserS");
            } else if (voiceprintCheck == -1) {
                builder.append("_UserIgn");
            } else if (voiceprintCheck == 0 && (succeeded || isEnhanceOpen)) {
                builder.append("_UserRmv");
            } else {
                builder.append("_UserF");
            }
            builder.append("_KeyScr_" + keywordScore);
            builder.append("_UserScr_" + voiceprintScore);
            builder.append("_KeyTm_" + keywordDuration);
            builder.append("_UserTm_" + voiceprintDuration);
            builder.append("_BgIn_" + bargeIn);
        }

        // The first time this runs with no stored value, the current time is saved. The day count
        // then starts at 0, and TrnUid carries that time.
        long trainedTime = (Long) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", -1L);
        if (trainedTime < 0) {
            PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", System.currentTimeMillis());
            trainedTime = System.currentTimeMillis();
        }
        builder.append("_TrnDay_" + daysSince(trainedTime));

        // Example: startTime 1000 and curTime 4500 give _TtlTm_3500. A difference of 0, a negative
        // one or one above 20000 falls back to _TotalTm_ with totalTime, which is a different tag.
        if(curTime - startTime <= (20 * 1000) && curTime - startTime > 0){
            builder.append("_TtlTm_" + (curTime - startTime));
        }else{
            builder.append( "_TotalTm_" + totalTime);
        }

        builder.append("_TrnUid_" + trainedTime);
        builder.append("_ProId_" + wakeupTime);

        builder.append("_ScrnOn_" + (screenOn ? (screenLit ? 2 : 1) : 0));
        builder.append("_Type_" + algorithmType);
        // ASR tags appear only for ASR attempts, and the error code only on failure.
        if (asr) {
            if (succeeded) {
                builder.append("_AsrS");
                builder.append("_AsrTm_" + totalTime);
                if (asrScore != -1) {
                    builder.append("_AsrScr_" + asrScore);
                }
            } else {
                builder.append("_AsrF");
                builder.append("_AsrTm_" + totalTime);
                if (asrScore != -1) {
                    builder.append("_AsrScr_" + asrScore);
                }
                builder.append("_ErrCd_" + asrErrorCode);
            }
        }
        builder.append(".wav");
        return builder.toString();
    }

    /**
     * Inserts "_ivw_" before the first ".pcm": "S_1_3_x.pcm" becomes "S_1_3_x_ivw_.pcm". It
     * returns null for null input or a name without ".pcm".
     */
    public static String buildIvwPcmName(String pcmName) {
        if(pcmName == null){
            return null;
        }
        if(!pcmName.contains(".pcm")){
            return null;
        }
        int index = pcmName.indexOf(".pcm");
        return pcmName.substring(0, index) + "_ivw_" + pcmName.substring(index);
    }

    /**
     * Same rule as buildIvwPcmName, for ".wav" names.
     */
    public static String buildIvwWavName(String wavName) {
        if(wavName == null){
            return null;
        }
        if(!wavName.contains(".wav")){
            return null;
        }
        int index = wavName.indexOf(".wav");
        return wavName.substring(0, index) + "_ivw_" + wavName.substring(index);
    }

    /**
     * Result, train word and type are joined by underscores, while the ID from getImei is joined
     * straight to the time. Example: failure, trainWordType 2, type 8, empty ID and time 1700 give
     * "F_3_8_1700.pcm".
     */
    public static String buildPcmName(long time) {
        String pcmName = "";
        if (succeeded) {
            pcmName = pcmName + "S";
        } else {
            pcmName = pcmName + "F";
        }

        if (trainWordType == 2) {
            pcmName = pcmName + "_" + 3;
        } else if (algorithmType == 5) {
            int aovConfig = WakeupConfigManager.getAovConfig();
            pcmName = pcmName + "_" + aovConfig;
        } else {
            int wakeupWordType = WakeupConfigManager.getWakeupWordType();
            pcmName = pcmName + "_" + (wakeupWordType + 1);
        }
        pcmName = pcmName + "_" + algorithmType + "_" + getImei() + time + ".pcm";
        return pcmName;
    }

    /**
     * A fresh task is created on each call, any matching pending callback is removed, and the task
     * is posted to the heavy-work handler after 150 ms.
     */
    public static void dumpFilesLater(String filePath, int fileNumThreadHold) {
        LimitFileDumpTask runnable = new LimitFileDumpTask(31457280L, filePath, fileNumThreadHold);
        HeavyWorkHandler.getHandler().removeCallbacks(runnable);
        HeavyWorkHandler.getHandler().postDelayed(runnable, 150);
    }

    /**
     * Same scheduling as dumpFilesLater, but with a count-only task.
     */
    public static void limitFileDumpNum(String filePath, int fileNumThreadHold) {
        TormeVanLog.logDebug(logTag, "limitFileDumpNum: filepath = " + filePath + ", fileNumThreadHold = " + fileNumThreadHold);
        LimitFileNumDumpTask runnable = new LimitFileNumDumpTask(fileNumThreadHold, filePath);
        HeavyWorkHandler.getHandler().removeCallbacks(runnable);
        HeavyWorkHandler.getHandler().postDelayed(runnable, 150);
    }

    /**
     * Builds one report map from the attempt fields and device state, sends it as one or two
     * events, and then passes it to updateWakeupState. Statistics are therefore updated only
     * through this method or the empty-audio path.
     */
    public static void reportWakeupEvent(final boolean isAsr, final long curTime, final boolean isEnhanceOpen, String pcmName) {
        String event;
        Map map = new HashMap();
        map.put("is_succ", succeeded ? 1 : 0);

        if (voiceprintDuration > 0 || keywordDuration > 0) {
            int voiceprintCheckResult = voiceprintCheck;
            // The voiceprint is reported as 2 (removed) when its check failed but the attempt
            // still succeeded or enhance was open.
            if (voiceprintCheck == 0 && (succeeded || isEnhanceOpen)) {
                //声纹被去除时上报为2
                voiceprintCheckResult = 2;
            }
            map.put("voiceprint_check", voiceprintCheckResult);

            map.put("keyword_check", keywordCheck);
            map.put("ue_voiceprint_score", voiceprintScore);
            map.put("keyword_score", keywordScore);
            map.put("ue_voiceprint_duration", voiceprintDuration);
            map.put("ue_keyword_duration", keywordDuration);
        } else if(algorithmType == 4){
            map.put("voiceprint_check",voiceprintCheck);
            map.put("keyword_check",keywordCheck);
            map.put("ue_voiceprint_score",voiceprintScore);
            map.put("keyword_score", keywordScore);
        }  else if(algorithmType == 11){
            map.put("keyword_check", keywordCheck);
            map.put("keyword_score", keywordScore);
            //没有声纹校验
            map.put("voiceprint_check","2");
        }
        //收集截断信息
        boolean phoneRinging = SpecialStateUtil.isPhoneRinging(TormeVanApp.getAppContext());
        boolean alarmRinding = AlarmUtils.isAlarmOn();
        boolean musicAlive = SpecialStateUtil.isMusicActive2(TormeVanApp.getAppContext());
        map.put("is_phone_ringing", phoneRinging ? 1 : 0);
        map.put("is_alarm_ringing", alarmRinding ? 1 : 0);
        map.put("is_music_alive", musicAlive ? 1 : 0);
        // Barge-in priority is music, then phone ringing, then alarm; bargein_volume is the volume
        // of the first active stream in that order.
        if (musicAlive) {
            map.put("bargein_volume", AudioUtils.getStreamVolume2(AudioManager.STREAM_MUSIC));
            map.put("bargein", 1);
        } else if (phoneRinging) {
            map.put("bargein_volume", AudioUtils.getStreamVolume2(AudioManager.STREAM_RING));
            map.put("bargein", 1);
        } else if (alarmRinding) {
            map.put("bargein_volume", AudioUtils.getStreamVolume2(AudioManager.STREAM_ALARM));
            map.put("bargein", 1);
        } else {
            map.put("bargein", 0);
        }
        //收集录音状态
        boolean mapRecording = AudioUtils.isMapRecording();
        map.put("is_map_recording", mapRecording ? 1 : 0);
        map.put("recording_pkgs", mapRecording ? AudioUtils.getPkgRecording() : "");
        // This method reads but never stores the training time, so before buildWavFileName has
        // stored it the value is -1. daysSince then gives 0, and train_uid ends in -1.
        long trainTime = (Long) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", -1L);
        if (trainWordType == 2) {
            map.put("train_word", 3);
        } else if (algorithmType == 5) {
            int aovConfig = WakeupConfigManager.getAovConfig();
            map.put("train_word", aovConfig);
        } else {
            int wakeupWordType = WakeupConfigManager.getWakeupWordType();
            map.put("train_word", wakeupWordType + 1);
        }
        map.put("recon_word", reconWord == null ? "" : reconWord);
        String imei = getImei();
        map.put("train_uid", imei + trainTime);
        map.put("pro_id", imei + wakeupTime);
        map.put("ue_enter_days", WakeupChecker.daysSince(trainTime));
        map.put("type", algorithmType);
        map.put("care_mode", WakeupConfigManager.isCareModeOpen() ? 1 : 0);
        if(curTime - startTime <= (20 * 1000) && curTime - startTime > 0){
            map.put("sum_duration", curTime - startTime);
        }else{
            map.put("sum_duration", totalTime);
        }
        map.put("screen_on", screenOn ? (screenLit ? 2 : 1) : 0);
        map.put("file_name", pcmName);
        // Scene code: 1 for car, 2 for unknown, 3 when drive mode or car Bluetooth is on, and 0
        // otherwise; the first match wins.
        int scene = SceneDetector.getInstance().isCarScene() ? 1
                                 : SceneDetector.getInstance().isUnknownScene() ? 2
                                       : (WakeupConfigManager.isDriveModeEnabled() || WakeupConfigManager.isCarBluetoothConnected()) ? 3
                                             : 0;
        map.put("sence", scene);
        // 事件名取自字符串资源
        if (isAsr) {
            event = TormeVanApp.getAppContext().getString(2131755176);
            map.put("asrresult", succeeded ? 1 : 0);
            map.put("ue_asr_duration", totalTime);
            map.put("asrerrcode", asrErrorCode);
            // A score of -1 ("none") is sent as 0.
            map.put("asrscore", asrScore != -1 ? asrScore : 0);
        } else {
            // Non-ASR events are split into types 6, 7 and 11 versus every other type.
            if(algorithmType == 6 || algorithmType == 7 || algorithmType == 11){
                event = TormeVanApp.getAppContext().getString(2131755181);
            } else{
                //其他算法
                event = TormeVanApp.getAppContext().getString(2131755187);
            }
        }
        VivoDataReportUtil.setTraceEvent(event, map);
        // On success a second event is sent with the same map: always for ASR, and for non-ASR
        // only when the type is not 5, 6, 7 or 11.
        if (succeeded) {
            String raiseWin = "";
            if (isAsr) {
                raiseWin = TormeVanApp.getAppContext().getString(2131755175);
            } else {
                if (algorithmType != 5 && algorithmType != 6 && algorithmType != 7 && algorithmType != 11) {
                    raiseWin = TormeVanApp.getAppContext().getString(2131755186);
                }
            }
            if (!"".equals(raiseWin)) {
                VivoDataReportUtil.setTraceEvent(raiseWin, map);
            }
        }
        updateWakeupState(map, isAsr);
    }

    /**
     * Restores the per-attempt defaults: checks and scores -1, durations 0, trainWordType 1,
     * asrScore 0, buffers null. wakeupTime, screenOn, screenLit and appendEnabled keep their
     * values.
     */
    public static void resetState() {
        succeeded = false;

        asrErrorCode = 0;
        totalTime = 0;
        wakeupData = null;
        ivwData = null;
        keywordScore = -1;
        voiceprintScore = -1;
        keywordCheck = -1;
        voiceprintCheck = -1;
        lastState = -1;
        keywordDuration = 0;
        voiceprintDuration = 0;
        bargeIn = -1;
        startTime = 0;
        algorithmType = -1;
        trainWordType = 1;
        reconWord = null;
        asrScore = 0;
        lastTime = -1;
        needSaveAppend = false;

    }


    /**
     * Always appends to the temp path; a second copy goes to the external temp path only while
     * logging is enabled.
     */
    public static void writeWakeupLog(boolean isAsr, long curTime, boolean isEnhanceOpen) {
        writeLogFile(isAsr, curTime, isEnhanceOpen, PathUtils.getTempPath());

        if (TormeVanLog.enabled) {
            writeLogFile(isAsr, curTime, isEnhanceOpen, PathUtils.getExternalTempPath());
        }
    }

    /**
     * Creates the directory if needed and appends one line to wakeupLog.txt, with fields separated
     * by full-width semicolons. Exceptions are logged and the writer is closed in finally, so a
     * failed write loses only this line.
     */
    public static void writeLogFile(boolean isAsr, long curTime, boolean isEnhanceOpen,
                                    String logPath) {
        File wakeupLogFile;
        File wakeupFilesDir = new File(logPath);
        if (!wakeupFilesDir.exists()) {
            wakeupFilesDir.mkdirs();
        }
        wakeupLogFile = new File(wakeupFilesDir.getAbsolutePath() + File.separator + "wakeupLog" +
                ".txt");
        FileWriter fw = null;
        try {
            fw = new FileWriter(wakeupLogFile, true);
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat logTimeFormat = new SimpleDateFormat("MM-dd-HH:mm:ss.SSS");
            Date date = new Date(currentTime);
            StringBuilder builder = new StringBuilder();
            // The line is stamped with the time of writing, while curTime is used only for the
            // duration.
            builder.append(logTimeFormat.format(date));
            builder.append("；");
            if (succeeded) {
                builder.append("唤醒成功;");
            } else {
                builder.append("唤醒失败;");
            }
            builder.append("唤醒词：");
            builder.append(reconWord == null ? "" : reconWord);
            builder.append("；");
            if (voiceprintDuration > 0 || keywordDuration > 0) {
                if (keywordCheck == 1) {
                    builder.append("keyword通过");
                } else {
                    if (keywordCheck == -1) {
                        builder.append("keyword跳过");
                    } else {
                        builder.append("keyword失败");
                    }
                }
                builder.append("；");
                if (voiceprintCheck == 1) {
                    builder.append("声纹通过");
                } else if (voiceprintCheck == -1) {
                    builder.append("声纹跳过");
                } else if (succeeded || isEnhanceOpen) {
                    builder.append("去除声纹");
                } else {
                    builder.append("声纹失败");
                }
                builder.append("；");
                builder.append("keyword分数：" + keywordScore);
                builder.append("；");
                builder.append("声纹分数：" + voiceprintScore);
                builder.append("；");
                builder.append("keyword时间：" + keywordDuration);
                builder.append("；");
                builder.append("声纹时间：" + voiceprintDuration);
                builder.append("；");
                if (bargeIn == 1) {
                    builder.append("bargeIn");
                } else {
                    builder.append("非bargeIn");
                }
                builder.append("；");
            }
            long trainTime = (Long) PreferencesUtils.getPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", -1L);
            if (trainTime < 0) {
                PreferencesUtils.putPreference(TormeVanApp.getAppContext(), "com_vivo_agent_wakeup_voiceprint_trained_time", System.currentTimeMillis());
                trainTime = System.currentTimeMillis();
            }
            builder.append("距离录入天数：" + daysSince(trainTime));
            builder.append("；");
            if(curTime - startTime <= (20 * 1000) && curTime - startTime > 0){
                builder.append("总共花费时间：" + (curTime - startTime));
            }else{
                builder.append("总共花费时间：" + totalTime);
            }

            builder.append("；");
            builder.append((screenOn ? (screenLit ? "亮锁屏" : "亮屏解锁") : "灭屏"));
            builder.append("；");
            // Positive types select the label at algorithmType - 1. Zero or below, such as -1
            // after a reset, is printed as a number.
            if (algorithmType > 0) {
                builder.append(wakeupTypeNames[algorithmType - 1]);
            } else {
                builder.append("类型：" + algorithmType);
            }
            if (isAsr) {
                builder.append("；");
                if (succeeded) {
                    builder.append("ASR通过");
                    builder.append("；");
                    builder.append("ASR耗时：" + totalTime);
                    if (asrScore != -1) {
                        builder.append("；");
                        builder.append("ASR分数：" + asrScore);
                    }
                } else {
                    builder.append("ASR失败");
                    builder.append("；");
                    builder.append("ASR耗时：" + totalTime);
                    if (asrScore != -1) {
                        builder.append("；");
                        builder.append("ASR分数：" + asrScore);
                    }
                    builder.append("；");
                    builder.append("ASR错误码：" + asrErrorCode);
                }
            }
            builder.append("；");
            builder.append("时间戳：" + wakeupTime);
            builder.append("\n");
            fw.write(builder.toString());
            fw.flush();
        } catch (final Exception e) {
            TormeVanLog.logErrorWithThrowable(logTag, "", e);
        } finally {
            FileUtil.closeQuietly(fw);
        }
    }

    /**
     * Uploads the main audio, or the secondary audio if the main buffer is empty, under pcmName.
     * Successes are always sent, failures only when there is room for files. It is called before
     * the WAV header is added, so the raw samples are sent.
     */
    public static void showWakeupInfo(String pcmName) {
        if (TextUtils.isEmpty(pcmName)) {
            TormeVanLog.logDebug(logTag, "info is empty return!");
            return;
        }
        byte[] data = null;

        if(wakeupData != null && wakeupData.length > 0){
            data = wakeupData;
        }else if(ivwData != null && ivwData.length > 0){
            data = ivwData;
        }

        if (data == null) {
            TormeVanLog.logDebug(logTag, "data is null!");
            return;
        }
        if (succeeded) {
            VivoDataReportUtil.setDataEvent(TormeVanApp.getAppContext().getString(2131755190), pcmName, data);
        } else {
            if (PathUtils.hasSpaceForFiles()) {
                VivoDataReportUtil.setDataEvent(TormeVanApp.getAppContext().getString(2131755191), pcmName, data);
            }
        }
    }

    /**
     * The only writer of the result flag; it must be called before processWakeupData runs for the
     * result to count.
     */
    public static void setSucceeded(boolean status) {
        succeeded = status;
    }

    /**
     * Whole days, rounded down: 36 hours gives 1. A non-positive time or a time in the future
     * gives 0.
     */
    public static long daysSince(long time) {
        if (time <= 0 || (System.currentTimeMillis() - time) <= 0) {
            return 0;
        }
        return (System.currentTimeMillis() - time) / (24 * 60 * 60 * 1000L);
    }

    /**
     * A global setting of 0 turns zipping off; a missing setting counts as 1. Any pending zip pass
     * is removed and a new one is posted at once on the heavy-work handler.
     */
    public static void scheduleZipAsrFiles(){
        int zipAsrFileEnable =  Settings.Global.getInt(TormeVanApp.getAppContext().getContentResolver(), "zip_asr_file_enable", 1);
        if(zipAsrFileEnable == 0){
            TormeVanLog.logDebug(logTag, "zip asr disable");
            return;
        }
        HeavyWorkHandler.getHandler().removeCallbacks(zipRunnable);
        HeavyWorkHandler.getHandler().post(zipRunnable);
    }
}
