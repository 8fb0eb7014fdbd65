/*
 * Abstract base type with no members, so it adds no behaviour.
 */
package com.brivono.fs.trframework;

public abstract class TrFrameworkBaseA {
}
