package com.elmevio.websoftexnidhidemo;

import android.app.Application;
import android.util.Log;

import com.renvevel.mp100sdk.Intefaces.INGXCallback;
import com.renvevel.mp100sdk.NGXPrinter;

/**
 * The Application: starts the NGX printer once, before any screen is created, and shares it as
 * ngxPrinter with the screens that print on BT_Type "3".
 */
public class Nix extends Application {
    public static NGXPrinter ngxPrinter;

    @Override
    public void onCreate() {
        super.onCreate();
        ngxPrinter = new NGXPrinter();
        ngxPrinter.initService(this, new INGXCallback() {
            @Override
            public void onRunResult(boolean isSuccess) {
                Log.i("Nix", "NGX printer started: " + isSuccess);
            }

            @Override
            public void onReturnString(String result) {
                Log.i("Nix", result);
            }

            @Override
            public void onRaiseException(int code, String msg) {
                Log.e("Nix", code + " " + msg);
            }
        });
    }
}
