/*
 * Holds the single CrashHandler, created when this class is first loaded.
 */
package sdk.pay.utils;

final class CrashHandlerHolder {
    static CrashHandler instance = new CrashHandler();
}
