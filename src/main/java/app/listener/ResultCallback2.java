/*
 * Callback receiving a service ID, an error ID and an extra Bundle, for results and statuses.
 */
package app.listener;

import android.os.Bundle;

public interface ResultCallback2 {
    void onResult(int serviceID, int errorID, Bundle aux_data);

    void onStatus(int serviceID, int errorID, Bundle aux_data);
}
