/*
 * Shows an agent's collection records for a chosen date range and prints them as a summary slip on
 * one of three printer paths. onCreate fills the category spinner, sets both date fields from the
 * saved "appdate" value, and starts the shared BluetoothPrinter service, which reports back
 * through mHandler. onSubmit runs printrecord, which posts the filter to the server and turns the
 * JSON reply into reportlist, the list adapter and the running total in textsum. printrec then
 * picks a printer by the saved BT_Type: BluetoothPrinter, NGXPrinter, or the com.epson.epos2
 * Printer. The Printer path runs initialize, build, connect and send in that order, and finishes
 * later in onPtrReceive, which disconnects on a worker thread.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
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
 * Also acts as the ReceiveListener for mPrinter, so the end of each receipt job arrives here
 * through onPtrReceive.
 */
public class CollectionReport extends Activity implements ReceiveListener {

    /**
     * One static instance shared by every screen that prints; the lifecycle methods below pass
     * this activity's pause, resume, destroy and result events on to it.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private static final int PERMISSION_REQUEST_CODE = 1;

    private Context mContext = null;
    /**
     * Null between jobs: initializeObject creates it, and finalizeObject clears its buffer and
     * sets it back to null.
     */
    private Printer mPrinter = null;
    /**
     * Holds the connect target given to mPrinter.connect; bluetoothadd fills it with "BT:" plus
     * the paired device's address.
     */
    private EditText mEditTarget = null;

    /**
     * Printer used when BT_Type is "3", reached through sendallnixdateq.
     */
    public NGXPrinter mBtpNix = Nix.ngxPrinter;
    
    public static final String title_connecting = "connecting...";
    public static final String title_connected_to = "connected: ";
    public static final String title_not_connected = "not connected";

    private TextView tvStatus;
    /**
     * Set from the device_name bundle value in mHandler, then used by bluetoothadd to find the
     * paired device with the same name.
     */
    private String mConnectedDeviceName = "";
    private ListView listview, listacc;
    /**
     * The adapter built in onPostExecute holds this same list, so clearing or filling it changes
     * what the list shows.
     */
    ArrayList<Report> reportlist;
    private TextView textdetails, textsum;
    private static final int DATE_DIALOG_ID = 0;
    private static final int DATE_DIALOG_ID_TO = 1;
    /**
     * yr, mon and day are shared by both date pickers and their listeners. type is the category
     * code sent as the "type" request field.
     */
    private int yr, day, mon, type;
    private ProgressDialog progressDialog;
    private EditText editTextFromDate, editTextToDate;
    private LinearLayout print_details;
    private Toolbar toolbar;
    /**
     * Bluetooth address of the connected device, found by bluetoothadd.
     */
    private String MACADD;


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_report);
        mContext = this;
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        mBtp.setDebugService(true);

        TextView textview_ledger_print_report = (TextView) findViewById(R.id.textview_ledger_print_report);
        textdetails = (TextView) findViewById(R.id.textdetails);
        textsum = (TextView) findViewById(R.id.textsum);
        Intent intent = getIntent();
        // The launching intent must carry "reportype"; without it reportType is null and equals throws.
        // Only "Report" changes the title.
        String reportType = intent.getStringExtra("reportype");
        if (reportType.equals("Report")) {
            textview_ledger_print_report.setText("Collection Report");
        }
        print_details = (LinearLayout) findViewById(R.id.print_details);
        // INVISIBLE keeps the details block's space in the layout. onPostExecute shows it once
        // rows load.
        print_details.setVisibility(View.INVISIBLE);
        try {
            // Registers mHandler for connection-state and device-name messages. A failure is only
            // printed, so the screen still loads and submits without a printer service.
            mBtp.initService(CollectionReport.this, mHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinner);

        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // The order matters, because onItemSelected turns positions into type codes.
        categories.add("All");
        categories.add("Pigmy");
        categories.add("Rd");
        categories.add("PigmyWithdraw");
        categories.add("SB");
        categories.add("Loan");
        categories.add("LS");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.custom_textview_to_spinner, categories);

        dataAdapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);

        spinner.setAdapter(dataAdapter);
        spinner.setPopupBackgroundResource(R.drawable.spinner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 to 4 send their own index as type. Loan (position 5) sends 6 and LS
                // (position 6) sends 7, so no choice sends 5.
                if (position == 0) {
                    type = 0;
                } else if (position == 1) {
                    type = 1;
                } else if (position == 2) {
                    type = 2;
                } else if (position == 3) {
                    type = 3;
                } else if (position == 4) {
                    type = 4;
                } else if (position == 5) {
                    type = 6;
                } else if (position == 6) {
                    type = 7;
                } else {
                    type = 8;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing selected falls back to 0, the same code as "All".
                type = 0;
            }

        });

        editTextFromDate = (EditText) this.findViewById(R.id.editTextFromDate);
        editTextToDate = (EditText) this.findViewById(R.id.edittextToId);

        Calendar today = Calendar.getInstance();
        yer = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        dy = today.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, hence month + 1, but showDate fills the fields from the
        // saved appdate and not from these values.
        showDate(yer, month + 1, dy);

        reportlist = new ArrayList<Report>();

        Button submit = (Button) findViewById(R.id.submit);
        Button collection_print = (Button) findViewById(R.id.collection_print);

        LinearLayout lin_accno = (LinearLayout) findViewById(R.id.lin_accno);
        lin_accno.setVisibility(View.GONE);

        // "NationalCooperative" is the store this screen reads color, agentno, appdate, agentname
        // and BT_Type from.
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String col = (sharedPreferences.getString("color", ""));
        // An empty saved color leaves both buttons with their layout colors. A non-empty value
        // goes through Color.parseColor, which reads forms such as #RRGGBB.
        if (!col.equals("")) {
            submit.setBackgroundColor(Color.parseColor(col));
            collection_print.setBackgroundColor(Color.parseColor(col));

        }

        try {
            // Sets up the Printer library's log output before any Printer is created. A failure is
            // shown but does not stop the screen.
            com.epson.epos2.Log.setLogSettings(mContext, com.epson.epos2.Log.PERIOD_TEMPORARY, com.epson.epos2.Log.OUTPUT_STORAGE, null, 0, 1, com.epson.epos2.Log.LOGLEVEL_LOW);
        } catch (Exception e) {
            ShowMsg.showException(e, "setLogSettings", mContext);
        }

        // Empty until mHandler receives a device name and bluetoothadd resolves its address, so
        // the receipt path has no target before then.
        mEditTarget = (EditText) findViewById(R.id.edtTarget);
    }


    /**
     * Resets the shared yr/mon/day to today. Activity.showDialog calls onCreateDialog only the
     * first time for each id and reuses that dialog afterwards, so only the first opening starts
     * at these values.
     */
    public void showDatePickerDialogFrom(View v) {
        Calendar today = Calendar.getInstance();
        yr = today.get(Calendar.YEAR);
        mon = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);

        showDialog(DATE_DIALOG_ID);

    }

    /**
     * Same as the "from" picker, but for the id whose listener writes the "to" field.
     */
    public void showDatePickerDialogTo(View v) {
        Calendar today = Calendar.getInstance();
        yr = today.get(Calendar.YEAR);
        mon = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);

        showDialog(DATE_DIALOG_ID_TO);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id gets its own listener, so the two pickers write to different fields. Any other
        // id returns null, and no dialog is shown.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, dateSetListener, yr, mon, day);
            case DATE_DIALOG_ID_TO:
                return new DatePickerDialog(this, dateSetListenerto, yr, mon, day);
        }
        return null;
    }


    /**
     * Filled only in onCreate with today's year, month and day.
     */
    private int yer, month, dy;

    /**
     * Writes the chosen date into the "from" field and overwrites the shared yr/mon/day.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            yr = year;
            // DatePicker months start at 0, so 1 is added. After this, mon holds a month numbered
            // from 1, unlike the value the show methods store.
            mon = monthOfYear + 1;
            day = dayOfMonth;

            // No zero padding: day 5, monthOfYear 2 and year Y give "5/3/Y". This text is sent as
            // fdate exactly as shown.
            editTextFromDate.setText(day + "/" + mon + "/" + yr);
        }
    };

    private DatePickerDialog.OnDateSetListener dateSetListenerto = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            yr = year;
            mon = monthOfYear + 1;
            day = dayOfMonth;

            // Same format as the "from" field. This text is sent as ldate.
            editTextToDate.setText(day + "/" + mon + "/" + yr);
        }
    };


    /**
     * Starts a new printrecord for every submit, because an AsyncTask instance can run only once.
     */
    public void onSubmit(View view) {

        // The non-short-circuit | checks both fields. A field holding only spaces counts as
        // filled.
        if (editTextFromDate.getText().toString().isEmpty() | editTextToDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter both the dates", Toast.LENGTH_LONG).show();
        } else {
            new printrecord().execute();
        }

    }

    /**
     * Opens Home and finishes this activity so it is not left on the back stack.
     */
    public void goHome(View view) {

        Intent next = new Intent(CollectionReport.this, Home.class);


        startActivity(next);
        CollectionReport.this.finish();

    }

    /**
     * Hands the logout to Logoutlo with this activity as its context.
     */
    public void logout_printrecord(View view) {
        new Logoutlo(CollectionReport.this).logoutlo();
    }

    /**
     * Loads the records for the current filter. The request runs on a background thread, and the
     * list, total and dialogs are updated on the UI thread.
     */
    class printrecord extends AsyncTask<String, Void, String> {
        /**
         * Field initializers run when the task is built on the UI thread, so agentno is the value
         * saved at submit time, or "" when none is stored.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");
        private String go, accno, fname, date, amount, receipt;


        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user waits for the reply. onPostExecute dismisses it for
            // every result, null included.
            progressDialog = new ProgressDialog(CollectionReport.this);
            progressDialog.setTitle("Collecting details");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Cleared before the request. It is the same list object any earlier adapter holds, so
            // the list lets go of that adapter first.
            ((ListView) findViewById(R.id.list2)).setAdapter(null);
            reportlist.clear();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                {

                    // Plain concatenation, so the endpoint is right only if the loginUrl resource
                    // ends where "PigmyPrintRecord" can follow.
                    go = getString(R.string.loginUrl).concat("PigmyPrintRecord");
                    URL url = new URL(go);
                    HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                    httpurlconnection.setRequestMethod("POST");
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    OutputStream outputstream = httpurlconnection.getOutputStream();
                    BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                    Log.e("agentno", agentno);
                    Log.e("fdate", editTextFromDate.getText().toString());
                    Log.e("ldate", editTextToDate.getText().toString());
                    Log.e("ddltype", String.valueOf(type));
                    // Form-encoded body: every key and value is URL-encoded and the pairs are
                    // joined with &. For example, choosing Loan sends "type=6", and a "from" field
                    // of 5/3/Y is sent as "fdate=5%2F3%2FY".
                    String Data = URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                            URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(type), "UTF-8") + "&" +
                            URLEncoder.encode("fdate", "UTF-8") + "=" + URLEncoder.encode(editTextFromDate.getText().toString(), "UTF-8") + "&"
                            + URLEncoder.encode("ldate", "UTF-8") + "=" + URLEncoder.encode(editTextToDate.getText().toString(), "UTF-8") + "&" +
                            URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");
                    bufferwriter.write(Data);
                    bufferwriter.flush();
                    bufferwriter.close();
                    // HttpURLConnection throws on an error status here. The catch below then makes
                    // the task return null.
                    InputStream inputStream = httpurlconnection.getInputStream();
                    // The reply is decoded as ISO-8859-1, so each byte becomes one character.
                    BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String line = "";
                    String result = "";
                    // readLine drops the line breaks, so the lines are joined with no separator.
                    // The reply is parsed as one JSON array afterwards.
                    while ((line = bufferreader.readLine()) != null) {
                        result += line;
                    }

                    Log.e("print record", result);
                    bufferreader.close();
                    inputStream.close();
                    httpurlconnection.disconnect();
                    return result;

                }


            } catch (Exception ex) {

                // Any failure in the request or the read ends in a null result, which
                // onPostExecute reports as a short "Error" toast.
                ex.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            double sum = 0;

            // The list is looked up again here because listview is assigned only after a load.
            listview = (ListView) findViewById(R.id.list2);
            // The list has no adapter while reportlist, cleared in onPreExecute, is filled again.
            listview.setAdapter(null);
            if (s == null) {
                Toast.makeText(CollectionReport.this, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The first parse looks for a "Pos" key in the first object. If the array is empty
                // or has no such key, the JSONException is caught and nothing in this block
                // happens.
                JSONArray jarr = new JSONArray(s);
                JSONObject jobj = jarr.getJSONObject(0);
                String pos = jobj.getString("Pos");
                Log.e("Posvalue", pos);
                // When "Pos" is present, the details block is hidden and a dialog with the
                // R.string.dates message is shown. The second parse still runs afterwards.
                print_details.setVisibility(View.GONE);

                final AlertDialog.Builder builder = new AlertDialog.Builder(CollectionReport.this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.dates));

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

                builder.create();

                builder.show();


            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Parsed again on its own, so the marker check above does not stop the rows from
                // being built.
                JSONArray jsonArray = new JSONArray(s);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jobj = jsonArray.getJSONObject(i);

                    Report report = new Report();

                    // optString gives "" for a missing account number. The other fields use
                    // getString, which throws on a missing key and ends the loop; rows added
                    // before that stay in reportlist, but no adapter is set.
                    report.setAccno(jobj.optString("ws_accountno"));

                    report.setName(jobj.getString("Fname"));

                    // The amount is kept with a "Rs. " prefix, and the print paths copy it from
                    // the row views with that prefix.
                    report.setAmount("Rs. " + jobj.getString("TRNCRT"));
                    report.setDate(jobj.getString("ws_currentdate"));
                    report.setReceipt(jobj.getString("trnnub"));
                    Double tbal=Double.parseDouble(jobj.getString("TotalBalance"));
                    // Two decimals: a TotalBalance of "1234.5" is stored as "1234.50".
                    report.setTotalBalance(String.format("%.2f",tbal));

                    reportlist.add(report);
                    // getDouble also parses numeric strings. TRNCRT values "100" and "250.5" give
                    // a sum of 350.5.
                    sum = sum + jobj.getDouble("TRNCRT");


                }

                Log.e("reportlist", String.valueOf(reportlist));
                Log.e("reportlist_size", String.valueOf(reportlist.size()));

                if (reportlist == null) {
                    print_details.setVisibility(View.INVISIBLE);
                    LinearLayout lin_accno = (LinearLayout) findViewById(R.id.lin_accno);
                    lin_accno.setVisibility(View.GONE);

                } else {

                    print_details.setVisibility(View.VISIBLE);
                    textdetails.setText("Collection Details");
                    // A double joined to a String shows at least one decimal, so a sum of 350.5
                    // reads "Rs. 350.5" and 300 reads "Rs. 300.0". The print paths copy this text
                    // as the total.
                    textsum.setText("Rs. " + sum);
                    LinearLayout lin_accno = (LinearLayout) findViewById(R.id.lin_accno);
                    lin_accno.setVisibility(View.VISIBLE);

                }

                // The adapter is set only after reportlist is fully built, so the list never shows
                // half-filled data.
                listview.setAdapter(new MyListAdaper(CollectionReport.this, R.layout.list_row_collectionreport, reportlist, s));
                // Opens the device chooser after every successful load, before the user prints.
                mBtp.showDeviceList(CollectionReport.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Shows a Report as a row of account number, name, amount and date, inflated from the layout
     * it is given.
     */
    private class MyListAdaper extends ArrayAdapter<Report> {
        private int layout;
        private List<Report> mObjects;
        String result;

        private MyListAdaper(Context context, int resource, ArrayList<Report> objects, String result) {
            super(context, resource, objects);
            // This is the same list as reportlist, so getView reads whatever that list holds at
            // the moment.
            mObjects = objects;
            layout = resource;
            this.result = result;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when there is no view to reuse. Its TextViews are then
            // stored in a ViewHolder tag, so rebinding skips findViewById.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.accno = (TextView) convertView.findViewById(R.id.accnotoshow);
                viewHolder.name = (TextView) convertView.findViewById(R.id.nametoshow);
                viewHolder.amt = (TextView) convertView.findViewById(R.id.Amounttoshow);
                viewHolder.date = (TextView) convertView.findViewById(R.id.datevaltoshow);

                convertView.setTag(viewHolder);

            }

            // The same four fields are bound whether the view is new or reused, so no value from
            // an earlier row stays on screen.
            ViewHolder mainViewholder = (ViewHolder) convertView.getTag();
            mainViewholder.accno.setText(mObjects.get(position).getAccno());
            mainViewholder.name.setText(mObjects.get(position).getName());
            mainViewholder.amt.setText(mObjects.get(position).getAmount());
            mainViewholder.date.setText(mObjects.get(position).getDate());

            return convertView;

        }
    }

    /**
     * Caches a row's views. Only accno, name, amt and date are set by the adapter.
     */
    public class ViewHolder {
        TextView accno, name, amt, date, TotalBalance;
        TextView receipt;
        Button button;
    }


    /**
     * Sends the image at a fixed internal-storage path to mBtp.printImage. From Android M onward
     * it first needs the storage permission, and if that is missing it only asks for it and prints
     * nothing.
     */
    private void checklogo(String accno, String fname, String amt, String date, String recpt) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (checkPermission()) {

                    // Uri.parse of a bare path gives back the same path from getPath.
                    Uri path = Uri.parse("/storage/emulated/0/national.png");

                    Log.e("printimage", path.toString());


                    mBtp.printImage(path.getPath());

                } else {

                    requestPermission(); // Code for permission
                }
            } else {

                Uri path = Uri.parse("/storage/emulated/0/national.png");

                Log.e("printimage", path.toString());

                mBtp.printImage(path.getPath());

            }
        } catch (Exception e1) {
            // Any exception while printing the logo shows this dialog. Both of its buttons only
            // close it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(CollectionReport.this);
            builder.setTitle("Logo Error !!");
            builder.setMessage("Please paste the logo in phone internal storage." + " " + "Print Anyway");


            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {


                }
            });

            builder.create();

            builder.show();
            e1.printStackTrace();

        }
    }

    /**
     * Prints one receipt for a single record through mBtp: a centered title, then account, name,
     * amount, date, total balance and receipt number, each in its own block and paint.
     */
    private void senddateq(String accno, String fname, String amt, String date, String recpt, String TotalBalance) {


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
        emi.setTextSize(20 - 2);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20);


        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(20 - 1);

        String BILL2 = "", BILL3 = "", BILL4 = "",
                BILL5 = "", BILL7 = "",
                BILL10 = "", BILL0 = "", BILL12 = "", BILL13 = "";


        BILL0 = BILL0 + "\n";
        BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";
        BILL3 = BILL3 + "A/C NO     :  " + accno + "\n";
        BILL4 = BILL4 + "NAME       :  " + fname + "\n";
        // A "Rs. " prefix is added here to the amount passed in.
        BILL7 = BILL7 + "AMT         :  " + "Rs. " + amt + "\n";
        BILL2 = BILL2 + "DATE.       :  " + date + "\n";
        // Example: a TotalBalance of "1234.50" prints as "TOTAL BALANCE     :1234.50".
        BILL10 = BILL10 + "TOTAL BALANCE     :"+TotalBalance+"\n";
        BILL5 = BILL5 + "RCPT NO. :  " + recpt + "\n";

        BILL12 = BILL12 + "--------------------------------";
        BILL13 = BILL13 + "\n"+"\n";


        // Each call prints one block with its own alignment and paint. The blocks come out in the
        // order of these calls.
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

    /**
     * True only when WRITE_EXTERNAL_STORAGE is already granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(CollectionReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {

        // After the user has denied the permission once, only the toast is shown and no request is
        // made, so granting it is left to app settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(CollectionReport.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }


    public void onPause() {
        // Tells the shared printer service about the pause before the activity's own pause runs.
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
        // Every result is also passed to mBtp together with this activity.
        mBtp.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {

        Intent next = new Intent(this, Home.class);
        startActivity(next);
        this.finish();

    }

    /**
     * Both fields get the saved "appdate" text, or "" when none is stored. The year, month and day
     * passed in do not reach the fields.
     */
    private void showDate(int year, int month, int day) {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String appdate = sharedPreferences.getString("appdate", "");
        editTextFromDate.setText(appdate);
        editTextToDate.setText(appdate);

    }

    public void printrec(View v) {

        // listacc is assigned here, and every print method reads its rows from it, so they run
        // only after this method.
        listacc = (ListView) findViewById(R.id.list2);
        // getCount counts the adapter's rows, and every print path below takes each row's view
        // from the adapter, so all loaded rows print. With no rows, the toast is shown instead.
        int itemsCount = listacc.getCount();

        if (itemsCount > 0) {

            SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            String bt_type = (sharedPreferences.getString("BT_Type", ""));
            // BT_Type "4" goes to the Printer receipt sequence and "3" to NGXPrinter. Any other
            // value, including "", goes to BluetoothPrinter.
            if (bt_type.equals("4")) {
                // The returned flag is not used. Each failing step has already reported its error
                // through ShowMsg.
                if(!runPrintReceiptSequence()) {}

            } else if (bt_type.equals("3")) {
                sendallnixdateq();
            } else {
                sendalldateq();
            }
        } else {
            Toast.makeText(this, "No records found to print", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same precondition as createReceiptData: listacc's adapter must hold at least one row.
     */
    private void sendalldateq() {

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentid = sharedPreferences.getString("agentname", "");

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
        cust_id.setTextSize(17);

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
        tp3.setTextSize(20 - 1);

        String BILL1 = "", BILL2 = "", BILL3 = "", BILL4 = "",
                BILL5 = "", BILL6 = "", BILL7 = "", BILL8 = "",
                BILL9 = "", BILL10 = "", BILL0 = "", BILL11 = "", BILL12 = "", BILL13 = "", BILL14 = "";
        String BILL15 = "", BILL16 = "", BILL17 = "";
        String BILL18 = "";

        BILL0 = BILL0 + "\n";
        BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";

        // The collection date is taken from the first row only.
        View atView = listacc.getAdapter().getView(0, null, listacc);

        final TextView datevaltoshow1 = (TextView) atView.findViewById(R.id.datevaltoshow);
        String colldate = (datevaltoshow1.getText().toString());

        BILL3 = BILL3 + "Collection Date    :" + colldate + "\n";
        // Fixed spaces only roughly line up with the rows below, since names vary in length.
        BILL4 = BILL4 + "        A/c No.    " + "        Name    " + "         " + "AMOUNT   " + "";

        for (int i = 0; i < itemsCount; i++) {

            // Passing null as the view to reuse makes the adapter inflate and bind a fresh row for
            // each index, so every row is read, not only those on screen.
            View view = listacc.getAdapter().getView(i, null, listacc);

            final TextView datevaltoshow = (TextView) view.findViewById(R.id.datevaltoshow);
            final TextView accnotoshow = (TextView) view.findViewById(R.id.accnotoshow);
            final TextView nametoshow = (TextView) view.findViewById(R.id.nametoshow);
            final TextView Amounttoshow = (TextView) view.findViewById(R.id.Amounttoshow);

            String pntdate = datevaltoshow.getText().toString();
            String pntaccno = accnotoshow.getText().toString();
            String pntname = nametoshow.getText().toString();
            String pntamt = Amounttoshow.getText().toString();


            // Example row: account "101", name "X" and amount "Rs. 50" give "101     X    Rs. 50
            // " and a line break.
            BILL5 = BILL5 + pntaccno + "     " + pntname + "    " + pntamt + "     " + "\n";


        }
        // The total is the text onPostExecute put in textsum, such as "Rs. 350.5".
        BILL6 = BILL6 + "                   Total Amt.           :  " + textsum.getText().toString() + "\n";
        BILL10 = BILL10 + "SIGNATURE" + "\n";
        BILL11 = BILL11 + "THANK YOU" + "\n";
        BILL12 = BILL12 + "--------------------------------";
        BILL13 = BILL13 + "\n"+"\n";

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


        // ALIGN_OPPOSITE puts SIGNATURE on the side opposite the normal text start.
        mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);

    }


    /**
     * Prints the same summary slip as sendalldateq through mBtpNix, with the same row and total
     * formats but without the empty blocks.
     */
    private void sendallnixdateq() {

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentid = sharedPreferences.getString("agentname", "");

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
        cust_id.setTextSize(17);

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
        tp3.setTextSize(20 - 1);

        String BILL3 = "", BILL4 = "",
                BILL5 = "", BILL6 = "",
                BILL10 = "", BILL0 = "", BILL11 = "", BILL12 = "", BILL13 = "";

        BILL0 = BILL0 + "\n";
        BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";

        // The collection date comes from the first row only, so listacc must hold at least one
        // row, as printrec checks.
        View atView = listacc.getAdapter().getView(0, null, listacc);

        final TextView datevaltoshow1 = (TextView) atView.findViewById(R.id.datevaltoshow);
        String colldate = (datevaltoshow1.getText().toString());

        BILL3 = BILL3 + "Collection Date    :" + colldate + "\n";
        BILL4 = BILL4 + "        A/c No.    " + "        Name    " + "         " + "AMOUNT   " + "";

        for (int i = 0; i < itemsCount; i++) {

            View view = listacc.getAdapter().getView(i, null, listacc);

            final TextView datevaltoshow = (TextView) view.findViewById(R.id.datevaltoshow);
            final TextView accnotoshow = (TextView) view.findViewById(R.id.accnotoshow);
            final TextView nametoshow = (TextView) view.findViewById(R.id.nametoshow);
            final TextView Amounttoshow = (TextView) view.findViewById(R.id.Amounttoshow);

            String pntdate = datevaltoshow.getText().toString();
            String pntaccno = accnotoshow.getText().toString();
            String pntname = nametoshow.getText().toString();
            String pntamt = Amounttoshow.getText().toString();


            BILL5 = BILL5 + pntaccno + "     " + pntname + "    " + pntamt + "     " + "\n";


        }
        BILL6 = BILL6 + "                   Total Amt.           :  " + textsum.getText().toString() + "\n";
        BILL10 = BILL10 + "SIGNATURE" + "\n";
        BILL11 = BILL11 + "THANK YOU" + "\n";
        BILL12 = BILL12 + "--------------------------------";

        BILL13 = BILL13 + "\n"+"\n";

        // Printed in order: title, date, header, rows, total, then the footer.
        mBtpNix.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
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
     * Runs the Printer steps in a fixed order: create, buffer the receipt, then connect and send.
     * Once the object exists, a failure in a later step calls finalizeObject so no buffered
     * commands or listener stay behind.
     */
    private boolean runPrintReceiptSequence() {
        boolean print= false;
        if (!initializeObject()) {
            return print;
        }

        if (!createReceiptData()) {
            finalizeObject();
            return print;
        }

        if (!printData()) {
            finalizeObject();
            return print;
        }
        // True means the data was handed over. The job's end is reported later through
        // onPtrReceive, which disconnects and finalizes.
        print=true;
        return print;
    }

    /**
     * Creates mPrinter for the TM_P20 model constant with the MODEL_ANK language. If the
     * constructor fails, the error is shown and false is returned.
     */
    private boolean initializeObject() {
        try {
            // Only the model constants of these items are used. The labels go nowhere.
            SpnModelsItem spnModel = new SpnModelsItem("TM-P20 Series", Printer.TM_P20);


            SpnModelsItem spnLang = new SpnModelsItem("ANK", Printer.MODEL_ANK);


            mPrinter = new Printer(spnModel.getModelConstant(),
                    spnLang.getModelConstant(),
                    mContext);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "Printer", mContext);
            return false;
        }

        // Registered before any data is sent, so the job's result reaches onPtrReceive.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Needs listacc set and holding at least one row, because the collection date is read from
     * row 0 before mPrinter is checked; printrec guarantees both. Returns false when mPrinter is
     * null or a buffering call throws, with method naming the failed call in the error.
     */
    private boolean createReceiptData() {
        String method = "";
        // The logo comes from a drawable resource, so this path does not need the storage
        // permission that checklogo needs.
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.applogo60_60);
        StringBuilder textData = new StringBuilder();

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentid = sharedPreferences.getString("agentname", "");

        int itemsCount = listacc.getCount();


        View atView = listacc.getAdapter().getView(0, null, listacc);

        final TextView datevaltoshow1 = (TextView) atView.findViewById(R.id.datevaltoshow);
        String colldate = (datevaltoshow1.getText().toString());

        if (mPrinter == null) {
            return false;
        }


        try {
            // method always names the call in progress, so the exception shown in the catch names
            // the step that failed.
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            method = "addImage";
            // The whole bitmap is sent in one color, dithered to monochrome.
            mPrinter.addImage(logoData, 0, 0,
                    logoData.getWidth(),
                    logoData.getHeight(),
                    Printer.COLOR_1,
                    Printer.MODE_MONO,
                    Printer.HALFTONE_DITHER,
                    Printer.PARAM_DEFAULT,
                    Printer.COMPRESS_AUTO);

            method = "addText";
            // All text goes into one builder and is added in one addText call after the image.
            textData.append("\n");
            textData.append(getResources().getString(R.string.print_title) + "\n");

            textData.append("Collection Date        :  " + colldate + "\n");

            // Column header with fixed spaces, as in the Bluetooth layouts.
            textData.append("     A/c No.               Name        AMOUNT   " + "\n");

            for (int i = 0; i < itemsCount; i++) {

                View view = listacc.getAdapter().getView(i, null, listacc);

                final TextView datevaltoshow = (TextView) view.findViewById(R.id.datevaltoshow);
                final TextView accnotoshow = (TextView) view.findViewById(R.id.accnotoshow);
                final TextView nametoshow = (TextView) view.findViewById(R.id.nametoshow);
                final TextView Amounttoshow = (TextView) view.findViewById(R.id.Amounttoshow);

                String pntdate = datevaltoshow.getText().toString();
                String pntaccno = accnotoshow.getText().toString();
                String pntname = nametoshow.getText().toString();
                String pntamt = Amounttoshow.getText().toString();


                // Example: account "101", name "X" and amount "Rs. 50" give "101    X     Rs. 50
                // ". The spacing differs from the Bluetooth layouts.
                textData.append(pntaccno + "    " + pntname + "     " + pntamt + "     " + "\n");

            }
            textData.append("\t\t\t\t\t    Total Amt.     " + textsum.getText().toString() + "     " + "\n");

            textData.append("SIGNATURE" + "\n");

            textData.append("THANK YOU" + "\n");

            textData.append("--------------------------------");

            textData.append("\n\n");


            method = "addText";
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addCut";
            // CUT_FEED feeds the paper before cutting, so the last line clears the cutter.
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            ShowMsg.showException(e, method, mContext);
            return false;
        }

        return true;
    }


    /**
     * Returns at once when mPrinter is already null, so calling it again after disconnectPrinter
     * does nothing.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }

        // The buffer is cleared and the listener removed before the reference is dropped, so no
        // result from this object reaches the activity afterwards.
        mPrinter.clearCommandBuffer();

        mPrinter.setReceiveEventListener(null);

        mPrinter = null;
    }

    /**
     * Connects, checks status, then sends. After the connect succeeds, each failure disconnects
     * before returning false; the caller then finalizes.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // Status is read only after connect, when the printer can report it.
        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        // A printer that is not printable gets the combined error text shown, the connection
        // closed, and nothing sent.
        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), mContext);
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // sendData returns once the job is handed over. Its outcome comes back through
            // onPtrReceive.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "sendData", mContext);
            try {
                mPrinter.disconnect();
            }
            catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Opens the connection to the target in mEditTarget and starts a transaction. Returns true
     * only when both succeed.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            // The target is the "BT:" address text set by bluetoothadd. If no device name has
            // arrived yet, the field is empty.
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

        // Without a transaction, the open connection is closed so the next attempt starts clean.
        // Both branches return false.
        if (isBeginTransaction == false) {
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
     * Ends the transaction, disconnects, then finalizes. Each failure is reported, but the next
     * step still runs, so finalizeObject is always reached when mPrinter exists.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        }
        catch (final Exception e) {
            // This runs on the worker thread started from onPtrReceive, so the message is posted
            // to the UI thread.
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
     * Overwrites the warnings field, so a status with no warnings clears earlier text. A null
     * status returns before the field is touched and leaves the old text.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        EditText edtWarnings = (EditText) findViewById(R.id.edtWarnings);
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        // Both warnings can be joined when paper is near its end and the battery is at level 1.
        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
        }

        edtWarnings.setText(warningsMsg);
    }

    /**
     * Only connection and online state block sending. Other faults, such as an open cover, do not
     * stop it here and are reported later through makeErrorMessage.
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
     * Adds one message per fault found, in a fixed order, so several faults give one joined
     * string. No fault gives "".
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
        // A paper-feed fault and the panel switch being on give the same message.
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        // The overheat messages are followed by a message for the part that overheated.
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
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), mContext);

                dispPrinterWarnings(status);

                // Disconnecting is handed to a new thread so the UI thread does not wait on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }


    /**
     * Looks through the paired devices for the name from mHandler and stores its address as the
     * receipt target. With no adapter or no match, nothing changes.
     */
    private void bluetoothadd() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("MACADD ", "not found");
            return;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {

                // Matches by exact name. If several paired devices share the name, the last one
                // checked wins.
                if (device.getName().equals(mConnectedDeviceName)) {
                    MACADD = device.getAddress();
                    // Gives the target in the form "BT:" followed by the address, which
                    // connectPrinter passes to mPrinter.connect.
                    mEditTarget.setText("BT:".concat(MACADD));
                }
            }

        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what 1 carries the state in arg1: 3 shows connected with the device name, 2
            // shows connecting, and 1 or 0 show not connected. Other codes are ignored.
            switch (msg.what) {
                // connection state changed
                case 1:
                    switch (msg.arg1) {
                        case 3:
                            tvStatus.setText("connected: ");
                            tvStatus.append(mConnectedDeviceName);
                            break;
                        case 2:
                            tvStatus.setText("connecting...");
                            break;
                        case 1:
                        case 0:
                            tvStatus.setText("not connected");
                            break;
                    }
                    break;
                case 4:
                    // save the connected adapter name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    bluetoothadd();
                    break;
                case 5:
                    // Shows the text sent under the "status_text" key as it is.
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }
    };
}
