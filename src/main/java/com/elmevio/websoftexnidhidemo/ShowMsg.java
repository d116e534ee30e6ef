package com.elmevio.websoftexnidhidemo;

import android.app.AlertDialog;
import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Shows the Epson printer's errors and results in an AlertDialog.
 */
public class ShowMsg {
    // Epson's callback result codes, by value.
    private static final String[] RESULT_CODES = {"CODE_SUCCESS", "CODE_ERR_TIMEOUT", "CODE_ERR_NOT_FOUND",
            "CODE_ERR_AUTORECOVER", "CODE_ERR_COVER_OPEN", "CODE_ERR_CUTTER", "CODE_ERR_MECHANICAL",
            "CODE_ERR_EMPTY", "CODE_ERR_UNRECOVERABLE"};

    public static void showException(Exception e, String method, Context context) {
        String msg;
        if (e instanceof Epos2Exception) {
            msg = method + " failed (error " + ((Epos2Exception) e).getErrorStatus() + "): " + e.getMessage();
        } else {
            msg = method + " failed: " + e.toString();
        }
        show(msg, context);
    }

    public static void showResult(int code, String errMsg, Context context) {
        String msg = "Result: " + (code >= 0 && code < RESULT_CODES.length ? RESULT_CODES[code] : "CODE " + code);
        if (errMsg != null && !errMsg.isEmpty()) {
            msg += "\n" + errMsg;
        }
        show(msg, context);
    }

    public static void showMsg(String msg, Context context) {
        show(msg, context);
    }

    private static void show(String msg, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }
}
