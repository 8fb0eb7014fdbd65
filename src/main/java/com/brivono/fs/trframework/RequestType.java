/*
 * Kinds of request sent over a session. Only None, Connect and UpdateRtc may run without prior
 * authentication.
 */
package com.brivono.fs.trframework;

enum RequestType {
    None,
    Connect,
    Authenticate,
    RequestOpen,
    UpdateRtc,
    HostSession,
    WriteRtc,
    ReadBrokerConfig,
    ReadAllVersions,
    ReadOneVersion,
    WriteBrokerConfig,
    RemoteProgram,
    VerifyAuthPermission,
    ProgramBroker,
    FlashFirmware,
    ReadAuditLog,
    SecondaryOpen,
    RequestTether;

    boolean requiresAuthentication() {
        switch (this) {
            case None:
            case Connect:
            case UpdateRtc:
                return false;
            // Any constant added later requires authentication unless it is listed above.
            default:
                return true;
        }
    }
}
