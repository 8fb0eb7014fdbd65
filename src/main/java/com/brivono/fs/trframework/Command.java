/*
 * Lists device commands, each tied to a fixed integer in code. The codes are not contiguous, so an
 * entry's ordinal() differs from its code.
 */
package com.brivono.fs.trframework;

enum Command {
  StartConnection(0x30),
  SendIdentity(0x31),
  SendConfiguration(0x32),
  CloseConnection(0x35),
  RemoteProgram(0x36),

  ReadMemory(0x40),
    ReadMemoryError(0x42),
    WriteMemory(0x44),

  WriteRtc(0x49),
  ObtainKey(0x4A),
    ObtainKeyAuthorize(0x4B),
    ObtainKeyExecute(0x4C),
  ReleaseShackle(0x4D),
  ReleaseShackleExecute(0x4E),
  HostCommand(0x4F),
  ReadActivitySingle(0x53),
  VerifyCode(0x58),
    SendFirmwareLine(0x59),
  GetVersion(0x66),
  GetDerivedPrivateEventKey(0x86);

  int code;

  Command(int code) {
    this.code = code;
  }
}
