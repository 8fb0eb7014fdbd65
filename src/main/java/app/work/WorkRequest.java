/*
 * Pairs a work id with its WorkSpec and a set of tags. Builder subclasses supply buildInternal and
 * getThis. build checks expedited work against the spec's constraints, then gives the builder a
 * new id and a copy of the spec, so another request can be built from it.
 */
package app.work;

import androidx.work.impl.model.WorkSpec;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {

    private UUID id;

    private WorkSpec workSpec;

    private Set tags;

    public static abstract class Builder {
        boolean backoffCriteriaSet = false;
        UUID uuid = UUID.randomUUID();
        WorkSpec workSpec;
        Class workerClass;
        Set tags;

        abstract WorkRequest buildInternal();

        abstract Builder getThis();

        /**
         * Each builder starts with a random id, a spec created from that id and the worker class
         * name, and the class name as its first tag.
         */
        Builder(Class cls) {
            this.tags = new HashSet();
            this.workerClass = cls;
            this.workSpec = new WorkSpec(this.uuid.toString(), cls.getName());
            addTag(cls.getName());
        }

        /**
         * Returns getThis, so subclass builders can chain calls with their own type.
         */
        public final Builder addTag(String str) {
            this.tags.add(str);
            return getThis();
        }

        public final WorkRequest build() {
            boolean z;
            // buildInternal runs before the checks, so when a check throws, its result is
            // discarded.
            WorkRequest buildInternal = buildInternal();
            Constraints constraints = this.workSpec.constraints;
            // Expedited work may use only network and storage constraints. Any content trigger,
            // idle, battery or charging requirement rejects it. Without those, a positive initial
            // delay still rejects it.
            if (constraints.hasContentUriTriggers() || constraints.requiresDeviceIdle() || constraints.requiresBatteryNotLow() || constraints.requiresCharging()) {
                z = true;
            } else {
                z = false;
            }
            if (this.workSpec.expedited) {
                if (!z) {
                    if (this.workSpec.initialDelay > 0) {
                        throw new IllegalArgumentException("Expedited jobs cannot be delayed");
                    }
                } else {
                    throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
                }
            }
            // Give the builder a fresh id so it can be reused for another request
            this.uuid = UUID.randomUUID();
            // The builder switches to a copy of the spec, so later builder calls edit the copy
            // rather than the spec that was in place when buildInternal ran.
            this.workSpec = new WorkSpec(this.workSpec);
            this.workSpec.id = this.uuid.toString();
            return buildInternal;
        }
    }

    public String getStringId() {
        return this.id.toString();
    }

    public Set getTags() {
        return this.tags;
    }

    protected WorkRequest(UUID uuid, WorkSpec workSpec, Set set) {
        this.id = uuid;
        this.workSpec = workSpec;
        this.tags = set;
    }

    public WorkSpec getWorkSpec() {
        return this.workSpec;
    }
}
