/*
 * Drives a self-update. checkUpgrade asks the upgrade client for a new version and downloads it
 * when one exists. The package is then installed silently, and the service is scheduled to start
 * five seconds later. Static flags carry state across the asynchronous callbacks: downloading
 * marks a download in flight, downloaded marks a finished package waiting to install, and
 * installPending records that the upgrade was put off and should be tried again, as on mobile data
 * or during training. isInstallPending exposes that flag to callers.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vivo.identifier.IdentifierManager;
import com.vivo.upgrade.library.VivoUpgradeClient;
import com.vivo.upgrade.library.callback.OnCheckUpgradeListener;
import com.vivo.upgrade.library.callback.OnDownloadListener;
import com.vivo.upgrade.library.callback.OnInstallListener;
import com.vivo.upgrade.library.data.AppUpgradeInfo;
import com.vivo.upgrade.library.data.Identifier;
import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.services.SoundTriggerWrapperService;

import app.wakeup.WakeupConfigManager;

public class ApkUpdateUtil {
	private static boolean downloading;
	private static boolean downloaded;
	private static boolean installPending;
	/**
	 * Last progress value that was logged; onProgress measures each new report against it.
	 */
	private static float downloadProgress;

	static void startDownload() {
		downloadApk();
	}

	static void installIfReady() {
		installApk();
	}

	public static void cancelDownload() {
		// Set before the check, so any cancel request marks the upgrade as pending even when no
		// download is running.
		installPending = true;
		if (downloading) {
			downloading = false;
			try {
				// Errors from the client's cancel are swallowed; downloading has already been
				// cleared.
				VivoUpgradeClient.cancelDownload();
			} catch (Exception e) {}
		}
	}

	public static void checkUpgrade() {
		// A package finished earlier is installed first; installApk itself defers while training
		// is active.
		if (downloaded) {
			installApk();
		}

		// Both gates return without touching installPending, so a blocked check is not marked for
		// retry.
		if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn() &&
				!WakeupConfigManager.isBrightenWakeupDialogShown()) {
			TormeVanLog.logWarn("ApkUpdateUtil", "onCheckUpgrade: getBrightenWakeupFlag is false!");
			return;
		}

		if (!SpecialStateUtil.shouldShowInstructionDialog()) {
			TormeVanLog.logWarn("ApkUpdateUtil", "onCheckUpgrade: isShowUerInstructionDialog is false!");
			return;
		}

		int type = getNetworkType();
		TormeVanLog.logInfo("ApkUpdateUtil",  "onCheckUpgrade type : " + type);
		// Mobile data, type 2, skips the check and leaves the upgrade pending for a later call.
		if (type == 2) {
			installPending = true;
			return;
		}

		try {
			// Identifiers handed to the client: IMEI from DeviceIdUtils, GUID and VAID from
			// IdentifierManager, the inherited GAID, and a GAID flag that is never limited.
			Identifier identifier = new Identifier() {
				@Override
				public String getImei() {
					return DeviceIdUtils.getImei();
				}

				@Override
				public String getGuid() {
					return IdentifierManager.getGUID(TormeVanApp.getAppContext());
				}

				@Override
				public String getVaid() {
					return IdentifierManager.getVAID(TormeVanApp.getAppContext());
				}

				@Override
				public String getGaid() {
					return super.getGaid();
				}

				@Override
				public boolean getGaidLimited() {
					return false;
				}
			};
			VivoUpgradeClient.init(TormeVanApp.getAppContext(), identifier);
			VivoUpgradeClient.setDebugMode(false);
			VivoUpgradeClient.checkUpgrade(new OnCheckUpgradeListener() {
			    @Override
			    public void onCheckUpgrade(int code, AppUpgradeInfo info) {
					TormeVanLog.logInfo("ApkUpdateUtil", "onCheckUpgrade code : " + code);
					// Any code not listed here leaves every flag as it was.
					switch (code) {
						case  0:
							startDownload();
							break;
						case 2:
						case 5:
						case 6:
							installPending = false;
							break;
						case 3:
							installPending = true;
							break;
						case 7:
							installIfReady();
							break;
			        }
			    }
			});
		} catch (Exception e) {
			TormeVanLog.logError("ApkUpdateUtil",  "checkUpdate Exception e = " + e);
		}
	}

	private static void downloadApk() {
		// Checked again because this is reached from the check callback, not straight after the
		// check in checkUpgrade.
		if (getNetworkType() == 2) {
			installPending = true;
			return;
		}
		downloading = true;
		VivoUpgradeClient.downloadApk(new OnDownloadListener() {
			@Override
			public void onApkDownload(int code, String s) {
				TormeVanLog.logInfo("ApkUpdateUtil", "onApkDownload code : " + code + " , s : " + s);
				// Cleared for every result code, so no download result leaves the flag set.
				downloading = false;
				switch (code) {
					case 0:
						// Set before installing, so if installApk defers for training the finished
						// package is remembered and the next checkUpgrade installs it.
						downloaded = true;
						installIfReady();
						break;
					case 2:
					case 9:
						installPending = true;
						break;
					case 5:
					case 6:
					case 7:
						installPending = false;
						break;
				}
			}

			@Override
			public void onProgress(float progress) {
				// Logs only when progress moved at least 0.1 from the last logged value. Starting
				// from 0.0, a report of 0.05 is skipped, while 0.12 is logged and becomes the new
				// reference.
				if (Math.abs(downloadProgress - progress) >= 0.1f) {
					downloadProgress = progress;
					TormeVanLog.logDebug("ApkUpdateUtil", "onApkDownload onProgress : " + progress);
				}
			}
		});
	}

	/**
	 * Returns 0 for no active network, a network that is not connected, or any other type. Returns
	 * 1 for Wi-Fi or Bluetooth and 2 for mobile; callers treat 2 as a reason to defer.
	 */
	public static int getNetworkType() {
		NetworkInfo networkInfo = ((ConnectivityManager) TormeVanApp.getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkInfo == null) {
			return 0;
		}

		int result = 0;
		if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
					|| networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
				result = 1;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				result = 2;
			}
		}

		return result;
	}

	public static boolean isInstallPending() {
		return installPending;
	}

	private static void installApk() {
		// While training runs or is pending, installPending stays set for a later retry and
		// downloaded stays true.
		if (TormeVanUtils.getTrainingActive() || TormeVanUtils.getTrainingPending()) {
			TormeVanLog.logInfo("ApkUpdateUtil", "ApkUpdateUtil need wait until activity exit!");
			installPending = true;
			return;
		} else {
			TormeVanLog.logInfo("ApkUpdateUtil", "ApkUpdateUtil installed!");
		}
		// Cleared before the install starts; the install callback only logs its result and changes
		// neither flag.
		installPending = false;
		downloaded = false;

		// Schedule the service with command -100 to run 5s from now, then install silently.
		Intent restartIntent = new Intent(TormeVanApp.getAppContext(), SoundTriggerWrapperService.class);
		restartIntent.putExtra("wakeup_cmd", -100);
		// FLAG_ONE_SHOT lets the intent fire once, and setExactAndAllowWhileIdle with RTC_WAKEUP
		// fires it even when the device is idle. The alarm is set before installSilent, whatever
		// the install outcome.
		PendingIntent pendingIntent = PendingIntent.getService(TormeVanApp.getAppContext(), 0, restartIntent,
				PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) TormeVanApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 1000),
				pendingIntent);

		VivoUpgradeClient.installSilent(new OnInstallListener() {
			@Override
			public void onInstall(String node, boolean success) {
				TormeVanLog.logDebug("ApkUpdateUtil", "onInstall success : " + success);
			}
		});
	}
}
