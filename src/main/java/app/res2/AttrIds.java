package app.res2;

/**
 * Raw attribute resource id.
 */
public abstract class AttrIds {

    /**
     * Hard-coded id that does not follow resource changes; it must match the compiled resources.
     */
    public static final int attrId = 0x7f04031b;
}
