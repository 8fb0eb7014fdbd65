/*
 * Compresses and decompresses whole byte arrays in the gzip format, entirely in memory. Both
 * directions log any exception and return null instead of throwing, and the close helpers log
 * close errors and swallow them.
 */
package com.brivono.fs.trframework;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

abstract class GzipUtil {

    private static void closeInputStream(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        }
        catch (Exception e) {
            Logger.error(GzipUtil.class, "closeInputStream", e);
        }
    }

    private static void closeOutputStream(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        }
        catch (Exception e) {
            Logger.error(GzipUtil.class, "closeOutputStream", e);
        }
    }

    /**
     * Closing gzOut before reading the buffer writes the gzip trailer and flushes the buffered
     * stream; reading first would return truncated data. Setting gzOut to null stops the finally
     * block from closing it twice. A null buf fails inside the try and yields null.
     */
    static byte[] compress(byte[] buf) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gzOut = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gzOut = new GZIPOutputStream(new BufferedOutputStream(byteArrayOutputStream));
            gzOut.write(buf);
            closeOutputStream(gzOut);
            gzOut = null;
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception e) {
            Logger.error(GzipUtil.class, "compress", e);
        }
        finally {
            closeOutputStream(gzOut);
            closeOutputStream(byteArrayOutputStream);
        }
        return null;
    }

    /**
     * Reads in 1024-byte chunks until the stream reports -1. Input that is null or not valid gzip
     * is logged and gives null.
     */
    static byte[] decompress(byte[] buf) {
        GZIPInputStream gzIn = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayInputStream = new ByteArrayInputStream(buf);
            gzIn = new GZIPInputStream(new BufferedInputStream(byteArrayInputStream));
            byte[] gzBuffer = new byte[1024];
            int len = 0;
            do {
                len = gzIn.read(gzBuffer, 0, gzBuffer.length);
                if (len > 0) {
                    byteArrayOutputStream.write(gzBuffer, 0, len);
                }
            }
            while (len != -1);
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception e) {
            Logger.error(GzipUtil.class, "decompress", e);
        }
        finally {
            closeInputStream(gzIn);
            closeInputStream(byteArrayInputStream);
            closeOutputStream(byteArrayOutputStream);
        }
        return null;
    }
}
