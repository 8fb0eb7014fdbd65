/*
 * Five task kinds; their ordinals follow declaration order, starting at BeaconLogging.
 */
package com.brivono.fs.trframework;

enum TaskType {

    BeaconLogging, GeolocationSync, PublicKeys, BinaryFirmwareSets, AuthToken,
}
