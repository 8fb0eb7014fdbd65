/*
 * Empty abstract base class with no fields or methods.
 */
package com.brivono.fs.trframework;

public abstract class AbstractRecord {
}
