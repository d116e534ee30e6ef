/*
 * Stand-in for the NGX SDK's NGXPrinter, the handheld's built-in printer (a device). It does no
 * I/O: every printed line goes to android.util.Log (tag "NGXPrinter", level INFO).
 */
package com.renvevel.mp100sdk;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import com.renvevel.mp100sdk.Intefaces.INGXCallback;

public class NGXPrinter {
    private static final String TAG = "NGXPrinter";

    public NGXPrinter() {
    }

    public void initService(Context context, INGXCallback callback) {
        callback.onRunResult(true);
    }

    public void printUnicodeText(String text, Layout.Alignment alignment, TextPaint paint) {
        for (String line : text.split("\n")) {
            Log.i(TAG, line);
        }
    }
}
