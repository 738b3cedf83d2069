/*
 * Operations a sound-trigger engine exposes: model activity checks, status listeners, model info
 * keyed by UUID, and reset; createEngine returns one of these.
 */
package app.wakeup2;

import android.hardware.soundtrigger.SoundTrigger;

import com.vivo.tormevan.model.ModelInfo;

import java.util.Map;
import java.util.UUID;

public interface SoundTriggerController {

    boolean isModelActive(int id);

    void addStatusListener(SoundTrigger.StatusListener listener);

    Map<UUID, ModelInfo> getModelInfos();

    void reset();
}
