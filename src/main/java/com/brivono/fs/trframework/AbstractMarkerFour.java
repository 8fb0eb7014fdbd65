/*
 * Empty abstract base class with no fields, methods or constructors.
 */
package com.brivono.fs.trframework;

public abstract class AbstractMarkerFour {
}
