// Stand-in for Vitamio's io.vov.vitamio.utils.Log, written from this app's callers.
package io.vov.vitamio.utils;

/** Joins the arguments into one message and hands it on to android.util.Log. */
public class Log {

	public static void e(String tag, Object... args) {
		StringBuilder msg = new StringBuilder();
		for (Object arg : args) {
			msg.append(arg);
		}
		android.util.Log.e(tag, msg.toString());
	}
}
