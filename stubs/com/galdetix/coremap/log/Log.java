// Stand-in for the host map application (not its code): logging, handed on to android.util.Log.
package com.galdetix.coremap.log;

public final class Log {
    private Log() {
    }

    public static int d(String tag, String message) {
        return android.util.Log.d(tag, message);
    }

    public static int w(String tag, String message) {
        return android.util.Log.w(tag, message);
    }

    public static int e(String tag, String message) {
        return android.util.Log.e(tag, message);
    }

    public static int e(String tag, String message, Throwable error) {
        return android.util.Log.e(tag, message, error);
    }
}
