/*
 * Lists broker commands, each with a fixed numeric code; fromCode maps a code back to its
 * constant.
 */
package com.brivono.fs.trframework;

/* package */
enum BrokerCommand {
    None(0x0000),
    ObtainKey(0x0001),
    RemoteRtcUpdate(0x0002),
    StartHostSession(0x0003),
    EndHostSession(0x0004),
	HostCommand(0x0005),
    WriteRtc(0x0006),
    ReadBrokerConfig(0x0007),
    ReadAllVersions(0x0008),
    ReadOneVersion(0x0009),
    WriteBrokerConfig(0x000A),
    RemoteProgram(0x000B),
    VerifyAuthPermission(0x000C),
    ProgramBroker(0x000D),
    FlashFirmware(0x000E),
    ReadAuditLog(0x000F),
    SecondaryOpen(0x0010);

    int code;

    BrokerCommand(int code)
    {
        this.code = code;
    }

    /**
     * Linear scan over all constants; a code with no match, e.g. 0x0011, returns null, so callers
     * must check.
     */
    static BrokerCommand fromCode(int code)
    {
        for(BrokerCommand value:values())
        {
            if(value.code == code)
                return value;
        }

        return null;
    }
}
