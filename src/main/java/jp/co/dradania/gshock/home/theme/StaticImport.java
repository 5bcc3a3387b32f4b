/*
 * Passes a debug message to CLog, tagged "Trace:" plus the calling thread's name.
 */
package jp.co.dradania.gshock.home.theme;

import jp.co.dradania.gshock.util.CLog;

public class StaticImport {
    public static void dTrace(String spec) {
        final String tag = "Trace:" + Thread.currentThread().getName();
        CLog.debug(tag, spec);
    }
}
