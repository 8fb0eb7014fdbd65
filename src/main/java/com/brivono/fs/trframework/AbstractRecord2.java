/*
 * Abstract base class with only a no-argument constructor and no state of its own.
 */
package com.brivono.fs.trframework;

public abstract class AbstractRecord2 {
    public AbstractRecord2() {
        super();
    }
}
