/*
 * Fixes three service UUIDs; the third is the 16-bit value 0xFEA7 expanded with the standard
 * Bluetooth base UUID.
 */
package com.brivono.fs.trframework;

import java.util.UUID;

abstract class ServiceUuids
{
    static final UUID PRIMARY_SERVICE_UUID = UUID.fromString("30E3A361-87BE-46DB-B76B-FDD4925200EB");
    static final UUID SECONDARY_SERVICE_UUID = UUID.fromString("7C9772E1-B768-4154-A6FC-5D39EF87156D");
    static final UUID FEA7_SERVICE_UUID = UUID.fromString("0000FEA7-0000-1000-8000-00805F9B34FB");
}
