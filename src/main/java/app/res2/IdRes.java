package app.res2;

/**
 * Raw view id resource.
 */
public abstract class IdRes {

    /**
     * Hard-coded id that does not follow resource changes; it must match the compiled resources.
     */
    public static final int viewId = 0x7f0a01bf;
}
