package app.headers;

import M2.DefaultConstructorMarker;
import M2.Intrinsics;

import Z2.Headers;

import java.io.EOFException;

import n3.BufferedSource;

/** Reads HTTP header lines from a source until an empty line. */
public final class HeaderReader {
    public static final Companion companion = new Companion(null);
    private final BufferedSource source;
    /**
     * One budget shared by every line this instance reads, starting at 256 * 1024 = 262,144.
     */
    private long byteLimit;

    public HeaderReader(BufferedSource source) {
        Intrinsics.f(source, "source");
        this.source = source;
        byteLimit = 256 * 1024;
    }

    /**
     * Stops at the first empty line. That line is consumed but not added.
     */
    public final Headers readHeaders() throws EOFException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            if(line.length()==0)
                break;
            builder.c(line);
        }

        return builder.build();
    }
    public final String readLine() throws EOFException {

        // Each line read counts against the remaining byte limit.
        String line = source.I(byteLimit);
        // The line's char count is deducted. For example, a 20-char line leaves 262,124 for the
        // next read.
        byteLimit -= line.length();
        return line;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */   Companion(DefaultConstructorMarker arg) {
            this();
        }
    }
}
