/*
 * Logs a debug trace tagged with the calling thread's name.
 */
package jp.co.dradania.gshock.live.lwp.pulse;

import jp.co.dradania.gshock.util.CLog;

public class StaticImport {

	public static void dTrace ( String spec ) {
		CLog.debug("Trace:" + Thread.currentThread().getName(), spec);
	}
}
