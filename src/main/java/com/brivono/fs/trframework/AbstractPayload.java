/*
 * Abstract base class that declares no fields or methods beyond a no-argument constructor.
 */
package com.brivono.fs.trframework;

public abstract class AbstractPayload {

    public AbstractPayload() {
        super();
    }
}
