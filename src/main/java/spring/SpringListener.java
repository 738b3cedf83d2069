package spring;

import com.facebook.rebound.Spring;

/**
 * Interface for receiving callbacks when spring state changes.
 */
public interface SpringListener {

    void onSpringActivate(Spring spring);

    void onSpringUpdate(Spring spring);

    void onSpringAtRest(Spring spring);

    /**
     * SpringAdapter gives this method no empty body, so its subclasses must implement it.
     */
    void onSpringEndStateChange(Spring spring);
}
