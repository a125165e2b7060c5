package architectury_inject_deepin_common_b4a50b8112944411ba6c82d220cd11cc_ef78819ea3ecaf05a08c9a7d719d24316b5d1949a4fac54736585913bcc19509deepincommon3101201devjar;

/**
 * Always reports the fabric target; nothing is looked up at runtime.
 */
public final class PlatformMethods {
    /**
     * Returns the target environment for this platform.
     *
     * @return The current target name ({@code "fabric"}).
     */
    public static String getCurrentTarget() {
        return "fabric";
    }
}
