/*
 * Holds one fixed integer constant, which is assigned once in a static initializer.
 */
package R;

public abstract class LayoutIds {
    public static final int splashLayout;

    static {
        splashLayout = 2131362760;
    }
}
