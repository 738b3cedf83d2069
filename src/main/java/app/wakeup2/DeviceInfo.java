/*
 * Picks and caches the sound-trigger engine for the device. Chip type and device model are read
 * from system properties once when the class loads. getSysType maps them to a code from 0 to 3,
 * and createEngine builds the matching SoundTriggerController for a code. Both methods write the
 * shared static sysType.
 */
package app.wakeup2;

import android.content.Context;

import app.mtk.MtkWakeupEngine;
import app.util.SystemPropertiesUtils;
import app.util.TormeVanLog;

public class DeviceInfo {
    private static volatile DeviceInfo instance;
    private static int sysType = 2;
    private static String chipType = SystemPropertiesUtils.getString("persist.vivo.tormevan.chip.type", "none");
    private SoundTriggerController engine;
    private static String deviceModel = readDeviceModel();

    public static int getSysType() {
        switch (chipType){
            case "kownles":
                sysType = 0;
                break;
            case "samsung":
            case "solnetor":
                sysType = 1;
                break;
            case "qcom":
                sysType = 2;
                break;
            case "mtk":
                sysType = 3;
                break;
            // With no chip type configured, the model prefix decides: model "PD1809A" gives 0,
            // while a model matching no prefix leaves sysType at its previous value.
            case "none":
                // 未配置芯片类型时按机型判断
                if (deviceModel.startsWith("PD1824")) {
                    sysType = 2;
                } else if (deviceModel.startsWith("PD1805") || deviceModel.startsWith("PD1806") || deviceModel.startsWith("PD1809")
                || deviceModel.startsWith("PD1821") || deviceModel.startsWith("PD1829")
                || deviceModel.startsWith("PD1836")) {
                    sysType = 0;
                }
                break;
            default:
                break;
        }
        TormeVanLog.logDebug("SoundTriggerWrapperFactory","getCurrentSysType is : " + sysType);

        return sysType;
    }

    /**
     * The volatile field lets the unlocked first check see a fully built instance, and the lock
     * lets only one thread create it.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public static String getDeviceModel() {
        return deviceModel;
    }

    public static String readDeviceModel() {
        String model = SystemPropertiesUtils.getString("ro.product.model.bbk", "unknown");
        // Falls back to the second property only when the first is missing; if both are missing
        // the result stays "unknown".
        if ("unknown".equals(model)) {
            model = SystemPropertiesUtils.getString("ro.vivo.product.model", "unknown");
        }
        return model;
    }

    public SoundTriggerController createEngine(Context context, int type) {
        // A new engine is built when none exists or the requested code differs from sysType;
        // otherwise the cached one is returned. Any code outside 0 to 3 gets the code-1 wrapper
        // and is stored as 1, so createEngine(ctx, 7) followed by createEngine(ctx, 1) returns the
        // same object.
        if (engine == null || type != sysType) {
            switch (type) {
                case 0:
                    engine = new pelvalin.SoundTriggerWrapper(context);
                    break;

                case 2:
                    engine = new sva.SoundTriggerWrapper(context);
                    break;

                case 1:
                    engine = new tormevan.soundtrigger.SoundTriggerWrapper(context);
                    break;

                case 3:
                    engine = new MtkWakeupEngine(context);
                    break;

                default:
                    engine = new tormevan.soundtrigger.SoundTriggerWrapper(context);
                    type = 1;
                    break;
            }
        }
        sysType = type;

        return engine;
    }

    private DeviceInfo() {}
}
