/*
 * Looks up an account's mini statement from the server, lists its rows, and prints them as a
 * receipt on one of three Bluetooth printer routes. onCreate starts the shared BluetoothPrinter
 * service with mHandler, fills the agent name and cached balance from the "NationalCooperative"
 * preferences, and runs getAgentBal to refresh that balance. The search button runs
 * AccountMiniStatement, which posts the typed account number, turns the JSON reply into AccountAcc
 * rows in arraylistacc, shows them through MyListAdaper and fills txt_acno and txt_genacname. The
 * print button appears once a row has been parsed and picks a route from the "BT_Type" preference;
 * each route rebuilds the receipt text from freshly inflated row views and those two labels. The
 * epos2 route creates mPrinter, buffers commands, and connects to the "BT:" target that
 * bluetoothadd writes into mEditTarget when mHandler reports a device name; mPrinter is released
 * on a failed step or, after the job reports back, from onPtrReceive.
 */
package com.elmevio.websoftexnidhidemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.renvevel.mp100sdk.NGXPrinter;
import com.elmevio.websoftexnidhidemo.Model.AccountAcc;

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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements ReceiveListener so that mPrinter, registered in initializeObject, reports each
 * finished print job to onPtrReceive.
 */
public class Ministatement extends Activity implements ReceiveListener{

    private TextView agent_name,agent_bal,acno,txt_genacname,txt_acno;
    private EditText editxt_acno;
    private ListView listacc;
    private Button submit,btnprintrec;
    private String agentno,policyno,MACADD;
    /**
     * Parsed statement rows; MyListAdaper keeps a reference to this same list, and
     * allarraylistclear empties it before each search.
     */
    private ArrayList<AccountAcc> arraylistacc = new ArrayList<>();
    /**
     * Gets the searched account number once per parsed row, so its size counts the parsed rows;
     * onPostExecute keeps the statement header hidden when that size is zero.
     */
    private ArrayList<String> arraylistaccduplicate = new ArrayList<>();
    private Boolean agentbal = false;
    private ProgressDialog progressDialog,balprogressDialog,typeprogressDialog;
    Toolbar toolbar;
    String locale;
    private int type;
    Calendar cal;
    private Boolean penaltyboolean = false;
    static final int DATE_DIALOG_ID = 100;
    private LinearLayout lin_hdrstatmnt;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private Context mContext = null;
    private Printer mPrinter = null;
    /**
     * Connection target for mPrinter.connect; bluetoothadd writes "BT:" followed by the paired
     * device's address into it.
     */
    private EditText mEditTarget = null;
    public static	boolean pay_type;

    /**
     * Shared BluetoothPrinter instance; its service is started in onCreate with mHandler, and
     * senddateq prints through it.
     */
    public static BluetoothPrinter mBtp= BluetoothPrinter.INSTANCE;
    /**
     * Taken from Nix.ngxPrinter when this activity object is built; sendnixdateq prints through
     * it.
     */
    public NGXPrinter mBtpNix = Nix.ngxPrinter;
    public static final String title_not_connected = "not connected";
    public static final String title_connected_to = "connected: ";
    public static final String title_connecting = "connecting...";
    private TextView tvStatus;
    /**
     * Name delivered by message 4 on mHandler; shown after "connected: " and matched against
     * paired device names in bluetoothadd.
     */
    private String mConnectedDeviceName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ministatement);
        mContext = this;

        tvStatus = (TextView)findViewById(R.id.tvStatus);
        mBtp.setDebugService(true);
        try {
            // Hands mHandler to the service, whose messages drive tvStatus and bluetoothadd; if
            // starting fails the error is only logged and the screen still opens.
            mBtp.initService(this,mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mBtp.showDeviceList(this);

        agent_name = (TextView)findViewById(R.id.agent_name_txtview);
        agent_bal = (TextView)findViewById(R.id.agentbal_txtview);

        // The task's result is delivered on the main thread after onCreate returns, so the cached
        // balance set below shows first and the server value then replaces it.
        new getAgentBal().execute();

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = sharedPreferences.getString("agentname", "");
        String accbalhome = sharedPreferences.getString("accbal","");
        agentno = sharedPreferences.getString("agentno", "");

        agent_name.setText(agentname);

        // An empty cached balance shows as "Rs 0.0"; a cached "1500.00" shows as "Rs 1500.00".
        if(accbalhome.equals("")){
            agent_bal.setText("Rs 0.0");
        }else{
            agent_bal.setText("Rs "+accbalhome);
        }
        policyno = "";
        lin_hdrstatmnt = (LinearLayout)findViewById(R.id.lin_hdrstatmnt);
        editxt_acno = (EditText)findViewById(R.id.editxt_acno);
        editxt_acno.requestFocus();
        acno = (TextView)findViewById(R.id.acno);
        listacc = (ListView)findViewById(R.id.list_accounts);
        submit = (Button)findViewById(R.id.btnsearch);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each search runs a new task, because an AsyncTask instance can be executed only
                // once.
                new AccountMiniStatement().execute();
            }
        });
        btnprintrec = (Button)findViewById(R.id.btnprintrec);
        // Stays hidden until AccountMiniStatement parses a row; the print routes read txt_acno and
        // txt_genacname, which are looked up only in that task's onPostExecute.
        btnprintrec.setVisibility(View.GONE);
        btnprintrec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listacc.getChildCount();
                SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String bt_type = sharedPreferences.getString("BT_Type", "");
                // BT_Type "4" uses the epos2 Printer sequence, "3" the NGXPrinter, and any other
                // value, including the empty default, the shared BluetoothPrinter.
                if(bt_type.equals("4")){
                    if (!runPrintReceiptSequence()) {
                        return;
                    }
                }else if(bt_type.equals("3")){
                    sendnixdateq();
                }else {
                    senddateq();
                }

            }
        });

        String col = sharedPreferences.getString("color", "");

        // A non-empty stored color must be a string Color.parseColor accepts, such as "#RRGGBB";
        // anything else throws IllegalArgumentException out of onCreate.
        if(!col.equals("")){
            submit.setBackgroundColor(Color.parseColor(col));
            btnprintrec.setBackgroundColor(Color.parseColor(col));
        }

        allviewsgone();

        try {
            // temporary log period, output to storage, log size 1, low log level
            Log.setLogSettings(mContext, Log.PERIOD_TEMPORARY, Log.OUTPUT_STORAGE, null, 0, 1, Log.LOGLEVEL_LOW);
        }
        catch (Exception e) {
            ShowMsg.showException(e, "setLogSettings", mContext);
        }



        mEditTarget = (EditText)findViewById(R.id.edtTarget);

    }

    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is granted at the moment of the call.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(Ministatement.this, WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the platform says a rationale should be shown, only a toast appears and no request is
     * made; otherwise the system dialog is requested under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    android.util.Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    android.util.Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Runs on the thread that built the activity and maps the printer service's messages: what 1
     * carries the connection state in arg1, what 4 a device name, what 5 free status text.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed
                case 1:
                    switch (msg.arg1) {
                        // connected
                        case 3:
                            tvStatus.setText("connected: ");
                            tvStatus.append(mConnectedDeviceName);
                            break;
                        // connecting
                        case 2:
                            tvStatus.setText("connecting...");
                            break;
                        // listening or idle
                        case 1:
                        case 0:
                            tvStatus.setText("not connected");
                            break;
                    }
                    break;
                // device name received
                case 4:
                    // Each new device name refreshes the epos2 target, so mEditTarget follows the
                    // device the service reports.
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    bluetoothadd();
                    break;
                // status text received
                case 5:
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }
    };

    /**
     * Hides the statement header with the account number and name; it is shown again only when a
     * search yields rows.
     */
    private void allviewsgone() {
        lin_hdrstatmnt.setVisibility(View.GONE);
    }

    /**
     * Detaches the adapter before clearing the list it reads from, so the ListView is never left
     * bound to an emptied list mid-update.
     */
    private void allarraylistclear() {
        listacc.setAdapter(null);
        arraylistacc.clear();
        arraylistaccduplicate.clear();
    }

    /**
     * Starts Home and finishes this activity so it does not stay beneath Home; back_account and
     * onBackPressed behave the same way.
     */
    public void home_account(View v){
        Intent home = new Intent(this,Home.class);
        startActivity(home);
        finish();
    }

    public void logout_account(View v){
        new Logoutlo(this).logoutlo();
    }

    public void back_account(View view) {
        Intent intent = new Intent(Ministatement.this,Home.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(this,Home.class);
        startActivity(home);
        finish();
    }

    /**
     * Fetches the agent's balance by posting the stored "ccaano" value and the appkey string
     * resource to the CheckAgentBalance endpoint; returns the raw reply body, or null on any
     * exception.
     */
    class getAgentBal extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            balprogressDialog = new ProgressDialog(Ministatement.this);
            balprogressDialog.setTitle("Updating balance");
            balprogressDialog.setMessage("please wait..");
            balprogressDialog.setCancelable(false);
            balprogressDialog.show();

        }

        protected String doInBackground(String... params) {
            String totalResults = null;

            try {
                SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String ccaano = sharedPreferences.getString("ccaano", "");
                // The endpoint is the loginUrl string resource with the method name appended
                // directly, with no separator added.
                String go = getString(R.string.loginUrl).concat("CheckAgentBalance");

                URL url = new URL(go);

                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(
                        new OutputStreamWriter(outputstream, "UTF-8"));

                // Form-encoded body of two fields; URLEncoder turns a stored value "A 1" into
                // "A+1", giving "caaccountno=A+1&appkey=" followed by the encoded key.
                String Data = URLEncoder.encode("caaccountno", "UTF-8") + "="
                        + URLEncoder.encode(ccaano, "UTF-8");
                Data += "&" + URLEncoder.encode("appkey", "UTF-8") + "="
                        + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");
                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();

                // The reply is decoded as ISO-8859-1 and its lines are joined without separators,
                // so a multi-line JSON reply still parses as one string.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

                String line;
                String result = "";

                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }

                android.util.Log.e("Agent balance", result);

                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;

            } catch (Exception ex) {
                // Any failure, including an error status of 400 or above that makes getInputStream
                // throw, ends here and the task yields null.
                ex.printStackTrace();
            }

            return totalResults;
        }


        protected void onPostExecute(String results) {

            super.onPostExecute(results);
            balprogressDialog.dismiss();
            // A null result means the request failed: the balance shown from the cache stays as it
            // was, and an "Error" toast says so.
            if (results != null) {
                try {
                    // Only the first object is read: a reply [{"accbal":"1500.00"}] shows "Rs
                    // 1500.00" and stores "1500.00" under "accbal" for the next onCreate.
                    JSONArray jsonarray = new JSONArray(results);
                    JSONObject jsonobj = jsonarray.getJSONObject(0);
                    if (jsonobj.has("accbal")) {
                        String accbal = jsonarray.getJSONObject(0).getString("accbal");
                        agent_bal.setText("Rs " + accbal);
                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString("accbal", accbal);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Parsed again in its own try, so a first object carrying "Pos" resets the label
                // to "Rs 0.0" whether or not the first block found a balance; a reply that is not
                // a JSON array fails both blocks with only a stack trace.
                try {
                    JSONArray jsonarray = new JSONArray(results);
                    JSONObject jsonobj = jsonarray.getJSONObject(0);
                    if (jsonobj.has("Pos")) {
                        String pos = jsonarray.getJSONObject(0).getString("Pos");
                        agent_bal.setText("Rs 0.0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(Ministatement.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the statement for the account number in editxt_acno from the AccountMiniStatement
     * endpoint and rebuilds the list and header from the reply.
     */
    class AccountMiniStatement extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Ministatement.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Emptying the rows and hiding the header before the request keeps a previous
            // account's statement from showing or printing under a new search.
            allarraylistclear();
            allviewsgone();
        }

        protected String doInBackground(String... params) {
            String totalResults = null;

            try {
                android.util.Log.e("agxxxx",agentno);

                String go = getString(R.string.loginUrl).concat("AccountMiniStatement");

                URL url = new URL(go);

                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(
                        new OutputStreamWriter(outputstream, "UTF-8"));


                // All spaces are stripped from the typed number, so "1234 5678" is posted as
                // 12345678; the same stripped value fills txt_acno and arraylistaccduplicate.
                String Data = URLEncoder.encode("Accountno", "UTF-8") + "="
                        + URLEncoder.encode(editxt_acno.getText().toString().replaceAll(" ",""), "UTF-8");
                Data += "&" + URLEncoder.encode("appkey", "UTF-8") + "="
                        + URLEncoder.encode("YOUR_APP_KEY", "UTF-8");
                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();

                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

                String line;
                String result = "";

                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }

                android.util.Log.e("AccountMiniStatement", result);

                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return totalResults;
        }


        protected void onPostExecute(String results) {

            super.onPostExecute(results);
            progressDialog.dismiss();
            android.util.Log.e("xxxx",String.valueOf(results));
            // The reply is a JSON array: an element 0 that has "Pos" is a message, and every other
            // element is read as a statement row.
            if (results != null) {

                try {
                    String accName = "";
                    listacc.setAdapter(null);
                    JSONArray jarray = new JSONArray(results);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject object = jarray.getJSONObject(i);
                        // A "Pos" element at index 0 only produces a toast here; the second block
                        // below shows the same text in a dialog. A "Pos" element at any later
                        // index is treated as a row.
                        if(object.has("Pos") && i == 0) {
                            String Mess = object.optString("Pos");
                            Toast.makeText(Ministatement.this, Mess, Toast.LENGTH_LONG).show();
                        }else {
                            AccountAcc report = new AccountAcc();
                            report.setdateval(object.optString("dateval"));
                            // getString throws JSONException when SType, remark, Amount, PERPHO,
                            // EMAIL or Name is missing; that stops the loop, so rows added so far
                            // stay in arraylistacc while the labels, header and adapter below are
                            // not updated.
                            report.setSType(object.getString("SType"));
                            report.setremark(object.getString("remark"));
                            // The shown amount joins Amount and SType with a space: Amount "500"
                            // and SType "X" give "500 X".
                            report.setAmount((object.getString("Amount")+" "+object.getString("SType")));
                            report.setPERPHO(object.getString("PERPHO"));
                            report.setEMAIL(object.getString("EMAIL"));
                            // Overwritten per row, so the header shows the Name of the last row
                            // parsed.
                            accName = object.getString("Name");
                            arraylistacc.add(report);
                            arraylistaccduplicate.add(editxt_acno.getText().toString().replaceAll(" ",""));
                            // The print button is revealed as soon as one row has been added.
                            btnprintrec = (Button)findViewById(R.id.btnprintrec);
                            btnprintrec.setVisibility(View.VISIBLE);
                        }
                        android.util.Log.e("i", String.valueOf(i));
                    }
                    txt_acno = (TextView)findViewById(R.id.txt_acno);
                    txt_genacname = (TextView)findViewById(R.id.txt_genacname);
                    txt_acno.setText(editxt_acno.getText().toString().replaceAll(" ",""));
                    txt_genacname.setText(accName);
                    // Zero entries means no row was parsed, for example a reply holding only a
                    // "Pos" element, so the header stays hidden.
                    if(arraylistaccduplicate.size() == 0){
                        lin_hdrstatmnt.setVisibility(View.GONE);
                    }else{
                        lin_hdrstatmnt.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is set even when arraylistacc is empty, which leaves the list
                    // blank.
                    listacc.setAdapter(new MyListAdaper(Ministatement.this, R.layout.list_row_ministatement, arraylistacc));
                    android.util.Log.e("arraylistaccduplicate", String.valueOf(arraylistaccduplicate));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Re-parses the reply to find a "Pos" message at index 0; the dialog's Ok
                    // button clears the account field for a new entry.
                    JSONArray jsonarray = new JSONArray(results);
                    JSONObject jsonobj = jsonarray.getJSONObject(0);
                    if (jsonobj.has("Pos")) {
                        String pos = jsonarray.getJSONObject(0).getString("Pos");

                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Ministatement.this);
                        alertDialogBuilder.setTitle(pos);

                        alertDialogBuilder
                                .setMessage("Enter valid A/c No.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        editxt_acno.setText("");
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(Ministatement.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds AccountAcc rows to list_row_ministatement views; mObjects is the same list instance
     * passed in, so getView reads whatever arraylistacc holds.
     */
    private class MyListAdaper extends ArrayAdapter<AccountAcc> {
        private int layout;
        private List<AccountAcc> mObjects;

        private MyListAdaper(Context context, int resource, ArrayList<AccountAcc> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mainViewholder = null;
            // A row view is inflated only when none is recycled; its ViewHolder is kept in the
            // view's tag so later calls skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.dateval = (TextView) convertView.findViewById(R.id.datevaltoshow);
                viewHolder.SType = (TextView) convertView.findViewById(R.id.STypetoshow);
                viewHolder.remark = (TextView) convertView.findViewById(R.id.remarktoshow);
                viewHolder.Amount = (TextView) convertView.findViewById(R.id.Amounttoshow);
                viewHolder.PERPHO = (TextView) convertView.findViewById(R.id.PERPHOtoshow);
                viewHolder.EMAIL = (TextView) convertView.findViewById(R.id.EMAILtoshow);
                convertView.setTag(viewHolder);
            }
            // All six fields are rebound on every call, because a recycled view still shows the
            // row it last held; the print routes pass no view, so they always get a fresh one.
            mainViewholder = (ViewHolder) convertView.getTag();
            mainViewholder.dateval.setText(mObjects.get(position).getdateval());
            mainViewholder.SType.setText(mObjects.get(position).getSType());
            mainViewholder.remark.setText(mObjects.get(position).getremark());
            mainViewholder.Amount.setText(mObjects.get(position).getAmount());
            mainViewholder.PERPHO.setText(mObjects.get(position).getPERPHO());
            mainViewholder.EMAIL.setText(mObjects.get(position).getEMAIL());

            return convertView;

        }
    }

    /**
     * Caches the six TextViews of one row so MyListAdaper can rebind them without searching the
     * view tree.
     */
    public class ViewHolder {
        TextView dateval;
        TextView SType;
        TextView remark;
        TextView Amount;
        TextView PERPHO;
        TextView EMAIL;

    }

    /**
     * Builds the receipt for the shared BluetoothPrinter. Rows are read back from the views that
     * the list's adapter makes, so the receipt holds every row of arraylistacc.
     */
    private void senddateq() {

        // Footer texts: SIGNATURE, THANK YOU, a dashed rule, and two trailing newlines.
        String check = "SIGNATURE";
        String check_cnt_lbl = "THANK YOU";
        String lbl = "--------------------------------";
        String lblnextline = "\n\n";

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = sharedPreferences.getString("agentname", "");

        // Both labels come from the last AccountMiniStatement result; spaces are stripped from the
        // holder name too, so "A B" prints as "AB".
        String accno = txt_acno.getText().toString().replaceAll(" ","");
        String acchldrname = txt_genacname.getText().toString().replaceAll(" ","");

        int itemsCount =  listacc.getCount();

        // The title prints at text size 25, the body at 20, and the footer in bold italic at 19;
        // the body paints differ only in name.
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

        String BILL0 = "",BILL1 = "", BILL2 = "",BILL3 = "", BILL4 = "",BILL5 = ""
                ,BILL6 = "",BILL7 = "",BILL8 = "",BILL9 = "",BILL10 = "",BILL11 = ""
                ,BILL12 = "",BILL13 = "",BILL14 = "",BILL15 = "",BILL16 = "",BILL17 = "",BILL18 = "";

        BILL0 += "\n";
        BILL0 += getResources().getString(R.string.print_title)+"\n";


        BILL2 += "A/c No.                      :  "+accno+ "\n";
        BILL3 += "A/c Holder Name    :  "+acchldrname +"\n\n";


        BILL4 +="     DATE       "+"        REMARK    "+"    AMOUNT   "+"";

        // Each iteration inflates a fresh row bound to arraylistacc at that position, so the
        // ListView's on-screen rows are not touched.
        for (int i = 0; i < itemsCount; i++) {
            View view = listacc.getAdapter().getView(i, null, listacc);
            String pntdate = ((TextView) view.findViewById(R.id.datevaltoshow)).getText().toString();
            String pntremark = ((TextView) view.findViewById(R.id.remarktoshow)).getText().toString();
            String pntamt = ((TextView) view.findViewById(R.id.Amounttoshow)).getText().toString();

            // A "Total Balance" row drops its date and is indented by tabs; any other row prints
            // as date, remark and amount, e.g. "D    Deposit     500 X     ".
            if(pntremark.equals("Total Balance")) {
                BILL5 += "\t\t\t\t\t" + "    " + pntremark + "     " + pntamt + "     " + "\n";
            }else{
                BILL5 += pntdate + "    " + pntremark+ "     " + pntamt + "     " + "\n";
            }
        }

        BILL10 += check+"\n";
        BILL11 += check_cnt_lbl+"\n";
        BILL12 += lbl+""+"";
        BILL13 += lblnextline;

        // The receipt prints top to bottom in call order; the title is centered, the SIGNATURE
        // line is right-aligned through ALIGN_OPPOSITE, and the closing lines are centered.
        mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER,tp);
        mBtp.printUnicodeText(BILL1, Layout.Alignment.ALIGN_NORMAL,branch_franchise);
        mBtp.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL,rec_no);
        mBtp.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL,coll_name);
        mBtp.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL,cust_name);
        mBtp.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL,cust_id);
        mBtp.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL,loannopaint);
        mBtp.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL,install);
        mBtp.printUnicodeText(BILL14, Layout.Alignment.ALIGN_NORMAL,emi);
        mBtp.printUnicodeText(BILL15, Layout.Alignment.ALIGN_NORMAL,emi);
        mBtp.printUnicodeText(BILL16, Layout.Alignment.ALIGN_NORMAL,emi);
        mBtp.printUnicodeText(BILL17, Layout.Alignment.ALIGN_NORMAL,emi);
        mBtp.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL,emi);
        mBtp.printUnicodeText(BILL18, Layout.Alignment.ALIGN_NORMAL,emi);
        mBtp.printUnicodeText(BILL9, Layout.Alignment.ALIGN_NORMAL,recp_date);
        mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE,tp3);
        mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER,tp3);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER,tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL,tp3);
    }

    /**
     * Builds the same receipt as senddateq, header, column line, rows and footer with the same
     * paints, and sends it to the NGXPrinter field instead.
     */
    private void sendnixdateq() {
        String check = "SIGNATURE";
        String check_cnt_lbl = "THANK YOU";
        String lbl = "--------------------------------";
        String lblnextline = "\n\n";

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = sharedPreferences.getString("agentname", "");

        String accno = txt_acno.getText().toString().replaceAll(" ","");
        String acchldrname = txt_genacname.getText().toString().replaceAll(" ","");

        int itemsCount =  listacc.getCount();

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

        String BILL0 = "", BILL2 = "",BILL3 = "", BILL4 = "",BILL5 = ""
                ,BILL10 = "",BILL11 = ""
                ,BILL12 = "",BILL13 = "";

        BILL0 += "\n";
        BILL0 += getResources().getString(R.string.print_title)+"\n";


        BILL2 += "A/c No.                      :  "+accno+ "\n";
        BILL3 += "A/c Holder Name    :  "+acchldrname +"\n\n";


        BILL4 +="     DATE       "+"        REMARK    "+"    AMOUNT   "+"";

        // Row text is built exactly as in senddateq, from freshly inflated row views.
        for (int i = 0; i < itemsCount; i++) {
            View view = listacc.getAdapter().getView(i, null, listacc);
            String pntdate = ((TextView) view.findViewById(R.id.datevaltoshow)).getText().toString();
            String pntremark = ((TextView) view.findViewById(R.id.remarktoshow)).getText().toString();
            String pntamt = ((TextView) view.findViewById(R.id.Amounttoshow)).getText().toString();

            if(pntremark.equals("Total Balance")) {
                BILL5 += "\t\t\t\t\t" + "    " + pntremark + "     " + pntamt + "     " + "\n";
            }else{
                BILL5 += pntdate + "    " + pntremark+ "     " + pntamt + "     " + "\n";
            }
        }

        BILL10 += check+"\n";
        BILL11 += check_cnt_lbl+"\n";
        BILL12 += lbl+""+"";
        BILL13 += lblnextline;

        // Fewer blocks are sent than in senddateq, in the same order and with the same alignments.
        mBtpNix.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER,tp);
        mBtpNix.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL,rec_no);
        mBtpNix.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL,coll_name);
        mBtpNix.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL,cust_name);
        mBtpNix.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL,cust_id);
        mBtpNix.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE,tp3);
        mBtpNix.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER,tp3);
        mBtpNix.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER,tp3);
        mBtpNix.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL,tp3);


    }

    /**
     * Runs the epos2 path in the order it needs: create mPrinter, buffer the receipt commands,
     * then connect and send. A failed build or send releases mPrinter here; after a successful
     * send, onPtrReceive releases it once the job reports back.
     */
    private boolean runPrintReceiptSequence() {
        // If creation fails there is no new printer to release.
        if (!initializeObject()) {
            return false;
        }

        if (!createReceiptData()) {
            finalizeObject();
            return false;
        }

        if (!printData()) {
            finalizeObject();
            return false;
        }

        return true;
    }

    /**
     * Creates a Printer for the TM_P20 model with the ANK language constant; if construction
     * throws, the error is shown and mPrinter keeps its previous value.
     */
    private boolean initializeObject() {
        try {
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

        // Registering this activity is what makes onPtrReceive fire for the job sent in printData.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Buffers the receipt as epos2 commands on mPrinter: centered alignment, the app logo, the
     * text and a feed-and-cut. Nothing reaches the printer until printData sends it.
     */
    private boolean createReceiptData() {
        String method = "";
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.applogo60_60);
        StringBuilder textData = new StringBuilder();

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = sharedPreferences.getString("agentname", "");

        String accno = txt_acno.getText().toString().replaceAll(" ","");
        String acchldrname = txt_genacname.getText().toString().replaceAll(" ","");

        int itemsCount =  listacc.getCount();

        // Returns false before any command is buffered when initializeObject did not produce a
        // printer.
        if (mPrinter == null) {
            return false;
        }

        try {
            // method names the call in progress, so the exception dialog reports which command
            // failed.
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            method = "addImage";
            // The logo is added at its full decoded size in one-bit mono with dithering; if
            // decoding returned null, getWidth throws and is reported as an addImage failure.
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
            textData.append(getResources().getString(R.string.print_title)+"\n");
            textData.append("A/C No.                      :  "+accno +"\n");
            textData.append("A/C Holder Name           :  "+acchldrname +"\n");
            textData.append("     DATE               REMARK        AMOUNT   "+"\n");

            // Rows come from freshly inflated adapter views, as in senddateq, and are formatted
            // the same way.
            for (int i = 0; i < itemsCount; i++) {
                View view = listacc.getAdapter().getView(i, null, listacc);
                String pntdate = ((TextView) view.findViewById(R.id.datevaltoshow)).getText().toString();
                String pntremark = ((TextView) view.findViewById(R.id.remarktoshow)).getText().toString();
                String pntamt = ((TextView) view.findViewById(R.id.Amounttoshow)).getText().toString();
                if(pntremark.equals("Total Balance")) {
                    textData.append("\t\t\t\t\t" + "    " + pntremark + "     " + pntamt + "     " + "\n");
                }else {
                    textData.append(pntdate + "    " + pntremark + "     " + pntamt + "     " + "\n");
                }
            }

            textData.append("SIGNATURE"+"\n");
            textData.append("THANK YOU"+"\n");
            textData.append("--------------------------------");
           textData.append("\n\n");
            method = "addText";
            // The whole text is buffered in one addText call, and the builder is then emptied.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addCut";
            // The cut is buffered after the text, with CUT_FEED feeding paper before cutting.
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e) {
            ShowMsg.showException(e, method, mContext);
            return false;
        }

        return true;
    }

    /**
     * Drops buffered commands and the listener and nulls mPrinter, so the next print creates a
     * fresh Printer; with mPrinter already null it does nothing.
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
     * Connects, checks the printer's status and sends the buffered job. On a status or send
     * failure it disconnects itself and returns false; on success the connection stays open for
     * onPtrReceive to close.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        // Warnings are shown even when the status then blocks printing.
        dispPrinterWarnings(status);

        // A printer that is not connected or not online gets every matching error message shown
        // and is disconnected before returning.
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
            // On success the print result comes back through onPtrReceive, which also closes the
            // connection.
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
     * Opens the connection to the target in mEditTarget, e.g. "BT:" plus a paired device address,
     * then begins a transaction; returns true only when both succeed.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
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

        // Without a transaction the connection is closed again; the result is false whether or not
        // that disconnect throws.
        if (isBeginTransaction == false) {
            try {
                mPrinter.disconnect();
            }
            catch (Epos2Exception e) {
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * Closes a finished job: ends the transaction, disconnects, then calls finalizeObject. Each
     * step runs even if the one before throws.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        }
        catch (final Exception e) {
            // This runs on the worker thread started by onPtrReceive, so errors are posted to the
            // UI thread for display.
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

        // Releases mPrinter after both attempts, whatever their outcome.
        finalizeObject();
    }

    /**
     * Writes paper-near-end and battery-level-1 warnings into edtWarnings, replacing its text; no
     * warning clears it, while a null status leaves it unchanged.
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
     * Only connection and online state decide printability here; other faults such as an open
     * cover still count as printable and are reported by makeErrorMessage in onPtrReceive.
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

        return true;
    }

    /**
     * Concatenates one message per detected condition in a fixed order; an empty string means no
     * condition matched. Requires a non-null status.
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
        // A mechanical error and an autocutter error produce the same two messages.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        // For an auto-recoverable error the sub-cause picks the text; each overheat cause adds a
        // general overheat message followed by the part that overheated.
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

    /**
     * Called when a sent job finishes: shows the result code with any error text and updates the
     * warnings on the UI thread, then disconnects on a new thread so endTransaction and disconnect
     * run off the UI thread.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), mContext);

                dispPrinterWarnings(status);
                new Thread(new Runnable() {
                    @Override
                    public void run() {disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    /**
     * Finds the paired device whose name equals mConnectedDeviceName and makes "BT:" plus its
     * address the epos2 target; with several matches the last one iterated wins, and with none the
     * target keeps its old text.
     */
    private void bluetoothadd(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            android.util.Log.e("MACADD ", "not found");
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if(device.getName().equals(mConnectedDeviceName)){
                    MACADD = device.getAddress();
                    mEditTarget.setText("BT:".concat(MACADD));
                }
            }
        }
    }
}
