/*
 * Reads a speech resource from one of three sources selected by resType: 257 is an APK asset, 258
 * is a file path, and 259 is a content provider in another installed app named by clientPkgName
 * and providerName. readRes first calls closeByType to close any stream held for the other two
 * sources, then passes the request to the matching readResFrom method, which opens its own stream
 * and keeps it in a field. getResInfo does not read any bytes; it builds a "fo|path|offset|length"
 * string that locates the resource inside its containing file. close releases every stream that is
 * still held.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;
import com.solnetor.speechsdk.core.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 从apk assets目录、指定路径、client获取指定资源
 */
public class AudioFileReader {
    /**
     * Opened by the first readResFromAssets call and reused after that; closeByType closes it
     * unless resType is 257.
     */
    public InputStream assetStream; // assets 资源输入流
    /**
     * Replaced on every readResFromClient call; closeByType closes it unless resType is 259.
     */
    public InputStream clientStream; // client 资源输入流
    /**
     * Opened by the first readResFromPath call and reused; each read seeks first, so no rewinding
     * is needed between calls.
     */
    public RandomAccessFile fileAccess; // 指定路径的资源文件
    public String providerName = null; // 其他app的提供者名称
    /**
     * The constructor never sets this field, so getResInfo for type 259 returns null unless it is
     * assigned beforehand.
     */
    public String clientPkgName = null; // 其他app的pkg名称
    // 拼接provider Uri
    public Uri providerUri = null;
    public String resPath;
    public Context context;
    /**
     * Any value other than 257, 258 or 259 makes readRes and getResInfo return null.
     */
    public int resType; // 资源载体(assets or path or client)

    /**
     * A null resPath is stored as "" so that new File(resPath) and the Uri concatenation do not
     * receive null.
     */
    public AudioFileReader(final Context context, final int resType, final String resPath,
                           final String providerName) {
        this.context = context;
        this.resType = resType;
        this.resPath = resPath;
        this.providerName = providerName;
        if (null == resPath) {
            this.resPath = "";
        }
    }

    /**
     * 释放资源
     */
    public void close() {
        // Debug output is written only when the log level is 3 or lower; the same check guards
        // every debug call below.
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("ResourceReader", "TTSResConfig | close");
        }

        // All three closes share one try block, so an exception from an earlier close skips the
        // later ones; a field is set to null only after its own close returns.
        try {
            if (assetStream != null) {
                assetStream.close();
                assetStream = null;
            }
            if (fileAccess != null) {
                fileAccess.close();
                fileAccess = null;
            }
            if (clientStream != null) {
                clientStream.close();
                clientStream = null;
            }
        } catch (Exception e) {
            SpeechLog.errorThrowable("ResourceReader", "", e);
        }

    }

    /**
     * 关闭当前资源类型以外的其他流
     */
    public final void closeByType() {
        try {
            // Each case closes the streams of the other two source types and leaves its own stream
            // open; an unknown type closes nothing.
            switch (resType) {
                case 257: // assets
                    if (fileAccess != null) {
                        fileAccess.close();
                        fileAccess = null;
                    }
                    if (clientStream != null) {
                        clientStream.close();
                        clientStream = null;
                    }
                    break;
                case 258: // 指定路径
                    if (assetStream != null) {
                        assetStream.close();
                        assetStream = null;
                    }
                    if (clientStream != null) {
                        clientStream.close();
                        clientStream = null;
                    }
                    break;
                case 259: // client
                    if (assetStream != null) {
                        assetStream.close();
                        assetStream = null;
                    }
                    if (fileAccess != null) {
                        fileAccess.close();
                        fileAccess = null;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SpeechLog.errorThrowable("ResourceReader", "", e);
        }
    }

    /**
     * For a 1024-byte file at /sdcard/a.bin with type 258, the result is
     * "fo|/sdcard/a.bin|0|1024"; it is null whenever packageResourcePath stays null.
     */
    public String getResInfo() {
        String packageResourcePath = null;
        long offset = 0L;
        long length = 0L;
        switch (resType) {
            case 257: // assets
                AssetFileDescriptor fd = null;
                try {
                    // The descriptor gives the asset's start offset and length inside the APK, and
                    // that APK is the path reported at 150.
                    fd = context.getAssets().openFd(resPath);
                    offset = fd.getStartOffset();
                    length = fd.getLength();
                } catch (IOException e) {
                    SpeechLog.errorThrowable("ResourceReader", "", e);
                } finally {
                    IoUtils.closeQuietly(fd);
                }
                // This path is set even if openFd failed, and in that case the result ends in
                // "|0|0".
                packageResourcePath = context.getPackageResourcePath();
                break;
            case 258: // 指定路径
                File file = new File(resPath);
                // A missing path or a directory leaves packageResourcePath null, so the method
                // returns null.
                if (!file.exists() || !file.isFile()) {
                    SpeechLog.error("ResourceReader", "genResInfo | RES_SPECIFIED, not exists or not isFile");
                    break;
                }
                // The whole file is described, so offset stays 0.
                length = file.length();
                packageResourcePath = resPath;
                break;
            case 259: // client
                if (TextUtils.isEmpty(clientPkgName)) {
                    SpeechLog.error("ResourceReader", "genResInfo | RES_FROM_CLIENT, ClientPkgName is empty");
                    break;
                }
                // 获取其他app的安装文件地址
                try {
                    // The path is the other app's installed APK, while offset and length come from
                    // the provider's descriptor below.
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                            clientPkgName, 0);
                    packageResourcePath = info.sourceDir;
                } catch (PackageManager.NameNotFoundException e) {
                    SpeechLog.errorThrowable("ResourceReader", "", e);
                    break;
                }
                AssetFileDescriptor temp = null;
                try {
                    if (null == providerUri) {
                        providerUri = Uri.parse("content://" + providerName + File.separator
                                + resPath);
                    }
                    temp = context.getContentResolver().openAssetFileDescriptor(providerUri, "r");
                    // A null descriptor discards the APK path found above, so the method returns
                    // null.
                    if (temp == null) {
                        SpeechLog.error("ResourceReader", "genResInfo | fd = null");
                        packageResourcePath = null;
                        break;
                    }
                    offset = temp.getStartOffset();
                    length = temp.getLength();
                } catch (IOException e) {
                    SpeechLog.errorThrowable("ResourceReader", "", e);
                    packageResourcePath = null;
                } finally {
                    IoUtils.closeQuietly(temp);
                }
                break;
            default:
                SpeechLog.error("ResourceReader", "genResInfo | unknown ResType = " + resType);
                break;
        }
        if (null == packageResourcePath) {
            return null;
        }
        String resInfo = "fo|" + packageResourcePath + "|" + offset + "|" + length;
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("ResourceReader", "genResInfo | resInfo = " + resInfo + ", type = "
                    + resType + ", path = " + resPath + ", ProviderName = " + providerName);
        }

        return resInfo;
    }

    /**
     * A length of -1 reads the whole asset, sized by available(); otherwise offset bytes are
     * skipped and length bytes are read into the array from index 0. For example, offset 100 and
     * length 50 give the asset's bytes 100 to 149.
     */
    public final byte[] readResFromAssets(String filePath, int offset, int length) {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("ResourceReader",
                    "readResFromAssets | file = " + filePath + ", offset = " + offset
                            + ", length = " + length);
        }

        try {
            if (null == assetStream) {
                assetStream = context.getResources().getAssets().open(filePath);
            }
            // Rewinding the reused stream makes offset count from the start of the asset and not
            // from where the previous call stopped.
            assetStream.reset();
            byte[] temp;
            // 加载整个文件
            if (-1 == length) {
                length = assetStream.available();
            } else { // 加载分段文件
                assetStream.skip(offset);
            }
            temp = new byte[length];
            // 此处加上offset则说明仅读取从offset开始的field个数据，不符合本意
            assetStream.read(temp, /* offset */0, length);
            return temp;
        } catch (IOException e) {
            SpeechLog.errorThrowable("ResourceReader", "", e);
        }
        return null;
    }

    /**
     * Returns null when providerName is empty. The input stream is opened again from providerUri
     * on every call and kept until the next one.
     */
    public final byte[] readResFromClient(String filePath, int offset, int length, String providerName) {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("ResourceReader",
                    "readResFromClient | file = " + filePath + ", offset = " + offset
                            + ", length = " + length + ", providerName = " + providerName);
        }

        if (TextUtils.isEmpty(providerName)) {
            SpeechLog.error("ResourceReader", "Bad argument, resource Content Provider arg is empty");

            return null;
        }
        try {
            // Closing and reopening the stream puts each call at position 0 of the provider data,
            // so offset is measured from the start.
            if (null != clientStream) {
                clientStream.close();
                clientStream = null;
            }
            // Once providerUri is set, by getResInfo or an earlier call, filePath and providerName
            // no longer change the Uri.
            if (null == providerUri) {
                providerUri = Uri.parse("content://" + providerName + File.separator + filePath);
            }
            clientStream = context.getContentResolver().openInputStream(providerUri);
            byte[] temp;
            // 加载整个文件
            if (-1 == length) {
                length = clientStream.available();
            } else { // 加载分段文件
                clientStream.skip(offset);
            }
            temp = new byte[length];
            // 此处加上offset则说明仅读取从offset开始的field个数据，不符合本意
            clientStream.read(temp, /* offset */0, length);
            return temp;
        } catch (Exception e) {
            SpeechLog.errorThrowable("ResourceReader", "", e);
        }
        return null;
    }

    /**
     * A length of -1 reads the whole file, cast to int, from position 0; otherwise it seeks to
     * offset. For example, offset 16 and length 4 read bytes 16 to 19.
     */
    public final byte[] readResFromPath(String filePath, int offset, int length) {
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("ResourceReader",
                    "readResFromPath | file = " + filePath + ", offset = " + offset
                            + ", length = " + length);
        }

        try {
            if (null == fileAccess) {
                fileAccess = new RandomAccessFile(filePath, "r");
            }
            byte[] temp;
            // 加载整个文件
            if (-1 == length) {
                length = (int) fileAccess.length();
                fileAccess.seek(0);
            } else { // 加载分段文件
                fileAccess.seek(offset);
            }
            temp = new byte[length];
            fileAccess.read(temp);
            return temp;
        } catch (Exception e) {
            SpeechLog.errorThrowable("ResourceReader", "", e);
        }
        return null;
    }

    /**
     * Closing the other types' streams first releases anything left from a different source; the
     * result is null for an unknown resType or on any read failure.
     */
    public byte[] readRes(int offset, int length) {
        closeByType();
        byte[] buff;
        switch (resType) {
            case 257: // assets
                buff = readResFromAssets(resPath, offset, length);
                break;
            case 258: // 指定路径
                buff = readResFromPath(resPath, offset, length);
                break;
            case 259: // client
                buff = readResFromClient(resPath, offset, length, providerName);
                break;
            default:
                buff = null;
                break;
        }
        return buff;
    }

}
