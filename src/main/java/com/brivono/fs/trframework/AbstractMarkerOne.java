/*
 * Empty abstract base class; it declares no fields, methods or constructors.
 */
package com.brivono.fs.trframework;

public abstract class AbstractMarkerOne {
}
