/*
 * Builds a text for a printer failure, a printer result code or a plain message, and passes each
 * to show, which raises a one-button AlertDialog on the given context.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.AlertDialog;
import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Shows the Epson printer's errors and results in an AlertDialog.
 */
public class ShowMsg {
    public static void showException(Exception e, String method, Context context) {
        String msg;
        // Epson exceptions add their error status, so method "connect" gives "connect failed
        // (error N): …"; any other exception gives "connect failed: " followed by its toString().
        if (e instanceof Epos2Exception) {
            msg = method + " failed (error " + ((Epos2Exception) e).getErrorStatus() + "): " + e.getMessage();
        } else {
            msg = method + " failed: " + e.toString();
        }
        show(msg, context);
    }

    public static void showResult(int code, String errMsg, Context context) {
        // The printer's result code: 0 is success, any other value an error.
        String msg = "Result code " + code + (code == 0 ? ": success" : ": error");
        // Null or empty text adds nothing, so code 0 alone gives "Result code 0: success".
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
