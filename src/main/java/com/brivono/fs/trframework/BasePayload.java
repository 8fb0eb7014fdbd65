/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.brivono.fs.trframework;

public abstract class BasePayload {
}
