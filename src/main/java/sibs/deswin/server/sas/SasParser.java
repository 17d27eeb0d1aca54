/*
 * Extracts values from key=value request bytes, either by loading a whole buffer slice into a
 * Properties object or by scanning the raw bytes for one key. getProperty finds the byte after
 * "key=" with getTokenBeginIndex, measures the value up to a comma, LF or CR with
 * getTokenEndIndex, and builds a String from that span.
 */
package sibs.deswin.server.sas;

import java.io.ByteArrayInputStream;
import java.util.Properties;

/**
 * Parser for key=value request data.
 */
public class SasParser {
    /**
     * Parse incoming data.
     * @throws Exception
     */
    public static Properties getProperties(byte[] buf, int off, int len) throws Exception {
        Properties properties = new Properties();
        // Properties.load reads the slice as ISO 8859-1 text, one key=value pair per line.
        properties.load(new ByteArrayInputStream(buf, off, len));
        return properties;
    }

    /**
     * Parse incoming data.
     */
    public static String getProperty(String key, byte[] buf, int off, int len) {
        System.out.println(new StringBuffer().append(">").append(new String(buf)).append(":").append(off).append(":").append(len).toString());
        String value = null;
        int i = getTokenBeginIndex(buf, new StringBuffer().append(key).append("=").toString(), off, len);

        if (-1 != i) {
            // Example: for buffer "A=1,FNC=2\n" with off 0 and key FNC, "FNC=" starts at 4, so the
            // value begins at 8; the end scan stops at the LF at 9, giving length 1 and value "2".
            int j = getTokenEndIndex(buf, i, len + off);
            if (-1 != j) {
                value = new String(buf, i, j);
            }
            System.out.println(new StringBuffer().append(">").append(value).append(":").append(i).append(":").append(j).toString());
        }

        return value;
    }

    /**
     * Returns the index just after the key, or -1 if the key is not found.
     */
    public static int getTokenBeginIndex(byte[] buf, String key, int off, int len) {
        int x = -1;
        int l = key.length();
        char c = key.charAt(0);
        // len acts here as an exclusive end index, not as a count.
        while (-1 == x && off < len) {
            if (buf[off++] == c) {
                x = off - 1;
                int i = 1;
                while (-1 != x && i < l) {
                    if (buf[off] != key.charAt(i++)) {
                        x = -1;
                    } else {
                        off++;
                    }
                }
            }
        }
        if (x > -1) {
            x += l;
        }
        return x;
    }

    /**
     * Returns the token length up to a comma, line feed or carriage return.
     */
    public static int getTokenEndIndex(byte[] buf, int off, int len) {
        int i;
        for (i = off; i < len; i++) {
            if (buf[i] == (byte) 0x2C || buf[i] == (byte) 0x0A || buf[i] == (byte) 0x0D) {
                break;
            }
        }
        // Returns a length, not an index; with no delimiter it is the distance up to len.
        return i - off;
    }
}
