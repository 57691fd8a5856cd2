/*
 * Holds one static flag for the whole process, which reset sets back to false.
 */
package state;

/**
 * The licence check's state for this process. Exit from the error dialog resets it, so a new session
 * starts from a fresh check.
 */
public final class PiracyCheckState {

    public static boolean checked;

    private PiracyCheckState() {
    }

    public static void reset() {
        checked = false;
    }
}
