/*
 * Initializes a scene-awareness SDK and a data tracker once two user-facing conditions are met,
 * then answers home, office and car questions from the scene system. The scene handle is a static
 * field set only by initSceneSdk, so each query returns false until initThirdPartySdk has run to
 * completion. A query also returns false unless the SDK reports result code 200.
 */
package tormevan.manager;

import com.vivo.aisdk.AISdkManager;
import com.vivo.aisdk.scenesys.SceneFrame;
import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.tormevan.app.TormeVanApp;

import app.util.SpecialStateUtil;
import app.util.VivoDataReportUtil;
import app.util.TormeVanLog;
import app.wakeup.WakeupConfigManager;

public class SceneDetector {
    /**
     * Stays null until initSceneSdk runs.
     */
    private static SceneFrame sceneFrame;

    private static final class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, and class initialization makes
         * the instance creation happen once even across threads.
         */
        static final SceneDetector instance = new SceneDetector();
    }

    public static SceneDetector getInstance() {
        return SingletonHolder.instance;
    }

    private void initSceneSdk() {
        new AISdkManager.Builder().context(TormeVanApp.getInstance()).userId("com.vivo.voicewakeup").appId("YOUR_APP_ID").init();
        sceneFrame = (SceneFrame) AISdkManager.useSceneSys();
    }

    public void initThirdPartySdk() {
        // Initialization continues if the enhance switch is off, or if it is on and the brighten
        // dialog has already been shown.
        if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn() && !WakeupConfigManager.isBrightenWakeupDialogShown()) {
            TormeVanLog.logWarn("ThirdPartySdkManager", "initThirdPartySdk: getBrightenWakeupFlag is false!");
            return;
        }
        if (!SpecialStateUtil.shouldShowInstructionDialog()) {
            TormeVanLog.logWarn("ThirdPartySdkManager", "initThirdPartySdk: isShowUerInstructionDialog is false!");
            return;
        }
        initSceneSdk();
        VivoDataReportUtil.initTracker(TormeVanApp.getInstance());
    }

    public boolean isAtHome() {
        Bool homeResult;
        boolean atHome = false;
        // The SDK is asked only when sceneFrame is set, and its value is used only with result
        // code 200; for example, code 500 leaves atHome false.
        if (!(sceneFrame == null || (homeResult = sceneFrame.isAtHome()).getResultCode() != 200)) {
            atHome = homeResult.value();
        }
        TormeVanLog.logDebug("ThirdPartySdkManager", "isAtHome : " + atHome);
        return atHome;
    }

    public boolean isAtOffice() {
        Bool officeResult;
        boolean atOffice = false;
        if (!(sceneFrame == null || (officeResult = sceneFrame.isAtOffice()).getResultCode() != 200)) {
            atOffice = officeResult.value();
        }
        TormeVanLog.logDebug("ThirdPartySdkManager", "isAtOffice : " + atOffice);
        return atOffice;
    }

    private SceneDetector() {
    }

    public boolean isCarScene() {
        Bool carResult;
        boolean inCar = false;
        if (!(sceneFrame == null || (carResult = sceneFrame.isInCarMode()).getResultCode() != 200)) {
            inCar = carResult.value();
        }
        TormeVanLog.logDebug("ThirdPartySdkManager", "isCarScene : " + inCar);
        return inCar;
    }

    /** Neither at home nor at the office, as far as the scene system knows. */
    public boolean isUnknownScene() {
        // isAtOffice is called only when isAtHome returns false, and car mode plays no part.
        return !isAtHome() && !isAtOffice();
    }
}
