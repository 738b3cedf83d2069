/*
 * Maintains an msc directory that holds an msc.cfg file and msc.log files, keeping all state in
 * static fields guarded by the class lock. procMscCfg resolves the directory once, from the
 * work_dir global parameter or else external storage, then creates or deletes msc.cfg according to
 * the control value and records that value. procMscLog acts only after 1 has been recorded: it
 * deletes stray files and trims the log files to a maximum count. Setting enabled to false makes
 * both methods return at once.
 */
package com.solnetor.speechsdk.core;

import android.os.Environment;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MscFileManager {

	public static final String EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String MSC_CFG_RELATIVE_PATH = "config" + File.separator
			+ "msc.cfg";
	public static boolean enabled = true;
	/**
	 * Starts at 2, which makes procMscLog return early until procMscCfg stores 1.
	 */
	public static int mscLogCtrl = 2;
	public static String mscDirPath = null;

	public static void procMscCfg(int logMscCtrl) {
		synchronized (MscFileManager.class) {
			if (!enabled)
				return;

			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug("LogFileMgr", "procMscCfg | logMscCtrl = " + logMscCtrl);
			}

			// The directory is resolved only once, so later changes to work_dir have no effect
			// while mscDirPath is set.
			if (TextUtils.isEmpty(mscDirPath)) {

				ParamMap _globalParams = UploadData.getGlobalParams();
				String _workPath = _globalParams != null ? _globalParams.getValue("work_dir") : null;
				String _extStorageDir = TextUtils.isEmpty(_workPath) ? EXTERNAL_STORAGE_DIR : _workPath;
				String _dirPath = _extStorageDir + File.separator + "msc";

				@SuppressWarnings("unused")
				boolean _isMkdir = new File(_dirPath).mkdirs();
				mscDirPath = _dirPath;
			}

			String _cfgFilePath = mscDirPath + File.separator + "msc.cfg";
			File _cfgFile = new File(_cfgFilePath);
			// A value of 0 removes msc.cfg, and 1 copies it in when it is missing or empty. Any
			// other value leaves the file alone but is still recorded below.
			if (0 == logMscCtrl) {
				if (_cfgFile.exists()) {
					@SuppressWarnings("unused")
					boolean _isDel = _cfgFile.delete();
					if (3 >= Logger2.getLogLevel()) {
						Logger2.debug("LogFileMgr", "delete " + _cfgFilePath);
					}
				} else {
					if (3 >= Logger2.getLogLevel()) {
						Logger2.debug("LogFileMgr", _cfgFilePath + " not exist");
					}
				}
			} else if (1 == logMscCtrl) {
				if (!_cfgFile.exists() || 0 == _cfgFile.length()) {
					boolean _isSuccess = FileUtils.copyFile(SpeechFactory.mAppCtx, _cfgFilePath, MSC_CFG_RELATIVE_PATH);
					if (3 >= Logger2.getLogLevel()) {
						Logger2.debug("LogFileMgr", "copy " + _cfgFilePath + " isSucceeded = " + _isSuccess);
					}
				} else {
					if (3 >= Logger2.getLogLevel()) {
						Logger2.debug("LogFileMgr", _cfgFilePath + " exists");
					}
				}
			}
			mscLogCtrl = logMscCtrl;
		}
	}

	public static void procMscLog(int mscLogMaxCount) {
		synchronized (MscFileManager.class) {

			if (!enabled)
				return;

			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug("LogFileMgr", "procMscLog | LogMscCtrl = " + mscLogCtrl + ", mscLogMaxCount = " + mscLogMaxCount);
			}

			if (1 != mscLogCtrl)
				return;

			if (TextUtils.isEmpty(mscDirPath)) {
				Logger2.error("LogFileMgr", "procMscLog | MscDirPath is empty");
				return;
			}

			if (1 > mscLogMaxCount) {
				Logger2.warn("LogFileMgr", "procMscLog | mscLogMaxCount 1 > " + mscLogMaxCount + ", set to 1");
				mscLogMaxCount = 1;
			}

			File[] _files = new File(mscDirPath).listFiles();
			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug("LogFileMgr", "procMscLog | files.length = " + (null == _files ? 0 : _files.length));
			}

			if (null == _files || 0 == _files.length)
				return;

			List<File> _logFileList = new ArrayList<File>();
			// Files named msc.log* are kept for trimming. Other plain files except msc.cfg are
			// deleted, and directories are left in place.
			for (File f : _files) {
				String _name = f.getName();
				if (_name.startsWith("msc.log")) {
					_logFileList.add(f);
				} else if (!f.isDirectory() && !"msc.cfg".equals(_name)) {
					f.delete();
				}
			}

			final int _logFilesSize = _logFileList.size();
			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug("LogFileMgr", "procMscLog | mscLogFilesSize = " + _logFilesSize);
			}

			if (mscLogMaxCount < _logFilesSize) {
				Collections.sort(_logFileList);
				// After a name sort, index 0 is always kept and the next size minus max entries
				// are deleted. For example, five log files with max 2 delete indexes 1 to 3 and
				// keep 0 and 4.
				for (int i = 1; i < _logFilesSize - mscLogMaxCount + 1; i++) {
					File file = _logFileList.get(i);
					file.delete();
					Logger2.debug("LogFileMgr", "procMscLog | delete " + file);
				}
			}
		}
	}

}
