/*
 * Reads a resource from one of three sources chosen by resType: an app asset (257), a file path
 * (258) or another app's content provider (259). genResInfo describes the resource as a
 * "fo|path|offset|length" string and keeps nothing open. readRes returns raw bytes and keeps the
 * stream for its source in a field, so later reads reuse it. Before reading, readRes calls
 * releaseStreams to close the streams of the other two sources, while close shuts all three.
 * providerUri is built once and then shared by genResInfo and readFromClient.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class ResourceReader2 {
    /**
     * Selects the source: 257 is an asset, 258 a file path and 259 a content provider. Any other
     * value makes genResInfo log a warning and return null, and makes readRes return null.
     */
    public int resType;
    public String resPath;
    public Context context;
    /**
     * Each of the three stream fields is opened on first use by its read method and set back to
     * null by close or releaseStreams.
     */
    public RandomAccessFile randomAccessFile;
    public InputStream assetStream;
    public InputStream providerStream;
    /**
     * Once built, this URI is reused by later calls even if resPath or the authority passed to
     * readFromClient changes.
     */
    public Uri providerUri;
    public String providerName;
    /**
     * The caller must set this before calling genResInfo for type 259, because it is looked up to
     * find the client app's installed package path.
     */
    public String packageName;

    public ResourceReader2(Context context, int resType, String resPath, String providerName) {
        super();
        this.providerUri = null;
        this.context = context;
        this.resType = resType;
        this.resPath = resPath;
        this.providerName = providerName;
        // A null path is replaced by an empty string so that the path concatenations and File
        // lookups below never receive null.
        if (this.resPath == null) {
            this.resPath = "";
        }

    }

    /**
     * Closes every open stream whatever the resType and clears its field, so the next read reopens
     * from the start. Errors are logged rather than thrown.
     */
    public void close() {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("ResourceReader", "TTSResConfig | close");
        }

        try {
            if (this.assetStream != null) {
                this.assetStream.close();
                this.assetStream = null;
            }

            if (this.randomAccessFile != null) {
                this.randomAccessFile.close();
                this.randomAccessFile = null;
            }

            if (this.providerStream != null) {
                this.providerStream.close();
                this.providerStream = null;
            }
        } catch (Exception e) {
            Logger2.error("ResourceReader", "", e);
        }

    }

    /**
     * Closes only the streams that do not belong to the current resType and keeps the current
     * type's stream open for reuse. For an unknown type nothing is closed.
     */
    public final void releaseStreams() {
        try {
            switch(this.resType) {
                case 257:
                    if (this.randomAccessFile != null) {
                        this.randomAccessFile.close();
                        this.randomAccessFile = null;
                    }

                    if (this.providerStream != null) {
                        this.providerStream.close();
                        this.providerStream = null;
                    }
                    break;
                case 258:
                    if (this.assetStream != null) {
                        this.assetStream.close();
                        this.assetStream = null;
                    }

                    if (this.providerStream != null) {
                        this.providerStream.close();
                        this.providerStream = null;
                    }
                    break;
                case 259:
                    if (this.assetStream != null) {
                        this.assetStream.close();
                        this.assetStream = null;
                    }

                    if (this.randomAccessFile != null) {
                        this.randomAccessFile.close();
                        this.randomAccessFile = null;
                    }
            }

        } catch (Exception e) {
            Logger2.error("ResourceReader", "", e);
        }
    }

    /**
     * Returns null when the resource cannot be located. Otherwise it joins "fo", the path, the
     * start offset and the length with '|'; for example, an asset that starts at 1024 with length
     * 2048 inside the APK gives "fo|<apk path>|1024|2048".
     */
    public String genResInfo() {
        long offset = 0L;
        long length = 0L;
        String resourcePath = null;
        String resInfo;
        File file;
        String msg;

        resolve:
        switch(this.resType) {
            case 257:
                AssetFileDescriptor assetDescriptor = null;

                try {
                    // openFd runs before resourcePath is assigned, so a failure here leaves it
                    // null and the method returns null. The descriptor is needed only for its
                    // offset and length, and it is closed in finally.
                    assetDescriptor = this.context.getAssets().openFd(this.resPath);
                    resourcePath = this.context.getPackageResourcePath();
                    offset = 0L + assetDescriptor.getStartOffset();
                    length = assetDescriptor.getLength();
                } catch (IOException e) {
                    Logger2.error("ResourceReader", "", e);
                } finally {
                    IoUtils.closeQuietly(assetDescriptor);
                }
                break;
            case 258:
                file = new File(this.resPath);
                if (!file.exists() || !file.isFile()) {
                    Logger2.warn("ResourceReader", "genResInfo | RES_SPECIFIED, not exists or not isFile");
                    break;
                }

                resourcePath = this.resPath;
                offset = 0L + 0L;
                // A plain file is described from its first byte, so the length is simply the file
                // size.
                length = offset + file.length();
                break;
            case 259:
                if (TextUtils.isEmpty(this.packageName)) {
                    Logger2.warn("ResourceReader", "genResInfo | RES_FROM_CLIENT, ClientPkgName is empty");
                    break;
                }

                try {
                    PackageManager packageManager = this.context.getPackageManager();
                    // The client package's APK path becomes the path, and the provider descriptor
                    // opened below supplies the offset and length within it.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(this.packageName, 0);
                    resourcePath = appInfo.sourceDir;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger2.error("ResourceReader", "", e);
                    break;
                }

                AssetFileDescriptor providerDescriptor = null;

                try {
                    if (this.providerUri == null) {
                        this.providerUri = Uri.parse("content://" + this.providerName + File.separator + this.resPath);
                    }

                    providerDescriptor = this.context.getContentResolver().openAssetFileDescriptor(this.providerUri, "r");
                    if (providerDescriptor != null) {
                        offset = 0L + providerDescriptor.getStartOffset();
                        length = providerDescriptor.getLength();
                    } else {
                        Logger2.warn("ResourceReader", "genResInfo | fd = null");
                        resourcePath = null;
                    }
                    // Both the success path and the failure path leave the switch here, so case
                    // 259 never falls through to the default warning.
                    break resolve;
                } catch (IOException e) {
                    Logger2.error("ResourceReader", "", e);
                    resourcePath = null;
                    break resolve;
                } finally {
                    IoUtils.closeQuietly(providerDescriptor);
                }
            default:
                msg = "genResInfo | unknown ResType = " + this.resType;
                Logger2.warn("ResourceReader", msg);
        }

        if (resourcePath == null) {
            return null;
        } else {
            resInfo = "fo|" + resourcePath + "|" + offset + "|" + length;
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("ResourceReader", "genResInfo | resInfo = " + resInfo + ", type = " + this.resType + ", path = " + this.resPath + ", ProviderName = " + this.providerName);
            }

            return resInfo;
        }
    }

    /**
     * reset is called before every read so that offsets count from the start of the asset. With
     * length -1 the offset is ignored and all available bytes are returned; otherwise offset bytes
     * are skipped and length bytes are read. An IOException yields null.
     */
    public final byte[] readFromAssets(String file, int offset, int length) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("ResourceReader", "readResFromAssets | file = " + file + ", offset = " + offset + ", length = " + length);
        }

        byte[] data = null;

        try {
            if (this.assetStream == null) {
                AssetManager assetManager = this.context.getResources().getAssets();
                this.assetStream = assetManager.open(file);
            }

            this.assetStream.reset();
            if (-1 == length) {
                length = this.assetStream.available();
            } else {
                this.assetStream.skip((long)offset);
            }

            data = new byte[length];
            this.assetStream.read(data, 0, length);
        } catch (IOException e) {
            Logger2.error("ResourceReader", "", e);
            data = null;
        }

        return data;
    }

    /**
     * Returns null without opening anything when authority is empty. Otherwise it reads like
     * readFromAssets: length -1 reads all available bytes from the start, and any exception gives
     * null.
     */
    public final byte[] readFromClient(String file, int offset, int length, String authority) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("ResourceReader", "readResFromClient | file = " + file + ", offset = " + offset + ", length = " + length + ", providerName = " + authority);
        }

        byte[] data = null;
        if (TextUtils.isEmpty(authority)) {
            Logger2.warn("ResourceReader", "Bad argument, resource Content Provider arg is empty");
            return data;
        } else {
            try {
                if (this.providerStream == null) {
                    if (this.providerUri == null) {
                        this.providerUri = Uri.parse("content://" + authority + File.separator + file);
                    }

                    this.providerStream = this.context.getContentResolver().openInputStream(this.providerUri);
                }

                // Provider streams that do not support reset are reopened to rewind to the start.
                if (this.providerStream.markSupported()) {
                    this.providerStream.reset();
                } else {
                    this.providerStream.close();
                    this.providerStream = this.context.getContentResolver().openInputStream(this.providerUri);
                }
                if (-1 == length) {
                    length = this.providerStream.available();
                } else {
                    this.providerStream.skip((long)offset);
                }

                data = new byte[length];
                this.providerStream.read(data, 0, length);
            } catch (Exception e) {
                Logger2.error("ResourceReader", "", e);
                data = null;
            }

            return data;
        }
    }

    /**
     * With length -1 the whole file is read from position 0 and the offset is ignored; otherwise
     * it seeks to offset and reads length bytes. The file stays open in randomAccessFile for the
     * next call.
     */
    public final byte[] readFromPath(String file, int offset, int length) {
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug("ResourceReader", "readResFromPath | file = " + file + ", offset = " + offset + ", length = " + length);
        }

        byte[] data = null;

        try {
            if (this.randomAccessFile == null) {
                this.randomAccessFile = new RandomAccessFile(file, "r");
            }

            if (-1 == length) {
                length = (int)this.randomAccessFile.length();
                this.randomAccessFile.seek(0L);
            } else {
                this.randomAccessFile.seek((long)offset);
            }

            data = new byte[length];
            this.randomAccessFile.read(data, 0, length);
        } catch (Exception e) {
            Logger2.error("ResourceReader", "", e);
            data = null;
        }

        return data;
    }

    /**
     * Closing the other types' streams first means that changing resType between calls does not
     * leave stale streams open. The current type's stream is kept and then rewound or re-seeked by
     * its read method.
     */
    public byte[] readRes(int offset, int length) {
        this.releaseStreams();
        byte[] data = null;
        switch(this.resType) {
            case 257:
                data = this.readFromAssets(this.resPath, offset, length);
                break;
            case 258:
                data = this.readFromPath(this.resPath, offset, length);
                break;
            case 259:
                data = this.readFromClient(this.resPath, offset, length, this.providerName);
        }

        return data;
    }
}
