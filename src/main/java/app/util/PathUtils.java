/*
 * Builds the directory paths used by the wakeup code. Most getters pass a numeric type to
 * getPathForType, which appends a string-resource folder name to the app's internal files
 * directory and creates that directory when it is missing. A second group is rooted at
 * getStorageRoot, which a system property moves between the data partition and external storage;
 * these serve test audio and debug dumps. The AutoTest getters return null when their folder is
 * absent, while getHijoviDirectory and getXvxvDirectory create theirs. The vendor helpers find
 * model files shipped under the vendor etc directory.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import java.io.File;
import java.util.Arrays;

import voice.files.UimFileFilter;

public class PathUtils {

    /**
     * 获取默认存储路径 Get default Directory
     *
     * @return String
     */
    public static String getDefaultPath() {
        // Type 12 selects the base_dir resource; like every getPathForType caller, this creates
        // the directory as a side effect.
        return getPathForType(12);
    }

    /**
     * storage root dir
     * 
     * @return
     */
    public static String getStorageRoot() {
        String storageRoot;
        // With the property unset, the default depends on the OS: "2" on Android R or later, "0"
        // before. For example, an unset property on R yields "2" and the root becomes the data
        // directory + /bbklog/ASR.
        String bbkAudioLevelSetting = SystemPropertiesUtils.getString("ro.log.storage.type", BuildVersionUtils.isAndroidROrLater() ? "2" : "0");
        if (bbkAudioLevelSetting.equals("2")) {
            storageRoot = Environment.getDataDirectory()
                    .getAbsolutePath() + File.separator + "bbklog" + File.separator + "ASR";
        } else {
            // Any property value other than exactly "2", including "0" or "1", puts the root on
            // external storage.
            storageRoot = Environment.getExternalStorageDirectory()
                    .getAbsoluteFile() + File.separator + "ASR";
        }
        return storageRoot;
    }

    /**
     * hiJovi自动化测试：获取音频文件存储路径 Get Directory for benchmark audio
     *
     * @return
     */
    public static String getAutoTestPath(int wakeupWord) {
        // Only 0 selects the XVXV set; any other value, including negatives, selects HIJOVI.
        if (wakeupWord == 0) {
            return getXvxvTestPath();
        } else {
            return getHijoviTestPath();
        }
    }

    public static String getHijoviTestPath() {
        String hijoviTestPath = getStorageRoot()
                + File.separator + "AutoTest" + File.separator + "HIJOVI";
        File file = new File(hijoviTestPath);
        // Unlike getPathForType, this never creates the folder; null means no test audio is
        // present, so callers must check for null.
        if (!file.exists()) {
            return null;
        }
        return hijoviTestPath;
    }

    public static String getXvxvTestPath() {
        String xvxvTestPath = getStorageRoot()
                + File.separator + "AutoTest" + File.separator + "XVXV";
        File file = new File(xvxvTestPath);
        if (!file.exists()) {
            return null;
        }
        return xvxvTestPath;
    }

    /**
     * 获取模型文件的默认存储路径 Get Directory for model file
     *
     * @return String
     */
    public static String getModelPath() {
        // Type 7 selects model_dir under the internal files directory.
        return getPathForType(7);
    }

    /**
     * 获取缓存目录 Get cache Directory
     *
     * @return String
     */
    public static String getCachePath() {
        return getPathForType(10);
    }

    /**
     * 获取临时目录 Get temp Directory
     *
     * @return String
     */
    public static String getTempPath() {
        return getPathForType(11);
    }

    /**
     * 获取config目录 Get config Directory
     *
     * @return String
     */
    public static String getConfigPath() {
        return getPathForType(6);
    }

    /**
     * 获取默认文件名 get Default File name
     *
     * @return String
     */
    public static String getDefaultName() {
        // Returns only the folder name, not a path; it is the same resource that type 8 appends in
        // getPathForType.
        return TormeVanApp.getAppContext().getString(R.string.workdic);
    }

    /**
     * 获取录音存储路径 Get Directory for recording
     *
     * @return String
     */
    public static String getRecordPath() {
        return getPathForType(1);
    }

    /**
     * 获取log存储路径 Get Directory for log
     *
     * @return String
     */
    public static String getLogPath() {
        return getPathForType(4);
    }

    /**
     * 获取基本存储路径 Get base Directory
     *
     * @return String
     */
    public static String getBasePath() {
        return getPathForType(0);
    }

    /**
     * 获取工作目录 Get working Directory
     *
     * @param context Context
     * @return String
     */
    public static String getWorkDirectory(Context context) {
        // Type 8 resolves to the files directory plus the workdic name returned by getDefaultName;
        // the context argument plays no part in the path.
        String workingDietory = getPathForType(8);
        File file = new File(workingDietory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return workingDietory;
    }

    /**
     * for different type of path
     *
     * @param type
     * @return
     */
    private static String getPathForType(int type) {
        // Every typed path starts at the app-private files directory, followed by a separator and
        // then the resource-named subfolder.
        StringBuilder builder = new StringBuilder(TormeVanApp.getAppContext().getFilesDir().getPath());
        builder.append(File.separator);
        // Types 0 to 12 each map to one string resource; for example, type 10 gives
        // filesDir/<cache_dir>. An unknown type appends nothing, so the result is the files
        // directory with a trailing separator.
        switch (type) {
            case 0:
                builder.append(TormeVanApp.getAppContext().getString(R.string.basic_dir));
                break;
            case 1:
                builder.append(TormeVanApp.getAppContext().getString(R.string.recognition_dir));
                break;
            case 2:
                builder.append(TormeVanApp.getAppContext().getString(R.string.test_dir));
                break;
            case 3:
                builder.append(TormeVanApp.getAppContext().getString(R.string.repeat_dir));
                break;
            case 4:
                builder.append(TormeVanApp.getAppContext().getString(R.string.log_dir));
                break;

            case 5:
                builder.append(TormeVanApp.getAppContext().getString(R.string.dialog_dir));
                break;
            case 6:
                builder.append(TormeVanApp.getAppContext().getString(R.string.config_dir));
                break;
            case 7:
                builder.append(TormeVanApp.getAppContext().getString(R.string.model_dir));
                break;
            case 8:
                builder.append(TormeVanApp.getAppContext().getString(R.string.workdic));
                break;
            case 9:
                builder.append(TormeVanApp.getAppContext().getString(R.string.raw_data_dir));
                break;

            case 10:
                builder.append(TormeVanApp.getAppContext().getString(R.string.cache_dir));
                break;
            case 11:
                builder.append(TormeVanApp.getAppContext().getString(R.string.temp_dir));
                break;
            case 12:
                builder.append(TormeVanApp.getAppContext().getString(R.string.base_dir));
                break;
            default:
                break;
        }
        File file = new File(builder.toString());
        // The mkdirs result is not checked, so the path is returned even when creation failed;
        // callers cannot assume the directory exists.
        if (!file.exists()) {
            file.mkdirs();
        }
        return builder.toString();
    }

    public static String getNameFirst() {
        return TormeVanApp.getAppContext().getString(R.string.train_dir);
    }

    public static String getNameSecond() {
        return TormeVanApp.getAppContext().getString(R.string.test_file);
    }

    public static String getFullPath(int fileName) {
        // Joins TrainUtil's model directory with the file name that WakeupConfigManager returns
        // for this index; nothing is created here.
        return new StringBuilder(TrainUtil.getModelDir(TormeVanApp.getAppContext()).getAbsolutePath()).append(File.separator).append(WakeupConfigManager.getModelFileName(TormeVanApp.getAppContext(), fileName)).toString();
    }


    public static String[] getVendorModelFileNames() {
        // Environment.getVendorDirectory is the vendor partition root, so this looks in its etc
        // subfolder.
        File vendorEtcDir = new File(Environment.getVendorDirectory(), "etc");
        // Slot 0 holds the xvxv model name and slot 1 the hijovi one. A slot with no match stays
        // null; if several files match one keyword, the last one listed wins, and a name
        // containing both keywords fills both slots.
        String[] svaModelPaths = new String[2];
        if (vendorEtcDir.exists()) {
            File[] uimFiles = vendorEtcDir.listFiles(new UimFileFilter());
            TormeVanLog.logDebug("PathUtils", "uimFiles " + Arrays.toString(uimFiles));
            for (File file : uimFiles) {
                if (file.getName().contains("xvxv")) {
                    // Only bare file names are stored; combine them with getVendorEtcPath for a
                    // full path.
                    svaModelPaths[0] = file.getName();
                }
                if (file.getName().contains("hijovi")) {
                    svaModelPaths[1] = file.getName();
                }
            }
        }
        TormeVanLog.logDebug("PathUtils", "getSvaBaseModelFileNames vendorEtcDir " + vendorEtcDir + ", svaModelPaths " + Arrays.toString(svaModelPaths));
        return svaModelPaths;
    }

    public static String getVendorEtcPath() {
        File vendorEtcDir = new File(Environment.getVendorDirectory(), "etc");
        return vendorEtcDir.getAbsolutePath();
    }


    /**
     * the raw data directory holds fewer than 500 files
     */
    public static boolean hasSpaceForFiles() {
        try {
            // Type 9 is raw_data_dir, and getPathForType creates it if missing, so a fresh install
            // reads as empty.
            File file = new File(PathUtils.getPathForType(9));
            if (file.exists() && file.isDirectory()) {
                File[] wavFiles = file.listFiles();
                // Every entry counts, not only wav files. For example, 499 entries returns true
                // and 500 returns false.
                if (wavFiles.length >= 500) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        // A missing folder, a non-directory, or any exception thrown in the try all fall through
        // to true.
        return true;
    }

    public static String getHijoviDirectory() {
        // Builds the storage root plus the cache_dir resource, the same path getExternalCachePath
        // returns, but this one creates it.
        String workingDietory = getStorageRoot()
                + File.separator + TormeVanApp.getAppContext().getString(R.string.cache_dir);
        File file = new File(workingDietory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return workingDietory;
    }

    public static String getXvxvDirectory() {
        // Builds the storage root plus the temp_dir resource, matching getExternalTempPath, and
        // creates the directory if absent.
        String workingDietory = getStorageRoot() + File.separator + TormeVanApp.getAppContext().getString(R.string.temp_dir);
        File file = new File(workingDietory);
        if (!file.exists()) {
            file.mkdirs();
        }
        return workingDietory;
    }

    /** The cache directory mirrored under the log storage root, for debug dumps. */
    public static String getExternalCachePath() {
        // Unlike getHijoviDirectory, this only builds the string and never creates the directory.
        return getStorageRoot() + File.separator + TormeVanApp.getAppContext().getString(R.string.cache_dir);
    }

    /** The temp directory mirrored under the log storage root, for debug logs. */
    public static String getExternalTempPath() {
        // Builds the string only; the directory is not created.
        return getStorageRoot() + File.separator + TormeVanApp.getAppContext().getString(R.string.temp_dir);
    }
}
