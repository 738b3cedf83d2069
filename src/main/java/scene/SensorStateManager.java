/*
 * Tracks whether the proximity sensor reports something close, as a 0/1 state that any thread can
 * poll through one shared instance. The instance registers itself with the sensor service once,
 * when first requested, using the application context. From then on onSensorChanged rewrites state
 * on each reading, and getState returns the latest value. On a device without a proximity sensor
 * no readings arrive, so state stays 0.
 */
package scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.vivo.tormevan.app.TormeVanApp;

/**
 * Watches the proximity sensor: state 1 while the microphone side is covered (the phone is in a
 * pocket or face down), 0 otherwise. Training is deferred while it is covered.
 */
public class SensorStateManager implements SensorEventListener {
    private static volatile SensorStateManager instance;
    /**
     * Volatile because sensor callbacks write it while callers on other threads read it.
     */
    private volatile int state = 0;

    private SensorStateManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        if (proximity != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static SensorStateManager getInstance() {
        if (instance == null) {
            synchronized (SensorStateManager.class) {
                if (instance == null) {
                    instance = new SensorStateManager(TormeVanApp.getAppContext());
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * Tells the user to uncover the phone.
     */
    public void showDialog() {
        Context context = TormeVanApp.getAppContext();
        Toast.makeText(context, context.getString(com.vivo.tormevan.R.string.training_sensor_covered_tip), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // A reading below the sensor's maximum range counts as near: with a maximum of 5, a
        // reading of 0 sets 1 and a reading of 5 sets 0.
        state = distance < event.sensor.getMaximumRange() ? 1 : 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
