/*
 * Stand-in for the Epson ePOS2 SDK's Printer (a device SDK that no registry serves here). It does
 * no Bluetooth I/O: commands are buffered, connect accepts a "BT:<address>" target, and sendData
 * writes the buffered receipt to android.util.Log (tag "Printer", level INFO), line by line, then
 * reports the job to the listener.
 */
package com.epson.epos2.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

public class Printer {
    public static final int TM_P20 = 2;
    public static final int MODEL_ANK = 0;
    public static final int LANG_EN = 0;

    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int PARAM_DEFAULT = -2;

    public static final int ALIGN_CENTER = 1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 2;
    public static final int CUT_FEED = 1;

    static final int PAPER_OK = 0;
    public static final int PAPER_NEAR_END = 1;
    public static final int PAPER_EMPTY = 2;
    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    static final int BATTERY_LEVEL_6 = 6;
    static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    static final int NO_ERR = 0;
    public static final int MECHANICAL_ERR = 1;
    public static final int AUTOCUTTER_ERR = 2;
    public static final int UNRECOVER_ERR = 3;
    public static final int AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 1;
    public static final int MOTOR_OVERHEAT = 2;
    public static final int BATTERY_OVERHEAT = 3;
    public static final int WRONG_PAPER = 4;

    private static final String TAG = "Printer";
    private static final int ERR_PARAM = 1;
    private static final int ERR_ILLEGAL = 5;
    private static int jobCount;

    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private volatile String target;
    private boolean inTransaction;

    public Printer(int series, int lang, Context context) {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Alignment is ignored in this stub, unlike the SDK, where it sets the alignment of the text
     * added after it.
     */
    public void addTextAlign(int align) {
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
                         int halftone, double brightness, int compress) {
        buffer.append("[image ").append(width).append('x').append(height).append("]\n");
    }

    public void addText(String data) {
        buffer.append(data);
    }

    public void addCut(int type) {
        buffer.append("\n[cut]\n");
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (this.target != null) {
            throw new Epos2Exception(ERR_ILLEGAL, "already connected to " + this.target);
        }
        // Only Bluetooth targets pass here, unlike the SDK, which also takes TCP and USB targets.
        if (target == null || !target.startsWith("BT:")
                || !BluetoothAdapter.checkBluetoothAddress(target.substring(3))) {
            throw new Epos2Exception(ERR_PARAM, "not a Bluetooth target: " + target);
        }
        this.target = target;
    }

    public void beginTransaction() throws Epos2Exception {
        checkConnected();
        inTransaction = true;
    }

    public void endTransaction() throws Epos2Exception {
        if (!inTransaction) {
            throw new Epos2Exception(ERR_ILLEGAL, "no transaction");
        }
        inTransaction = false;
    }

    public void disconnect() throws Epos2Exception {
        checkConnected();
        inTransaction = false;
        target = null;
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(target != null);
    }

    public void sendData(int timeout) throws Epos2Exception {
        checkConnected();
        String jobId = "job" + (++jobCount);
        Log.d(TAG, jobId + " to " + target);
        for (String line : buffer.toString().split("\n")) {
            Log.i(TAG, line);
        }
        buffer.setLength(0);
        if (listener != null) {
            // The listener is called at once on the caller's thread and always with code 0, unlike
            // the SDK, which reports the job later from its own thread with the printer's real
            // result.
            listener.onPtrReceive(this, 0, getStatus(), jobId);
        }
    }

    private void checkConnected() throws Epos2Exception {
        if (target == null) {
            throw new Epos2Exception(ERR_ILLEGAL, "not connected");
        }
    }
}
