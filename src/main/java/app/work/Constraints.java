/*
 * Value object describing the conditions a piece of work needs: charging, battery not low, storage
 * not low, device idle, a network type, and content URI triggers with two delays. Instances come
 * from Builder, whose package-visible fields are copied when building, from the copy constructor,
 * or from the no-argument constructor followed by setters. equals and hashCode both cover all
 * eight fields, so equal constraints hash alike. NONE is the all-defaults instance: nothing
 * required, network NOT_REQUIRED, empty triggers and both delays -1.
 */
package app.work;

import androidx.work.NetworkType;

public final class Constraints {

    public static final Constraints NONE = new Builder().build();

    private boolean requiresCharging;
    private boolean requiresStorageNotLow;
    private boolean requiresBatteryNotLow = false;

    private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
    /**
     * -1 is the default for both delays, kept by the no-argument constructor, Builder and NONE.
     */
    private long triggerContentUpdateDelay = -1;
    private long triggerMaxContentDelay = -1;
    private ContentUriTriggers contentUriTriggers = new ContentUriTriggers();
    private boolean requiresDeviceIdle = false;

    /**
     * Fields have package access and are read by Constraints(Builder). build returns a new
     * instance on each call, but every instance shares the builder's ContentUriTriggers object.
     */
    public static final class Builder {

        boolean requiresBatteryNotLow = false;
        boolean requiresCharging = false;
        boolean requiresDeviceIdle = false;
        NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
        boolean requiresStorageNotLow = false;
        long triggerContentUpdateDelay = -1;
        long triggerMaxContentDelay = -1;
        ContentUriTriggers contentUriTriggers = new ContentUriTriggers();

        public Constraints build() {
            return new Constraints(this);
        }
    }

    public Constraints() {
    }

    Constraints(Builder builder) {
        this.requiresBatteryNotLow = builder.requiresBatteryNotLow;
        this.requiresCharging = builder.requiresCharging;
        this.requiredNetworkType = builder.requiredNetworkType;
        this.requiresDeviceIdle = builder.requiresDeviceIdle;
        this.requiresStorageNotLow = builder.requiresStorageNotLow;
        this.contentUriTriggers = builder.contentUriTriggers;
        this.triggerContentUpdateDelay = builder.triggerContentUpdateDelay;
        this.triggerMaxContentDelay = builder.triggerMaxContentDelay;
    }

    /**
     * Copies the flags and network type, and shares the same ContentUriTriggers object rather than
     * copying it.
     */
    public Constraints(Constraints constraints) {
        this.requiresBatteryNotLow = constraints.requiresBatteryNotLow;
        this.requiresCharging = constraints.requiresCharging;
        this.requiredNetworkType = constraints.requiredNetworkType;
        this.requiresDeviceIdle = constraints.requiresDeviceIdle;
        this.requiresStorageNotLow = constraints.requiresStorageNotLow;
        this.contentUriTriggers = constraints.contentUriTriggers;
    }

    public ContentUriTriggers getContentUriTriggers() {
        return this.contentUriTriggers;
    }

    public NetworkType getRequiredNetworkType() {
        return this.requiredNetworkType;
    }

    public long getTriggerContentUpdateDelay() {
        return this.triggerContentUpdateDelay;
    }

    public long getTriggerMaxContentDelay() {
        return this.triggerMaxContentDelay;
    }

    /**
     * True only when at least one trigger is present; WorkRequest.Builder.build counts this
     * against expedited work.
     */
    public boolean hasContentUriTriggers() {
        return this.contentUriTriggers.size() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Constraints constraints = (Constraints) obj;
        // Network types are compared by identity, which is enough for enum constants.
        if (this.requiresBatteryNotLow != constraints.requiresBatteryNotLow || this.requiresCharging != constraints.requiresCharging || this.requiresDeviceIdle != constraints.requiresDeviceIdle || this.requiresStorageNotLow != constraints.requiresStorageNotLow || this.triggerContentUpdateDelay != constraints.triggerContentUpdateDelay || this.triggerMaxContentDelay != constraints.triggerMaxContentDelay || this.requiredNetworkType != constraints.requiredNetworkType) {
            return false;
        }
        // Triggers are compared last, through their own equals, once every scalar field has
        // matched.
        return this.contentUriTriggers.equals(constraints.contentUriTriggers);
    }

    public boolean requiresDeviceIdle() {
        return this.requiresDeviceIdle;
    }

    public boolean requiresBatteryNotLow() {
        return this.requiresBatteryNotLow;
    }

    public boolean requiresCharging() {
        return this.requiresCharging;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as h * 31 + value. requiredNetworkType must be non-null here.
        int hashCode = this.requiredNetworkType.hashCode() * 31;
        long longValue = this.triggerContentUpdateDelay;
        // Each long is reduced to an int by XOR of its high and low 32 bits. For the default -1
        // that is 0xFFFFFFFF00000000, which casts to the int 0.
        return ((((((((((((hashCode + (this.requiresBatteryNotLow ? 1 : 0)) * 31) + (this.requiresCharging ? 1 : 0)) * 31) + (this.requiresDeviceIdle ? 1 : 0)) * 31) + (this.requiresStorageNotLow ? 1 : 0)) * 31) + ((int) (longValue ^ (longValue >>> 32)))) * 31) + ((int) (this.triggerMaxContentDelay ^ (this.triggerMaxContentDelay >>> 32)))) * 31) + this.contentUriTriggers.hashCode();
    }

    public boolean requiresStorageNotLow() {
        return this.requiresStorageNotLow;
    }

    /**
     * Stores the given object by reference.
     */
    public void setContentUriTriggers(ContentUriTriggers contentUriTriggers) {
        this.contentUriTriggers = contentUriTriggers;
    }

    public void setRequiredNetworkType(NetworkType networkType) {
        this.requiredNetworkType = networkType;
    }

    public void setRequiresDeviceIdle(boolean requiresDeviceIdle) {
        this.requiresDeviceIdle = requiresDeviceIdle;
    }

    public void setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    public void setRequiresCharging(boolean requiresCharging) {
        this.requiresCharging = requiresCharging;
    }

    public void setRequiresStorageNotLow(boolean requiresStorageNotLow) {
        this.requiresStorageNotLow = requiresStorageNotLow;
    }

    public void setTriggerContentUpdateDelay(long delay) {
        this.triggerContentUpdateDelay = delay;
    }

    public void setTriggerMaxContentDelay(long delay) {
        this.triggerMaxContentDelay = delay;
    }
}
