/*
 * Runs a screen where the user picks a from-date and a to-date and posts them, with the saved
 * account number, to a ledger web endpoint in a background task. The JSON array that comes back is
 * turned into LReport rows, which are shown in a list through a view-holder adapter, and a print
 * panel appears only when there are rows. A shared Bluetooth printer singleton is started in
 * onCreate, gets every lifecycle and activity-result call, and reports its state through a Handler
 * that updates the status text. senddate prints a logo image and then one labelled receipt through
 * that printer.
 */
package com.elmevio.websoftexnidhidemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevel.BluetoothPrinter;
import com.renvevel.DebugLog;
import com.elmevio.websoftexnidhidemo.Model.LReport;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class LedgerReport extends Activity {
    /**
     * Starts empty, so a "connected" status shows only the prefix until a device-name message has
     * arrived.
     */
    private String mConnectedDeviceName = "";
    private TextView tvStatus;
    private LinearLayout print_details;
    private ListView listview;
    /**
     * Static singleton shared by every activity that uses it; this class forwards pause, resume,
     * destroy and activity results to it.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    public static final String title_connected_to = "connected: ";
    public static final String title_connecting = "connecting...";
    public static final String title_not_connected = "not connected";
    /**
     * yr, mon and day seed and receive the date pickers; yer, month and dy hold today's date for
     * the call to showDate.
     */
    private int yr, mon, day, yer, month, dy;
    private EditText editTextFromDate, editTextToDate;
    private Toolbar toolbar;
    private static final int DATE_DIALOG_ID = 0;
    private static final int DATE_DIALOG_ID_TO = 1;
    /**
     * Filled by the ledger task and backing the list adapter; it is cleared on every response
     * before parsing.
     */
    ArrayList<LReport> ledgerreportlist;
    private ProgressDialog progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leder_report);

        tvStatus = (TextView) findViewById(R.id.tvStatus);
        print_details = (LinearLayout) findViewById(R.id.print_details);
        print_details.setVisibility(View.GONE);

        mBtp.setDebugService(true);

        // A failure here is only printed, so the screen still opens and the status text keeps its
        // layout value.
        try {
            mBtp.initService(this, mHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView textview_ledger_print_report = (TextView) findViewById(R.id.textview_ledger_print_report);
        // The launching intent must carry the "reportype" extra: if it is absent this is null and
        // equals throws.
        String report_type = getIntent().getStringExtra("reportype");
        if (report_type.equals("ledger")) {

            textview_ledger_print_report.setText("Ledger Report");
        }

        editTextFromDate = (EditText) findViewById(R.id.editTextFromDate);
        editTextToDate = (EditText)findViewById(R.id.edittextToId);

        final Calendar c = Calendar.getInstance();

        yer = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dy = c.get(Calendar.DAY_OF_MONTH);
        // Month goes in 1-based here, but showDate fills both boxes from preferences instead.
        showDate(yer, month + 1, dy);

        ledgerreportlist = new ArrayList<>();



        Button submit =(Button)findViewById(R.id.submit);
        Button collection_home =(Button)findViewById(R.id.collection_home);


        // Accent colour saved in preferences; an empty value keeps the layout's button colours.
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String col = sharedPreferences.getString("color","");

        if(!col.equals("")){
            // parseColor throws IllegalArgumentException if the saved string is not a valid
            // colour.
            submit.setBackgroundColor(Color.parseColor(col));
            collection_home.setBackgroundColor(Color.parseColor(col));
        }

    }
    /**
     * Puts the saved "appdate" value into both date boxes, or empty text when nothing is stored,
     * which then blocks onSubmit.
     */
    private void showDate(int year, int month, int day) {

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);

        String appdate = sharedPreferences.getString("appdate","");
        editTextFromDate.setText(appdate);
        editTextToDate.setText(appdate);

    }


    /**
     * Seeds the picker with today's date; Calendar months are 0-based, as DatePickerDialog
     * expects.
     */
    public void showDatePickerDialogFrom(View view) {
        final Calendar c = Calendar.getInstance();
        yr = c.get(Calendar.YEAR);
        mon = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Android's managed dialogs call onCreateDialog only the first time for an id, so later
        // seed values do not reach an existing dialog.
        showDialog(DATE_DIALOG_ID);
    }

    public void showDatePickerDialogTo(View view) {
        final Calendar c = Calendar.getInstance();
        yr = c.get(Calendar.YEAR);
        mon = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        showDialog(DATE_DIALOG_ID_TO);
    }

    /**
     * Turns the 0-based month into a 1-based one with no zero padding, e.g. dayOfMonth 5 and
     * monthOfYear 0 give "5/1/" followed by the year, and leaves mon 1-based.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            yr = year;
            mon = monthOfYear + 1;
            day = dayOfMonth;
            editTextFromDate.setText(day + "/" + mon + "/" + yr);
        }
    };

    /**
     * Same conversion as the from-date listener, but it writes into the to-date box.
     */
    private DatePickerDialog.OnDateSetListener dateSetListenerto = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            yr = year;
            mon = monthOfYear + 1;
            day = dayOfMonth;
            editTextToDate.setText(day + "/" + mon + "/" + yr);
        }
    };

    /**
     * Picks the listener by dialog id; any other id gets no dialog.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, dateSetListener, yr, mon, day);
            case DATE_DIALOG_ID_TO:
                return new DatePickerDialog(this, dateSetListenerto, yr, mon, day);

        }
        return null;
    }

    public void onSubmit(View view) {
        // If either box is empty a toast is shown and no request is sent.
        if (editTextFromDate.getText().toString().isEmpty() |editTextToDate.getText().toString().isEmpty()){
            Toast.makeText(LedgerReport.this,"Enter both the dates", Toast.LENGTH_LONG).show();
        }
        else {
            // A fresh task is built each time because an AsyncTask instance can run only once.
            new ledger().execute();
        }

    }

    /**
     * Opens Home and finishes, so this screen is not left on the back stack; back press does the
     * same.
     */
    public  void goHome(View view)
    {
        Intent home = new Intent(LedgerReport.this,Home.class);
        startActivity(home);
        finish();

    }

    public  void logout_printrecord(View view){
       new Logoutlo(LedgerReport.this).logoutlo();
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(LedgerReport.this,Home.class);
        startActivity(home);
        finish();
    }

    /**
     * Receives the printer service's messages on the main thread, since the handler was passed to
     * initService.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // printer connection state changed
                case 1:
                    // arg1 values 3, 2, and 1 or 0 map to the connected, connecting and
                    // not-connected titles; any other value leaves the text unchanged.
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
                    // Stored for the next connected-state message, which appends it after the
                    // prefix.
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    break;
                // status text update
                case 5:
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }

    };



    /**
     * Prints one ledger entry: the logo image first, then a centred title, the labelled fields and
     * a dashed footer, each with its own paint.
     */
    private void senddate(String id, String accno, String trcdebit, String trncredit,String trnnum, String date, String remark) {
        String BILL0 = "", BILL1 = "", BILL2 = "", BILL3 = "", BILL4 = "", BILL5 = "", BILL7 = "", BILL8 = "", BILL12 = "", BILL13 = "";
        // Title paint is 25 pt bold; field paints are 20 pt bold and the footer paint is italic 19
        // pt.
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

        // From Android M on, storage access needs a runtime grant; without one a request is made
        // and this print skips the image but still prints the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkPermission()) {
                // The logo is read from a fixed path on primary external storage.
                Uri path = Uri.parse("/storage/emulated/0/national.png");
                Log.e("printimage", path.toString());
                mBtp.printImage(path.getPath());

            } else {

                requestPermission();
            }
        } else {


            Uri path = Uri.parse("/storage/emulated/0/national.png");
            Log.e("printimage", path.toString());
            mBtp.printImage(path.getPath());

        }


        BILL0 = BILL0 + "\n";

        BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";

        // Labels are padded to the same 13 characters so the colons line up.
        BILL1 = BILL1 + "ID           " + ":" + " " + id + "\n";

        BILL3 = BILL3 + "A/C NO       " + ":" + " " + accno + "\n";

        BILL4 = BILL4 + "AMT DEBITED  " + ":" + " " + "Rs. " + trcdebit + "\n";

        BILL7 = BILL7 + "AMT CREDITED " + ":" + " " + "Rs. " + trncredit + "\n";

        BILL8 = BILL8 + "REF No.      " + ":" + " " + trnnum + "\n";

        BILL2 = BILL2 + "DATE         " + ":" + " " + date + "\n";

        BILL5 = BILL5 + "REMARK       " + ":" + " " + remark + "\n";


        // A 32-dash separator line.
        BILL12 = BILL12 + "--------------------------------";

        BILL13 = BILL13 + "\n\n";

        // Print order differs from the BILL numbering: the date line (BILL2) comes after the
        // reference line.
        mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtp.printUnicodeText(BILL1, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtp.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtp.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtp.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL, install);
        mBtp.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL, install);
        mBtp.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtp.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);


    }

    /**
     * Same code checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(LedgerReport.this, WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {

        // When a rationale is due, only a toast is shown and no request is made, so the user has
        // to grant it in settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(LedgerReport.this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(LedgerReport.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(LedgerReport.this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // grantResults is empty when the request is interrupted; either outcome is only
                // logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Pause, resume and destroy are forwarded so the printer singleton can follow this activity's
     * lifecycle.
     */
    public void onPause() {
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
        // Every result is forwarded, whatever the requestCode.
        mBtp.onActivityResult(requestCode, resultCode, data, LedgerReport.this);

    }

    /**
     * Caches one row's six text views so recycled rows skip findViewById.
     */
    public class ViewHolder {

        TextView accno;
        TextView debbit;
        TextView credit;
        TextView refno;
        TextView date;
        TextView remark;


    }

    /**
     * Binds LReport items to list_row_collectionled rows; mObjects is the same list passed to the
     * superclass.
     */
    private class MyListAdaper extends ArrayAdapter<LReport> {
        private int layout;
        private List<LReport> mObjects;
        String result;

        private MyListAdaper(Context context, int resource, ArrayList<LReport> objects, String s) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
            result = s;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;
            // Only a newly inflated row builds a holder; recycled rows reuse the one stored in
            // their tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolde = new ViewHolder();

                viewHolde.accno = (TextView) convertView.findViewById(R.id.accnotoshow);
                viewHolde.debbit = (TextView) convertView.findViewById(R.id.amtdebittoshow);
                viewHolde.credit = (TextView) convertView.findViewById(R.id.amtcreditedtoshow);
                viewHolde.refno = (TextView) convertView.findViewById(R.id.reftoshow);
                viewHolde.date = (TextView) convertView.findViewById(R.id.datetoshow);
                viewHolde.remark = (TextView) convertView.findViewById(R.id.remarktoshow);

                convertView.setTag(viewHolde);
            }
            mainViewholder = (ViewHolder) convertView.getTag();

            // Amount strings already carry the "Rs. " prefix added when parsing.
            mainViewholder.accno.setText(mObjects.get(position).getAccno());
            mainViewholder.debbit.setText(mObjects.get(position).getAmountdebit());
            mainViewholder.credit.setText(mObjects.get(position).getAmountcredit());
            mainViewholder.refno.setText(mObjects.get(position).getRefno());
            mainViewholder.date.setText(mObjects.get(position).getDate());
            mainViewholder.remark.setText(mObjects.get(position).getRemark());
            return convertView;
        }

    }

    /**
     * Shows a blocking progress dialog, posts the dates off the main thread, then rebuilds the
     * list on the main thread from the JSON reply.
     */
    class ledger extends AsyncTask<String, Void, String> {

        private String go;
        private String fname;
        private String date;
        private String amount;
        private String accno;
        private String receipt;
        /**
         * Field initialisers run when the task is constructed in onSubmit, so the account number
         * is read then and is empty if none is saved.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String ccaano = sharedPreferences.getString("ccaano", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LedgerReport.this);
            progressDialog.setTitle("Collecting details");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Endpoint is the base URL string resource with "LedgerReport" appended.
                go = getString(R.string.loginUrl).concat("LedgerReport");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));

                Log.e("ccaano", ccaano);
                Log.e("fdate", editTextFromDate.getText().toString());
                Log.e("tdate", editTextToDate.getText().toString());


                // Form-encoded body with caaccountno, fdate, tdate and appkey; dates are sent
                // exactly as shown in the boxes, e.g. "5/1/" and the year from a picker.
                String Data = URLEncoder.encode("caaccountno", "UTF-8") + "=" + URLEncoder.encode(ccaano, "UTF-8") + "&" +
                        URLEncoder.encode("fdate", "UTF-8") + "=" + URLEncoder.encode(editTextFromDate.getText().toString(), "UTF-8") + "&" +
                        URLEncoder.encode("tdate", "UTF-8") + "=" + URLEncoder.encode(editTextToDate.getText().toString(), "UTF-8") + "&" +
                        URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                // Reply is decoded as ISO-8859-1; readLine drops line breaks, so lines are joined
                // with no separator.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line;
                String s = "";
                while ((line = bufferreader.readLine()) != null) {
                    s += line;
                }
                Log.e("ledger record", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return s;

            } catch (Exception e) {
                // Any failure, including a non-2xx status when getInputStream throws, makes the
                // task return null.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The old adapter and rows are dropped before parsing, so the previous result vanishes
            // even when this one fails.
            progressDialog.dismiss();
            listview = (ListView) findViewById(R.id.list2);
            listview.setAdapter(null);
            ledgerreportlist.clear();
            if (s == null) {
                Toast.makeText(LedgerReport.this, "Error", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // If the first element has a "Pos" key, the no-records dialog is shown; otherwise
                // getString throws, and the dialog and panel hiding are skipped.
                JSONArray jsonarray = new JSONArray(s);


                // a "Pos" entry means no records for the chosen dates
                JSONObject ledgerobject = jsonarray.getJSONObject(0);
                ledgerobject.getString("Pos");

                print_details.setVisibility(View.GONE);

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LedgerReport.this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.dates));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create();
                builder.show();


            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {

                // For a "Pos" reply the first getString below throws, so nothing is added and no
                // adapter is set.
                JSONArray jsonArray = new JSONArray(s);
                // Each element needs all six keys; a missing key stops the loop and skips
                // setAdapter, leaving earlier rows in the list but not on screen.
                for (int i =0 ; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    LReport lReport = new LReport();
                    lReport.setAccno(jsonObject.getString("AccountNo"));
                    // Adds the currency prefix, e.g. TRNDBT "500" becomes "Rs. 500".
                    lReport.setAmountdebit("Rs. "+jsonObject.getString("TRNDBT"));
                    lReport.setAmountcredit("Rs. "+jsonObject.getString("TRNCRT"));
                    lReport.setRefno(jsonObject.getString("TRNNUB"));
                    lReport.setDate(jsonObject.getString("Date"));
                    lReport.setRemark(jsonObject.getString("Remark"));

                    ledgerreportlist.add(lReport);

                }

                // The print panel shows only when at least one row was parsed.
                if (ledgerreportlist.isEmpty()){
                    print_details.setVisibility(View.GONE);

                }
                else {
                    print_details.setVisibility(View.VISIBLE);
                }

                // The adapter wraps the shared list directly, so clearing it on the next response
                // also empties what the adapter holds.
                listview.setAdapter(new MyListAdaper(LedgerReport.this,R.layout.list_row_collectionled,ledgerreportlist,s));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


}
