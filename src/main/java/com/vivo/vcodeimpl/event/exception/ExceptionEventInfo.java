/*
 * Holds one exception event as a JSON record whose keys are the short names in the JSONField
 * annotations. The package-private constructor reads the app Context and module id from
 * TrackerConfigImpl, fills in SDK, system, process and package details, stores the crash data
 * passed in, derives a full hash from a fixed set of those fields and sets the count to 1. The
 * public no-argument constructor leaves every field at its default, to be filled through the
 * setters. No setter recomputes the full hash, so fh keeps whatever value was computed or set
 * last.
 */
package com.vivo.vcodeimpl.event.exception;

import android.content.Context;

import com.vivo.vcode.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.version.VersionInfo;

public class ExceptionEventInfo {

    /**
     * Number of occurrences this record stands for: it is 1 after the filling constructor and is
     * changed only through setNumber.
     */
    @JSONField(name = "no")
    private int mNumber;
    @JSONField(name = "t")
    private long mTime;
    @JSONField(name = "sv")
    private String mSoftVersion;
    @JSONField(name = "pid")
    private int mPid;
    @JSONField(name = "vs")
    private long mVCodeSDkVerCode;
    @JSONField(name = "vi")
    private long mVCodeImplVerCode;
    @JSONField(name = "pkg")
    private String mPkgName;
    @JSONField(name = "vn")
    private String mVersionName;
    @JSONField(name = "vc")
    private long mVersionCode;
    @JSONField(name = "st")
    private String mStackTrace;
    // (tp)&(vs)&(vi)&(sv)&(pkg)&(vn)&(vc)&(fg)&(pn)&(sth)&(mid)& 的哈希
    @JSONField(name = "fh")
    private String mFullHash;
    /**
     * Supplied by the caller rather than computed here, and it is one of the inputs to the full
     * hash.
     */
    @JSONField(name = "sth")
    private String mStackTraceHash;
    @JSONField(name = "ct")
    private String mThreadName;
    @JSONField(name = "tp")
    private int mCrashType;
    @JSONField(name = "fg")
    private int mForeground;
    @JSONField(name = "pn")
    private String mProcessName;
    @JSONField(name = "mid")
    private String mModuleId;

    /**
     * Leaves every field unset: ints and longs at 0, strings at null, and mNumber at 0 rather than
     * 1.
     */
    public ExceptionEventInfo() {

    }

    ExceptionEventInfo(int crashType, int foreground, String threadName,
                              String stackTrackHash, String stackTrace) {
        // TrackerConfigImpl must already hold a non-null Context, because getPackageName and the
        // PackageUtil calls below use it directly.
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Wall-clock time in milliseconds since the epoch, taken once when the record is built.
        mTime = System.currentTimeMillis();
        mVCodeSDkVerCode = VersionInfo.getSdkVersionCode();
        mVCodeImplVerCode = VersionInfo.getImplVersionCode();
        mSoftVersion = SystemUtil.getSoftwareVersion();
        mPid = android.os.Process.myPid();
        mPkgName = context.getPackageName();
        mVersionName = PackageUtil.getAppVersionName(context);
        mVersionCode = PackageUtil.getAppVersionCode(context);
        mCrashType = crashType;
        mForeground = foreground;
        mThreadName = threadName;
        mProcessName = ProcessUtil.myProcessName();
        mStackTraceHash = stackTrackHash;
        mStackTrace = stackTrace;
        mFullHash = computeFullHash();
        mModuleId = TrackerConfigImpl.getInstance().getModuleId();
        // A new record counts as one occurrence.
        mNumber = 1;
    }

    /**
     * 用"&"拼接以下字段并计算哈希
	 * (tp)&(vs)&(vi)&(sv)&(pkg)&(vn)&(vc)&(fg)&(pn)&(sth)&(mid)&
     */
    private String computeFullHash() {
        // 24 is only the starting capacity and the builder grows as needed. Numbers are appended
        // in decimal and null strings as "null". For example, crash type 2 gives a string that
        // starts with "2&", and foreground 1 appears as "&1&" right after the version code.
        StringBuilder sb = new StringBuilder(24);
        sb.append(mCrashType).append("&");
        sb.append(mVCodeSDkVerCode).append("&");
        sb.append(mVCodeImplVerCode).append("&");
        sb.append(mSoftVersion).append("&");
        sb.append(mPkgName).append("&");
        sb.append(mVersionName).append("&");
        sb.append(mVersionCode).append("&");
	    sb.append(mForeground).append("&");
        sb.append(mProcessName).append("&");
        sb.append(mStackTraceHash).append("&");
	    sb.append(mModuleId).append("&");
        // The result depends only on the joined text, so the time, pid, thread name, stack trace
        // and count never affect it.
        return HashUtil.hash(sb.toString());
    }

    /**
     * @return 获取当前crash的数目
     */
    public int getNumber() {
        return mNumber;
    }

    /**
     * 更新当前crash的数目
     * @param number 当前crash的数目
     */
    public void setNumber(int number) {
        mNumber = number;
    }

    public String getFullHash() {
        return mFullHash;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public String getSoftVersion() {
        return mSoftVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.mSoftVersion = softVersion;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int pid) {
        this.mPid = pid;
    }

    public long getVCodeSDkVerCode() {
        return mVCodeSDkVerCode;
    }

    public void setVCodeSDkVerCode(long sdkVersionCode) {
        this.mVCodeSDkVerCode = sdkVersionCode;
    }

    public long getVCodeImplVerCode() {
        return mVCodeImplVerCode;
    }

    public void setVCodeImplVerCode(long implVersionCode) {
        this.mVCodeImplVerCode = implVersionCode;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public long getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(long versionCode) {
        this.mVersionCode = versionCode;
    }

    public String getStackTrace() {
        return mStackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.mStackTrace = stackTrace;
    }

    /**
     * Replaces the stored hash as given. Changing a hashed field through its setter, for example
     * setPkgName, does not refresh it.
     */
    public void setFullHash(String fullHash) {
        this.mFullHash = fullHash;
    }

    public String getStackTraceHash() {
        return mStackTraceHash;
    }

    public void setStackTraceHash(String stackTraceHash) {
        this.mStackTraceHash = stackTraceHash;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public void setThreadName(String threadName) {
        this.mThreadName = threadName;
    }

    public int getCrashType() {
        return mCrashType;
    }

    /**
     * The crash type is the first part of the full hash, but changing it here does not recompute
     * mFullHash.
     */
    public void setCrashType(int crashType) {
        this.mCrashType = crashType;
    }

    public int getForeground() {
        return mForeground;
    }

    public void setForeground(int foreground) {
        this.mForeground = foreground;
    }

    public String getProcessName() {
        return mProcessName;
    }

    public void setProcessName(String processName) {
        this.mProcessName = processName;
    }

    public String getModuleId() {
        return mModuleId;
    }

    /**
     * The module id is part of the full hash, but changing it here does not recompute mFullHash.
     */
    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }
}
