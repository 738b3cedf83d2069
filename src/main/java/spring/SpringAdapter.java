package spring;

import com.facebook.rebound.Spring;

/**
 * A helper class that exposes convenient noop callbacks.
 *
 */
public abstract class SpringAdapter implements SpringListener {
    /**
     * Called whenever the spring position is updated.
     *
     * @param spring updating spring
     */
    @Override
    public void onSpringUpdate(Spring spring) {}

    /**
     * Called whenever the spring reaches resting state.
     *
     * @param spring spring at rest
     */
    @Override
    public void onSpringAtRest(Spring spring) {}

    /**
     * Called whenever the spring is activated.
     *
     * @param spring activated spring
     */
    @Override
    public void onSpringActivate(Spring spring) {}
}
