/*
 * Empty abstract base class holding no state and defining no behavior.
 */
package com.brivono.fs.trframework;

public abstract class AbstractMarkerZero {
}
