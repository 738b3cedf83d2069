/*
 * Ties analytics reporting to user consent. The tracker is set up only after the user has
 * confirmed, and each event is sent only when consent, a non-test run and the improved-experience
 * setting all hold. initTracker gives the tracker an identifier provider whose getters the library
 * calls. setDataEvent and setTraceEvent check their conditions in a fixed order and log the first
 * one that fails.
 */
package app.util;

import android.app.Application;
import android.util.FtDeviceInfo;

import com.vivo.identifier.IdentifierManager;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.identifier.IIdentifier;
import com.vivo.tormevan.app.TormeVanApp;

import java.util.Map;

public class VivoDataReportUtil {
    private static final String TAG = "VivoDataReportUtil";

    /**
     * Without confirmation it only logs, so the tracker is set up only by a call made after the
     * user confirms.
     */
    public static void initTracker(Application application) {
        if (!PermissionUtils.isUserConfirmed()) {
            TormeVanLog.logDebug(TAG, "InstructionDialog is not show");
        } else {
            TrackerConfig.init(application, false, new IIdentifier() {
                @Override
                public String getSN() {
                    // The serial number is supplied only on tablets; other devices get null.
                    return SpecialStateUtil.isTablet() ? DeviceIdUtils.getSn() : null;
                }

                @Override
                public String getAaid() {
                    return IdentifierManager.getAAID(TormeVanApp.getAppContext());
                }

                @Override
                public String getEmmcid() {
                    // An empty eMMC id falls back to the UFS id.
                    String mmcId = FtDeviceInfo.getEmmcId();
                    if (mmcId.equals("")) {
                        return FtDeviceInfo.getUFSId();
                    }
                    return mmcId;
                }

                @Override
                public String getDid() {
                    return DeviceIdUtils.getDid();
                }

                @Override
                public String getGuid() {
                    return IdentifierManager.getGUID(TormeVanApp.getAppContext());
                }

                @Override
                public String getVaid() {
                    return IdentifierManager.getVAID(TormeVanApp.getAppContext());
                }

                // ASID is never supplied, and neither is GAID below.
                @Override
                public String getAsid() {
                    return null;
                }

                @Override
                public String getOaid() {
                    return IdentifierManager.getOAID(TormeVanApp.getAppContext());
                }

                @Override
                public String getGaid() {
                    return null;
                }
            });
        }
    }

    /**
     * Unlike setTraceEvent, the event ID is not checked here, so a null or empty ID reaches the
     * tracker unchanged.
     */
    public static void setDataEvent(String eventID, String fileName, byte[] data) {
        if (!PermissionUtils.isUserConfirmed()) {
            TormeVanLog.logDebug(TAG, "InstructionDialog is not show");
        } else if (TormeVanUtils.getAutoTest()) {
            TormeVanLog.logDebug(TAG, "AutoTest is going,ignore!!");
        } else if (!SpecialStateUtil.isImprovedUserExperience()) {
            TormeVanLog.logDebug(TAG, "UEI is not open!");
        } else {
            TormeVanLog.logDebug(TAG, "setDataEvent eventID = " + eventID + ", fileName =" + fileName);
            Tracker.onDataEvent(new DataEvent(eventID, fileName, data));
        }
    }

    /**
     * Same consent, test and experience checks as setDataEvent, plus a final one that rejects a
     * null or empty event ID.
     */
    public static void setTraceEvent(String eventID, Map<String, ?> params) {
        if (!PermissionUtils.isUserConfirmed()) {
            TormeVanLog.logDebug(TAG, "InstructionDialog is not show");
        } else if (TormeVanUtils.getAutoTest()) {
            TormeVanLog.logDebug(TAG, "AutoTest is going,ignore!!");
        } else if (!SpecialStateUtil.isImprovedUserExperience()) {
            TormeVanLog.logDebug(TAG, "UEI is not open!");
        } else if (eventID == null || eventID.equals("")) {
            TormeVanLog.logDebug(TAG, "eventId is invalid!");
        } else {
            TormeVanLog.logDebug(TAG, "setTraceEvent eventID = " + eventID + ", params =" + params);
            Tracker.onTraceEvent(new TraceEvent(eventID, params));
        }
    }
}
