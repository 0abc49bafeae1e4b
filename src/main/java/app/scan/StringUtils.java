/*
 * Static string helpers for searching, padding, splitting, stripping characters, and formatting
 * dates and fixed-position timestamps; each method works independently, and only
 * removeNonPrintable uses the shared NON_PRINTABLE pattern.
 */
package app.scan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 字符串操作类
 *
 */
public class StringUtils {

    /**
     * Matches any character outside printable ASCII (space 0x20 through tilde 0x7E), including
     * tabs, newlines and all non-ASCII characters.
     */
    static final Pattern NON_PRINTABLE = Pattern.compile("[^\\x20-\\x7E]");

    /**
     * Walks forward one hit at a time, restarting one character past each hit, and returns the
     * last hit found, or -1 if there is none. For example, "abcab" with "ab" finds 0, then 3; that
     * hit ends the string, so 3 is returned. Overlapping hits count, so "aaa" with "aa" returns 1.
     */
    public static int lastIndexOf(String str, String sub) {
        int tarIndex;
        int j = -1;
        do {
            tarIndex = j;
            j = str.indexOf(sub, j + 1);
            if (j <= -1) {
                return tarIndex;
            }
        } while (sub.length() + j < str.length());
        return j;
    }

    /**
     * A count of 0 yields an empty string; a negative count makes the StringBuffer constructor
     * throw.
     */
    public static String repeatChar(char c, int count) {
        StringBuffer buf = new StringBuffer(count);
        for (int i = 1; i <= count; i++) {
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Reads fixed positions of a 12-or-more-character string and skips the first four:
     * "YYYYMMDDhhmm" becomes "MM/DD hh:mm". Shorter input returns "" and null throws.
     */
    public static String formatTimestamp(String timestamp) {
        if (timestamp.length() < 12) {
            return "";
        }
        char[] c = timestamp.toCharArray();
        return "" + c[4] + c[5] + "/" + c[6] + c[7] + " " + c[8] + c[9] + ":" + c[10] + c[11];
    }

    /**
     * Always returns exactly totalLength characters: null becomes all spaces, ("abc", 5) gives
     * "abc  ", and ("abcdef", 4) gives "abcd".
     */
    public static String padRight(String source, int totalLength) {
        if (source == null) {
            return repeatChar(' ', totalLength);
        } else {
            int sourceLength = source.length();
            if (sourceLength >= totalLength) {
                return source.substring(0, totalLength);
            } else {
                return new StringBuffer(totalLength).append(source).append(repeatChar(' ', totalLength - sourceLength)).toString();
            }
        }
    }

    /**
     * Prepends c until len is reached and never truncates: ("42", 5, '0') gives "00042".
     */
    public static String padLeft(String str, int len, char c) {
        int currLen = str.length();
        if (currLen >= len)
            return str;
        StringBuffer buf = new StringBuffer(len);
        for (int i = currLen; i < len; i++) {
            buf.append(c);
        }
        buf.append(str);
        return buf.toString();
    }

    public static String formatDateTime(Date dt) {
        return formatDate(dt, "yyyy/MM/dd/ HH:mm:ss");
    }

    /**
     * A new formatter is built for each call, using the default locale and time zone.
     */
    public static String formatDate(Date dt, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(dt);
    }

    /**
     * Uses the same length rule as formatTimestamp but returns only hour and minute with a leading
     * space: "...hhmm" gives " hh:mm".
     */
    public static String formatTime(String timestamp) {
        if (timestamp.length() < 12) {
            return "";
        }
        char[] c = timestamp.toCharArray();
        return " " + c[8] + c[9] + ":" + c[10] + c[11];
    }

    /**
     * Parse a string to build date
     */
    public static Date parseDate(String source, String style) {
        // Parse failures are printed and return null; an invalid style throws from the
        // constructor, which sits outside the try.
        Date dt = null;
        SimpleDateFormat df = new SimpleDateFormat(style);
        try {
            dt = df.parse(source);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dt;
    }

    /**
     * Split the string by separator
     */
    public static Vector split(String str, String separator) {
        Vector<String> v = new Vector<String>();
        int startPos = 0;
        int index = 0;
        while (str.indexOf(separator, startPos) != -1) {
            index = str.indexOf(separator, startPos);
            // Only a separator at the very start of str is skipped, by one character; empty pieces
            // between later separators are kept. For example, ",a,,b," splits into "a", "", "b",
            // with no trailing empty item.
            if (index == 0) {
                startPos = index + 1;
                continue;
            } else {
                String item = str.substring(startPos, index);
                v.addElement(item);
                startPos = index + separator.length();
            }
        }

        // Text after the last separator is added only when it is non-empty.
        if (startPos < str.length()) {
            String item = str.substring(startPos);
            v.addElement(item);
        }

        return v;
    }

    public static boolean isNotEmpty(String str) {
        return (str != null && !"".equals(str));
    }

    /**
     * Deletes every char below 32, such as tabs and newlines, and keeps DEL and non-ASCII
     * characters, unlike removeNonPrintable.
     */
    public static String removeControlChars(String str) {
        if (str == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        buf.append(str);
        for (int i = 0; i < buf.length(); i++) {
            if (buf.charAt(i) < 32) {
                buf.deleteCharAt(i);
                // Steps back after a deletion so that the character shifted into position i is
                // checked too.
                i--;
            }
        }
        return buf.toString();
    }

    public static String removeNonPrintable(String str) {
        if (str == null) return "";
        return NON_PRINTABLE.matcher(str).replaceAll("");
    }
}
