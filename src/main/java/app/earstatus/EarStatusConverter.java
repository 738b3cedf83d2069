/*
 * Maps the earbud status setting to a wear state with one stateless static conversion.
 */
package app.earstatus;

/**
 * Turns the earbud status setting into the wear state the wakeup code reads. The setting packs one
 * bit per earbud (bit 0 left, bit 1 right, set while that earbud is in the ear); the wear state is
 * 1 while at least one earbud is worn and 0 otherwise.
 */
public class EarStatusConverter {
    public static int convert(int status) {
        // Only bits 0 and 1 count: status 2 gives 1, and status 4 gives 0.
        return (status & 0x3) != 0 ? 1 : 0;
    }
}
