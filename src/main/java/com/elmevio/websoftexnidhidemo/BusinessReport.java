/*
 * Shows an agent's business summary for a chosen date range and prints it on one of three kinds of
 * printer. Submitting the two dates runs printrecord in the background. It posts the dates with
 * the agent number from the NationalCooperative preferences, then fills reportlist and the total
 * label from the JSON reply, and MyListAdaper shows each Report in list2. Printing reads the rows
 * back from that list's adapter and picks a path from the BT_Type preference: the ePOS2 Printer
 * sequence for "4", the NGXPrinter for "3", and the shared BluetoothPrinter otherwise. The print
 * helpers rely on fdate, ldate and textsum, which a successful load sets, and on listacc, which
 * printrec sets.
 */
package com.elmevio.websoftexnidhidemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.Log;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.renvevel.BluetoothPrinter;
import com.renvevel.DebugLog;
import com.renvevel.mp100sdk.NGXPrinter;
import com.elmevio.websoftexnidhidemo.Model.Report;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the ePOS2 receive listener: initializeObject registers it, so print results
 * come back through onPtrReceive.
 */
public class BusinessReport extends Activity  implements ReceiveListener {
    /**
     * Ids passed to showDialog and matched in onCreateDialog to decide which date field the picker
     * fills.
     */
    private static final int DATE_DIALOG_ID = 0;
    private static final int DATE_DIALOG_ID_TO = 1;
    private EditText editTextFromDate;
    private EditText editTextToDate;
    private ListView listview, listacc;
    /**
     * Backing list for the adapter. Each submit clears and refills it but never replaces it, so
     * the adapter always holds this same object.
     */
    ArrayList<Report> reportlist;
    private ProgressDialog progressDialog;
    /**
     * Copies of the two date fields, taken while rows load. The printed header uses these, so
     * edits made to the fields after a load do not reach the printout.
     */
    private String fdate, ldate;
    /**
     * yr, mon and day are shared by both pickers. They are reset to today before a dialog opens
     * and overwritten with the picked date, with mon stored one-based after a pick.
     */
    private int yr, dy, month, yer, type, day,mon;
    private LinearLayout print_details;
    /**
     * textsum holds the formatted total, and every print path copies its text onto the receipt.
     */
    private TextView textdetails,textsum;
    private Context mContext = null;
    /**
     * The ePOS2 printer for the BT_Type "4" path. It is non-null from initializeObject until
     * finalizeObject drops it.
     */
    private Printer mPrinter = null;
    /**
     * Holds the target string handed to Printer.connect. bluetoothadd fills it with BT: followed
     * by the paired device's address.
     */
    private EditText mEditTarget = null;
    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Last address found by bluetoothadd for the connected device name.
     */
    private String MACADD;
    private Toolbar toolbar;
    private TextView tvStatus;
    /**
     * Static, so every instance of this activity drives the same BluetoothPrinter instance.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    /**
     * Labels that mHandler writes into tvStatus. The connected label is followed by the device
     * name.
     */
    public static final String title_connecting = "connecting...";
    public static final String title_connected_to = "connected: ";
    public static final String title_not_connected = "not connected";
    /**
     * Read from Nix.ngxPrinter when the activity object is constructed, so a printer assigned
     * there later is not seen by this field.
     */
    public NGXPrinter mBtpNix = Nix.ngxPrinter;
    /**
     * Starts empty, so appending it to the connected label before a name message arrives adds
     * nothing.
     */
    private String mConnectedDeviceName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_report);
        mContext = this;
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        mBtp.setDebugService(true);
        TextView textview_ledger_print_report = (TextView) findViewById(R.id.textview_ledger_print_report);
        textdetails = (TextView) findViewById(R.id.textdetails);
        textsum = (TextView) findViewById(R.id.textsum);
        // A missing reportype extra makes getStringExtra return null and this call throw. Any
        // value other than Report keeps the layout's own title.
        if (getIntent().getStringExtra("reportype").equals("Report"))
        {
            textview_ledger_print_report.setText("Business Report");
        }
        print_details = (LinearLayout) findViewById(R.id.print_details);
        // Stays hidden until onPostExecute loads rows.
        print_details.setVisibility(View.INVISIBLE);
        try {
            // mHandler is a field initialised when the activity is constructed, so it already
            // exists here and receives the service's status messages.
            mBtp.initService(this, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //From Date
        editTextFromDate = ((EditText) findViewById(R.id.editTextFromDate));
        //To Date
        editTextToDate = ((EditText) findViewById(R.id.edittextToId));
        Calendar mcurrentDate = Calendar.getInstance();
        yer = mcurrentDate.get(Calendar.YEAR);
        month = mcurrentDate.get(Calendar.MONTH);
        dy = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // showDate ignores the date passed in. Both fields get the appdate preference, or empty
        // text if none is saved, and in that case onSubmit asks for both dates.
        showDate(yer, month+1, dy);
        reportlist = new ArrayList<Report>();
        final Button submit = (Button) findViewById(R.id.submit);
        final Button collection_print = (Button) findViewById(R.id.collection_print);
        LinearLayout lin_accno = (LinearLayout) findViewById(R.id.lin_accno);
        // The account-number row stays hidden until a reply with rows is loaded.
        lin_accno.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String col = sharedPreferences.getString("color", "");
        // An empty color keeps the layout's button colors. Otherwise Color.parseColor must accept
        // the saved text, and malformed text makes it throw IllegalArgumentException.
        if (col.equals(""))
        {}
        else {
            submit.setBackgroundColor(Color.parseColor(col));
            collection_print.setBackgroundColor(Color.parseColor(col));
        }
        try {
            // Settings for the ePOS2 SDK's own log. A failure is only reported through ShowMsg,
            // and setup goes on.
            Log.setLogSettings(mContext, Log.PERIOD_TEMPORARY, Log.OUTPUT_STORAGE, null, 0, 1, Log.LOGLEVEL_LOW);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "setLogSettings", mContext);
        }
        mEditTarget = (EditText) findViewById(R.id.edtTarget);
    }
    //    =============from date================
    public void showDatePickerDialogFrom(View v) {
        Calendar mcurrentDate = Calendar.getInstance();
        yr = mcurrentDate.get(Calendar.YEAR);
        mon = mcurrentDate.get(Calendar.MONTH);
        day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // Activity.showDialog builds a dialog through onCreateDialog only the first time for each
        // id and then reuses it. The today values set here therefore seed only the first opening;
        // later openings keep the dialog's last date.
        showDialog(DATE_DIALOG_ID);
    }
    //    =============to date================
    public void showDatePickerDialogTo(View v) {
        Calendar mcurrentDate = Calendar.getInstance();
        yr = mcurrentDate.get(Calendar.YEAR);
        mon = mcurrentDate.get(Calendar.MONTH);
        day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        showDialog(DATE_DIALOG_ID_TO);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // At this point mon is zero-based, as Calendar gives it, which is what
                // DatePickerDialog expects.
                return new DatePickerDialog(this,
                        dateSetListener, yr, mon, day);
            case DATE_DIALOG_ID_TO:
                return new DatePickerDialog(this,
                        dateSetListenerto, yr, mon, day);
        }
        // Ids other than the two date ids get no dialog.
        return null;
    }
    //    =============from date================
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            yr = year;
            // Picker months count from 0, so monthOfYear 2 is stored as 3.
            mon = monthOfYear + 1;
            day = dayOfMonth;
            // Show selected date
            editTextFromDate.setText(new StringBuilder().append(day)
                    .append("/").append(mon).append("/")
                    .append(yr));
        }
    };
    //    =============to date================
    private DatePickerDialog.OnDateSetListener dateSetListenerto = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            yr = year;
            mon = monthOfYear + 1;
            day = dayOfMonth;
            // Same unpadded day/month/year form as the From field.
            editTextToDate.setText(new StringBuilder().append(day).append("/").append(mon).append("/").append(yr));
        }
    };
    public void onSubmit(View v) {
        // The single | evaluates both sides. If either field is empty, the request is blocked, and
        // only emptiness is checked here.
        if (editTextFromDate.getText().toString().isEmpty() | editTextToDate.getText().toString().isEmpty()) {
            Toast.makeText(BusinessReport.this, "Enter both the dates", Toast.LENGTH_LONG).show();
        }
        else{
            //*******************get details***************
            new printrecord().execute();
        }
    }

    /**
     * Posts the form to the AgentBusinessSummary endpoint, then turns the reply into list rows and
     * the total, or into a notice dialog.
     */
    class printrecord extends AsyncTask<String,Void,String> {
        private String go;
        /**
         * Read once when onSubmit constructs the task on the UI thread. agentno is empty text if
         * none was saved.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");

        @Override
        protected String doInBackground(String... params) {
            try {
                // The loginUrl resource has AgentBusinessSummary appended directly, so the
                // resource must already end where a path name can follow.
                go = getString(R.string.loginUrl).concat("AgentBusinessSummary");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                // setDoOutput(true) is needed so the form body can be written to the connection's
                // output stream.
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                android.util.Log.e("agentno", agentno);
                android.util.Log.e("fdate", editTextFromDate.getText().toString());
                android.util.Log.e("ldate", editTextToDate.getText().toString());
                android.util.Log.e("ddltype", String.valueOf(type));
                // Form-encoded body in which each key and value is URL-encoded, so the slashes in
                // the dates are sent as %2F. type is sent as the literal 0, not the type field
                // logged above.
                String Data = URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                        URLEncoder.encode("fdate", "UTF-8") + "=" + URLEncoder.encode(editTextFromDate.getText().toString(), "UTF-8") + "&" +
                        URLEncoder.encode("ldate", "UTF-8") + "=" + URLEncoder.encode(editTextToDate.getText().toString(), "UTF-8") + "&" +
                        URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(0), "UTF-8") + "&" +
                        URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");
                bufferwriter.write(Data);
                bufferwriter.flush();
                // Closing the writer completes the request body before getInputStream starts
                // reading the reply.
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                // The reply is decoded as ISO-8859-1, one char per byte. Lines are joined with the
                // line breaks dropped, which JSON parsing does not need.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                String response = "";
                while ((line = bufferreader.readLine()) != null)
                    response += line;
                android.util.Log.e("AgentBusinessSummary", response);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, and onPostExecute dismisses it on every outcome.
            progressDialog = new ProgressDialog(BusinessReport.this);
            progressDialog.setTitle("Collecting details");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Rows from the previous submit are cleared before the new request, so a failed
            // request leaves nothing listed. The list lets go of the adapter that shows them first.
            ((ListView) findViewById(R.id.list2)).setAdapter(null);
            reportlist.clear();
        }

        //to get the result and add into the list
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before any early return, so the dialog never stays on screen.
            progressDialog.dismiss();
            double sum = 0.0;
            listview = (ListView) findViewById(R.id.list2);
            // onPreExecute already emptied the list. Clearing it again leaves it blank on the null
            // and Pos paths, which set no new adapter.
            listview.setAdapter(null);
            if (result == null) {
                Toast.makeText(BusinessReport.this, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            // A reply containing the text Pos anywhere is treated as a notice, not as rows. The
            // first object's Pos value is only logged and the R.string.dates message is shown. The
            // test is a plain substring match on the whole reply.
            if (result.contains("Pos")) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String Posvalue = jsonObject.getString("Pos");
                    android.util.Log.e("Posvalue", Posvalue);
                    // GONE also hides the details block if a previous load had shown it.
                    print_details.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BusinessReport.this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.dates));
                    // The OK button only closes the dialog.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });
                    builder.create();
                    builder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Every object needs DepositType and TRNCRT. A missing key throws
                    // JSONException before the adapter is set, so the list shows nothing and Error
                    // appears.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Report report = new Report();
                        report.setName(jsonObject.getString("DepositType"));
                        String amt;
                        // org.json's getString returns the text null for a JSON null. A missing
                        // amount therefore shows as Rs.0 and is left out of the sum.
                        if (!"null".equals(jsonObject.getString("TRNCRT"))) {
                            amt="Rs."+ jsonObject.getString("TRNCRT");
                        } else {
                            amt="Rs.0";
                        }
                        android.util.Log.e("amt123", jsonObject.getString("TRNCRT"));
                        report.setAmount(amt);
                        // Taken on every row, so a reply with no rows leaves fdate and ldate as
                        // they were from the last load.
                        fdate =editTextFromDate.getText().toString();
                        ldate =editTextToDate.getText().toString();
                        reportlist.add(report);
                        if (!"null".equals(jsonObject.getString("TRNCRT"))) {
                            // Double.parseDouble throws NumberFormatException on text that is not
                            // a number, and the catch below only handles JSONException.
                            sum += Double.parseDouble(jsonObject.getString("TRNCRT"));
                        }
                    }
                    // Rounds half-up to two decimals using the double's exact binary value, for
                    // example 10.456 becomes 10.46. Returning to double drops trailing zeros, so
                    // 1500 shows as Rs. 1500.0, not 1500.00.
                    BigDecimal bd = new BigDecimal(sum);
                    bd = bd.setScale(2, RoundingMode.HALF_UP);
                    sum = bd.doubleValue();
                    android.util.Log.e("reportlist", String.valueOf((reportlist)));
                    android.util.Log.e("reportlist_size", String.valueOf((reportlist.size())));
                    if(reportlist==null)
                    {
                        print_details.setVisibility(View.INVISIBLE);
                        LinearLayout lin_accno = (LinearLayout) findViewById(R.id.lin_accno);
                        lin_accno.setVisibility(View.GONE);
                    }
                    else {
                        // reportlist is created in onCreate and only cleared, never replaced, so
                        // this branch also runs for an empty array and shows Rs. 0.0.
                        print_details.setVisibility(View.VISIBLE);
                        textdetails.setText("Business Details");
                        textsum.setText("Rs. "+sum);
                        LinearLayout lin_accno = (LinearLayout) findViewById(R.id.lin_accno);
                        lin_accno.setVisibility(View.VISIBLE);
                    }
                    // The adapter wraps reportlist itself rather than a copy, which is why
                    // onPreExecute detaches it before clearing the list.
                    listview.setAdapter(new MyListAdaper (BusinessReport.this, R.layout.list_row_businessreport, reportlist, result));
                    // Asks the shared Bluetooth printer to show its device list after each load
                    // that has rows.
                    mBtp.showDeviceList(BusinessReport.this);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BusinessReport.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
//	--------------Home----------------//
    public void goHome(View view){
        Intent home = new Intent(this,Home.class);
        startActivity(home);
        // finish() removes this screen, so Back from Home does not return here.
        finish();
    }
//--------------Logout------------------//
    public void logout_printrecord(View view){
        new Logoutlo(this).logoutlo();
    }

    /**
     * Prints a fixed image file from external storage through mBtp. From API 23 on, it prints only
     * if the storage permission is already granted; otherwise it asks for the permission and
     * prints nothing on this call.
     */
    private void checklogo(String accno, String fname,String amt,String date,String recpt) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {
                    // Permission already granted
                    Uri path = Uri.parse("/storage/emulated/0/national.png");
                    android.util.Log.e("printimage", path.toString());
                    mBtp.printImage(path.getPath());
                } else {
                    // The grant result only reaches onRequestPermissionsResult, which logs it, so
                    // printing needs another call after the grant.
                    requestPermission(); // Code for permission
                }
            } else {
                {
                    // Below API 23 no runtime permission is needed
                    Uri path = Uri.parse("/storage/emulated/0/national.png");
                    android.util.Log.e("printimage", path.toString());
                    mBtp.printImage(path.getPath());
                }
            }
        } catch (Exception e) {
            // Any exception from the print call ends up here. Both buttons only close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Logo Error !!");
            builder.setMessage("Please paste the logo in phone internal storage. Print Anyway");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface passbookPrinting, int id) {

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface passbookPrinting, int which) {

                }
            });
            builder.create();
            builder.show();
            e.printStackTrace();
        }
    }

    private void senddateq(String accno, String fname, String amt, String date, String recpt,String TotalBalance) {
        // Each TextPaint sets the size and bold style for one printed block. printUnicodeText
        // takes the text, an alignment and one paint.
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(true);
        tp.setTextSize(25);

        TextPaint branch_franchise = new TextPaint();
        branch_franchise.setColor(Color.BLACK);
        branch_franchise.setFakeBoldText(true);
        branch_franchise.setTextSize(20);

        TextPaint rec_no = new TextPaint();
        rec_no.setColor(Color.BLACK);
        rec_no.setFakeBoldText(true);
        rec_no.setTextSize(20);

        TextPaint coll_name = new TextPaint();
        coll_name.setColor(Color.BLACK);
        coll_name.setFakeBoldText(true);
        coll_name.setTextSize(20);

        TextPaint cust_name = new TextPaint();
        cust_name.setColor(Color.BLACK);
        cust_name.setFakeBoldText(true);
        cust_name.setTextSize(20);

        TextPaint cust_id = new TextPaint();
        cust_id.setColor(Color.BLACK);
        cust_id.setFakeBoldText(true);
        cust_id.setTextSize(20);

        TextPaint loannopaint = new TextPaint();
        loannopaint.setColor(Color.BLACK);
        loannopaint.setFakeBoldText(true);
        loannopaint.setTextSize(20);

        TextPaint install = new TextPaint();
        install.setColor(Color.BLACK);
        install.setFakeBoldText(true);
        install.setTextSize(20);

        TextPaint emi = new TextPaint();
        emi.setColor(Color.BLACK);
        emi.setFakeBoldText(true);
        emi.setTextSize(18);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20);

        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(19);

        String BILL0 = "";
        String BILL2 = "";
        String BILL3 = "";
        String BILL4 = "";
        String BILL5 = "";
        String BILL7 = "";
        String BILL10 = "";
        String BILL12 = "";
        String BILL13 = "";

        BILL0 = BILL0 + "\n";
        BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";
        BILL3 = BILL3 + "A/C NO     :  " + accno + "\n";
        BILL4 = BILL4 + "NAME       :  " + fname + "\n";
        BILL7 = BILL7 + "AMT         :  Rs. " + amt + "\n";
        BILL2 = BILL2 + "DATE.       :  " + date + "\n";
        BILL10 = BILL10 + "TOTAL BALANCE     :" + String.format("%.2f",TotalBalance)+ "\n";
        BILL5 = BILL5 + "RCPT NO. :  " + recpt + "\n";
        BILL12 = BILL12 + "--------------------------------";
        BILL13 = BILL13 + "\n\n";
        // Blocks print in call order, not in BILL number order: title, account, name, amount,
        // date, balance, receipt number, rule line, then blank feed.
        mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtp.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtp.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtp.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL, install);
        mBtp.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_NORMAL, install);
        mBtp.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);
    }

    private boolean checkPermission() {
        // The result of this check decides between printing the logo and asking for permission in
        // checklogo.
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // If the user already refused once, only a toast is shown and the system dialog is not
        // opened. Otherwise the answer comes back to onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, which happens when the request is interrupted, counts as
                // denied. Either outcome is only logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    android.util.Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    android.util.Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

//--------------FOR BLUETOOTH---------------------//

    public void onPause() {
        // Pause, resume and destroy are passed on to the shared printer so it follows this
        // activity's lifecycle.
        mBtp.onActivityPause();
        super.onPause();
    }

    public void onResume() {
        mBtp.onActivityResume();
        DebugLog.logTrace("onResume");
        super.onResume();
    }

    public void onDestroy() {
        mBtp.onActivityDestroy();
        super.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to mBtp together with this activity.
        mBtp.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like goHome: Home opens and this screen finishes.
        Intent home = new Intent(this, Home.class);
        startActivity(home);
        finish();
    }

    private void showDate(int yea, int mont, int da) {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        // Empty text when appdate was never saved.
        String date = sharedPreferences.getString("appdate", "");
        editTextFromDate
                .setText(date);

        editTextToDate
                .setText(date);
    }

    //-------------------print---------------------------//
    public void printrec(View view) {
        // listacc is set only here, and every print helper reads it, so those helpers are reached
        // only through printrec.
        listacc = (ListView) findViewById(R.id.list2);
        // Printing reads each row's view from the list's adapter rather than reportlist, so every
        // loaded row is printed. An empty list counts as "No records found".
        int itemsCount = listacc.getCount();
        if (itemsCount > 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            // BT_Type chooses the output path: "4" for the ePOS2 sequence, "3" for NGXPrinter, and
            // any other value, including empty text, for the shared BluetoothPrinter.
            String type = sharedPreferences.getString("BT_Type", "");
            if (type.equals("4")) {
                // runPrintReceiptSequence reports its own failures, so nothing more is shown here.
                if (!runPrintReceiptSequence()) {
                    return;
                }
            } else if (type.equals("3")) {
                sendallnixdateq();
            } else {
                sendalldateq();
            }
        } else {
            Toast.makeText(this, "No records found to print", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the business receipt from the loaded rows and the total label and prints it block by
     * block on the shared BluetoothPrinter.
     */
    private void sendalldateq() {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = sharedPreferences.getString("agentname", "");
        int itemsCount = listacc.getCount();
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(true);
        tp.setTextSize(25);

        TextPaint branch_franchise = new TextPaint();
        branch_franchise.setColor(Color.BLACK);
        branch_franchise.setFakeBoldText(true);
        branch_franchise.setTextSize(20);

        TextPaint rec_no = new TextPaint();
        rec_no.setColor(Color.BLACK);
        rec_no.setFakeBoldText(true);
        rec_no.setTextSize(20);

        TextPaint coll_name = new TextPaint();
        coll_name.setColor(Color.BLACK);
        coll_name.setFakeBoldText(true);
        coll_name.setTextSize(20);

        TextPaint cust_name = new TextPaint();
        cust_name.setColor(Color.BLACK);
        cust_name.setFakeBoldText(true);
        cust_name.setTextSize(20);

        TextPaint cust_id = new TextPaint();
        cust_id.setColor(Color.BLACK);
        cust_id.setFakeBoldText(true);
        cust_id.setTextSize(20);

        TextPaint cust_id1 = new TextPaint();
        cust_id1.setColor(Color.BLACK);
        cust_id1.setFakeBoldText(true);
        cust_id1.setTextAlign(Paint.Align.RIGHT);
        cust_id1.setTextSize(17);

        TextPaint loannopaint = new TextPaint();
        loannopaint.setColor(Color.BLACK);
        loannopaint.setFakeBoldText(true);
        loannopaint.setTextSize(20);

        TextPaint install = new TextPaint();
        install.setColor(Color.BLACK);
        install.setFakeBoldText(true);
        install.setTextSize(20);

        TextPaint emi = new TextPaint();
        emi.setColor(Color.BLACK);
        emi.setFakeBoldText(true);
        emi.setTextSize(20);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20);

        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(19);

        String BILL0 = "";
        String BILL1 = "";
        String BILL2 = "";
        String BILL3 = "";
        String BILL4 = "";
        String BILL5 = "";
        String BILL6 = "";
        String BILL7 = "";
        String BILL8 = "";
        String BILL9 = "";
        String BILL10 = "";
        String BILL11 = "";
        String BILL12 = "";
        String BILL13 = "";
        String BILL14 = "";
        String BILL15 = "";
        String BILL16 = "";
        String BILL17 = "";
        String BILL18 = "";

        BILL0 = BILL0 + "\n";
        BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";
        BILL2 = BILL2 + "                Business Report        " + "";
        // fdate and ldate are the dates captured when rows last loaded, not the fields' current
        // text.
        BILL3 = BILL3 + "From :" + fdate + " To :" + ldate + "\n";
        BILL4 = BILL4 + "        Deposit Type    " + "              AMOUNT   " + "";
        // Each row is read from the adapter's item views by the same ids that MyListAdaper fills.
        for (int i = 0; i < itemsCount; i++) {
            // Each row is read from the adapter's item views by the same ids that MyListAdaper
            // fills.
            View view = listacc.getAdapter().getView(i, null, listacc);
            TextView textView1 = (TextView) view.findViewById(R.id.deptypetoshow);
            String pntname = textView1.getText().toString();
            TextView textView2 = (TextView) view.findViewById(R.id.amttoshow);
            String pntamt = textView2.getText().toString();
            // Columns are separated by a fixed run of spaces, not padded. A 6-character deposit
            // type puts the amount at column 20, and a 10-character one puts it at column 24.
            BILL5 = BILL5 + pntname + "              " + pntamt + "     " + "\n";
        }
        // textsum already carries the Rs. prefix set in onPostExecute, so the line ends like :
        // Rs. 1500.0.
        BILL6 = BILL6 + "                   Total Amt.           :  " + textsum.getText().toString() + "\n";
        BILL10 = BILL10 + "SIGNATURE" + "\n";
        BILL11 = BILL11 + "THANK YOU" + "\n";
        BILL12 = BILL12 + "--------------------------------";
        BILL13 = BILL13 + "\n\n";

        // Blocks are printed in call order with the paint given for each one.
        mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtp.printUnicodeText(BILL1, Layout.Alignment.ALIGN_NORMAL, branch_franchise);
        mBtp.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtp.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtp.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtp.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtp.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL, loannopaint);
        mBtp.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL, install);
        mBtp.printUnicodeText(BILL14, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL15, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL16, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL17, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL18, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL9, Layout.Alignment.ALIGN_NORMAL, recp_date);
        // ALIGN_OPPOSITE puts SIGNATURE at the far edge for left-to-right text.
        mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);
    }

    /**
     * Builds the same title, header, rows and total as sendalldateq and sends them to mBtpNix in
     * the same order.
     */
    private void sendallnixdateq() {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = sharedPreferences.getString("agentname", "");
        int itemsCount = listacc.getCount();
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(true);
        tp.setTextSize(25);

        TextPaint branch_franchise = new TextPaint();
        branch_franchise.setColor(Color.BLACK);
        branch_franchise.setFakeBoldText(true);
        branch_franchise.setTextSize(20);

        TextPaint rec_no = new TextPaint();
        rec_no.setColor(Color.BLACK);
        rec_no.setFakeBoldText(true);
        rec_no.setTextSize(20);

        TextPaint coll_name = new TextPaint();
        coll_name.setColor(Color.BLACK);
        coll_name.setFakeBoldText(true);
        coll_name.setTextSize(20);

        TextPaint cust_name = new TextPaint();
        cust_name.setColor(Color.BLACK);
        cust_name.setFakeBoldText(true);
        cust_name.setTextSize(20);

        TextPaint cust_id = new TextPaint();
        cust_id.setColor(Color.BLACK);
        cust_id.setFakeBoldText(true);
        cust_id.setTextSize(20);

        TextPaint cust_id1 = new TextPaint();
        cust_id1.setColor(Color.BLACK);
        cust_id1.setFakeBoldText(true);
        cust_id1.setTextAlign(Paint.Align.RIGHT);
        cust_id1.setTextSize(17);

        TextPaint loannopaint = new TextPaint();
        loannopaint.setColor(Color.BLACK);
        loannopaint.setFakeBoldText(true);
        loannopaint.setTextSize(20);

        TextPaint install = new TextPaint();
        install.setColor(Color.BLACK);
        install.setFakeBoldText(true);
        install.setTextSize(20);

        TextPaint emi = new TextPaint();
        emi.setColor(Color.BLACK);
        emi.setFakeBoldText(true);
        emi.setTextSize(20);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20);

        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(19);

        String BILL0 = "";
        String BILL2 = "";
        String BILL3 = "";
        String BILL4 = "";
        String BILL5 = "";
        String BILL6 = "";
        String BILL10 = "";
        String BILL11 = "";
        String BILL12 = "";
        String BILL13 = "";

        BILL0 = BILL0 + "\n";
        BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";
        BILL2 = BILL2 + "                Business Report        " + "";
        BILL3 = BILL3 + "From :" + fdate + " To :" + ldate + "\n";
        BILL4 = BILL4 + "        Deposit Type    " + "              AMOUNT   " + "";
        // Rows come from fresh adapter views, matched by the same two ids as in the other print
        // paths.
        for (int i = 0; i < itemsCount; i++) {
            View view = listacc.getAdapter().getView(i, null, listacc);
            TextView textView1 = (TextView) view.findViewById(R.id.deptypetoshow);
            String pntname = textView1.getText().toString();
            TextView textView2 = (TextView) view.findViewById(R.id.amttoshow);
            String pntamt = textView2.getText().toString();
            BILL5 = BILL5 + pntname + "              " + pntamt + "     " + "\n";
        }
        BILL6 = BILL6 + "                   Total Amt.           :  " + textsum.getText().toString() + "\n";
        BILL10 = BILL10 + "SIGNATURE" + "\n";
        BILL11 = BILL11 + "THANK YOU" + "\n";
        BILL12 = BILL12 + "--------------------------------";
        BILL13 = BILL13 + "\n\n";

        // Each printUnicodeText call prints one block with its own alignment and paint.
        mBtpNix.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtpNix.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtpNix.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtpNix.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtpNix.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtpNix.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL, loannopaint);
        mBtpNix.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtpNix.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);
    }

    /**
     * Runs three steps in order: create the Printer, buffer the receipt commands, then connect and
     * send. A failure after creation drops the Printer through finalizeObject, while a failed
     * initializeObject has nothing to drop. On success mPrinter stays alive until onPtrReceive
     * disconnects it.
     */
    private boolean runPrintReceiptSequence() {
        if (!initializeObject()) {
            return false;
        }
        if (!createReceiptData()) {
            // Clears the partly built command buffer together with the Printer, so the next
            // attempt starts from nothing.
            finalizeObject();
            return false;
        }
        if (!printData()) {
            finalizeObject();
            return false;
        }
        return true;
    }

    private boolean initializeObject() {
        try {
            // The model and text language constants are fixed here and are not chosen on screen.
            SpnModelsItem spnModel = new SpnModelsItem("TM-P20 Series", Printer.TM_P20);
            SpnModelsItem spnLang = new SpnModelsItem("ANK", Printer.MODEL_ANK);
            mPrinter = new Printer(spnModel.getModelConstant(), spnLang.getModelConstant(), mContext);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "Printer", mContext);
            return false;
        }
        // Registered so that the result of sendData is delivered to onPtrReceive.
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    private boolean createReceiptData() {
        String method = "";
        // decodeResource returns null if the drawable cannot be decoded. getWidth then throws,
        // which the catch reports under addImage.
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.applogo60_60);
        StringBuilder textData = new StringBuilder();
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = sharedPreferences.getString("agentname", "");
        int i;
        int itemsCount = listacc.getCount();
        if (mPrinter == null) {
            return false;
        }
        try {
            // method records which step is running, so the exception message names the call that
            // failed.
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            method = "addImage";
            mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    Printer.COLOR_1,
                    Printer.MODE_MONO,
                    Printer.HALFTONE_DITHER,
                    Printer.PARAM_DEFAULT,
                    Printer.COMPRESS_AUTO);
            method = "addText";
            textData.append("\n");
            textData.append(getResources().getString(R.string.print_title) + "\n");
            // No line break follows this title, so the From text continues straight after it in
            // the buffer.
            textData.append("                Business Report        ");
            textData.append("From :" + fdate + " To :" + ldate + "\n");
            textData.append("     Deposit Type                           AMOUNT   " + "\n");
            // Rows are read back from the adapter's views by the ids MyListAdaper fills, the same
            // way as in the other print paths.
            for (i = 0; i < itemsCount; i++) {
                View view = listacc.getAdapter().getView(i, null, listacc);
                TextView textView1 = (TextView) view.findViewById(R.id.deptypetoshow);
                String pntname = textView1.getText().toString();
                TextView textView2 = (TextView) view.findViewById(R.id.amttoshow);
                String pntamt = textView2.getText().toString();
                textData.append(pntname + "                         " + pntamt + "     " + "\n");
            }
            textData.append("\t\t\t\t\t    Total Amt.     " + textsum.getText().toString() + "     " + "\n");
            textData.append("SIGNATURE" + "\n");
            textData.append("THANK YOU" + "\n");
            textData.append("--------------------------------");
            textData.append("\n\n");
            method = "addText";
            // The whole receipt text goes in a single addText call. Commands are only buffered
            // until printData calls sendData.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addCut";
            // CUT_FEED feeds the paper past the text and then cuts.
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            ShowMsg.showException(e, method, mContext);
            return false;
        }

        return true;
    }

    /**
     * Clears buffered commands and removes the listener before dropping the reference, so this
     * Printer sends no further events here. A null mPrinter means there is nothing to release.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Connects, checks the status and queues the buffered receipt. Returns false on any failure,
     * and the caller then releases the Printer.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // Status is read after connecting, so it reflects the printer that is actually attached.
        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        // Only the connection and online flags decide here. Other problems that makeErrorMessage
        // lists do not block sending.
        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), mContext);
            try {
                // Only disconnects. runPrintReceiptSequence calls finalizeObject next to release
                // the Printer.
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // sendData queues the job. Its outcome arrives later in onPtrReceive, which then
            // disconnects.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "sendData", mContext);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
            }
            return false;
        }

        return true;
    }

    /**
     * Connects to the target in mEditTarget, which is BT: plus an address after bluetoothadd, and
     * begins a transaction. If the transaction cannot start, it disconnects and returns false, so
     * the caller never sends on a half-open connection.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            // An empty or unknown target makes connect throw, and that is reported as connect.
            mPrinter.connect(mEditTarget.getText().toString(), Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "connect", mContext);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        }
        catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", mContext);
        }

        // Whether this disconnect succeeds or fails, the result is false.
        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            }
            catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * Runs on the worker thread started by onPtrReceive, so errors are posted to the UI thread
     * before ShowMsg displays them. endTransaction matches the beginTransaction in connectPrinter,
     * and finalizeObject then releases the Printer.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        }
        catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", mContext);
                }
            });
        }

        try {
            mPrinter.disconnect();
        }
        catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "disconnect", mContext);
                }
            });
        }

        finalizeObject();
    }

    /**
     * Replaces the edtWarnings text with paper-near-end and low-battery texts joined with no
     * separator. A status with neither condition clears the field, while a null status returns
     * early and leaves the field unchanged.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        EditText edtWarnings = (EditText)findViewById(R.id.edtWarnings);
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
        }

        edtWarnings.setText(warningsMsg);
    }

    /**
     * False for a null status, for no connection, or for offline. Otherwise true, even when other
     * error flags are set.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE) {
            return false;
        }
        else {
            ;//print available
        }

        return true;
    }

    /**
     * Joins one text per problem flag with no separator. Several problems give all their texts in
     * the order checked here, and a status with none gives empty text.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        // Mechanical and autocutter errors both add the autocutter text followed by the
        // need-to-recover text.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        // For auto-recover errors, only the four causes checked below add a cause text. Overheat
        // causes add the overheat text first, then the part.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() ==Printer. WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        // Level 0 is reported here as an error, while dispPrinterWarnings reports level 1 as a
        // warning.
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        // The result is handled on the UI thread because it updates views through ShowMsg and
        // dispPrinterWarnings.
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), mContext);

                dispPrinterWarnings(status);

                // Disconnecting talks to the printer, so it runs on its own thread instead of the
                // UI thread. This is where mPrinter is finally released after a successful send.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }
    // Receives connection state, device name and status text from the Bluetooth printer service
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created with the activity on the main thread, so these messages are
            // handled on the main looper and can touch views.
            switch (msg.what) {
                case 4:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    // Runs right after the name arrives, so the ePOS2 target follows the device
                    // that the Bluetooth service reported.
                    bluetoothadd();
                    break;
                case 1:
                    // connection state changed
                    switch (msg.arg1) {
                        // Case 3 shows the connected label plus the name stored by the last what 4
                        // message. Cases 0 and 1 both show not connected, and other arg1 values
                        // leave the text as it is.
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
                case 5:
                    // show status text
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }
    };

    /**
     * Finds the paired device whose name equals mConnectedDeviceName and writes BT: plus its
     * address into mEditTarget, for example BT:00:11:22:33:44:55. With no adapter or no match, the
     * target is left unchanged.
     */
    private void bluetoothadd() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            android.util.Log.e("MACADD ", "not found");
            return;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // If several paired devices share the name, the last one iterated sets the target.
                if (device.getName().equals(mConnectedDeviceName)) {
                    MACADD = device.getAddress();
                    mEditTarget.setText("BT:".concat(MACADD));
                }
            }
        }
    }

    /**
     * Binds each Report's name and amount into list_row_businessreport. The print paths read these
     * two TextViews back by the same ids.
     */
    private class MyListAdaper extends ArrayAdapter<Report> {
        private int layout;
        private List<Report> mObjects;
        String result;

        private MyListAdaper(Context context, int resource, ArrayList<Report> objects, String s) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
            result = s;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;
            // Only a new row is inflated and given a ViewHolder tag; a recycled row reuses its
            // tag. The print paths pass a null convertView, so every printed row is inflated
            // fresh.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.depttype = (TextView) convertView.findViewById(R.id.deptypetoshow);
                viewHolder.amt = (TextView) convertView.findViewById(R.id.amttoshow);
                convertView.setTag(viewHolder);
            }
            mainViewholder = (ViewHolder) convertView.getTag();
            // position indexes mObjects, which is reportlist itself, so rows always show that
            // list's current contents.
            mainViewholder.depttype.setText(mObjects.get(position).getName());
            mainViewholder.amt.setText(mObjects.get(position).getAmount());
            return convertView;
        }
    }

    /**
     * Caches a row's two TextViews in its tag, so findViewById runs only once per inflated row.
     */
    public class ViewHolder {
        TextView amt, depttype;
    }
}
