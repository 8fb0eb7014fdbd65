/*
 * Reads HTTP header lines from an okio source into an OkHttp Headers object and stops at the first
 * empty line. All lines share one budget that starts at 256 KiB. Each readLine lowers the budget
 * by the length of its line, and readUtf8LineStrict throws when no line end appears within the
 * remaining budget.
 */
package app.headers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

import java.io.IOException;

import okio.BufferedSource;

/** Reads HTTP header lines from a source until an empty line. */
public final class HeaderReader {
    public static final Companion companion = new Companion(null);
    private final BufferedSource source;
    private long byteLimit;

    public HeaderReader(BufferedSource source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        byteLimit = 256 * 1024;
    }

    /**
     * Each non-empty line goes through addLenient, which also accepts lines that strict header
     * parsing would refuse.
     */
    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            if(line.length()==0)
                break;
            okhttp3.internal.Internal.instance.addLenient(builder, line);
        }

        return builder.build();
    }
    public final String readLine() throws IOException {

        // Each line read counts against the remaining byte limit.
        String line = source.readUtf8LineStrict(byteLimit);
        // The stripped line terminator is not counted here. For example, after a 20-character
        // line, the next read may scan at most 262124 bytes.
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
