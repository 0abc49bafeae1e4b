/*
 * Converts between bytes and single-line Base64 text; the string helpers use the platform's
 * default charset.
 */
package app.scan;

import android.util.Base64;

public class StringCodec {

    public static String encode(byte[] data, int offset, int length) {
        return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
    }

    public static String encode(byte[] data) {
        // A null array encodes to an empty string.
        return data == null ? "" : encode(data, 0, data.length);
    }

    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encodeString(String text) {
        return encode(text.getBytes());
    }

    public static String decodeString(String text) {
        return new String(decode(text));
    }
}
