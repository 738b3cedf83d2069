/*
 * Holds a spring's tension and friction, set by the constructor, plus public stiffness, damping
 * and mode fields that callers assign.
 */
package spring;

/**
 * Spring config including tension and friction.
 */
public class SpringConfig {

    /**
     * One shared, mutable instance, so changing its fields affects every user of DEFAULT.
     */
    public static SpringConfig DEFAULT = new SpringConfig(176.0, 26.0);

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
        // Stiffness and damping stay 0.0 until assigned.
        mode = 0;
    }

    public String toString() {
        return new StringBuilder()
                .append("tension,friction=[")
                .append(tension).append(",").append(friction)
                .append("]")
                .append("stiffness,damping=[")
                .append(stiffness).append(",").append(damping)
                .append("]")
                .toString();
    }

    public double tension;
    public double friction;
    public int mode;
    public double stiffness;
    public double damping;
}
