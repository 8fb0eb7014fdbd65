/*
 * Declares an empty abstract base class with no state or methods.
 */
package com.brivono.fs.trframework;

public abstract class BaseRecord {
}
