/*
 * Holds one integer resource id, assigned once when the class loads.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131820593;
    }
}
