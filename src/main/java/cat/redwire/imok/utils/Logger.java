/*
 * Both methods accept a message and do nothing with it.
 */
package cat.redwire.imok.utils;

public class Logger {
    public static void logInfo(String msg) {
    }

    public static void logWarning(String msg) {
    }
}
