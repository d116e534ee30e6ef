/*
 * logoutlo uses the Activity given to the constructor to reach both preference files. It removes
 * each listed key through one editor per file and applies both edits. It then starts LoginActivity
 * in a cleared task and finishes the calling activity.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Ends the agent's session: removes what LoginActivity stored and returns to the login screen.
 * BT_Type stays, since it is the device's printer setting (BTSetup writes it too).
 */
public class Logoutlo {
    /**
     * Must name every session key that LoginActivity writes to each file; any key missing here
     * survives logout.
     */
    private static final String[] SESSION_KEYS = {"agentno", "agentname", "username", "AGPwd", "AGMobile",
            "AGDOB", "AGAddress", "ccaano", "accbal", "color", "appdate", "membnum"};
    private static final String[] INFO_KEYS = {"collector_name", "branchname", "ws_branchid"};

    private Activity activity;

    public Logoutlo(Activity activity) {
        this.activity = activity;
    }

    public void logoutlo() {
        SharedPreferences.Editor editor = activity.getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE).edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.apply();
        SharedPreferences.Editor info = activity.getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE).edit();
        for (String key : INFO_KEYS) {
            info.remove(key);
        }
        info.apply();

        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK combined with NEW_TASK removes every activity of the task, so back from the
        // login screen cannot reach any screen of the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
