/*
 * Lets an agent choose a category and a date range, then fetches that agent's account details from
 * the server and lists them with the summed total paid. Spinner choices set type, the two date
 * pickers fill the from and to fields, and onSubmit starts the ledger AsyncTask. That task reads
 * those fields and type on a background thread, then rebuilds agentaccountlist and the ListView
 * adapter on the UI thread. The activity also forwards its lifecycle events to a shared Bluetooth
 * printer object and shows that printer's connection status through mHandler. senddate lays out a
 * transaction slip and sends it to the same printer.
 */
package com.elmevio.websoftexnidhidemo;

import android.Manifest;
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

import com.renvevel.BluetoothPrinter;
import com.renvevel.DebugLog;
import com.elmevio.websoftexnidhidemo.Model.AReport;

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

public class AgentAccDetail extends Activity {

    /**
     * Filled by the date listeners and read by ledger when it builds the request, so whatever text
     * they hold at submit time is what gets sent.
     */
    private EditText editTextFromDate, editTextToDate;
    /**
     * Seed values for the date pickers, overwritten on each pick. mon is 0-based when copied from
     * Calendar but 1-based after onDateSet adds 1.
     */
    private int yr, mon, day;
    /**
     * Set once in onCreate from today's date.
     */
    private int yer, month, dy;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog to choose the from or the to
     * listener.
     */
    private static final int DATE_DIALOG_ID=0;
    private static final int DATE_DIALOG_ID_TO=1;
    /**
     * Spinner position from 0 to 6, posted as the type parameter of the request.
     */
    private int type;
    /**
     * Shared between ledger's onPreExecute, which shows it, and onPostExecute, which dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Backing list for the adapter. It is cleared and refilled on every response, so each submit
     * replaces the earlier rows.
     */
    ArrayList<AReport> agentaccountlist;
    /**
     * Caches one row's TextViews in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public  class ViewHolder{

        TextView AccountNo;
        TextView MemNo;
        TextView Name;
        TextView AccOpeningDate;
        TextView InstAMt;
        TextView TotPaidAmount;
        TextView PlanName;

    }
    /**
     * Result header and print panel. They stay hidden until a response yields at least one
     * account.
     */
    private TextView textdetails, textsum,print_details;
    private ListView listview;
    private Toolbar toolbar;

    private LinearLayout acc_print_details;

    private TextView tvStatus;



    /**
     * Static singleton, so every instance of this activity drives the same printer connection.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;

    /**
     * Status texts written into tvStatus by mHandler.
     */
    public static final String title_connecting = "connecting...";
    public static final String title_connected_to = "connected: ";
    public static final String title_not_connected = "not connected";

    /**
     * Set by message 4 and appended when the state reaches 3. The name appears only if message 4
     * arrived first; otherwise an empty string is appended.
     */
    private String mConnectedDeviceName = "";

    // Printer service messages: 1 = state change, 4 = device name, 5 = status text
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For a state change, arg1 picks the text: 3 shows connected plus the stored name, 2
            // shows connecting, and 1 or 0 shows not connected. Any other arg1, or any other what,
            // leaves tvStatus unchanged.
            switch (msg.what) {
                case 1:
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
                case 4:
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    break;
                case 5:
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }
    };
    /**
     * Binds the views and hides the printer strip and result panels until data arrives. Starts the
     * printer service with mHandler so its status messages reach tvStatus, then builds the
     * category spinner and applies the stored button colour.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_acc_detail);

        tvStatus=(TextView)findViewById(R.id.tvStatus);

        LinearLayout printertxt=(LinearLayout) findViewById(R.id.printertxt);
        printertxt.setVisibility(View.GONE);

        print_details = (TextView) findViewById(R.id.print_details);
        print_details.setVisibility(View.GONE);
        acc_print_details = (LinearLayout) findViewById(R.id.acc_print_details);
        acc_print_details.setVisibility(View.INVISIBLE);
        textdetails = (TextView) findViewById(R.id.textdetails);
        textsum = (TextView) findViewById(R.id.textsum);

        //BluetoothPrinter

        mBtp.setDebugService(true);
        // If the printer service fails to start, the exception is only printed and the screen
        // keeps working without the printer.
        try {
            mBtp.initService(this,mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editTextFromDate =(EditText)findViewById(R.id.editTextFromDate);
        editTextToDate =(EditText)findViewById(R.id.edittextToId);


        final Calendar today= Calendar.getInstance();
        yer=  today.get(Calendar.YEAR);
        month=  today.get(Calendar.MONTH);
        dy=  today.get(Calendar.DAY_OF_MONTH);

        // Created here so the first onPostExecute can clear it without a null check.
        agentaccountlist=new ArrayList<AReport>();

        // Spinner drop down elements
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // The order of these entries matters: an entry's position becomes the type value sent to
        // the server.
        List<String> categories = new ArrayList<String>();
        categories.add("All");
        categories.add("Pigmy");
        categories.add("Rd");
        categories.add("Pigmy Withdraw");
        categories.add("Loan");
        categories.add("SB");
        categories.add("LS");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.custom_textview_to_spinner, categories);
        dataAdapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);
        spinner.setAdapter(dataAdapter);
        spinner.setPopupBackgroundResource(R.drawable.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 to 5 map to the same number, and anything else maps to 6. With seven
                // entries, LS at position 6 therefore sends 6.
                if(position==0){
                    AgentAccDetail.this.type=0;
                }
                else if(position==1){
                    AgentAccDetail.this.type=1;
                }
                else if(position==2){
                    AgentAccDetail.this.type=2;
                }
                else if(position==3){
                    AgentAccDetail.this.type=3;
                }
                else if(position==4){
                    AgentAccDetail.this.type=4;
                }
                else if(position==5){
                    AgentAccDetail.this.type=5;
                }
                else{
                    AgentAccDetail.this.type=6;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // With nothing selected, type falls back to 0, the All category.
                AgentAccDetail.this.type=0;
            }
        });
        Button submit=(Button)findViewById(R.id.submit);
        Button collection_home=(Button)findViewById(R.id.collection_home);

        //SharedPreferences
        SharedPreferences sharedPrefslocal= getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        // An empty value keeps the layout's default colours. A non-empty value must be a colour
        // string such as #3F51B5; Color.parseColor throws IllegalArgumentException on anything it
        // cannot parse.
        String col=sharedPrefslocal.getString("color", "");
        if(!col.equals("")){
            submit.setBackgroundColor(Color.parseColor(col));
            collection_home.setBackgroundColor(Color.parseColor(col));
        }
    }

    /**
     * Resets the picker seed to today, then shows the managed from-date dialog.
     */
    public void showDatePickerDialogFrom(View v) {
        final Calendar today= Calendar.getInstance();
        yr=  today.get(Calendar.YEAR);
        mon=  today.get(Calendar.MONTH);
        day=  today.get(Calendar.DAY_OF_MONTH);


        showDialog(DATE_DIALOG_ID);
    }

    public void showDatePickerDialogTo(View v) {
        final Calendar today= Calendar.getInstance();
        yr=  today.get(Calendar.YEAR);
        mon=  today.get(Calendar.MONTH);
        day=  today.get(Calendar.DAY_OF_MONTH);

        showDialog(DATE_DIALOG_ID_TO);
    }

    /**
     * Called by showDialog. The platform keeps the created dialog and reuses it on later
     * showDialog calls with the same id. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, dateSetListener, yr, mon, day);
            case DATE_DIALOG_ID_TO:
                return new DatePickerDialog(this, dateSetListenerto, yr, mon, day);
        }
        return null;
    }

    /**
     * Adds 1 because DatePicker months are 0-based. Day 5 of month index 2 writes 5/3/ followed by
     * the year, with no zero padding. This exact text is what gets posted as fdate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            yr = year;
            mon = monthOfYear + 1;
            day = dayOfMonth;

            editTextFromDate.setText(day + "/" + mon + "/" + yr);
        }
    };

    /**
     * Same formatting as the from listener, but writes the to-date field, which is posted as
     * ldate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListenerto= new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            yr = year;
            mon = monthOfYear + 1;
            day = dayOfMonth;

            editTextToDate.setText(day + "/" + mon + "/" + yr);
        }
    };

    /**
     * Matched in onRequestPermissionsResult to recognise the storage permission request.
     */
    private final static int PERMISSION_REQUEST_CODE = 1;



    /**
     * Starts a new request on every tap. The non-cancelable progress dialog blocks further taps
     * until the response is handled.
     */
    public void onSubmit(View v){
        new ledger().execute();
    }
    /**
     * Finishes after starting Home, so this screen leaves the back stack.
     */
    public void goHome(View v){
        Intent home=new Intent(this,Home.class);
        startActivity(home);
        finish();
    }
    public void logout_agentaccdetails(View v){
        new Logoutlo(AgentAccDetail.this).logoutlo();
    }
    /**
     * The field initialisers run when onSubmit creates the task on the UI thread. agentno becomes
     * an empty string if none is stored.
     */
    class ledger extends AsyncTask<String, Void, String> {
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno=sharedPreferences.getString("agentno", "");

        /**
         * go holds the endpoint URL built in doInBackground.
         */
        private String accno,date,amount,fname,receipt,go;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Made non-cancelable so the user cannot dismiss it while the request is in flight.
            progressDialog = new ProgressDialog(AgentAccDetail.this);
            progressDialog.setTitle("Collecting details");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);

            progressDialog.show();

        }
        /**
         * Posts a form-encoded body and returns the raw body text. Any exception, including
         * connection failure or a non-success HTTP status raised by getInputStream, returns null,
         * and onPostExecute turns that into an Error toast.
         */
        protected String doInBackground(String... params) {
            String response="";
            try {

                // The endpoint is the base URL from resources with AgentAccountDetail appended.
                go=getString(R.string.loginUrl);
                go=go.concat("AgentAccountDetail");
                URL url=new URL(go);
                HttpURLConnection httpurlconnection=(HttpURLConnection)url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream=httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter=new BufferedWriter(new OutputStreamWriter(outputstream,"UTF-8"));
                Log.e("agentno", agentno);
                Log.e("type", String.valueOf(type));
                Log.e("fdate", editTextFromDate.getText().toString());
                Log.e("tdate", editTextToDate.getText().toString());
                // Each key and value is URL-encoded and joined with & in the form key=value.
                // accountno is always sent as an empty value.
                String Data= URLEncoder.encode("agetnno","UTF-8")+"="+URLEncoder.encode(agentno,"UTF-8")+"&"+
                        URLEncoder.encode("type","UTF-8")+"="+URLEncoder.encode(String.valueOf(type),"UTF-8")+"&"+
                        URLEncoder.encode("fdate","UTF-8")+"="+URLEncoder.encode(editTextFromDate.getText().toString(),"UTF-8")+"&"+
                        URLEncoder.encode("ldate","UTF-8")+"="+URLEncoder.encode(editTextToDate.getText().toString(),"UTF-8")+"&"+
                        URLEncoder.encode("accountno","UTF-8")+"="+URLEncoder.encode("","UTF-8")+"&"+
                        URLEncoder.encode("appkey","UTF-8")+"="+URLEncoder.encode(getResources().getString(R.string.appkey),"UTF-8");
                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream=httpurlconnection.getInputStream();
                // The body is decoded as ISO-8859-1, and lines are concatenated without
                // separators. That is enough for JSON, where line breaks are not significant.
                BufferedReader bufferreader=new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"));
                String line="";
                while(null!=(line=bufferreader.readLine())){
                    response+=line;
                }
                Log.e("Agent acc detail", response);                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();


            } catch (Exception ex) {
                ex.printStackTrace();
                // null marks failure. An empty but successful body stays a string and later fails
                // JSON parsing instead.
                response=null;
            }

            return response;
        }




        /**
         * Clears the old rows and adapter before checking the response, so stale results disappear
         * even when the request failed.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            progressDialog.dismiss();

            double sum = 0;
            listview = (ListView) findViewById(R.id.list2);
            listview.setAdapter(null);
            agentaccountlist.clear();
            if (response == null) {
                Toast.makeText(AgentAccDetail.this, "Error", Toast.LENGTH_SHORT).show();
                return;
            }

            // A "Pos" entry in the response means no data for the chosen dates
            try {
                // getString throws JSONException when the first element has no Pos key, which
                // skips the dialog. The no-data dialog therefore shows only when Pos is present. A
                // response that is not a JSON array also lands in this catch.
                JSONArray jsonArray = new JSONArray(response);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                jsonObject.getString("Pos");
                print_details.setVisibility(View.GONE);
                acc_print_details.setVisibility(View.GONE);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AgentAccDetail.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(getResources().getString(R.string.dates));
                alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

                alertDialogBuilder.create();
                alertDialogBuilder.show();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs whether or not the Pos dialog was shown. A required key missing from any
            // element throws out of the loop. Rows added before that point stay in
            // agentaccountlist, but the adapter and panels are not updated.
            try {

                JSONArray accountarray = new JSONArray(response);
                for (int i = 0; i < accountarray.length(); i++) {
                    JSONObject values = accountarray.getJSONObject(i);
                    AReport report=new AReport();
                    // AccountNo uses optString, so a missing account number becomes an empty
                    // string. The remaining fields use getString and throw when absent.
                    report.setAccno(values.optString("AccountNo"));
                    report.setMemono(values.getString("MemNo"));
                    report.setName(values.getString("Name"));
                    report.setAccopeningdate(values.getString("AccOpeningDate"));
                    report.setInstamt("Rs. "+values.getString("InstAMt"));
                    report.setTotpaidamt("Rs. "+values.getString("TotPaidAmount"));
                    report.setPlanname(values.getString("PlanName"));

                    agentaccountlist.add(report);
                    // Sums the numeric value, not the Rs.-prefixed display string. Amounts 150.5
                    // and 200 give 350.5, shown as Rs. 350.5; a whole total such as 350 prints as
                    // Rs. 350.0 through double-to-string conversion.
                    sum += (values.getDouble("TotPaidAmount"));



                }

                // An empty array hides the header and print panel. The adapter is still set below,
                // with no rows.
                if(agentaccountlist.isEmpty()){

                    print_details.setVisibility(View.GONE);
                    acc_print_details.setVisibility(View.GONE);
                }
                else{
                    print_details.setVisibility(View.VISIBLE);
                    print_details.setText("Account Details");
                    acc_print_details.setVisibility(View.VISIBLE);
                    textdetails.setText("Print Details");
                    textsum.setText("Rs. "+ sum);
                }

                // The adapter receives the same list object plus the raw response. getView reads
                // only the list.
                listview.setAdapter(new MyListAdaper(AgentAccDetail.this, R.layout.list_row_collectionagent, agentaccountlist,response));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private class MyListAdaper extends ArrayAdapter<AReport> {
        private List<AReport> mObjects;
        private int layout;
        String result;
        /**
         * mObjects is the same list passed to super, so the rows always reflect agentaccountlist
         * as it was when the adapter was set.
         */
        private MyListAdaper(Context context, int resource, ArrayList<AReport> objects,String result) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
            this.result=result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mainViewholder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.AccountNo = (TextView)convertView.findViewById(R.id.accnotoshow);
                viewHolder.MemNo=(TextView)convertView.findViewById(R.id.memotoshow);
                viewHolder.Name=(TextView)convertView.findViewById(R.id.nametoshow);
                viewHolder.AccOpeningDate=(TextView)convertView.findViewById(R.id.accopeningdatetoshow);
                viewHolder.InstAMt=(TextView)convertView.findViewById(R.id.instamttoshow);
                viewHolder.TotPaidAmount=(TextView)convertView.findViewById(R.id.totalpaidamttoshow);
                viewHolder.PlanName=(TextView)convertView.findViewById(R.id.plannametoshow);
                convertView.setTag(viewHolder);
                mainViewholder=viewHolder;
            }
            else {
                mainViewholder=(ViewHolder) convertView.getTag();
            }


            // Every field is rewritten on each call, so a recycled row never shows values left
            // over from the position it held before.
            mainViewholder.AccountNo.setText(mObjects.get(position).getAccno());
            mainViewholder.MemNo.setText(mObjects.get(position).getMemono());
            mainViewholder.Name.setText(mObjects.get(position).getName());
            mainViewholder.AccOpeningDate.setText(mObjects.get(position).getAccopeningdate());
            mainViewholder.InstAMt.setText(mObjects.get(position).getInstamt());
            mainViewholder.TotPaidAmount.setText(mObjects.get(position).getTotpaidamt());
            mainViewholder.PlanName.setText(mObjects.get(position).getPlanname());


            return convertView;
        }
    }

    /**
     * Prints a logo image and then a text slip of labelled lines, each with its own TextPaint. The
     * text is printed whether or not the image could be printed.
     */
    private void  senddate(String id,String accno,String trcdebit,String trncredit,String trnnum,String date,String remark){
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

        String BILL0="";
        String BILL1="";
        String BILL2="";
        String BILL3="";
        String BILL4="";
        String BILL5="";
        String BILL7="";
        String BILL8="";
        String BILL12="";
        String BILL13="";
        // On API 23 and above, the image prints only when storage permission is already granted.
        // Otherwise a request is made and this slip goes out without the image. Older versions
        // print the image directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(checkPermission())
            {

                Uri path=Uri.parse("/storage/emulated/0/national.png");
                Log.e("printimage",path.toString());
                mBtp.printImage(path.getPath());

            } else {
                requestPermission();
            }
        }
        else {
            Uri path=Uri.parse("/storage/emulated/0/national.png");
            Log.e("printimage",path.toString());
            mBtp.printImage(path.getPath());
        }
        // BILL0 starts with a blank line, followed by the title from resources.
        BILL0=BILL0+"\n";
        BILL0=BILL0+getResources().getString(R.string.print_title)+"\n";
        BILL1=BILL1+"ID           : "+ id +"\n";
        BILL3=BILL3+"A/C NO       : "+ accno +"\n";
        BILL4=BILL4+"AMT DEBITED  : "+"Rs. "+trcdebit+"\n";
        BILL7=BILL7+"AMT CREDITED : "+"Rs. "+trncredit+"\n";
        BILL8=BILL8+"REF No.      : "+trnnum+"\n";
        BILL2=BILL2+"DATE         : "+ date +"\n";
        BILL5=BILL5+"REMARK       : "+ remark +"\n";
        // A rule of 32 dashes, printed centred in italic, followed by two blank lines.
        BILL12=BILL12+ "--------------------------------";
        BILL13=BILL13+"\n\n";

        // Print order is title, ID, account, debit, credit, reference, date, remark, rule,
        // spacing. The date line goes out after the reference, regardless of the BILL numbering.
        mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER,tp);
        mBtp.printUnicodeText(BILL1, Layout.Alignment.ALIGN_NORMAL,coll_name);
        mBtp.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL,coll_name);
        mBtp.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL,cust_name);
        mBtp.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL,install);
        mBtp.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL,install);
        mBtp.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL,rec_no);
        mBtp.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL,cust_id);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER,tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL,tp3);
    }


    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the platform says a rationale should be shown, only a toast appears and no permission
     * request is made on that call.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this,"Write External Storage permission allows us to do store images. Please allow this permission in App Settings.",Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * The outcome is only logged. Nothing retries the print after the permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {


                    Log.e("value", "Permission Denied, You cannot use local drive .");

                }
                break;
        }
    }
    /**
     * The printer is notified before the activity's own pause.
     */
    @Override
    public void onPause() {

        mBtp.onActivityPause();
        super.onPause();
    }

    @Override
    public void onResume() {

        // The printer is notified before the activity's own resume.
        mBtp.onActivityResume();
        DebugLog.logTrace("onResume");
        super.onResume();

    }

    @Override
    public void onDestroy() {

        // Lets the shared printer object react before the activity is torn down.
        mBtp.onActivityDestroy();

        super.onDestroy();
    }
    /**
     * Forwards every activity result, together with this activity, to the printer object.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBtp.onActivityResult(requestCode, resultCode, data, this);
    }
    /**
     * Ignores its parameters. It fills both date fields with the stored appdate, or with an empty
     * string when none is stored.
     */
    private void showDate(int year, int month, int day)
    {
        SharedPreferences sharedPref = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String appdate=sharedPref.getString("appdate","");
        editTextFromDate.setText(appdate);
        editTextToDate.setText(appdate);

    }
    /**
     * Back behaves like goHome: it opens Home and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent home=new Intent(this,Home.class);
        startActivity(home);
        finish();
    }
}
