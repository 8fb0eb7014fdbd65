/*
 * Declares an empty public abstract base class with no fields or methods.
 */
package com.brivono.fs.trframework;

abstract public class BaseModel {
}
