/*
 * Runs a member registration screen: it collects personal details in a form, can verify a one-time
 * code sent to the entered mobile number, and posts the whole record to an endpoint built from the
 * loginUrl string resource. On start it fetches app settings, whose OTP and member-type switches
 * are saved in the app's shared preferences and decide whether the member-type spinner is loaded
 * and whether the code step is shown. The four AsyncTask inner classes follow one pattern: show a
 * progress dialog, POST URL-encoded form pairs, read the whole reply as one string, and parse a
 * JSON array on the UI thread, with null standing for any network failure. Spinner choices and the
 * returned code meet in the outer fields titletype, memtype and genotp, which Register and the
 * confirm button read. The activity also starts the shared Bluetooth printer service and mirrors
 * its state messages in a status line.
 */
package com.elmevio.websoftexnidhidemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevel.BluetoothPrinter;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each background task below is created anew for every use, since an AsyncTask instance can
 * execute only once; their field initialisers read preferences on the UI thread at the moment of
 * construction.
 */
public class Memrequest extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private TextView tvStatus;
    // Member Fields
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    /**
     * Filled by handler message 4 and appended after the connected title; it stays empty until
     * that message arrives, so an earlier connected state shows only "connected: ".
     */
    private String mConnectedDeviceName = "";
    /**
     * Texts that mHandler writes into tvStatus for the connection states it handles.
     */
    public static final String title_connecting = "connecting...";
    public static final String title_connected_to = "connected: ";
    public static final String title_not_connected = "not connected";
    private Boolean penaltyboolean = false;
    // ProgressDialog
    ProgressDialog progressDialog, ddltypeprogressDialog;
    EditText otpmess_ent;
    String dob;
    Button change_dob, resendotp;
    EditText mname_disp, mfath_disp, mob_disp, PanNo_disp, VoterId_disp, Aadhar_disp, Address1_disp, Address2_disp, Address3_disp, dob_display;
    Spinner mtitle_spinner, mtype_spinner;
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Seed values for the date picker; loaded from Calendar the month is zero-based, but
     * dateSetListener overwrites month and day with the picked one-based values, which is why
     * showDatePickerDialogdob reloads all three first.
     */
    private int year, month, day;
    private RadioGroup myRadioGroup;
    private RadioButton m_rb, f_rb;
    /**
     * Spinner position of the chosen title, 0 for the placeholder; Register sends it unchanged as
     * Title.
     */
    private  int titletype;
    /**
     * Member type id from the server's list, 0 while no type is chosen; Register forces it to 0
     * when the member-type setting is "0".
     */
    private int memtype;
    /**
     * genotp holds the code from the last GenerateOTP reply, an empty string after an error reply,
     * and null before any reply; confirm_reg compares the typed code with it.
     */
    String mtypename, mob, VoterId, Aadhar, Address1, Address2, Address3, PanNo, mname, otpmess, locale, mfath, genotp;
    Button confirm_reg, continue_reg;
    TextView mtypename_disp;
    Toolbar toolbar;

    public static boolean pay_type;

    static final int DATE_DIALOG_ID = 100;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memrequest);
        // tvStatus is written only by mHandler, as printer status messages arrive.
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        mtypename_disp = (TextView) findViewById(R.id.mtypename_disp);
        mname_disp = (EditText) findViewById(R.id.mname_disp);
        mfath_disp = (EditText) findViewById(R.id.mfath_disp);
        mob_disp = (EditText) findViewById(R.id.mob_disp);
        PanNo_disp = (EditText) findViewById(R.id.PanNo_disp);
        VoterId_disp = (EditText) findViewById(R.id.VoterId_disp);
        Aadhar_disp = (EditText) findViewById(R.id.Aadhar_disp);
        Address1_disp = (EditText) findViewById(R.id.Address1_disp);
        Address2_disp = (EditText) findViewById(R.id.Address2_disp);
        Address3_disp = (EditText) findViewById(R.id.Address3_disp);
        otpmess_ent = (EditText) findViewById(R.id.otpmess_ent);

        // Debug output is switched on before the service starts so its start-up is covered too.
        mBtp.setDebugService(true);
        // initService may throw; the failure is only printed, so the form stays usable without a
        // printer.
        try {
            mBtp.initService(this, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults the picker to today; these values are only read when the date dialog is built.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Nothing waits for this request, so the preference checks in onCreate see values saved by
        // an earlier run until its reply is stored.
        new MobileAppSetting().execute();

        // The title row is shown whatever the settings say; only the member-type rows depend on
        // the stored setting below.
        LinearLayout spintitle = (LinearLayout) findViewById(R.id.lin1);
        spintitle.setVisibility(View.VISIBLE);

        final Spinner spinnertitle = (Spinner) findViewById(R.id.mtitle_spinner);
        List<String> categories = new ArrayList<String>();
        categories.add("Select Title");
        categories.add("MR.");
        categories.add("MS.");
        categories.add("DR.");
        categories.add("Mrs.");
        categories.add("Jr.");

        // The same item layout serves the closed spinner and its drop-down list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.custom_textview_to_spinner, categories);
        dataAdapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);
        spinnertitle.setAdapter(dataAdapter);
        spinnertitle.setPopupBackgroundResource(R.drawable.spinner);
        spinnertitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("ddltitlepos", String.valueOf(position));

                // Position maps one-to-one onto titletype, so "Select Title" sends 0 and "DR." at
                // position 3 sends 3.
                if (0 == position) {
                    titletype = 0;
                } else if (1 == position) {
                    titletype = 1;
                } else if (2 == position) {
                    titletype = 2;
                } else if (3 == position) {
                    titletype = 3;
                } else if (4 == position) {
                    titletype = 4;
                } else if (5 == position) {
                    titletype = 5;
                } else {
                    titletype = 6;
                }
                Log.e("ddltitletype", String.valueOf(titletype));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No selection is treated like the placeholder.
                titletype = 0;

            }
        });
        // Only the exact string "1" enables the member-type spinner; an unset value reads as ""
        // and, like "0", hides both type rows.
        SharedPreferences checkacc = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String MemType_Status = checkacc.getString("MemType_Status", "");
        Log.e("chkmst", MemType_Status);
        if (MemType_Status.equals("1")) {
            LinearLayout LLMType = (LinearLayout) findViewById(R.id.lin2);
            LLMType.setVisibility(View.VISIBLE);
            LinearLayout LLMTypeName = (LinearLayout) findViewById(R.id.lin3);
            LLMTypeName.setVisibility(View.GONE);
            // Its reply fills mtype_spinner and installs the listener that sets memtype.
            new bindnsetmemtype().execute();
        } else {
            LinearLayout LLMType = (LinearLayout) findViewById(R.id.lin2);
            LLMType.setVisibility(View.GONE);
            LinearLayout LLMTypeName = (LinearLayout) findViewById(R.id.lin3);
            LLMTypeName.setVisibility(View.GONE);
        }
        myRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        m_rb = (RadioButton) findViewById(R.id.m_rb);
        f_rb = (RadioButton) findViewById(R.id.f_rb);
        // toggle on the unchecked button checks it and setChecked(true) keeps it checked, so Male
        // is the gender Register sends unless the user picks Female.
        m_rb.toggle();
        m_rb.setChecked(true);

        dob_display = (EditText) findViewById(R.id.dob_display);
        continue_reg = (Button) findViewById(R.id.continue_reg);
        continue_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a value that MobileAppSetting stored after onCreate is
                // honoured here.
                SharedPreferences checkacc = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String MROTP_Status = checkacc.getString("MROTP_Status", "");
                Log.e("chkmst", MROTP_Status);
                LinearLayout lin1 = (LinearLayout) findViewById(R.id.lin1);
                LinearLayout lin2 = (LinearLayout) findViewById(R.id.lin2);
                LinearLayout lin3 = (LinearLayout) findViewById(R.id.lin3);
                LinearLayout lin4 = (LinearLayout) findViewById(R.id.lin4);
                LinearLayout lin5 = (LinearLayout) findViewById(R.id.lin5);
                LinearLayout lin6 = (LinearLayout) findViewById(R.id.lin6);
                LinearLayout lin7 = (LinearLayout) findViewById(R.id.lin7);
                LinearLayout lin8 = (LinearLayout) findViewById(R.id.lin8);
                LinearLayout lin9 = (LinearLayout) findViewById(R.id.lin9);
                LinearLayout lin10 = (LinearLayout) findViewById(R.id.lin10);
                LinearLayout lin11 = (LinearLayout) findViewById(R.id.lin11);
                LinearLayout lin12 = (LinearLayout) findViewById(R.id.lin12);
                LinearLayout lin13 = (LinearLayout) findViewById(R.id.lin13);
                LinearLayout lin14 = (LinearLayout) findViewById(R.id.lin14);

                // Every form row and the continue button are hidden; the entered values stay in
                // their hidden EditTexts, where Register reads them.
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.GONE);
                lin3.setVisibility(View.GONE);
                lin4.setVisibility(View.GONE);
                lin5.setVisibility(View.GONE);
                lin6.setVisibility(View.GONE);
                lin7.setVisibility(View.GONE);
                lin8.setVisibility(View.GONE);
                lin9.setVisibility(View.GONE);
                lin10.setVisibility(View.GONE);
                lin11.setVisibility(View.GONE);
                lin12.setVisibility(View.GONE);
                lin13.setVisibility(View.GONE);
                lin14.setVisibility(View.GONE);
                continue_reg.setVisibility(View.GONE);
                // With "1" the code step appears and a code is requested for the mobile number
                // typed so far; any other value, including an unset one, goes straight to the
                // confirmation dialog.
                if (MROTP_Status.equals("1")) {
                    LinearLayout lin = (LinearLayout) findViewById(R.id.otp);
                    lin.setVisibility(View.VISIBLE);
                    // confirm_reg and resendotp are assigned further down in onCreate; this works
                    // because a click cannot arrive before onCreate has returned.
                    confirm_reg.setVisibility(View.VISIBLE);
                    resendotp.setVisibility(View.VISIBLE);
                    new GenerateOTP().execute();
                } else {
                    alert1();
                }
            }
        });

        confirm_reg = (Button) findViewById(R.id.confirm_reg);
        confirm_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped before checking, so "12 34" matches a stored "1234".
                String typedotp = otpmess_ent.getText().toString().replace(" ", "");
                // A bare "0" is rejected before any comparison.
                if (typedotp.equals("0")) {
                    Toast.makeText(Memrequest.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                } else if (typedotp.trim().length()==0){
                    Toast.makeText(Memrequest.this, "Enter OTP", Toast.LENGTH_SHORT).show();
                }else if (typedotp.equals(genotp)) {
                    alert1();
                } else {
                    Toast.makeText(Memrequest.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                }
            }
        });

        resendotp = (Button) findViewById(R.id.resendotp);
        resendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself and nothing in this class shows it again, so one resend
                // is offered even if the dialog is then cancelled.
                resendotp.setVisibility(View.GONE);
                alert2();
            }
        });

        // The colour is optional; an empty value keeps the layout's button colours, while a
        // non-empty one must be in a format Color.parseColor accepts or it throws
        // IllegalArgumentException.
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String col = sharedPreferences.getString("color", "");
        String appdate = sharedPreferences.getString("appdate", "");
        if (!col.equals("")) {
            continue_reg.setBackgroundColor(Color.parseColor(col));
            confirm_reg.setBackgroundColor(Color.parseColor(col));
        }
        SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        currentDate.format(todayDate);
        // The date field starts with the stored appdate string, empty when none is stored, and is
        // sent as DateofBirth unless the user picks another date.
        dob_display.setText(appdate);
    }
    /**
     * Last step of both paths, continue without a code and confirm after a matching code; only OK
     * starts a Register task, and Cancel just closes the dialog with the form rows still hidden.
     */
    private void alert1() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure to make the registration?");
        // if this button is clicked, submit the registration
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Register().execute();
                    }
                });
        // if this button is clicked, just close
        // the dialog box and do nothing
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
    /**
     * OK runs a new GenerateOTP whose reply replaces genotp, so a code from an earlier reply stops
     * matching once it arrives.
     */
    private void alert2() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage("Do you want us to resend OTP");
        // if this button is clicked, request a new OTP
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new GenerateOTP().execute();
                    }
                });
        // if this button is clicked, just close
        // the dialog box and do nothing
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
    /**
     * Resets year, month and day to today and asks for managed dialog 0; Activity.showDialog calls
     * onCreateDialog only the first time an id is shown and reuses that dialog later, so the reset
     * matters for the first opening.
     */
    public void showDatePickerDialogdob(View view) {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored; any requested id gets a date picker seeded from the year, month and
        // day fields.
        return new DatePickerDialog(this,
                dateSetListener,
                year, month, day);
    }

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, hence the +1; the year parameter shadows
                    // the field, so only the month and day fields change. Picking day 5 in month
                    // index 2 of year Y writes "5/3/Y" with no zero padding.
                    month = monthOfYear + 1;
                    day = dayOfMonth;
                    dob_display.setText(
                            new StringBuilder()
                                    .append(day).append("/")
                                    .append(month).append("/")
                                    .append(year).toString());

                }
            };
    /**
     * Opens Home and finishes this activity, dropping anything typed into the form.
     */
    public void memreq_home(View view) {
        Intent home = new Intent(this,
                Home.class);
        startActivity(home);
        finish();
    }

    /**
     * Hands this activity to Logoutlo and calls its logoutlo method.
     */
    public void memreq_logout(View view) {
        new Logoutlo(this).logoutlo();
    }

    /**
     * Same effect as memreq_home.
     */
    public void memreq_back(View view) {
        Intent intent = new Intent(Memrequest.this, Home.class);
        startActivity(intent);
        finish();
    }
    /**
     * Requests a one-time code for the typed mobile number; agentno is read when the task is
     * constructed, with "" when none is stored.
     */
    class GenerateOTP extends AsyncTask<String, Void, String> {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancellable, so the user waits for the reply before touching the form again.
            ddltypeprogressDialog = new ProgressDialog(
                    Memrequest.this);
            ddltypeprogressDialog.setTitle("getting details..");
            ddltypeprogressDialog.setMessage("please wait..");
            ddltypeprogressDialog.setCancelable(false);
            ddltypeprogressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                // The endpoint is plain concatenation of the loginUrl resource and the method
                // name, the same scheme every task here uses.
                String go = getString(R.string.loginUrl)
                        .concat("GenerateOTP");

                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url
                        .openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(
                        new OutputStreamWriter(outputstream, "UTF-8"));
                // Body of name=value pairs, each side URL-encoded and pairs joined by "&"; the
                // mobile number loses its spaces, and the appkey is a fixed literal rather than
                // the R.string.appkey resource Register uses.
                String Data = URLEncoder.encode("mobile", "UTF-8") + "="
                        + URLEncoder.encode(mob_disp.getText().toString().replaceAll(" ", ""), "UTF-8")+"&"
                        + URLEncoder.encode("agentno", "UTF-8") + "="
                        + URLEncoder.encode(agentno, "UTF-8")+"&"
                        + URLEncoder.encode("appkey", "UTF-8") + "="
                        + URLEncoder.encode("123456", "UTF-8");

                // Closing the writer also closes the connection's output stream, which completes
                // the request body before the response is read.
                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();

                // getInputStream throws for an HTTP error status, which lands in the catch below
                // and yields null.
                InputStream inputStream = httpurlconnection.getInputStream();
                // read result
                BufferedReader bufferreader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"));
                // Lines are joined without separators, so a reply spread over several lines
                // reaches the JSON parser as one line.
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return s;
            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }
            return s;
        }

        /**
         * Runs on the UI thread and dismisses the dialog before parsing, so it disappears on every
         * outcome.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ddltypeprogressDialog.dismiss();
            JSONArray jarray;
            JSONObject jsonObject;
            try {
             // Expects a JSON array whose first object has a string Pos; an empty array or a
             // missing Pos throws JSONException, caught below, so no dialog appears and genotp
             // keeps its previous value.
             if(s!=null){
                 jarray = new JSONArray(s);
                 jsonObject = jarray.getJSONObject(0);
                 String pos = jsonObject.getString("Pos");
                 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                         Memrequest.this);
                 alertDialogBuilder.setTitle("Message");
                 // Any Pos containing "Error" becomes an empty genotp that confirm_reg can never
                 // match; otherwise Pos itself, say "4821", becomes the code the user must type.
                 if (pos.contains("Error")) {
                     pos="";
                     alertDialogBuilder.setMessage("Error");
                 } else {
                     alertDialogBuilder.setMessage("OTP sent to Registered mobile no successfully");
                 }
                 // the generated OTP is kept in memory only, to verify the typed one
                 genotp = pos;
                 // Not cancellable, so the user must acknowledge the result with Ok.
                 alertDialogBuilder.setCancelable(false);
                 alertDialogBuilder.setPositiveButton("Ok",
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface arg0, int arg1) {
                             }
                         });
                 AlertDialog alertDialog = alertDialogBuilder.create();
                 alertDialog.show();
             } else {
                 Toast.makeText(Memrequest.this, "Error", Toast.LENGTH_SHORT).show();
             }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the full registration; agentno and both status flags are read when the task is
     * constructed, that is when the confirmation dialog's OK is pressed, so they reflect whatever
     * MobileAppSetting has stored by then.
     */
    class Register extends AsyncTask<String, Void, String> {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");
        String MemType_Status = sharedPreferences.getString("MemType_Status", "");
        String MROTP_Status = sharedPreferences.getString("MROTP_Status", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    Memrequest.this);
            progressDialog.setTitle("processing..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                // Two renderings of the same instant: day-first dd/MM/yyyy for ReceiptDate, and
                // month-first MM/dd/yyyy HH:mm:ss on a 24-hour clock for OTPTime.
                SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
                Date todayDate = new Date();
                String thisDate = currentDate.format(todayDate);
                SimpleDateFormat currentDate1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                String thisDate1 = currentDate1.format(todayDate);
                // String.valueOf turns a missing selection into the text "null", as when the
                // spinner was never filled; the check below replaces it when memtype is 0.
                Spinner spinnermemtype = (Spinner) findViewById(R.id.mtype_spinner);
                String memtypename = String.valueOf(spinnermemtype.getSelectedItem());
                RadioGroup myRadioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
                RadioButton m_rb = (RadioButton) findViewById(R.id.m_rb);
                RadioButton f_rb = (RadioButton) findViewById(R.id.f_rb);
                String gen = "";
                // Gender comes from the checked button id; with neither button checked gen stays
                // "".
                int selectedId = myRadioGroup.getCheckedRadioButtonId();
                if (selectedId == m_rb.getId()) {
                    gen = "Male";
                } else if (selectedId == f_rb.getId()) {
                    gen = "Female";
                }
                // Clears the type id and name when no type was picked or the setting is "0".
                // Example: setting "0" with a type still chosen sends MemberType 0 and an empty
                // MemberTypeName; an unfilled spinner gives memtype 0, so its "null" name is also
                // cleared.
                if (memtype == 0||MemType_Status.equals("0")) {
                    memtype = 0;
                    memtypename = "";
                }
                String typedotp = otpmess_ent.getText().toString().replaceAll(" ", "");
                // Only an explicit "0" blanks the code; with any other value the OTP field's text
                // is sent as typed, minus spaces, even when that step was skipped.
                if(MROTP_Status.equals("0")){
                    typedotp="";
                }

                Log.e("ReceiptDate", thisDate);
                Log.e("Title", String.valueOf(titletype));
                Log.e("MemberType", String.valueOf(memtype));
                Log.e("MemberTypeName", memtypename);
                Log.e("MemberName", mname_disp.getText().toString().trim());
                Log.e("FatherName", mfath_disp.getText().toString().trim());
                Log.e("DateofBirth", dob_display.getText().toString().replaceAll(" ", ""));
                Log.e("Gender", gen);
                Log.e("Mobile", mob_disp.getText().toString().replaceAll(" ", ""));
                Log.e("PanNo", PanNo_disp.getText().toString().replaceAll(" ", ""));
                Log.e("VoterId", VoterId_disp.getText().toString().replaceAll(" ", ""));
                Log.e("AadharCardNo", Aadhar_disp.getText().toString().replaceAll(" ", ""));
                Log.e("PermanentAddress1", Address1_disp.getText().toString().trim());
                Log.e("PermanentAddress2", Address2_disp.getText().toString().trim());
                Log.e("PermanentAddress3", Address3_disp.getText().toString().trim());
                Log.e("AgentNo", agentno);
                Log.e("OTPTime", thisDate1);
                String go = getString(R.string.loginUrl)
                        .concat("MemberRegistration");
                URL url = new URL(go);
                Log.e("url:", go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url
                        .openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(
                        new OutputStreamWriter(outputstream, "UTF-8"));
                // Names here are the server's parameter names; every value passes through
                // URLEncoder, so an "&" or "=" inside an address is escaped rather than splitting
                // the body. Title and MemberType travel as decimal strings of titletype and
                // memtype.
                String Data = URLEncoder.encode("ReceiptDate", "UTF-8")
                        + "=" + URLEncoder.encode(thisDate, "UTF-8") + "&"
                        + URLEncoder.encode("Title", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(titletype), "UTF-8") + "&"
                        + URLEncoder.encode("MemberType", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(memtype), "UTF-8") + "&"
                        + URLEncoder.encode("MemberTypeName", "UTF-8") + "="
                        + URLEncoder.encode(memtypename, "UTF-8") + "&"
                        + URLEncoder.encode("MemberName", "UTF-8") + "="
                        + URLEncoder.encode(mname_disp.getText().toString().trim(), "UTF-8") + "&"
                        + URLEncoder.encode("FatherName", "UTF-8") + "="
                        + URLEncoder.encode(mfath_disp.getText().toString().trim(), "UTF-8") + "&"
                        + URLEncoder.encode("DateofBirth", "UTF-8") + "="
                        + URLEncoder.encode(dob_display.getText().toString().replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("Gender", "UTF-8") + "="
                        + URLEncoder.encode(gen, "UTF-8") + "&"
                        + URLEncoder.encode("Mobile", "UTF-8") + "="
                        + URLEncoder.encode(mob_disp.getText().toString().replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("PanNo", "UTF-8") + "="
                        + URLEncoder.encode(PanNo_disp.getText().toString().replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("VoterId", "UTF-8") + "="
                        + URLEncoder.encode(VoterId_disp.getText().toString().replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("AadharCardNo", "UTF-8") + "="
                        + URLEncoder.encode(Aadhar_disp.getText().toString().replaceAll(" ", ""), "UTF-8") + "&"
                        + URLEncoder.encode("PermanentAddress1", "UTF-8") + "="
                        + URLEncoder.encode(Address1_disp.getText().toString().trim(), "UTF-8") + "&"
                        + URLEncoder.encode("PermanentAddress2", "UTF-8") + "="
                        + URLEncoder.encode(Address2_disp.getText().toString().trim(), "UTF-8") + "&"
                        + URLEncoder.encode("PermanentAddress3", "UTF-8") + "="
                        + URLEncoder.encode(Address3_disp.getText().toString().trim(), "UTF-8") + "&"
                        + URLEncoder.encode("AgentNo", "UTF-8") + "="
                        + URLEncoder.encode(agentno, "UTF-8") + "&"
                        + URLEncoder.encode("OTPNo", "UTF-8") + "="
                        + URLEncoder.encode(typedotp, "UTF-8") + "&"
                        + URLEncoder.encode("OTPTime", "UTF-8") + "="
                        + URLEncoder.encode(thisDate1, "UTF-8") + "&"
                        + URLEncoder.encode("appkey", "UTF-8") + "="
                        + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                // read result
                BufferedReader bufferreader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("MemberRegistration", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return s;
            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }
            return s;
        }

        /**
         * Pos of the first element is shown twice, as a toast and as a non-cancellable dialog
         * whose Ok opens Home and finishes this activity.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Log.e("oprest", String.valueOf(s));
            JSONArray jarray;
            JSONObject jsonObject;
            String opres;
            // A null reply only shows an "Error" toast; a JSON failure only prints its trace, so
            // the screen stays with the form hidden and no dialog.
            if(s!=null){
            try {
                jarray = new JSONArray(s);
                jsonObject = jarray.getJSONObject(0);
                opres = jsonObject.getString("Pos");
                Log.e("opres", opres);
                Toast.makeText(Memrequest.this, opres, Toast.LENGTH_SHORT).show();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        Memrequest.this);
                alertDialogBuilder.setTitle("Message");
                alertDialogBuilder.setMessage(opres);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                Intent home = new Intent(Memrequest.this,
                                        Home.class);
                                startActivity(home);
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(Memrequest.this, "Error", Toast.LENGTH_SHORT).show();
        }}
    }


    /**
     * Loads the member-type list into mtype_spinner and remembers each name's id in preferences;
     * it is started from onCreate when the stored setting is "1", or from MobileAppSetting when
     * its reply turns the setting on.
     */
    class bindnsetmemtype extends AsyncTask<String, Void, String> {

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Writes the same dialog field as GenerateOTP, with the same title and message.
            ddltypeprogressDialog = new ProgressDialog(
                    Memrequest.this);
            ddltypeprogressDialog.setTitle("getting details..");
            ddltypeprogressDialog.setMessage("please wait..");
            ddltypeprogressDialog.setCancelable(false);
            ddltypeprogressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                String go = getString(R.string.loginUrl)
                        .concat("MemType");

                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url
                        .openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(
                        new OutputStreamWriter(outputstream, "UTF-8"));
                // Only the appkey is sent, the same fixed literal GenerateOTP uses.
                String Data = URLEncoder.encode("appkey", "UTF-8") + "="
                        + URLEncoder.encode("123456", "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                // read result
                BufferedReader bufferreader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("MemType", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return s;
            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }
            return s;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before the null check so the dialog closes on a failed request too.
            ddltypeprogressDialog.dismiss();
            Log.e("xxxx", String.valueOf(s));
            JSONArray jarray;
            JSONObject jsonObject;
            if(s!=null){
            try {
                jarray = new JSONArray(s);
                // Position 0 is the "Select Type" placeholder, so server element i lands at
                // spinner position i + 1.
                List<String> categories = new ArrayList<String>();
                categories.add("Select Type");
                Spinner spinnermemtype = (Spinner) findViewById(R.id.mtype_spinner);
                for (int i = 0; i < jarray.length(); i++) {
                    jsonObject = jarray.getJSONObject(i);
                    // The type row is made visible once per element; with an empty array it keeps
                    // the visibility onCreate gave it.
                    LinearLayout spinmemtype = (LinearLayout) findViewById(R.id.lin2);
                    spinmemtype.setVisibility(View.VISIBLE);
                    categories.add(jsonObject.optString("MEMTYPENAME"));
                    // member type name -> id, read back when a type is selected
                    SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // optString yields "" for a missing key, so an element without MEMTYPENAME
                    // adds a blank entry; when two elements share a name, the later id overwrites
                    // the earlier one and both entries map to it.
                    editor.putString(jsonObject.optString("MEMTYPENAME"), jsonObject.optString("MEMTYPEID"));
                    editor.apply();
                    Log.e("i", String.valueOf(i));
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Memrequest.this, R.layout.custom_textview_to_spinner, categories);
                dataAdapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);
                spinnermemtype.setAdapter(dataAdapter);
                spinnermemtype.setPopupBackgroundResource(R.drawable.spinner);
                spinnermemtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.e("ddltitlepos", String.valueOf(position));
                        Spinner spinnermemtype = (Spinner) findViewById(R.id.mtype_spinner);
                        // Position 0 resets memtype to 0, so going back to the placeholder also
                        // clears an earlier choice.
                        if (0 == position) {
                            memtype = 0;
                        } else {
                            // The entry's text is looked up in preferences and parsed; the stored
                            // id must be an integer string, and an empty or non-numeric value
                            // makes Integer.parseInt throw NumberFormatException.
                            String item = String.valueOf(spinnermemtype.getItemAtPosition(position));
                            SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                            memtype = Integer.parseInt(sharedPreferences.getString(item, ""));
                            Log.e("ddlmemtype", String.valueOf(memtype));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        memtype = 0;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Second pass over the same reply: a dialog titled with Pos and the message "Error"
            // appears only when the first element has a Pos string; a list whose first element
            // lacks Pos makes getString throw, which is caught, so a normal type list shows
            // nothing.
            try {
                jarray = new JSONArray(s);
                jsonObject = jarray.getJSONObject(0);
                String pos = jsonObject.getString("Pos");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        Memrequest.this);
                alertDialogBuilder.setTitle(pos);
                alertDialogBuilder.setMessage("Error");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }}
    }

    /**
     * Fetches app-wide switches and stores them as MROTP_Status and MemType_Status for the checks
     * in this and later screens.
     */
    class MobileAppSetting extends AsyncTask<String, Void, String> {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(
                    Memrequest.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                String go = getString(R.string.loginUrl)
                        .concat("MobileAppSetting");

                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url
                        .openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(
                        new OutputStreamWriter(outputstream, "UTF-8"));
                String Data = URLEncoder.encode("appkey", "UTF-8") + "="
                        + URLEncoder.encode("123456", "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                // read result
                BufferedReader bufferreader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("MobileAppSetting", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return s;
            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }
            return s;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Log.e("xxxx", String.valueOf(s));
            JSONArray jarray;
            JSONObject jsonObject;
            if(s!=null){
            try {
                jarray = new JSONArray(s);
                // Each element is matched on its Type and other Type values are ignored; an
                // element without Type makes getString throw, which ends the loop, so later
                // elements are not stored.
                for (int i = 0; i < jarray.length(); i++) {
                    jsonObject = jarray.getJSONObject(i);
                    String Status;
                    String chk = jsonObject.getString("Type");
                    if (chk.equals("OTP")) {

                        // The status is stored as returned; the checks in this class treat only
                        // the exact strings "1" and "0" specially.
                        Status = jsonObject.optString("Status");
                        Log.e("MROTP_Status", Status);
                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("MROTP_Status", Status);
                        editor.apply();
                    } else if (chk.equals("MemberType")) {
                        Status = jsonObject.optString("Status");
                        Log.e("MemType_Status_Status", Status);
                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                        // onCreate read the value stored before this reply; fetch the member types it skipped
                        if (Status.equals("1") && !sharedPreferences.getString("MemType_Status", "").equals("1")) {
                            new bindnsetmemtype().execute();
                        }
                        // A switch from "1" to "0" is saved for later reads, including Register's,
                        // but the spinner already shown by onCreate stays visible on this screen.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("MemType_Status", Status);
                        editor.apply();
                    }
                    Log.e("i", String.valueOf(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Same Pos-based dialog as in bindnsetmemtype, shown only when the first element
            // carries a Pos string.
            try {
                jarray = new JSONArray(s);
                jsonObject = jarray.getJSONObject(0);
                String pos = jsonObject.getString("Pos");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        Memrequest.this);
                alertDialogBuilder.setTitle(pos);
                alertDialogBuilder.setMessage("Error");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }}
    }


    /**
     * Receives status updates from the Bluetooth printer service.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        // Created in a field initialiser while the activity is built on the main thread, so the
        // no-argument Handler uses the main looper and may touch tvStatus directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed
                case 1:
                    // arg1 picks the text: 3 shows the connected title plus the last device name,
                    // 2 the connecting title, 1 and 0 the not-connected title; other values leave
                    // the text unchanged.
                    switch (msg.arg1) {
                        case 3:
                            tvStatus.setText(title_connected_to);
                            tvStatus.append(mConnectedDeviceName);
                            break;
                        case 2:
                            tvStatus.setText(title_connecting);
                            break;
                        case 1:
                        case 0:
                            tvStatus.setText(title_not_connected);
                            break;
                    }
                    break;

                // connected device name
                case 4:
                    // Only stores the name; it appears in tvStatus on the next state message with
                    // arg1 3.
                    mConnectedDeviceName = msg.getData().getString(
                            "device_name");
                    break;
                // status text
                case 5:
                    // Bundle.getString returns null for a missing key, which TextView shows as
                    // empty text.
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }
    };

}
