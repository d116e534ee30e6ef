/*
 * Runs a three-step password reset on one screen by hiding and showing layout sections. Step one
 * takes a user name and mobile number and runs GenerateOTP, whose reply is kept in fetotp;
 * confirming its dialog reveals the OTP section. Step two compares the typed OTP with fetotp on
 * the device and, on a match, reveals the new-password section. Step three checks the new password
 * and runs ResetPassword, which posts it with the step-one values and the stored agent number,
 * then sends the user to LoginActivity. Back also goes to LoginActivity.
 */
package com.elmevio.websoftexnidhidemo;

import android.annotation.SuppressLint;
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

public class ForgotPwd extends Activity {

    private int year;
    private int month;
    private int day;
    static final int DATE_DIALOG_ID = 100;
    /**
     * progressDialog belongs to ResetPassword and ddltypeprogressDialog to GenerateOTP; each task
     * creates its own dialog in onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog progressDialog, ddltypeprogressDialog;
    public static boolean pay_type;
    EditText edittext_mobno, editxt_agnewpwd, editxt_agconfpwd, autocompletetext_username, edttxt_otp;
    Toolbar toolbar;

    /**
     * usrname and mobno are captured in step one and reused by the reset request; fetotp holds the
     * code from the last OTP reply and stays null until one arrives.
     */
    String usrname, username, agnewpwd, agconfpwd, mobno, agmob, AGMobile, fetotp, typedotp;
    private DatePicker datePicker;
    private Calendar calendar;

    Button btncnt, btncontinue, btnsbmt;
    private static final int PERMISSION_REQUEST_CODE = 1;

    private Boolean penaltyboolean = false;

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);


        autocompletetext_username = (EditText) findViewById(R.id.autocompletetext_username);
        edittext_mobno = (EditText) findViewById(R.id.edittext_mobno);
        edttxt_otp = (EditText) findViewById(R.id.edttxt_otp);
        editxt_agnewpwd = (EditText) findViewById(R.id.editxt_agnewpwd);
        editxt_agconfpwd = (EditText) findViewById(R.id.editxt_agconfpwd);


        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Reads several values from the app's shared preferences, but only username and AGMobile
        // are kept in fields.
        SharedPreferences checkacc = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        username = checkacc.getString("username", "");
        checkacc.getString("agentname", "");
        checkacc.getString("agentno", "");
        checkacc.getString("AGDOB", "");
        checkacc.getString("AGAddress", "");
        AGMobile = checkacc.getString("AGMobile", "");
        checkacc.getString("accbal", "");

        btncnt = (Button) findViewById(R.id.btncnt);
        btncnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All spaces are removed, not just leading and trailing ones, so "ab c" becomes
                // "abc".
                usrname = autocompletetext_username.getText().toString().replace(" ", "");
                mobno = edittext_mobno.getText().toString().replace(" ", "");


                // Rejects empty input, including input made only of other whitespace once the
                // spaces are gone.
                if (usrname.trim().length() == 0 || mobno.trim().length() == 0) {
                    Toast.makeText(ForgotPwd.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                } else {
                    if (!usrname.equals("") && !mobno.equals("")) {

                        // Starts the OTP request; the screen only moves to step two after its
                        // result dialog is confirmed.
                        new GenerateOTP().execute();

                    } else {
                        Toast.makeText(ForgotPwd.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        btncontinue = (Button) findViewById(R.id.btncontinue);
        btncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typedotp = edttxt_otp.getText().toString().replace(" ", "");

                // "0" is refused as an OTP before the empty check runs.
                if (typedotp.equals("0")) {
                    Toast.makeText(ForgotPwd.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Empty input gets a different message from a wrong code.
                if (typedotp.trim().length() == 0) {
                    Toast.makeText(ForgotPwd.this, "Enter OTP", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an exact string match passes. Before any reply fetotp is null and equals
                // returns false. After an error reply it is empty, which the empty check above
                // already turns away.
                if (typedotp.equals(fetotp)) {
                    // Hides the first three sections and shows lin4, lin5 and the Submit button,
                    // moving to step three.
                    btncnt.setVisibility(View.GONE);
                    btncontinue.setVisibility(View.GONE);
                    btnsbmt.setVisibility(View.VISIBLE);

                    LinearLayout linname = (LinearLayout) findViewById(R.id.lin1);
                    linname.setVisibility(View.GONE);

                    LinearLayout lincod = (LinearLayout) findViewById(R.id.lin2);
                    lincod.setVisibility(View.GONE);

                    LinearLayout lin3 = (LinearLayout) findViewById(R.id.lin3);
                    lin3.setVisibility(View.GONE);

                    LinearLayout lin4 = (LinearLayout) findViewById(R.id.lin4);
                    lin4.setVisibility(View.VISIBLE);

                    LinearLayout lin5 = (LinearLayout) findViewById(R.id.lin5);
                    lin5.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(ForgotPwd.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnsbmt = (Button) findViewById(R.id.btnsbmt);
        btnsbmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btnsbmt.setVisibility(View.VISIBLE);
                // Spaces are stripped from both fields before any check, so the same stripped
                // values are compared and sent.
                agnewpwd = editxt_agnewpwd.getText().toString().replace(" ", "");
                agconfpwd = editxt_agconfpwd.getText().toString().replace(" ", "");

                if (agnewpwd.trim().length() != 0 && agconfpwd.trim().length() != 0) {
                    if (agnewpwd.equals("0") || agconfpwd.equals("0")) {
                        Toast.makeText(ForgotPwd.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ForgotPwd.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                }
                // Length is taken from the stripped text: "abc12" (5) and "abcd1234" (8) pass,
                // while "abcd" (4) and "abcdefghi" (9) are refused.
                if (agnewpwd.trim().length() >= 5 && agnewpwd.trim().length() <= 8) {
                    // An exact, case-sensitive match between the two fields is needed before the
                    // request starts.
                    if (agnewpwd.equals(agconfpwd)) {

                        new ResetPassword().execute();

                    } else {
                        Toast.makeText(ForgotPwd.this, "Password Mismatch", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(ForgotPwd.this, "Password should be between 5 to 8 characters", Toast.LENGTH_SHORT).show();

                }
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String col = sharedPreferences.getString("color", "");
        sharedPreferences.getString("appdate", "");

        // An empty saved colour keeps the layout defaults; otherwise all three buttons share the
        // tint, and a value Color.parseColor cannot read throws.
        if (!col.equals("")) {
            btncnt.setBackgroundColor(Color.parseColor(col));
            btncontinue.setBackgroundColor(Color.parseColor(col));
            btnsbmt.setBackgroundColor(Color.parseColor(col));

        }
        SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        currentDate.format(todayDate);
    }

    /**
     * Posts the new password and, on the server's success text, saves it on the device before
     * routing to login.
     */
    class ResetPassword extends AsyncTask<String, Void, String> {
        SharedPreferences sharedPreferences;
        String agentno;

        /**
         * The agent number is read when the task is built on the UI thread; an absent value
         * becomes an empty string.
         */
        public ResetPassword() {
            this.sharedPreferences = ForgotPwd.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            this.agentno = sharedPreferences.getString("agentno", "");
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ForgotPwd.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            // Not cancellable, so input is blocked until onPostExecute runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... params) {
            String data = "";
            try {
                // The endpoint is the loginUrl string resource with ResetPassword appended.
                String go = ForgotPwd.this.getString(R.string.loginUrl).concat("ResetPassword");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));


                // Sends five form fields. The password comes from the confirm field, which the
                // submit handler has required to equal the new one. The user name and mobile are
                // the step-one values.
                String Data = URLEncoder.encode("newpassword", "UTF-8") + "=" + URLEncoder.encode(editxt_agconfpwd.getText().toString().replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(this.agentno, "UTF-8") + "&"
                        + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(usrname.replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(mobno.replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode("123456", "UTF-8");
                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                // The reply is decoded as ISO-8859-1, and its lines are joined without separators.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    data = data + line;
                }
                Log.e("ResetPassword", data);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return data;
            } catch (Exception ex) {
                // Any failure yields null, which is shown as Error while the screen stays on step
                // three.
                ex.printStackTrace();
                return null;

            }
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Log.e("xxxx", String.valueOf(s));
            if (s != null) {
                try {
                    // Reads Pos from the first object of a JSON array; any other shape throws
                    // JSONException.
                    JSONArray jsonarray = new JSONArray(s);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    String res = jsonobject.getString("Pos");
                    // This is exact text equality, so any other wording, even with the same
                    // meaning, skips the save on the device.
                    if (res.equals("Password has been changed sucessfully")) {
                        SharedPreferences sharedPreferences = ForgotPwd.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stored under AGPwd with spaces removed; commit writes synchronously
                        // before the dialog appears.
                        editor.putString("AGPwd", editxt_agconfpwd.getText().toString().replaceAll(" ", ""));
                        editor.commit();
                    }
                    // Shows the server's Pos text whether or not the change succeeded, and its OK
                    // button always opens LoginActivity and finishes this screen.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ForgotPwd.this);
                    alertDialogBuilder.setTitle("Message");
                    alertDialogBuilder.setMessage(res);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(login);
                                    finish();

                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (JSONException e1) {
                    // For a malformed reply there is only a toast, so the user stays on this step
                    // and can submit again.
                    e1.printStackTrace();
                    Toast.makeText(ForgotPwd.this, "Error", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ForgotPwd.this, "Error", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Requests an OTP and stores the code from the reply in fetotp for step two.
     */
    class GenerateOTP extends AsyncTask<String, Void, String> {
        SharedPreferences sharedPreferences;
        String agentno;

        public GenerateOTP() {
            this.sharedPreferences = ForgotPwd.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            this.agentno = sharedPreferences.getString("agentno", "");
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Uses its own dialog field, separate from the one the reset task uses.
            ddltypeprogressDialog = new ProgressDialog(ForgotPwd.this);
            ddltypeprogressDialog.setTitle("getting details..");
            ddltypeprogressDialog.setMessage("please wait..");
            ddltypeprogressDialog.setCancelable(false);
            ddltypeprogressDialog.show();
        }

        protected String doInBackground(String... params) {
            String data = "";
            try {
                // The endpoint is the loginUrl string resource with ForgotPassword appended.
                String go = ForgotPwd.this.getString(R.string.loginUrl).concat("ForgotPassword");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));

                // Sends the entered user name under the agentno field, plus the app key; the
                // mobile number typed in step one is not part of this request.
                String Data = URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(usrname, "UTF-8") + "&"
                        + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode("123456", "UTF-8");
                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    data = data + line;
                }
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return data;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;

            }
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ddltypeprogressDialog.dismiss();
            try {
                if (s != null) {
                    JSONArray jsonarray = new JSONArray(s);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    String res = jsonobject.getString("Pos");
                    String genotp;
                    // One dialog is built for both outcomes; only its message and the saved code
                    // differ.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ForgotPwd.this);
                    alertDialogBuilder.setTitle("Message");
                    // On success the "Pos" field holds the generated OTP, kept in memory only for the check
                    if (res.contains("Error")) {
                        // An empty code means no OTP typed in step two can match, since empty
                        // input is rejected before the comparison.
                        genotp = "";
                        alertDialogBuilder.setMessage("Error");
                    } else {
                        genotp = res;
                        alertDialogBuilder.setMessage("OTP sent to Registered mobile no successfully");
                    }

                    // Each reply overwrites fetotp, so only the most recent code is accepted.
                    fetotp = genotp;

                    alertDialogBuilder.setCancelable(false);
                    // The OK action runs for both outcomes, showing lin3 and the Continue button
                    // even after an error reply.
                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    btncnt.setVisibility(View.GONE);
                                    btncontinue.setVisibility(View.VISIBLE);
                                    btnsbmt.setVisibility(View.GONE);

                                    LinearLayout linname = (LinearLayout) findViewById(R.id.lin1);
                                    linname.setVisibility(View.GONE);

                                    LinearLayout lincod = (LinearLayout) findViewById(R.id.lin2);
                                    lincod.setVisibility(View.GONE);

                                    LinearLayout lin3 = (LinearLayout) findViewById(R.id.lin3);
                                    lin3.setVisibility(View.VISIBLE);
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // A null result from doInBackground gives only a toast, so the user stays on
                    // step one and can press the button again.
                    Toast.makeText(ForgotPwd.this, "Error", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                Toast.makeText(ForgotPwd.this, "Error", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Back leaves the flow for LoginActivity and finishes this screen, discarding any OTP and any
     * typed values.
     */
    @Override
    public void onBackPressed() {
        Intent login = new Intent(ForgotPwd.this, LoginActivity.class);
        startActivity(login);
        finish();

    }

}
