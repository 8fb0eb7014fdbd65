/*
 * Assembles a broker command as bytes: the command code is written first, further bytes are
 * appended and the buffer grows as needed, and getData hands out a copy trimmed to the used
 * length. Alongside the bytes it keeps three codes that callers read directly: the command code,
 * the code expected for an acknowledgement or error, and the original command.
 */
package com.brivono.fs.trframework;

/*
 * Broker command built up in a growable byte buffer
 */
class BrokerCommand2 {
    BrokerCommand2(Command cmd) {
        this(cmd, cmd);
    }

    /**
     * The single-argument constructor calls this with the command as its own acknowledgement; the
     * command code becomes byte 0 of the buffer.
     */
    BrokerCommand2(Command cmd, Command ackCommand) {
        raw = false;
        commandId = cmd.code;
        this.command = commandId;
        ackErrorId = ackCommand.code;
        originalCommand = commandId;
        appendInt(this.commandId);

        Logger.debug(getClass(), "ctor", "Creating broker command, commandId: " + cmd + ", ackErrorId: " + ackCommand);
    }

    /**
     * Marked raw here; command and ackErrorId both take the acknowledgement's number, and
     * originalCommand is stored as the caller passes it.
     */
    BrokerCommand2(CommandId commandId, CommandId ackCommand, int originalCommand) {
        raw = true;
        this.commandId = commandId.getNumber();
        this.command = ackCommand.getNumber();
        this.ackErrorId = ackCommand.getNumber();
        this.originalCommand = originalCommand;
        appendInt(this.commandId);

        Logger.debug(getClass(), "ctor", "Creating broker command, commandId: " + this.commandId + ", ackErrorId: " + ackErrorId);
    }

    BrokerCommand2(byte[] rawData) {
        Logger.debug(getClass(), "ctor", "Creating raw broker command: " + HexFormatter.bytesToHex(rawData));

        data = ByteArrayUtils.copy(rawData);
        // Length is set to the whole copy, so later appends land after the supplied bytes; for an
        // empty input every code stays at its default of 0.
        if (data != null && data.length > 0) {
            raw = false;
            // The mask reads the first byte as unsigned, so a byte of 0xFF gives 255 rather than
            // -1.
            commandId = data[0] & 0xFF;
            originalCommand = commandId;
            ackErrorId = commandId;
            length = data.length;
        }

        // A read-memory command expects its own error code instead of echoing the command code.
        if (commandId == Command.ReadMemory.code) {
            ackErrorId = Command.ReadMemoryError.code;
        }

        command = commandId;
    }

    private void ensureCapacity(int required) {
        if (length + required > data.length) {
            // Grows to whichever is larger, double the capacity or the exact need: with 1024 bytes
            // allocated, 1020 used and 10 required, the new buffer holds 2048 bytes, and only the
            // 1020 used bytes are copied.
            byte[] newData = new byte[Math.max(2 * data.length, length + required)];
            ByteUtils.copyBytes(data, 0, newData, 0, length);
            data = newData;
        }
    }

    void appendByte(byte b) {
        ensureCapacity(1);
        length += ByteUtils.writeByte(data, length, b);
    }

    void appendInt(int b) {
        // Reserves one byte, because the value is written as a single unsigned byte.
        ensureCapacity(1);
        length += ByteUtils.writeUInt8(data, length, b);
    }

    void appendBytes(byte[] barr) {
        ensureCapacity(barr.length);
        length += ByteUtils.copyBytes(barr, 0, data, length, barr.length);
    }

    byte[] getData() {
        byte[] d = null;
        // Copies only the used bytes. On failure it logs the error and returns an empty array, so
        // callers never receive null.
        try {
            d = ByteArrayUtils.copyRange(data, 0, length);
        }
        catch (Exception e) {
            Logger.error(getClass(), "data", e);
        }

        if (d == null) {
            return new byte[0];
        } else {
            return d;
        }
    }

    public int command;
    int commandId;
    int ackErrorId;
    int originalCommand;
    boolean raw;

    private byte[] data = new byte[1024];
    private int length = 0;
}
