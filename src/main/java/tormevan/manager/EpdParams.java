/*
 * Parses an XML config once, when the single instance is built, and exports its "sml_onlineEPD"
 * container as a Bundle. Each ONLINEEPDConfigurationKey becomes one entry, read and stored with
 * the getter that matches its declared value type. There are three outcomes: a fresh empty Bundle
 * when no config was parsed, the shared Bundle.EMPTY when the container is absent, and a filled
 * Bundle otherwise.
 */
package tormevan.manager;

import android.os.Bundle;

import com.vivo.voicewakeup.xmlhelper.Container;

import java.io.File;

import app.util.PathUtils;
import app.util.TormeVanLog;
import tormevan.sml.SmlConfig;
import tormevan.sml.SmlConfigParser;

public class EpdParams {
    private static final String TAG = "b";
    private static EpdParams instance;
    // Preset values; nothing in this class reads them.
    private final int presetValue16 = 16;
    private final int presetValue4 = 4;
    private final int presetValue80 = 80;
    private final int presetValue20 = 20;
    private final int presetValue548 = 548;
    private final int presetValue19 = 19;
    private final int presetValue14 = 14;
    private final int presetValue760 = 760;
    private final int presetValue20Repeat = 20;
    private final int presetValue7 = 7;
    private final int presetValue9 = 9;
    private final int presetValue200 = 200;
    private final int presetValue1284 = 1284;
    private final int presetValue1492 = 1492;
    private SmlConfig smlConfig;

    private EpdParams() {
        // The file is read only here, so later edits to sml_config.xml are not seen by this
        // instance; a null result makes every export empty.
        this.smlConfig = new SmlConfigParser(PathUtils.getNameSecond() + File.separator + "sml_config.xml").parse();
        TormeVanLog.logDebug(TAG, "SMLParametersManager mSMLConfig = " + this.smlConfig);
    }

    public static EpdParams getInstance() {
        // Built and parsed on the first call, then reused; the check is not synchronized.
        if (instance == null) {
            instance = new EpdParams();
        }
        return instance;
    }

    public Bundle getOnlineEdpParams() {
        SmlConfig smlConfig = this.smlConfig;
        if (smlConfig == null) {
            TormeVanLog.logDebug(TAG, "getOnlineEDPParams mSMLConfig null");
            // This path returns a new Bundle, while a missing container returns the shared
            // Bundle.EMPTY instead.
            return new Bundle();
        }
        Container onlineEPDServiceParams = smlConfig.getContainer("sml_onlineEPD");
        if (onlineEPDServiceParams != null) {
            Bundle bundle = new Bundle();
            for (Container.ONLINEEPDConfigurationKey key : Container.ONLINEEPDConfigurationKey.values()) {
                // A value type outside these four cases is skipped, so that key is absent from the
                // Bundle.
                switch (key.getValueType()) {
                    case INTEGER:
                        bundle.putInt(key.getKey(), onlineEPDServiceParams.getInt(key.getKey()));
                        break;
                    case FLOAT:
                        bundle.putFloat(key.getKey(), onlineEPDServiceParams.getFloat(key.getKey()));
                        break;
                    case BOOLEAN:
                        bundle.putBoolean(key.getKey(), onlineEPDServiceParams.getBoolean(key.getKey()));
                        break;
                    case STRING:
                        bundle.putString(key.getKey(), onlineEPDServiceParams.getString(key.getKey()));
                        break;
                    default:
                        break;
                }
            }
            return bundle;
        }
        return Bundle.EMPTY;
    }
}
