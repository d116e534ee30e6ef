/*
 * Stand-in for the Epson ePOS2 SDK's log settings. The stand-in printer logs to android.util.Log
 * anyway, so the settings are only noted there.
 */
package com.epson.epos2;

import android.content.Context;

public class Log {
    public static final int PERIOD_TEMPORARY = 0;
    public static final int OUTPUT_STORAGE = 1;
    public static final int LOGLEVEL_LOW = 0;

    public static void setLogSettings(Context context, int period, int output, String ipAddress,
                                      int port, int logSize, int logLevel) {
        android.util.Log.d("Log", "log settings: period " + period + ", output " + output + ", level " + logLevel);
    }
}
