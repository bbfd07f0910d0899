// Stand-in for the messenger client's power saving switches (not the client): the saved set of
// enabled animation and effect flags; battery saving turns them all off.
package org.telegram.messenger;

public class LiteMode {
    public static final int FLAG_LIQUID_GLASS = 1 << 18;
    public static final int FLAGS_ALL = (1 << 19) - 1;

    /** The flags as saved, and whether the battery saver is on. */
    public static int saved = FLAGS_ALL & ~FLAG_LIQUID_GLASS;
    public static boolean batterySaving;

    public static int getValue(boolean ignorePowerSaving) {
        return batterySaving && !ignorePowerSaving ? 0 : saved;
    }

    public static boolean isEnabled(int flag) {
        return (getValue(false) & flag) != 0;
    }
}
