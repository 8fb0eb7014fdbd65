/*
 * Empty abstract class that declares no fields, constructors or methods.
 */
package com.brivono.fs.trframework;

public abstract class AbstractBaseX {
}
