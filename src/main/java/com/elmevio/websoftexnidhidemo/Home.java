/*
 * Shows the signed-in agent's name and maps each menu button to one screen: every handler calls
 * open, which starts that screen with an explicit intent, sometimes tagged with a report kind, and
 * then finishes this activity; logout goes through Logoutlo instead.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The agent's menu after login. Every screen returns here with a new Home and finishes itself,
 * so Home finishes too when it opens a screen.
 */
public class Home extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Reads the name that LoginActivity stored; before any login, or after Logoutlo has
        // removed it, the default "" leaves the label empty.
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        TextView agentname = (TextView) findViewById(R.id.home_agentname);
        agentname.setText(sharedPreferences.getString("agentname", ""));
    }

    private void open(Class<?> screen, String reportype) {
        Intent intent = new Intent(Home.this, screen);
        // The extra is added only for the three report screens, so on every other screen
        // getStringExtra("reportype") returns null.
        if (reportype != null) {
            intent.putExtra("reportype", reportype);
        }
        startActivity(intent);
        finish();
    }

    public void home_account(View view) {
        open(Account.class, null);
    }

    public void home_ministatement(View view) {
        open(Ministatement.class, null);
    }

    public void home_memrequest(View view) {
        open(Memrequest.class, null);
    }

    /**
     * Business and collection reports both get "Report", while the ledger gets "ledger".
     */
    public void home_businessreport(View view) {
        open(BusinessReport.class, "Report");
    }

    public void home_collectionreport(View view) {
        open(CollectionReport.class, "Report");
    }

    public void home_ledgerreport(View view) {
        open(LedgerReport.class, "ledger");
    }

    public void home_agentaccdetail(View view) {
        open(AgentAccDetail.class, null);
    }

    public void home_recptprint(View view) {
        open(Recpt_print.class, null);
    }

    public void home_profile(View view) {
        open(Profile.class, null);
    }

    public void home_btsetup(View view) {
        open(BTSetup.class, null);
    }

    public void home_logout(View view) {
        new Logoutlo(Home.this).logoutlo();
    }
}
