package com.brivono.fs.trframework;

/**
 * Empty base type that declares no members.
 */
public abstract class BaseEntity {
}
