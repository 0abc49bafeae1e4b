/*
 * Keeps one shared battery status string, starting empty, that is read and replaced through static
 * accessors.
 */
package app.session;

public class BatteryStatusLogger {

    private static String value = "";

    public static String getValue() {
        return value;
    }

    public static void setValue(String value) {
        BatteryStatusLogger.value = value;
    }

}
