/*
 * Declares callbacks for a run result, a returned string, and an error code with its message.
 */
package com.renvevel.mp100sdk.Intefaces;

public interface INGXCallback {
    void onRunResult(boolean isSuccess);

    void onReturnString(final String result);

    void onRaiseException(int code, String msg);
}
