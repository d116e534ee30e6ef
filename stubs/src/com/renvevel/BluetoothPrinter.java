/*
 * Stand-in for the NGX Bluetooth printer SDK's BluetoothPrinter (a device SDK that no registry
 * serves here). It does no Bluetooth I/O: the device picker lists the adapter's bonded devices,
 * and every printed line goes to android.util.Log (tag "BluetoothPrinter", level INFO).
 */
package com.renvevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * A single enum instance keeps the Handler from initService and the device last picked in the
 * dialog. Picking a device stores its name and address, then posts three messages to that handler
 * in a fixed order: what 1 with arg1 2, what 4 with a "device_name" Bundle, and what 1 with arg1
 * 3. printImage throws when the file is missing. The lifecycle hooks do nothing.
 */
public enum BluetoothPrinter {
    INSTANCE;

    private static final String TAG = "BluetoothPrinter";

    private boolean debug;
    private Handler handler;
    private String deviceName = "";
    private String deviceAddress = "";

    public void setDebugService(boolean debug) {
        this.debug = debug;
    }

    public void initService(Context context, Handler handler) {
        this.handler = handler;
    }

    public void showDeviceList(Activity activity) {
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> addresses = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    names.add(device.getName());
                    addresses.add(device.getAddress());
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no Bluetooth permission", e);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select printer");
        if (names.isEmpty()) {
            builder.setMessage(adapter == null ? "This device has no Bluetooth." : "No paired Bluetooth devices.");
            builder.setPositiveButton("OK", null);
        } else {
            builder.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    connect(names.get(which), addresses.get(which));
                }
            });
        }
        builder.show();
    }

    private void connect(String name, String address) {
        deviceName = name;
        deviceAddress = address;
        if (debug) {
            Log.d(TAG, "connected to " + name + " " + address);
        }
        if (handler == null) {
            return;
        }
        handler.obtainMessage(1, 2, -1).sendToTarget();
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", name);
        msg.setData(bundle);
        handler.sendMessage(msg);
        handler.obtainMessage(1, 3, -1).sendToTarget();
    }

    public void printUnicodeText(String text, Layout.Alignment alignment, TextPaint paint) {
        if (debug) {
            Log.d(TAG, "to " + deviceName + " " + deviceAddress + ", " + alignment);
        }
        for (String line : text.split("\n")) {
            Log.i(TAG, line);
        }
    }

    public void printImage(String path) {
        if (!new File(path).exists()) {
            throw new IllegalArgumentException("Image not found: " + path);
        }
        if (debug) {
            Log.d(TAG, "to " + deviceName + " " + deviceAddress);
        }
        Log.i(TAG, "[image " + path + "]");
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }
}
