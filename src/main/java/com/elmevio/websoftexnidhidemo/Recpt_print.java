/*
 * Shows a loan EMI receipt loaded from shared preferences, confirms the payment with the server,
 * and then prints the receipt on a Bluetooth printer. onCreate copies the stored receipt values
 * into string fields and onto the screen. The Print button asks for confirmation and then starts
 * ConfirmEmiPayment, which posts the receipt to the server. When the reply's first object has a
 * Pos value other than "No Records Found", the printer device list and a full-screen dialog open.
 * Printing from that dialog runs checklogo and then senddateq, which send a logo image and the
 * text lines to the shared printer. The activity lifecycle callbacks are forwarded to that printer
 * object so it can track this screen.
 */
package com.elmevio.websoftexnidhidemo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevel.BluetoothPrinter;
import com.renvevel.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recpt_print extends Activity{

     /**
      * Static and set from BluetoothPrinter.INSTANCE, so every instance of this activity drives
      * the same printer object. The lifecycle overrides below forward onPause, onResume, onDestroy
      * and onActivityResult to it.
      */
     public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE ;
     private TextView tvStatus;
     /**
      * Set when the handler receives a case 4 message and appended to the status when the state
      * becomes 3. It stays empty until a name message arrives, so the status can read just
      * "connected: ".
      */
     private String mConnectedDeviceName = "";
     public static final String title_connecting = "connecting...";
     public static final String title_connected_to = "connected: ";
     public static final String title_not_connected = "not connected";
    /**
     * Filled once in onCreate from the "9viewsUserinfo" preferences, each defaulting to an empty
     * string. senddateq and the background task read them later, and only senddateq parses any of
     * them as numbers.
     */
    String recptno,collec,customer,custid,loan_no,loan_dispersement,loan_freq,loan_tenure,loan_install,emi_amt,loan_bal_amt,recpt_date,loan_emi_date,branch_name,final_amt,ws_branchid,ws_branchuserid;
    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, so it covers exactly one
     * request at a time.
     */
    ProgressDialog progressDialog;
    Toolbar toolbar;
    String locale ;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;


     /**
      * Handed to the printer service in initService. It is created as a field initializer while
      * the activity is constructed on the main thread, so its messages run on the main thread and
      * may touch tvStatus directly.
      */
     @SuppressLint("HandlerLeak")
     private final Handler mHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
                 // printer state change
                 case 1:
                     // arg1 carries the printer state: 3 shows the connected text plus the device
                     // name, 2 shows connecting, and 1 or 0 shows not connected. Any other value
                     // leaves the text unchanged.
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
                     mConnectedDeviceName = msg.getData().getString("device_name");
                     break;
                 // status text
                 case 5:
                     // The status text is taken as given from the message bundle and replaces
                     // whatever was shown before.
                     tvStatus.setText(msg.getData().getString("status_text"));
                     break;
             }
         }
     };

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_recpt_print);
         tvStatus = (TextView) findViewById(R.id.tvStatus);
         // Debug mode is set before initService. Any exception from initialisation is only
         // printed, so the receipt still displays but the printer status may never update.
         mBtp.setDebugService(true);
         try {
             mBtp.initService(Recpt_print.this, mHandler);
         } catch (Exception e) {
             e.printStackTrace();

         }

         TextView rcpt= (TextView)findViewById(R.id.rcpt_display);
         TextView collector= (TextView)findViewById(R.id.collector_display);
         TextView cust=(TextView)findViewById(R.id.customer_display);
         TextView cust_id=(TextView)findViewById(R.id.cust_id_display);
         TextView loanno=(TextView)findViewById(R.id.loanid_display);
         TextView loandisbusre=(TextView)findViewById(R.id.loandisbersement_display);
         TextView loanfreq=(TextView)findViewById(R.id.loan_freq_display);
         TextView loantenure=(TextView)findViewById(R.id.loan_tenure_display);
         TextView loaninstall=(TextView)findViewById(R.id.loan_install_display);
         TextView emiamt=(TextView)findViewById(R.id.emi_amt_display);
         TextView loanbalamt=(TextView)findViewById(R.id.loan_bal_amt_display);
         TextView recptdate=(TextView)findViewById(R.id.paid_date_display);
         TextView loanemidate=(TextView)findViewById(R.id.loan_emi_date_display);
         TextView branchname=(TextView)findViewById(R.id.branch_display);
         TextView totalamt=(TextView)findViewById(R.id.total_amt_display);

         SharedPreferences sharedPreferences;

         // Every key defaults to an empty string, so a missing value shows as blank text, or as
         // "Rs. " alone on the amount fields.
         sharedPreferences= getSharedPreferences("9viewsUserinfo", MODE_PRIVATE);
         recptno=sharedPreferences.getString("recptno","");
         collec=sharedPreferences.getString("collector_name","");
         customer=sharedPreferences.getString("cust_name","");
         custid=sharedPreferences.getString("cust_code","");
         loan_no=sharedPreferences.getString("loan_no","");
         loan_dispersement=sharedPreferences.getString("loan_dispersement","");
         loan_freq=sharedPreferences.getString("Frequency","");
         loan_tenure=sharedPreferences.getString("tenure","");
         loan_install=sharedPreferences.getString("noofpaidemi","");
         emi_amt=sharedPreferences.getString("emi_amt","");
         loan_bal_amt=sharedPreferences.getString("loan_bal_amt","");
         recpt_date=sharedPreferences.getString("recpt_date","");
         loan_emi_date=sharedPreferences.getString("loan_emi_date","");
         branch_name=sharedPreferences.getString("branchname","");
         final_amt=sharedPreferences.getString("final_amt","");
         ws_branchid=sharedPreferences.getString("ws_branchid","");
         ws_branchuserid=sharedPreferences.getString("branchuserid","");


         rcpt.setText(recptno);
         collector.setText(collec);
         cust.setText(customer);
         cust_id.setText(custid);
         loanno.setText(loan_no);
         loandisbusre.setText("Rs. "+loan_dispersement);
         loanfreq.setText(loan_freq);
         loantenure.setText(loan_tenure);
         loaninstall.setText(loan_install);
         emiamt.setText("Rs. "+emi_amt);
         loanbalamt.setText("Rs. "+loan_bal_amt);
         recptdate.setText(recpt_date);
         loanemidate.setText(loan_emi_date);
         branchname.setText(branch_name);
         totalamt.setText("Rs. "+final_amt);


         Button print=(Button)findViewById(R.id.print);
         // Tapping Print does not print. It asks for confirmation, and only OK starts a new
         // ConfirmEmiPayment. Cancel just closes the dialog.
         print.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Recpt_print.this);
                 alertDialogBuilder.setMessage("Are you sure to make the payment?");
                 alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface arg0, int arg1) {

                         new ConfirmEmiPayment().execute();
                     }
                 });
                 alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int arg1) {


                     }
                 });
                 // Showing Alert Message
                 AlertDialog alertDialog = alertDialogBuilder.create();
                 alertDialog.show();

             }
         });

         // The accent colour comes from a separate preferences file, and an empty value keeps the
         // layout's default. Color.parseColor throws IllegalArgumentException for a string it
         // cannot parse.
         SharedPreferences nationalCooperative = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
         String col=nationalCooperative.getString("color","");
         if(!col.equals("")) {
             print.setBackgroundColor(Color.parseColor(col));
         }

     }

     @Override
     public void onPause() {
         // Forwarded before the superclass call, so the printer service reacts to the pause first.
         mBtp.onActivityPause();
         super.onPause();
     }

     @Override
     public void onResume() {
         // Forwarded before the superclass call, matching the order used in onPause.
         mBtp.onActivityResume();
         DebugLog.logTrace("onResume");
         super.onResume();
     }

     @Override
     public void onDestroy() {
         // Forwarded to the printer, which is a shared singleton that outlives this activity.
         mBtp.onActivityDestroy();
         super.onDestroy();
     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);

         // Results from activities the printer library starts for this screen are routed back
         // through the library with this activity as context.
         mBtp.onActivityResult(requestCode, resultCode, data, Recpt_print.this);
     }

    /**
     * Opens Account and finishes this activity, so going back from Account does not return to this
     * receipt.
     */
    public void recpt_back(View view) {

        Intent intent = new Intent(this, Account.class);
        startActivity(intent);
        finish();
    }



     /**
      * Opens Home and finishes this activity.
      */
     public void goHome(View view) {

         Intent home = new Intent(this, Home.class);
         startActivity(home);
         finish();


     }

    public void logout_printrecord(View view) {

        // Logout is handled entirely by Logoutlo, with this activity as its context.
        new Logoutlo(Recpt_print.this).logoutlo();

    }




    /**
     * Builds the post-payment dialog shown after the server accepts the payment. It cannot be
     * cancelled, so it closes only through New Payment or Close, which both move to Account. Print
     * and Connect keep it open, so the user can reconnect and print again.
     */
    private void initatedialog(){

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        // requestFeature must run before setContentView on the dialog's window, otherwise the
        // window rejects the feature request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Inflated with a null parent because the dialog window becomes the content's container.
        dialog.setContentView(getLayoutInflater().inflate(R.layout.custom, null));


        Button make_payment=(Button)dialog.findViewById(R.id.new_payment);
        make_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Recpt_print.this, Account.class);
                startActivity(intent);
                finish();
            }
        });
        Button print=(Button)dialog.findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every tap runs the logo and text print again, so reprints are possible while the
                // dialog stays open.
                checklogo();

            }
        });


        ImageButton close=(ImageButton)dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Recpt_print.this, Account.class);
                startActivity(intent);
                finish();
            }
        });

        Button conn = (Button)dialog.findViewById(R.id.conn);

        conn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same device chooser that onPostExecute shows, so the user can pick a
                // printer again if the first connection failed.
                mBtp.showDeviceList(Recpt_print.this);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String col=sharedPreferences.getString("color","");

        // The same colour rule as onCreate is applied to all three dialog buttons. The close
        // ImageButton keeps its default look.
        if(!col.equals("")) {
            make_payment.setBackgroundColor(Color.parseColor(col));
            print.setBackgroundColor(Color.parseColor(col));
            conn.setBackgroundColor(Color.parseColor(col));
        }

        dialog.show();

    }

    /**
     * The logo is printed before the text, so it sits at the top of the paper. Any exception
     * thrown by either step is caught below. The resulting dialog offers to print the text alone,
     * and choosing Yes calls senddateq outside this try.
     */
    private void checklogo(){
        try {


            // From API 23 the logo and then the text receipt are printed only when storage
            // permission is already held. Otherwise a permission request is made and nothing
            // prints until the user taps print again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (checkPermission()) {

                    Uri path = Uri.parse("/storage/emulated/0/national.png");

                    Log.e("printimage",path.toString());
                    // The Uri has no scheme, so getPath returns the same absolute path string that
                    // was parsed.
                    mBtp.printImage( path.getPath() );
                    senddateq();

                } else {

                    requestPermission(); // Code for permission

                }


            }else {
                // Below API 23 there is no runtime permission check, so the logo and the text
                // print directly.
                Uri path = Uri.parse("/storage/emulated/0/national.png");

                Log.e("printimage",path.toString());
                mBtp.printImage( path.getPath() );
                senddateq();
            }


        }catch (Exception e){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Logo Error !!");
            builder.setMessage("Please paste the logo in phone internal storage. Print Anyway");
            builder.setCancelable(false);

            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            senddateq();

                        }
                    });

            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Choosing No prints nothing and leaves the post-payment dialog open.
                            return;

                        }
                    });
            builder.create();


            builder.show();



            e.printStackTrace();
        }

    }

    /**
     * Builds fourteen text blocks and sends each block to the printer with its own paint and
     * alignment. The order of the printUnicodeText calls is the order on paper. The title paint
     * uses size 25, the field paints use size 20, and the footer paint is italic at size 19.
     */
    private void senddateq(){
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

        String BILL0, BILL1, BILL2, BILL3, BILL4, BILL5, BILL6, BILL7, BILL8, BILL9, BILL10, BILL11, BILL12, BILL13;

        BILL0 = "";
        BILL1 = "";
        BILL2 = "";
        BILL3 = "";
        BILL4 = "";
        BILL5 = "";
        BILL6 = "";
        BILL7 = "";
        BILL8 = "";
        BILL9 = "";
        BILL10 = "";
        BILL11 = "";
        BILL12 = "";
        BILL13 = "";


        // BILL0 starts with an empty line, so there is space between the logo and the title taken
        // from the print_title string.
        BILL0 = BILL0.concat("\n");
        BILL0 = BILL0.concat(getResources().getString(R.string.print_title)+"\n");
        BILL1 = BILL1.concat("BRANCH/FRANCHISE/DSA/AGENCY                        :  " +branch_name+"\n");
        BILL2 = BILL2.concat("RECEIPT NO.               :  " +recptno+"\n");
        BILL3 = BILL3.concat("COLLECTOR NAME    :  " + collec+"\n");
        BILL4 = BILL4.concat("CUSTOMER NAME     :  " +customer+"\n");
        BILL5 = BILL5.concat("CUSTOMER ID             :  " +custid+"\n");
        BILL6 = BILL6.concat("LOAN NO                      :  " +loan_no+"\n");
        // Remaining instalments are tenure minus already paid instalments minus the instalments
        // covered by this payment, with the division truncated. For example, tenure 12, paid 4,
        // final_amt 300 and emi_amt 100 give 12-4-3=5, while final_amt 250 gives 12-4-2=6. An
        // empty or non-integer tenure or paid count throws NumberFormatException.
        BILL7 = BILL7.concat("BALANCE INSTS.       :  " + (Integer.parseInt(loan_tenure) - Integer.parseInt(loan_install)-
                (int)(Double.valueOf(final_amt)/Double.valueOf(emi_amt)))+"\n");
        Log.e("tenure",loan_tenure);
        Log.e("noofpaid",loan_install);
        // The EMI amount is printed as a double, so a stored "500" prints as "500.0".
        BILL8 = BILL8.concat("EMI AMOUNT              :  " +"Rs. "+ Double.parseDouble(emi_amt)+"\n");
        BILL9 = BILL9.concat("RECEIPT DATE            :  " +recpt_date +"\n");
        BILL10 = BILL10.concat("SIGNATURE" + "\n");
        BILL11 = BILL11.concat("THANK YOU FOR MAKING THE PAYMENT"+"\n");
        // The dashed rule is 32 characters and is followed by two blank lines, which feed paper
        // past the tear edge.
        BILL12 = BILL12.concat("--------------------------------");
        BILL13 = BILL13.concat("\n\n");


        // Title, thank-you and rule lines are centred, the fields are aligned to the start edge,
        // and the signature is aligned to the opposite edge.
        mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtp.printUnicodeText(BILL1, Layout.Alignment.ALIGN_NORMAL, branch_franchise);
        mBtp.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtp.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtp.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtp.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtp.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL, loannopaint);
        mBtp.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL, install);
        mBtp.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL9, Layout.Alignment.ALIGN_NORMAL, recp_date);
        mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);

    }



     /**
      * Only WRITE_EXTERNAL_STORAGE is checked. checklogo relies on this result to decide whether
      * to print or to ask for permission.
      */
     private boolean checkPermission() {
         int result = ContextCompat.checkSelfPermission(Recpt_print.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
         if (result == PackageManager.PERMISSION_GRANTED){

             return true;

         } else {

             return false;

         }
     }

     private void requestPermission() {

         // When a rationale should be shown, the code only displays a toast and makes no request.
         // The user must then grant the permission in settings before printing works.
         if (ActivityCompat.shouldShowRequestPermissionRationale(Recpt_print.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
             Toast.makeText(Recpt_print.this,"Write External Storage permission allows us to do store images. Please allow this permission in App Settings.",Toast.LENGTH_LONG).show();
         } else {
             ActivityCompat.requestPermissions(Recpt_print.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
         }
     }


     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         // The result is only logged. Printing does not resume by itself, and the user has to tap
         // print again.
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


    /**
     * Back always opens Account and finishes this screen instead of returning to whatever screen
     * opened it.
     */
    @Override
    public void onBackPressed() {
        Intent portal=new Intent(Recpt_print.this,Account.class);
        startActivity(portal);
        finish();
    }




    /**
     * Each tap of OK in the confirmation dialog creates and runs a new instance. It reads the
     * receipt fields from the enclosing activity.
     */
    class ConfirmEmiPayment extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Recpt_print.this);
            progressDialog.setTitle("Submitting Payment");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection httpurlconnection;
            URL url;
            try{

                // The endpoint is the loginUrl string resource with "ConfirmEMIpayment" appended,
                // so the base URL must end in a way that makes this concatenation valid.
                String go=getString(R.string.loginUrl).concat("ConfirmEMIpayment");
                url = new URL(go);
                Log.e("url:",go);
                httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream,"UTF-8"));

                Log.e("recptno",recptno);
                Log.e("branchid",ws_branchid);
                Log.e("branchuserid",ws_branchuserid);
                Log.e("loanno",loan_no);
                Log.e("paiddate",recpt_date);

                // The body is form-encoded, and each name and value is URL-encoded separately, so
                // an & or = inside a value cannot split a field. The preferences defaults are
                // empty strings, so no value passed to encode here is null.
                String Data = URLEncoder.encode("Receptno", "UTF-8") + "=" + URLEncoder.encode(recptno, "UTF-8")
                        + "&" +URLEncoder.encode("branchid", "UTF-8") + "=" + URLEncoder.encode(ws_branchid, "UTF-8")
                        + "&" +URLEncoder.encode("branchuserid", "UTF-8") + "=" + URLEncoder.encode(ws_branchuserid, "UTF-8")
                        + "&" +URLEncoder.encode("LoanNo", "UTF-8") + "=" + URLEncoder.encode(loan_no, "UTF-8")
                        + "&" +URLEncoder.encode("paiddate", "UTF-8") + "=" + URLEncoder.encode(recpt_date, "UTF-8")
                        + "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8") ;
                bufferwriter.write(Data);

                bufferwriter.flush();
                // Closing the writer completes the request body before getInputStream sends the
                // request and waits for the response.
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                // The response is decoded as ISO-8859-1 rather than UTF-8.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                StringBuilder result1 = new StringBuilder();
                String JsonValues;
                // readLine drops the line breaks, so a multi-line JSON reply is joined into one
                // string. That is still valid JSON, because line breaks between tokens are only
                // whitespace.
                while ((JsonValues = bufferedReader.readLine()) != null) {
                    result1.append(JsonValues);

                }
                String confirm_emi_pay = result1.toString();
                Log.e("Confirm_emi_pay", confirm_emi_pay);
                bufferedReader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return confirm_emi_pay;
            }catch(Exception exception) {
                exception.printStackTrace();
            }
            // Any failure returns null, including connection errors and non-2xx responses that
            // make getInputStream throw. onPostExecute shows "Enter proper details" for null.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The progress dialog is dismissed before parsing, so it closes on the null, error and
            // success paths alike.
            progressDialog.dismiss();

            String collectorvalidatePos;
            try {
                if (response != null) {
                    // An empty array makes getJSONObject(0) throw JSONException. That is caught
                    // below and shown as "Error", so no print dialog appears.
                    JSONArray jsonArray = new JSONArray(response);

                    JSONObject jsonobject = jsonArray.getJSONObject(0);
                    // A reply whose first object has no "Pos" key throws JSONException and shows
                    // "Error".
                    collectorvalidatePos =jsonobject.getString("Pos");
                    Toast.makeText(Recpt_print.this, collectorvalidatePos, Toast.LENGTH_SHORT).show();


                    // Any Pos value except exactly "No Records Found" counts as success and opens
                    // both the device list and the print dialog. The Pos text is shown as a toast
                    // in both cases.
                    if (!collectorvalidatePos.equals("No Records Found")){
                        mBtp.showDeviceList(Recpt_print.this);
                        initatedialog();
                    }

                } else {
                    Toast.makeText(Recpt_print.this, "Enter proper details", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(Recpt_print.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
