/*
 * Three modes carrying fixed int codes; fromInt maps a code back and returns null for an unknown
 * one, and only RssiOnly and RssiAndCount answer true to shouldAutoClearOutOfRange.
 */
package app.device;

public enum AutoClearMode {

    RssiOnly(0),
    RssiAndCount(1),
    Time(2);

    private int intVal;

    private AutoClearMode(int i) {
        intVal = i;
    }

    public static AutoClearMode fromInt(int n) {

        for (AutoClearMode mode : values()) {
            if (mode.intVal() == n)
                return mode;
        }

        return null;
    }

    public final int intVal(){return intVal;}

    public boolean shouldAutoClearOutOfRange(){
        switch(this) {
            case RssiAndCount:
                    return true;
            case RssiOnly:
                return true;
            default:
                return false;
        }
    }
}
