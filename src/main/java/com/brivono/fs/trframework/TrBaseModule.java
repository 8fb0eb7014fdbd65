/*
 * Declares an empty abstract base class with no members.
 */
package com.brivono.fs.trframework;

public abstract class TrBaseModule
{
}
