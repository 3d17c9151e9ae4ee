/*
 * Converts between strings or raw bytes and in-memory GZIP data. The two compressToByte overloads
 * push input through a GZIPOutputStream layered over a ByteArrayOutputStream in 1024-byte chunks
 * and return the finished buffer. decompress runs the reverse through a GZIPInputStream and
 * decodes the bytes as text. I/O failures are not thrown: the compress methods log the
 * IOException, decompress swallows it, and each returns null instead.
 */
package com.baidu.netdisk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * ZIP 工具类
 */
public class UtilZip {

    /**
     * ZIP压缩类，压缩获得GZIP字节
     */
    public final static byte[] compressToByte(String input) {
        byte[] result = null;
        // Null and zero-length strings return null without producing any GZIP output, so a null
        // result means either "no input" or "failure".
        if (input != null && input.length() != 0) {
            GZIPOutputStream gzos = null;
            ByteArrayOutputStream os = null;
            ByteArrayInputStream is = null;
            // getBytes encodes with the platform default charset, and decompress mirrors it with
            // os.toString(), so both ends need the same default for the text to round-trip.
            try {
                is = new ByteArrayInputStream(input.getBytes());
                os = new ByteArrayOutputStream();
                gzos = new GZIPOutputStream(os);
                byte[] buf = new byte[1024];
                int offset;
                // Copies in 1024-byte reads until read returns -1; for example, a 2500-byte input
                // goes through as 1024, 1024 and 452 bytes.
                while ((offset = is.read(buf)) != -1) {
                    gzos.write(buf, 0, offset);
                }
                // finish writes the remaining deflated data and the GZIP trailer into os without
                // closing it; reading os before this point would give a truncated stream.
                gzos.finish();
                result = os.toByteArray();
            } catch (IOException e1) {
                // On failure the error is only logged and result stays null.
                NetDiskLog.v(TAG, e1.toString());
            } finally {
                try {
                    if (gzos != null) {
                        gzos.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (os != null) {
                        is.close();
                    }
                    if (gzos != null) {
                        gzos.close();
                    }
                } catch (IOException ex) {
                    NetDiskLog.v(TAG, ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Same pipeline for raw bytes, but only null is rejected: an empty array still yields a valid
     * GZIP stream holding just a header and a trailer.
     */
    public final static byte[] compressToByte(byte[] input) {
        byte[] result = null;
        if (input != null) {
            GZIPOutputStream gzos = null;
            ByteArrayOutputStream os = null;
            ByteArrayInputStream is = null;
            try {
                is = new ByteArrayInputStream(input);
                os = new ByteArrayOutputStream();
                gzos = new GZIPOutputStream(os);
                byte[] buf = new byte[1024];
                int offset;
                while ((offset = is.read(buf)) != -1) {
                    gzos.write(buf, 0, offset);
                }
                gzos.finish();
                result = os.toByteArray();
            } catch (IOException e1) {
                NetDiskLog.v(TAG, e1.toString());
            } finally {
                try {
                    if (gzos != null) {
                        gzos.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (os != null) {
                        is.close();
                    }
                    if (gzos != null) {
                        gzos.close();
                    }
                } catch (IOException ex) {
                    NetDiskLog.v(TAG, ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Log tag used by the log calls of both compress overloads.
     */
    private static final String TAG = "UtilZip";

    /**
     * ZIP解压缩类，返回GZIP字节对应的String
     */
    public final static String decompress(byte[] compressed) {
        // Returns null for null input or when the data cannot be read as GZIP.
        String result = null;
        if (compressed != null && compressed.length >= 0) {
            ByteArrayOutputStream os = null;
            ByteArrayInputStream is = null;
            GZIPInputStream gzis = null;
            try {
                os = new ByteArrayOutputStream();
                is = new ByteArrayInputStream(compressed);
                // The GZIPInputStream constructor reads and checks the GZIP header at once, so
                // input that is not GZIP fails here before any data is copied.
                gzis = new GZIPInputStream(is);
                byte[] buf = new byte[1024];
                int offset;
                while ((offset = gzis.read(buf)) != -1) {
                    os.write(buf, 0, offset);
                }
                // Decodes with the platform default charset, matching compressToByte(String);
                // output of the byte[] overload comes back only as text decoded that way.
                result = os.toString();
            } catch (IOException ex) {
                // invalid or truncated data: result stays null
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip the
                // rest.
                if (gzis != null) {
                    try {
                        gzis.close();
                    } catch (IOException ex) {
                        //catch ioexception;
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        //catch ioexception;
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        //catch ioexception;
                    }
                }
            }
        }
        return result;
    }
}
