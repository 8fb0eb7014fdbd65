/*
 * Enumerates three sync types, with no data or behavior attached.
 */
package com.brivono.fs.trframework;

public enum SyncType {
   TRSyncTypeActivity,
   TRSyncTypeCredentials,
   TRSyncTypeFull
}
