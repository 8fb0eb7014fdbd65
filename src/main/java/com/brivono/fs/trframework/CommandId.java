package com.brivono.fs.trframework;

/**
 * Message type numbers of the ECC (mode 8) protocol: each command is even and its response the
 * next odd number, which is what ProtoConverter.parseBrokerMessage dispatches on.
 */
enum CommandId {
    ConnectCommandInEccModeTypeMsg(128),
    ConnectResponseInEccModeTypeMsg(129),
    AuthorizeWithUserPinCodeCommandInEccModeTypeMsg(130),
    AuthorizeWithUserPinCodeResponseInEccModeTypeMsg(131),
    AuthorizeWithDeviceModuleCodeCommandInEccModeTypeMsg(132),
    AuthorizeWithDeviceModuleCodeResponseInEccModeTypeMsg(133),
    ProcessLegacyDeviceCommandTypeMsg(136),
    ProcessLegacyDeviceResponseTypeMsg(137);

    private final int number;

    CommandId(int number) {
        this.number = number;
    }

    int getNumber() {
        return number;
    }
}
