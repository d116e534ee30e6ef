/*
 * Shows the signed-in agent's stored name and balance, read from the "NationalCooperative" shared
 * preferences, and lets the agent change the password. onCreate fills the views and wires the
 * submit button. The button's handler checks the three password fields against each other and
 * against the stored "AGPwd" value, then starts Updateprofile. That task posts the form to the
 * ChangePassword endpoint off the UI thread, then parses the reply and saves the new password on
 * success. It shows the server message in a dialog whose OK button reopens this screen, and the
 * navigation handlers return to Home and finish this activity.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Activity {
    private Boolean penaltyboolean = false;
    Toolbar toolbar;
    Button btnsbmt;
    TextView agname_disp, agcode_disp, agdob_disp, agadd_disp, agent_name, agent_bal;
    EditText editxt_agmob, editxt_agcurrpwd, editxt_agnewpwd, editxt_agconfpwd;
    /**
     * fetpwd holds the stored password read in onCreate; the submit handler compares the typed
     * current password to it before any request is sent.
     */
    String agmob, agnewpwd, agconfpwd, agcurrpwd, fetpwd;
    String agname, agcode, agdob, agadd;
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * progressDialog is created in Updateprofile.onPreExecute and dismissed in its onPostExecute,
     * so the two share this field across threads of the task.
     */
    ProgressDialog progressDialog, ddltypeprogressDialog;
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    private DatePicker datePicker;
    static final int DATE_DIALOG_ID = 100;
    public static boolean pay_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        agent_name = (TextView) findViewById(R.id.agent_name_txtview);
        agent_bal = (TextView) findViewById(R.id.agentbal_txtview);
        agname_disp = (TextView) findViewById(R.id.agname_disp);
        agcode_disp = (TextView) findViewById(R.id.agcode_disp);
        agdob_disp = (TextView) findViewById(R.id.agdob_disp);
        agadd_disp = (TextView) findViewById(R.id.agadd_disp);
        editxt_agmob = (EditText) findViewById(R.id.editxt_agmob);
        editxt_agcurrpwd = (EditText) findViewById(R.id.editxt_agcurrpwd);
        editxt_agnewpwd = (EditText) findViewById(R.id.editxt_agnewpwd);
        editxt_agconfpwd = (EditText) findViewById(R.id.editxt_agconfpwd);
        // get current date time with Calendar()
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        {
            // Every value is read from the same preferences file, and a missing key reads as an
            // empty string, so the views show blanks rather than failing.
            SharedPreferences checkacc = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
            checkacc.getString("username", "");
            String agentname = checkacc.getString("agentname", "");
            String agentno = checkacc.getString("agentno", "");
            String AGDOB = checkacc.getString("AGDOB", "");
            String AGAddress = checkacc.getString("AGAddress", "");
            String AGMobile = checkacc.getString("AGMobile", "");
            fetpwd = checkacc.getString("AGPwd", "");
            String accbalhome = checkacc.getString("accbal", "");

            agent_name.setText(agentname);

            // An empty stored balance shows as "Rs 0.0"; otherwise the stored text is shown
            // unformatted after "Rs ", e.g. "1250.5" becomes "Rs 1250.5".
            if (accbalhome.equals("")) {
                agent_bal.setText("Rs 0.0");
            } else {
                agent_bal.setText("Rs " + accbalhome);
            }

           /*USer password change*/
            LinearLayout linadd = (LinearLayout) findViewById(R.id.lin4);
            // The rows for address, name, code, date of birth and mobile are hidden so only the
            // password fields show; the mobile EditText is still filled below because its text is
            // sent with the request.
            linadd.setVisibility(View.GONE);
            LinearLayout linname = (LinearLayout) findViewById(R.id.lin1);
            linname.setVisibility(View.GONE);
            LinearLayout lincod = (LinearLayout) findViewById(R.id.lin2);
            lincod.setVisibility(View.GONE);
            LinearLayout lindob = (LinearLayout) findViewById(R.id.lin3);
            lindob.setVisibility(View.GONE);
            LinearLayout linmob = (LinearLayout) findViewById(R.id.lin5);
            linmob.setVisibility(View.GONE);

            agname_disp.setText(agentname);
            agcode_disp.setText(agentno);
            agdob_disp.setText(AGDOB);
            agadd_disp.setText(AGAddress);
            editxt_agmob.setText(AGMobile);

            btnsbmt = (Button) findViewById(R.id.btnsbmt);
            btnsbmt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    btnsbmt.setVisibility(View.VISIBLE);
                    // Spaces are removed anywhere in each entry, so "ab c12" is treated as
                    // "abc12"; the request rebuilds its values from the same fields the same way.
                    agcurrpwd = editxt_agcurrpwd.getText().toString().replace(" ", "");
                    agnewpwd = editxt_agnewpwd.getText().toString().replace(" ", "");
                    agconfpwd = editxt_agconfpwd.getText().toString().replace(" ", "");

                    // These two checks only show a toast and do not end the handler; the chain
                    // below runs on every click.
                    if ((agcurrpwd.trim().length() == 0) || (agnewpwd.trim().length() == 0) || (agconfpwd.trim().length() == 0)) {
                        Toast.makeText(Profile.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                    } else if (agcurrpwd.equals("0") || agnewpwd.equals("0") || agconfpwd.equals("0")) {
                        Toast.makeText(Profile.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                    }

                    // Length is counted after spaces are removed: 5 to 8 characters pass, so
                    // "abcd" (4) or "abcdefghi" (9) is rejected before any match check.
                    if (agnewpwd.trim().length() < 5 || agnewpwd.trim().length() > 8) {
                        Toast.makeText(Profile.this, "Password should be between 5 to 8 characters", Toast.LENGTH_SHORT).show();
                    } else if (!agnewpwd.equals(agconfpwd) || !agcurrpwd.equals(fetpwd)) {
                        Toast.makeText(Profile.this, "Password Mismatch", Toast.LENGTH_SHORT).show();
                    } else if (agcurrpwd.trim().length() != 0 && !agcurrpwd.equals("0")) {

                        new Updateprofile().execute();
                    }
                }
            });

        }

        {
           /*Button Color*/
            SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            String col = sharedPreferences.getString("color", "");
            sharedPreferences.getString("appdate", "");
            if (!col.equals("")) {
                // An empty stored color leaves the layout's default background; otherwise the text
                // is handed to Color.parseColor, which expects a form such as "#3F51B5".
                btnsbmt.setBackgroundColor(Color.parseColor(col));
            }
        }

        String currentDate = "DD/MM/YYYY";
        SimpleDateFormat currentDate1 = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        currentDate = currentDate1.format(todayDate);

    }


    /**
     * Field initializers run when the task is constructed in the click handler, so agentno is read
     * from preferences at that moment on the UI thread.
     */
    class Updateprofile extends AsyncTask<String, Void, String> {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Profile.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it,
            // whether the request returned text or null.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String postrequest = "ChangePassword";
            try {
                // No separator is added, so the loginUrl resource value must already end where the
                // endpoint name begins.
                String go = getResources().getString(R.string.loginUrl) + postrequest;
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                // Each name and value is URL-encoded as UTF-8 and pairs are joined with "&", e.g.
                // a new password "ab&cd" is sent as newpasword=ab%26cd; values are re-read from
                // the fields with spaces removed, matching what was validated.
                String Data = URLEncoder.encode("newpasword", "UTF-8")
                        + "=" + URLEncoder.encode(editxt_agconfpwd.getText().toString().replaceAll(" ", ""), "UTF-8") + "&" +
                        URLEncoder.encode("agentno", "UTF-8")
                        + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                        URLEncoder.encode("oldpasword", "UTF-8")
                        + "=" + URLEncoder.encode(editxt_agcurrpwd.getText().toString().replaceAll(" ", ""), "UTF-8") + "&" +
                        URLEncoder.encode("mobile", "UTF-8")
                        + "=" + URLEncoder.encode(editxt_agmob.getText().toString().replaceAll(" ", ""), "UTF-8") + "&" +
                        URLEncoder.encode("appkey", "UTF-8")
                        + "=" + URLEncoder.encode("APP_KEY_PLACEHOLDER", "UTF-8");
                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputstream = httpurlconnection.getInputStream();
                // The reply is decoded as ISO-8859-1 and lines are joined without their breaks, so
                // a JSON reply spread over several lines still parses as one string.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputstream, "iso-8859-1"));
                String result = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }
                Log.e("ChangePassword", result);
                bufferreader.close();
                inputstream.close();
                httpurlconnection.disconnect();
                return result;
            } catch (Exception e) {
                // Any failure while connecting, writing or reading ends here and the task returns
                // null, which onPostExecute reports with a generic error toast.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Log.e("xxxx", result);

                try {
                    // The reply must be a JSON array whose first object has a "Pos" string; an
                    // empty array, non-array text or a missing key throws JSONException and shows
                    // the error toast instead of the dialog.
                    JSONArray jsonArray1 = new JSONArray(result);
                    JSONObject jsonobject1 = jsonArray1.getJSONObject(0);
                    String pos = jsonobject1.getString("Pos");
                    // Only this exact text updates the stored password, so later submits compare
                    // against the new value; any other Pos text is just shown in the dialog.
                    if (pos.equals("Password has been changed sucessfully")) {
                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("AGPwd", editxt_agconfpwd.getText().toString().replaceAll(" ", ""));
                        // commit writes synchronously before the dialog appears, so the reopened
                        // screen reads the new password.
                        editor.commit();
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Profile.this);
                    alertDialogBuilder.setTitle("Message");
                    alertDialogBuilder.setMessage(pos);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        	 // Starting a fresh Profile and finishing this one reloads the views
                        	 // from preferences and clears the typed password fields.
                        	 Intent prof = new Intent(getApplicationContext(), Profile.class);
                        	 startActivity(prof);
                        	 finish();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Profile.this, "Error", Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(Profile.this, "Error", Toast.LENGTH_SHORT).show();
            }

        }
    }


    public void home_account(View view) {
        // Opens Home and finishes this activity so it does not stay on the back stack;
        // back_account and onBackPressed do the same.
        Intent home = new Intent(this, Home.class);
        startActivity(home);
        finish();
    }

    public void logout_account(View view) {
        // Logout is handed to Logoutlo with this activity as its context.
        new Logoutlo(this).logoutlo();
    }

    public void back_account(View view) {
        Intent intent = new Intent(Profile.this, Home.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so back always opens Home rather than returning to
        // whatever started this screen.
        Intent home = new Intent(Profile.this, Home.class);
        startActivity(home);
        finish();

    }

}
