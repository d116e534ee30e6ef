/*
 * Stand-in for the NGX printer SDK's DebugLog: writes the trace to android.util.Log.
 */
package com.renvevel;

import android.util.Log;

public class DebugLog {
    public static void logTrace(String msg) {
        Log.d("DebugLog", msg);
    }
}
