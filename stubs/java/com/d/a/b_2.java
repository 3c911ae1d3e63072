// Stand-in for an analytics SDK's session calls (obfuscated class com.d.a.b_2), which no registry
// serves: a(context) ends the page session (onPause), b(context) starts it (onResume); it logs each
// page's visible time instead of reporting it.
package com.d.a;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
	private static final Map<String, Long> started = new HashMap<String, Long>();

	public static synchronized void a(Context context) {
		Long start = started.remove(context.getClass().getName());
		if (start != null) {
			Log.i("analytics", context.getClass().getSimpleName() + " shown "
					+ (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	public static synchronized void b(Context context) {
		started.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}
}
