/*
 * Runs the screen where a savings account deposit or withdrawal is recorded against the account
 * details that an earlier screen saved in the "NationalCooperative" preferences. onCreate loads
 * those details and wires the buttons. A deposit is one confirmed request (Deposit). A withdrawal
 * asks the server for an OTP (Withdraw), then confirms with the typed OTP (Finalwithdraw), and
 * Resendotp can ask for the OTP again. A successful deposit or confirmed withdrawal stores the
 * returned receipt number; DepositReceiptPrint then fetches the balance and opens a receipt dialog
 * that prints through one of three printer paths. Values pass between these steps through activity
 * fields and the "9viewsUserinfo" preferences, so the steps must run in that order.
 */
package com.elmevio.websoftexnidhidemo;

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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.Log;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.renvevel.BluetoothPrinter;
import com.renvevel.mp100sdk.NGXPrinter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements ReceiveListener so that the ePOS2 Printer created in initializeObject reports each
 * finished print job to onPtrReceive, which then closes the connection.
 */
@SuppressWarnings("Convert2Diamond")
public class SBPayment extends Activity implements ReceiveListener
{
    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult; it only
     * has to differ from any other request code this activity uses.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    Toolbar toolbar;
    private RadioGroup radioGroup;
    private RadioButton Deposit_radiobutton,Withdraw_radiobutton;
    /**
     * year, month and day are captured once in onCreate from the device clock and seed the date
     * picker; month holds Calendar.MONTH, which counts from 0.
     */
    private int year;
    private int month;
    private int day;
    static final int DATE_DIALOG_ID = 100;
    private Calendar calendar;
    TextView acnotxt,nametxt,mob_notxt,datetxt,modetxt;
    EditText pay_amt,otpmess_ent;
    private DatePicker datePicker;
    Button confirm_pay,confirm_withdraw;
    ProgressDialog progressDialog;
    /**
     * edittxt_payamt, edittxt_rcp_dis and typedotp are set by the two confirm buttons and then
     * read by the AsyncTasks and the receipt printers, so they always hold the values from the
     * most recent click. The account fields are loaded from preferences in onCreate, with an empty
     * string when a key is absent.
     */
    String sbdetails,Rdtype,appdate,policy,ledcod,locale,username,edittxt_rcp_dis,DEPNUB,BRNCOD,Openingdate,MobileNo,TotalAmount,edittxt_payamt,typedotp;
    TextView otpmess;
    Button resendotp;
    /**
     * Set to this activity in onCreate and passed to the ePOS2 calls and ShowMsg, which need a
     * Context.
     */
    private Context mContext = null;
    /**
     * Exists only between initializeObject and finalizeObject; every printer helper checks it for
     * null first, so a call made after finalizeObject returns without doing anything.
     */
    private Printer   mPrinter = null;
    /**
     * Holds the connection target that connectPrinter hands to Printer.connect; bluetoothadd
     * writes "BT:" followed by the paired device's MAC address into it.
     */
    private EditText  mEditTarget = null;
    /**
     * Reads Nix.ngxPrinter once, when this activity object is constructed, so a later reassignment
     * of that static field is not seen by this instance.
     */
    public NGXPrinter mBtpNix = Nix.ngxPrinter;

    //Getting BlueTooth Name
    private String mConnectedDeviceName = "";
    //getting BD MAC Adress
    private String  MACADD;
    private TextView tvStatus;
    public static boolean pay_type=false;
    //Printer
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    private Boolean penaltyboolean=false;
    /**
     * Texts that mHandler writes to tvStatus when the Bluetooth printer service reports a
     * connection state.
     */
    public static final String  title_connecting = "connecting...";
    public static final String  title_connected_to = "connected: ";
    public static final String  title_not_connected = "not connected";

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so messages posted by the printer service run handleMessage where tvStatus may be
     * changed.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.what selects the kind of event: 1 is a connection state change, 4 carries the
            // connected device name and 5 carries a status text; other values are ignored.
            switch(msg.what)
            {
                // connection state change
                case 1:
                    // arg1 3 shows the connected text followed by the device name, 2 shows the
                    // connecting text, and 0 or 1 show not connected; any other arg1 leaves
                    // tvStatus unchanged.
                    switch(msg.arg1)
                    {
                        case 3:
                            tvStatus.setText(title_connected_to);
                            tvStatus.append(mConnectedDeviceName);
                            break;
                        case 2:
                            tvStatus.setText(title_connecting);
                            break;
                        case 0:
                        case 1:
                            tvStatus.setText(title_not_connected);
                            break;
                    }
                    break;
                // connected device name
                case 4:
                    // The name is stored before bluetoothadd runs because bluetoothadd compares
                    // each paired device's name against this field to find the MAC address.
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    bluetoothadd();
                    break;
                // status text
                case 5:
                    // Shows whatever text the service put under "status_text"; a missing key gives
                    // null, which setText shows as an empty view.
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sbpayment);
        mContext = this;
        tvStatus=(TextView)findViewById(R.id.tvStatus);
        // Debug mode and initService must run before any print call through mBtp; passing mHandler
        // is what routes the service's state messages back to tvStatus.
        mBtp.setDebugService(true);
        try
        {
            mBtp.initService(this, mHandler);
        } catch (Exception e)
        {
            // A failure to start the service is only printed, so the screen still loads, but later
            // mBtp printing depends on that service.
            e.printStackTrace();
        }

        pay_amt = (EditText) findViewById(R.id.pay_amt);
        // The picker starts at the device's date, while the date shown in datetxt comes from the
        // "appdate" preference further down.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        acnotxt= (TextView) findViewById(R.id.acno_display);
        nametxt= (TextView) findViewById(R.id.clent_display);
        mob_notxt= (TextView) findViewById(R.id.mob_no_display);
        datetxt= (TextView) findViewById(R.id.date_display);
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        Deposit_radiobutton = (RadioButton) findViewById(R.id.Deposit_radiobutton);
        Withdraw_radiobutton = (RadioButton) findViewById(R.id.Withdraw_radiobutton);
        final ImageView img_add = (ImageView) findViewById(R.id.memimg);
        // Deposit is the default mode. toggle followed by setChecked(true) leaves it checked
        // whatever its starting state, and since the listener is attached afterwards, this does
        // not fire onCheckedChanged.
        Deposit_radiobutton.toggle();
        Deposit_radiobutton.setChecked(true);
        // "1" shows the withdraw option and "0" hides it; any other value, including the empty
        // default, leaves the visibility set in the layout.
        String hidetype=getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE).getString("SB_hidetype","");
        if(hidetype.equals("1"))
        {
            Withdraw_radiobutton.setVisibility(View.VISIBLE);
        }
        else if(hidetype.equals("0"))
        {
            Withdraw_radiobutton.setVisibility(View.GONE);
        }
        // The listener refers to confirm_pay, which is only assigned further down; this works
        // because the listener first runs on a user tap, after onCreate has finished.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Deposit mode labels the button "Pay" and hides the member photo; withdraw mode
                // labels it "Continue" because that click only starts the OTP step.
                if (checkedId == R.id.Deposit_radiobutton)
                {
                    confirm_pay.setText("Pay");
                    img_add.setVisibility(View.GONE);
                } else if (checkedId == R.id.Withdraw_radiobutton)
                {
                    // Each switch to withdraw starts a new GetMemberImage request, so toggling
                    // back and forth fetches the photo again.
                    confirm_pay.setText("Continue");
                    img_add.setVisibility(View.VISIBLE);
                    //call WebService to get image from URL
                    new GetMemberImage().execute();
                }
            }
        });
        ImageButton change_date = (ImageButton) findViewById(R.id.change_date);
        change_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // 999 matches the case in onCreateDialog. With managed dialogs the activity
                // creates the picker only on the first showDialog call and reuses it, so the start
                // date is fixed at that first creation.
                showDialog(999);
            }
        });
        // confirm_pay handles both the deposit and the first withdraw step; which one runs depends
        // on the checked radio button at click time.
        confirm_pay = (Button) findViewById(R.id.confirm_payment);
        confirm_pay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values written here go to the "9viewsUserinfo" file, the same file the receipt
                // printers read from.
                SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                edittxt_rcp_dis = datetxt.getText().toString();
                // Spaces are stripped from both fields, so an amount typed as "1 000" is read as
                // "1000".
                edittxt_rcp_dis = edittxt_rcp_dis.replace(" ", "");
                edittxt_payamt = pay_amt.getText().toString();
                edittxt_payamt = edittxt_payamt.replace(" ", "");
                // Only an empty amount is caught here; text that Double.parseDouble cannot read
                // throws NumberFormatException out of this handler.
                if (edittxt_payamt.length() == 0) {
                    Toast.makeText(SBPayment.this, "Enter amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                Double amt = Double.parseDouble(edittxt_payamt);
                // totamt is the amount with two decimals, for example 250.5 gives "250.50"; it is
                // only checked for length, while the unformatted edittxt_payamt is what gets
                // stored and sent.
                String totamt = String.format("%.2f", amt);

                // The balance from "SB_TotalAmount" is parsed before the mode is checked, so this
                // parse also runs for deposits, and an empty or non-numeric value throws here.
                Double balamt = Double.parseDouble(TotalAmount);
                // The Double is unboxed and compared numerically, so "0", "0.0" and "0.00" all
                // count as zero.
                if (amt == 0) {
                    Toast.makeText(SBPayment.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
                } else if (totamt.trim().length() == 0) {
                    Toast.makeText(SBPayment.this, "Enter amount", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The receipt date and amount are saved before the confirmation dialog, so
                    // they are stored even if the user then cancels.
                    editor.putString("recpt_date", edittxt_rcp_dis);
                    editor.putString("final_amt", edittxt_payamt);
                    editor.apply();

                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    if (selectedId == Deposit_radiobutton.getId())
                    {
                        alert1();
                    }
                    else if (selectedId == Withdraw_radiobutton.getId())
                    {
                        // Withdrawals above the local balance are stopped before any request; an
                        // amount equal to the balance passes, for example balance 500 allows 500
                        // but stops 500.01.
                        if(amt>balamt)
                        {
                            Toast.makeText(SBPayment.this, "Insufficient Balance !!!", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // alert2 leads to Withdraw, which asks the server for an OTP rather
                            // than moving money.
                            alert2();
                        }
                    }
                }
            }
        });
        // Second withdraw step: it becomes visible only after Withdraw succeeds and sends the
        // typed OTP through alert3 and Finalwithdraw.
        confirm_withdraw = (Button) findViewById(R.id.confirm_withdraw);
        confirm_withdraw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                edittxt_rcp_dis = datetxt.getText().toString();
                edittxt_rcp_dis = edittxt_rcp_dis.replace(" ", "");
                edittxt_payamt = pay_amt.getText().toString();
                edittxt_payamt = edittxt_payamt.replace(" ", "");
                // The OTP field is looked up on every click and typedotp is refreshed, so
                // Finalwithdraw sends whatever is in the box at this moment.
                otpmess_ent=(EditText)findViewById(R.id.otpmess_ent);
                typedotp = otpmess_ent.getText().toString();
                typedotp = typedotp.replace(" ", "");
                if (edittxt_payamt.length() == 0) {
                    Toast.makeText(SBPayment.this, "Enter amount", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Amount checks repeat those of confirm_pay but leave out the balance comparison,
                // since the amount was already checked in the first step.
                Double amt = Double.parseDouble(edittxt_payamt);
                String totamt = String.format("%.2f", amt);

                if (amt == 0) {
                    Toast.makeText(SBPayment.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
                } else if (totamt.trim().length() == 0)
                {
                    Toast.makeText(SBPayment.this, "Enter amount", Toast.LENGTH_SHORT).show();
                }
                else if (typedotp.equals("0")) {
                    Toast.makeText(SBPayment.this, "Enter valid OTP", Toast.LENGTH_SHORT).show();
                } else if (typedotp.trim().length() == 0)
                {
                    Toast.makeText(SBPayment.this, "Enter OTP", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // The OTP is stored along with the date and amount before the confirmation
                    // dialog opens.
                    editor.putString("recpt_date", edittxt_rcp_dis);
                    editor.putString("final_amt", edittxt_payamt);
                    editor.putString("typedotp", typedotp);
                    editor.apply();
                    alert3();
                }
            }
        });
        resendotp = (Button) findViewById(R.id.resendotp);
        resendotp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The resend button is hidden as soon as it is tapped, before the user confirms;
                // Resendotp does not make it visible again.
                resendotp.setVisibility(View.GONE);
                alert4();
            }
        });


        // Color.parseColor throws IllegalArgumentException for a string it cannot read, for
        // example one without a leading "#" or with the wrong number of digits.
        String col = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE).getString("color", "");
        if (!col.equals("")) {
            confirm_pay.setBackgroundColor(Color.parseColor(col));
            confirm_withdraw.setBackgroundColor(Color.parseColor(col));
        }

        // Each of these account values defaults to an empty string; the AsyncTasks URL-encode them
        // as they are, so an empty value is sent as an empty form field.
        SharedPreferences sp = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        Openingdate = sp.getString("SB_Openingdate", "");
        ledcod = sp.getString("SB_ledcod", "");
        Rdtype = sp.getString("SB_Rdtype", "");
        DEPNUB = sp.getString("SB_DEPNUB", "");
        BRNCOD = sp.getString("SB_BRNCOD", "");
        username = sp.getString("SB_username", "");
        MobileNo = sp.getString("SB_MobileNo", "");
        TotalAmount = sp.getString("SB_TotalAmount", "");
        policy = sp.getString("SB_policyno", "");
        appdate = sp.getString("appdate", "");

        SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
        Date todayDate = new Date();
        currentDate.format(todayDate);
        acnotxt.setText(policy);
        nametxt.setText(username);
        mob_notxt.setText(MobileNo);
        // The shown receipt date comes from the "appdate" preference; it is the value the confirm
        // buttons read back from datetxt unless the user picks another date.
        datetxt.setText(appdate);

        // Set here because the default Deposit check in onCreate happens before the listener
        // exists and so never sets this label.
        confirm_pay.setText("Pay");

        try
        {
            // Configures ePOS2 logging to storage at the low level for the temporary period; a
            // failure is reported through ShowMsg and does not stop the screen from loading.
            Log.setLogSettings(mContext, Log.PERIOD_TEMPORARY, Log.OUTPUT_STORAGE, null, 0, 1, Log.LOGLEVEL_LOW);
        }
        catch (Exception e)
        {
            ShowMsg.showException(e, "setLogSettings", mContext);
        }
        // This view is the place where bluetoothadd writes the printer address and connectPrinter
        // reads it, so both depend on it being found here.
        mEditTarget = (EditText)findViewById(R.id.edtTarget);
    }
    /**
     * Returns true only if external storage write permission is currently granted to this app.
     */
    private boolean checkPermission()
    {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission()
    {

        // When the platform says a rationale should be shown, only the toast appears and no
        // permission request is made.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * The result is only logged; nothing else in this activity waits on it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    android.util.Log.e("value", "Permission Granted, Now you can use local drive .");
                }
                else
                {
                    android.util.Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }


    /**
     * Confirmation for a deposit: OK starts Deposit, Cancel just closes the dialog, since the
     * amount and date were already saved by confirm_pay.
     */
    private void alert1()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SBPayment.this);
        alertDialogBuilder.setMessage("Are you sure to make the deposit?");
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Deposit().execute();

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Confirmation for the first withdraw step: OK starts Withdraw, which requests the OTP.
     */
    private void alert2()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SBPayment.this);
        alertDialogBuilder.setMessage("Are you sure to make the withdraw?");
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Withdraw().execute();

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Confirmation for the final withdraw step: OK starts Finalwithdraw, which sends the typed
     * OTP.
     */
    private void alert3()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SBPayment.this);
        alertDialogBuilder.setMessage("Are you sure to make the withdraw?");
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Finalwithdraw().execute();


            }
        });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * OK starts Resendotp; Cancel closes the dialog but the resend button stays hidden.
     */
    private void alert4()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SBPayment.this);
        alertDialogBuilder.setMessage("Do you want us to resend OTP");
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Resendotp().execute();


            }
        });

        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Back opens the account screen and finishes this one, so it is not left on the back stack.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent=new Intent(SBPayment.this,Account.class);
        startActivity(intent);
        finish();
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // picker months are 0-11
            showDate(year, month + 1, day);
        }
    };

    /**
     * Only id 999 builds a dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
            case 999:
                // set date picker as current date
                return new DatePickerDialog(this, myDateListener, year, month, day);

        }
        return null;
    }
    /**
     * Writes day/month/year without zero padding, for example day 5 and month 3 give "5/3/"
     * followed by the year, which the confirm buttons then read back as the receipt date.
     */
    @SuppressWarnings("deprecation")
    private void showDate(int year, int month, int day) {
        datetxt.setText(new StringBuilder().append(day)
                .append("/").append(month).append("/").append(year));
    }

    /**
     * Layout click handler: opens Home and finishes this screen.
     */
    public void sbpay_home(View view)
    {
        Intent login= new Intent(SBPayment.this,Home.class);
        startActivity(login);
        finish();
    }

    /**
     * Layout click handler: hands logout to Logoutlo.
     */
    public void sbpay_logout(View view)
    {
        new Logoutlo(SBPayment.this).logoutlo();
    }

    /**
     * Layout click handler with the same result as the Back key.
     */
    public void sbpay_back(View view)
    {
        Intent intent=new Intent(SBPayment.this,Account.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the full-screen receipt dialog shown after a successful deposit or confirmed
     * withdrawal. It cannot be cancelled, so the user leaves it only through the new payment or
     * close buttons, both of which open Account and finish this screen.
     */
    private void initatedialog()
    {
        final Dialog dialog = new Dialog(SBPayment.this);
        dialog.setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(SBPayment.this.getLayoutInflater().inflate(R.layout.custom, null));
        Button make_payment = (Button) dialog.findViewById(R.id.new_payment);
        make_payment.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SBPayment.this, Account.class);
                startActivity(intent);
                finish();
            }
        });

        Button print = (Button) dialog.findViewById(R.id.print);
        print.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                // "BT_Type" picks the printer path: "4" uses the ePOS2 sequence, "3" uses the NGX
                // printer and any other value, including an empty one, uses mBtp.
                String bt_type = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE).getString("BT_Type", "");
                if (bt_type.equals("4"))
                {
                    // The boolean is not acted on; each failing step has already reported itself
                    // through ShowMsg.
                    boolean printSuccess =runPrintReceiptSequence();
                    if(!printSuccess)
                    {
                    }
                }
                else if (bt_type.equals("3"))
                {
                    sendnixdateq();
                }
                else
                {
                    senddateq();
                }
            }
        });

        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SBPayment.this, Account.class);
                startActivity(intent);
                finish();
            }
        });
        Button conn = (Button) dialog.findViewById(R.id.conn);
        conn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the service's device list so the user can pick a printer; the chosen name
                // comes back as handler message 4, which fills the printer target.
                mBtp.showDeviceList(SBPayment.this);
            }
        });
        String col = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE).getString("color", "");
        if(!col.equals("")){
            make_payment.setBackgroundColor(Color.parseColor(col));
            print.setBackgroundColor(Color.parseColor(col));
            conn.setBackgroundColor(Color.parseColor(col));
        }
        dialog.show();
    }
    /**
     * Prints the receipt through mBtp as separate Unicode text blocks, each with its own paint and
     * alignment. Receipt number and total balance come from "9viewsUserinfo", the customer from
     * "NationalCooperative", and amount and date from the fields set by the last confirm click.
     */
    private void senddateq() {
        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
        String vchno = sharedPreferences.getString("recptno", "");
        String loan_no = sharedPreferences.getString("loan_no", "");
        // sb_prnt_TotalBalance is written by DepositReceiptPrint, which the deposit and the
        // withdrawal both run before the receipt dialog opens.
        String sb_prnt_TotalBalance = sharedPreferences.getString("sb_prnt_TotalBalance", "");
        SharedPreferences sharedPreferences1 = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String agentname = sharedPreferences1.getString("agentname", "");
        String customer = sharedPreferences1.getString("SB_username", "");
        String custid = sharedPreferences1.getString("SB_MEMNUB", "");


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

        // BILL0 begins with an empty line, which adds a blank line above the title.
        BILL0 += "" + "\n";
        BILL0 += getResources().getString(R.string.print_title) + "\n";

        BILL2 += "RECEIPT NO.               :  " + vchno + "\n";
        BILL3 += "A/C NO.          :  " + DEPNUB + "\n";
        BILL4 += "CUSTOMER NAME     :  " + customer + "\n";
        BILL5 += "CUSTOMER ID             :  " + custid + "\n";
        // Payment mode is printed as "TRANSFER", the same mode the requests send.
        BILL6 += "PAYMENT MODE       :  " + "TRANSFER" + "\n";
        BILL9 += "RECEIPT DATE          :  " + edittxt_rcp_dis + "\n";
        BILL8 += "AMOUNT                     :  " + "Rs. " + edittxt_payamt + "\n";
        BILL7 += "TOTAL AMOUNT               :  " + "Rs. " + sb_prnt_TotalBalance + "\n";
        BILL10 += "SIGNATURE" + "\n";
        BILL11 += "THANK YOU FOR MAKING THE PAYMENT" + "\n";
        BILL12 += "--------------------------------";
        BILL13 += "\n\n";

        // Print order does not follow the variable numbers: amount (BILL8) comes before total
        // (BILL7), and the receipt date (BILL9) after both.
        mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtp.printUnicodeText(BILL1, Layout.Alignment.ALIGN_NORMAL, branch_franchise);
        mBtp.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtp.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtp.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtp.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtp.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL, loannopaint);

        mBtp.printUnicodeText(BILL14, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL15, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL16, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL17, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL, install);
        mBtp.printUnicodeText(BILL18, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtp.printUnicodeText(BILL9, Layout.Alignment.ALIGN_NORMAL, recp_date);
        // ALIGN_OPPOSITE puts the signature line at the far side, the right edge for left-to-right
        // text.
        mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);
    }

    /**
     * Prints the same receipt text as senddateq through mBtpNix, with the same paints and order,
     * using only the blocks that carry text.
     */
    private  void sendnixdateq()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
        String vchno = sharedPreferences.getString("recptno", "");
        String loan_no = sharedPreferences.getString("loan_no", "");
        String sb_prnt_TotalBalance = sharedPreferences.getString("sb_prnt_TotalBalance", "");
        SharedPreferences sharedPreferences1 = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String agentname = sharedPreferences1.getString("agentname", "");
        String customer = sharedPreferences1.getString("SB_username", "");
        String custid = sharedPreferences1.getString("SB_MEMNUB", "");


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


        String BILL0 = "";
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

        BILL0 += "" + "\n";
        BILL0 += getResources().getString(R.string.print_title) + "\n";

        BILL2 += "RECEIPT NO.               :  " + vchno + "\n";
        BILL3 += "A/C NO.          :  " + DEPNUB + "\n";
        BILL4 += "CUSTOMER NAME     :  " + customer + "\n";
        BILL5 += "CUSTOMER ID             :  " + custid + "\n";
        BILL6 += "PAYMENT MODE       :  " + "TRANSFER" + "\n";
        BILL9 += "RECEIPT DATE          :  " + edittxt_rcp_dis + "\n";
        BILL8 += "AMOUNT                     :  " + "Rs. " + edittxt_payamt + "\n";
        BILL7 += "TOTAL AMOUNT               :  " + "Rs. " + sb_prnt_TotalBalance + "\n";
        BILL10 += "SIGNATURE" + "\n";
        BILL11 += "THANK YOU FOR MAKING THE PAYMENT" + "\n";
        BILL12 += "--------------------------------";
        BILL13 += "\n\n";

        mBtpNix.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtpNix.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtpNix.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtpNix.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtpNix.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtpNix.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL, loannopaint);
        mBtpNix.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtpNix.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL, install);
        mBtpNix.printUnicodeText(BILL9, Layout.Alignment.ALIGN_NORMAL, recp_date);
        mBtpNix.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtpNix.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);
    }


    /**
     * Opens the URL and decodes the stream on the calling thread, so it must be called off the UI
     * thread, as the nested AsyncTask in GetMemberImage does. An IOException returns null, and
     * decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String src)
    {
        try
        {
            android.util.Log.e("src",src);
            java.net.URL url = new java.net.URL(src);
            InputStream input = url.openConnection().getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            android.util.Log.e("Exception",e.getMessage());
            return null;
        }
    }

    /**
     * Runs the ePOS2 steps in order: create the printer, queue the receipt commands, then connect
     * and send. A failure after creation calls finalizeObject; on success mPrinter stays alive
     * until onPtrReceive disconnects and finalizes it.
     */
    private boolean runPrintReceiptSequence()
    {
        if (!initializeObject())
        {
            return false;
        }
        if (!createReceiptData())
        {
            finalizeObject();
            return false;
        }
        if (!printData())
        {
            finalizeObject();
            return false;
        }
        return true;
    }
    /**
     * Builds a Printer from the model and language constants that the two SpnModelsItem objects
     * return. Constructor failures are shown through ShowMsg and leave mPrinter unchanged; the
     * listener is attached only after a successful build.
     */
    private boolean initializeObject()
    {
        try
        {
            SpnModelsItem spnModel = new SpnModelsItem("TM-P20 Series", Printer.TM_P20);
            SpnModelsItem spnLang = new SpnModelsItem("ANK", Printer.MODEL_ANK);
            mPrinter = new Printer(spnModel.getModelConstant(), spnLang.getModelConstant(),  mContext);
        }
        catch (Exception e)
        {
            ShowMsg.showException(e, "Printer", mContext);
            return false;
        }
        mPrinter.setReceiveEventListener(this);
        return true;
    }
    /**
     * Queues centered alignment, the app logo, the receipt text and a cut into mPrinter's command
     * buffer; nothing is sent until printData. method always names the step in progress, so the
     * error shown on failure names the call that threw.
     */
    private boolean createReceiptData()
    {
        String method = "";
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.applogo60_60);
        StringBuilder textData = new StringBuilder();
        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
        String vchno = sharedPreferences.getString("recptno", "");
        String loan_no = sharedPreferences.getString("loan_no", "");
        String sb_prnt_TotalBalance = sharedPreferences.getString("sb_prnt_TotalBalance", "");
        SharedPreferences sharedPreferences1 = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String customer = sharedPreferences1.getString("SB_username", "");
        String custid = sharedPreferences1.getString("SB_MEMNUB", "");
        // Checked after the preferences are read, so those reads still happen when there is no
        // printer object.
        if (mPrinter == null)
        {
            return false;
        }
        try
        {
            method = "addTextAlign";

            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
            method = "addImage";
            // Adds the whole logo, from its top-left corner at full width and height, as one-color
            // monochrome with dithering.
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
            textData.append(getResources().getString(R.string.print_title)+"" + "\n");
            textData.append("RECEIPT NO.                    :  " + vchno + "\n");
            textData.append("A/C NO                       :  " + DEPNUB + "\n");
            textData.append("CUSTOMER NAME           :  " + customer + "\n");
            textData.append("CUSTOMER ID                  :      " + custid + "\n");
            textData.append("PAYMENT MODE           :  " + "TRANSFER"+ "\n");
            textData.append("RECEIPT DATE           :  " + edittxt_rcp_dis+ "\n");
            textData.append("AMOUNT                       :  Rs. " + edittxt_payamt+ "\n");
            textData.append("TOTAL AMOUNT                 :  Rs. " + sb_prnt_TotalBalance+ "\n");
            textData.append("SIGNATURE" + "\n");
            textData.append("THANK YOU FOR MAKING THE PAYMENT\n");
            textData.append("--------------------------------");
            textData.append("\n\n");

            method = "addText";
            mPrinter.addText(textData.toString());
            // The builder is emptied once its text is queued, since addText has already received
            // the string.
            textData.delete(0, textData.length());

            method = "addCut";
            // CUT_FEED feeds the paper before cutting, so the last lines clear the cutter.
            mPrinter.addCut(Printer.CUT_FEED);
        }
        catch (Exception e)
        {
            ShowMsg.showException(e, method, mContext);
            return false;
        }
        return true;
    }
    /**
     * Drops queued commands and the listener and then discards the printer, so a later sequence
     * starts from a fresh object; calling it with no printer does nothing.
     */
    private void finalizeObject()
    {
        if (mPrinter == null)
        {
            return;
        }
        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
    }
    /**
     * Connects and opens a transaction, checks status, then sends the buffer. sendData returns
     * once the job is handed over; the print result arrives later in onPtrReceive, which
     * disconnects. On a failure here the connection is closed at once, but the object is finalized
     * by the caller.
     */
    private boolean printData()
    {
        if (mPrinter == null)
        {
            return false;
        }
        if (!connectPrinter())
        {
            return false;
        }
        PrinterStatusInfo status = mPrinter.getStatus();
        // Warnings are shown even when printing then goes ahead, for example paper near its end.
        dispPrinterWarnings(status);

        if (!isPrintable(status))
        {
            ShowMsg.showMsg(makeErrorMessage(status), mContext);
            try
            {
                mPrinter.disconnect();
            }
            catch (Exception ex)
            {
                // Do nothing
            }
            return false;
        }
        try
        {
            // PARAM_DEFAULT uses the library's default timeout for the job.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        }
        catch (Exception e)
        {
            ShowMsg.showException(e, "sendData", mContext);
            try
            {
                mPrinter.disconnect();
            }
            catch (Exception ex)
            {
                // Do nothing
            }
            return false;
        }
        return true;
    }
    /**
     * Connects to the target in mEditTarget, for example "BT:" plus a MAC address, and begins a
     * transaction. If no paired device has matched yet, the target is whatever the view holds, and
     * connect will usually fail there. A failed beginTransaction disconnects before returning
     * false.
     */
    private boolean connectPrinter()
    {
        boolean isBeginTransaction = false;

        if (mPrinter == null)
        {
            return false;
        }
        try
        {
            mPrinter.connect(mEditTarget.getText().toString(), Printer.PARAM_DEFAULT);
        }
        catch (Exception e)
        {
            ShowMsg.showException(e, "connect", mContext);
            return false;
        }
        try
        {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        }
        catch (Exception e)
        {
            ShowMsg.showException(e, "beginTransaction", mContext);
        }
        if (!isBeginTransaction)
        {
            try
            {
                mPrinter.disconnect();
            }
            catch (Epos2Exception e)
            {
                return false;
            }
            return false;
        }
        return true;
    }
    /**
     * Ends the transaction, disconnects and finalizes. It runs on a worker thread started by
     * onPtrReceive, so errors go to ShowMsg through runOnUiThread; each step is tried even if the
     * one before failed.
     */
    private void disconnectPrinter()
    {
        if (mPrinter == null) {
            return;
        }

        try
        {
            mPrinter.endTransaction();
        }
        catch (final Exception e)
        {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", mContext);
                }
            });
        }
        try
        {
            mPrinter.disconnect();
        }
        catch (final Exception e)
        {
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
     * Near-end paper and lowest battery level are checked on their own, so both warnings can
     * appear one after another; an empty string clears earlier warnings.
     */
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        EditText edtWarnings = (EditText)findViewById(R.id.edtWarnings);
        String warningsMsg = "";

        if (status == null) {
            return;
        }
        if (status.getPaper() == Printer.PAPER_NEAR_END)
        {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1)
        {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
        }
        edtWarnings.setText(warningsMsg);
    }
    /**
     * Printing goes ahead only when the printer is both connected and online; other faults such as
     * an open cover are left to the job result.
     */
    private boolean isPrintable(PrinterStatusInfo status)
    {
        if (status == null) {
            return false;
        }
        if (status.getConnection() == Printer.FALSE)
        {
            return false;
        }
        else if (status.getOnline() == Printer.FALSE)
        {
            return false;
        }
        else {
            ;//print available
        }
        return true;
    }
    /**
     * Appends one message for every condition that holds, so several faults give one combined
     * text. Mechanical and autocutter errors add a recovery hint, and auto-recover errors add the
     * specific overheat or paper cause.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE)
        {
            msg += getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE)
        {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE)
        {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY)
        {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON)
        {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR)
        {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR)
        {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT)
            {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT)
            {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT)
            {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER)
            {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0)
        {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }
        return msg;
    }
    /**
     * Called by the ePOS2 library when a sent job finishes. The result and any warnings are shown
     * on the UI thread, and the disconnect is moved to a new thread so the blocking printer calls
     * run off the UI thread.
     */
    @Override
    public void onPtrReceive(Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId)
    {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), mContext);

                dispPrinterWarnings(status);

                new Thread(new Runnable() {
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }
    /**
     * Looks through the paired devices for one whose name equals mConnectedDeviceName and writes
     * "BT:" plus its MAC address into mEditTarget for connectPrinter. If several paired devices
     * share the name, the last one visited wins.
     */
    private void bluetoothadd() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            android.util.Log.e("MACADD ", "not found");
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getName().equals(mConnectedDeviceName)) {
                    MACADD = device.getAddress();
                    mEditTarget.setText("BT:".concat(MACADD));
                }
            }
        }
    }


    /*********************************************************************
     * @GetMemberImage
     ****************/

    class GetMemberImage extends AsyncTask<String, Void, String> {
        /**
         * Read when the task object is constructed on the UI thread, not when it runs.
         */
        SharedPreferences Agent_Details = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        final String agentno = Agent_Details.getString("agentno", "");

        /**
         * The shared progressDialog field is replaced here, so if two tasks overlap, only the
         * newest dialog is dismissed through this field.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SBPayment.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            android.util.Log.e("DEPNUB", DEPNUB);
            android.util.Log.e("agentno", agentno);

        }

        @Override
        protected String doInBackground(String... params) {
            String line, result;
            result = null;

            // Posts accountno and appkey as a URL-encoded form and joins the response lines
            // without separators. Any exception, including a non-2xx status from getInputStream,
            // yields null.
            try {
                android.util.Log.e("agxxxx", agentno);
                String go = getString(R.string.loginUrl).concat("GetMemberImage");
                java.net.URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data =
                        URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(DEPNUB, "UTF-8") + "&" +
                                URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode("APP_KEY_PLACEHOLDER", "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                // The reply is decoded as ISO-8859-1, which maps each byte to one character, so
                // JSON parsing works as long as the reply uses only ASCII.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                result = "";
                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }
                android.util.Log.e("GetMemberImage", result);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            android.util.Log.e("xxxx", String.valueOf(result));
            if (result != null) {
                try {
                    // The reply must be a JSON array whose first object has "Pos"; an empty array
                    // or a missing key throws JSONException, which is only printed here.
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String opres = jsonObject.getString("Pos");
                    android.util.Log.e("opres", opres);

                    // Any "Pos" that contains "Error" shows the default profile image; any other
                    // value is taken as an image path.
                    if (opres.contains("Error")) {
                        Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                        ImageView imageView= (ImageView) findViewById(R.id.memimg);
                        imageView.setImageResource(R.drawable.default_profile);

                    } else {
                        String siteimgurl = getString(R.string.siteUrl);
                        // The image URL is the "siteUrl" string followed directly by "Pos", so the
                        // path must fit onto the end of that base.
                        String imageUrl = siteimgurl.concat(opres);

                        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stored under "otpno", the key that Withdraw and Resendotp also write, so
                        // a later OTP reply replaces this URL.
                        editor.putString("otpno", imageUrl);
                        editor.apply();

                        final ImageView image = (ImageView) findViewById(R.id.memimg);
                        // The image is read off the UI thread. getBitmapFromURL returns null when
                        // reading fails, which leaves the view without an image.
                        new AsyncTask<String, Void, Bitmap>() {
                            @Override
                            protected Bitmap doInBackground(String... src) {
                                return getBitmapFromURL(src[0]);
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                image.setImageBitmap(bitmap);
                            }
                        }.execute(imageUrl);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*************************************************************
     * @CashDepositWithdraw
     *******************/
    class Withdraw extends AsyncTask<String, Void, String> {
        /**
         * Read when the task is constructed on the UI thread, just before execute.
         */
        SharedPreferences Agent_Details = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        final String agentno = Agent_Details.getString("agentno", "");

        /**
         * Logs each request value; android.util.Log.e throws on a null message, and these values
         * come from preferences and text fields.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SBPayment.this);
            progressDialog.setTitle("processing..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            android.util.Log.e("Openingdate", Openingdate);
            android.util.Log.e("ledcod", ledcod);
            android.util.Log.e("Rdtype", Rdtype);
            android.util.Log.e("ReceiptDate", edittxt_rcp_dis);
            android.util.Log.e("DEPNUB", DEPNUB);
            android.util.Log.e("BRNCOD", BRNCOD);
            android.util.Log.e("username", username);
            android.util.Log.e("MobileNo", MobileNo);
            android.util.Log.e("TotalAmount", TotalAmount);
            android.util.Log.e("policy", policy);
            android.util.Log.e("ModeOfPayment", "TRANSFER");
            android.util.Log.e("PayAmount", edittxt_payamt);
            android.util.Log.e("agentno", agentno);
        }

        @Override
        protected String doInBackground(String... params) {
            String line, result;
            result = null;
            // Posts the first withdraw step to CashDepositWithdraw with transaction type
            // "Payment"; no OTP is sent, since this request is the one that produces it.
            try {
                String go = getString(R.string.loginUrl).concat("CashDepositWithdraw");
                java.net.URL url = new URL(go);
                android.util.Log.e("url:", go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data =
                        URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(DEPNUB, "UTF-8") + "&" +
                                URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(MobileNo, "UTF-8") + "&" +
                                URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(edittxt_payamt, "UTF-8") + "&" +
                                URLEncoder.encode("ledcod", "UTF-8") + "=" + URLEncoder.encode(ledcod, "UTF-8") + "&" +
                                URLEncoder.encode("tranactiontype", "UTF-8") + "=" + URLEncoder.encode("Payment", "UTF-8") + "&" +
                                URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                                URLEncoder.encode("receiptdate", "UTF-8") + "=" + URLEncoder.encode(edittxt_rcp_dis, "UTF-8") + "&" +
                                URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                result = "";
                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }
                android.util.Log.e("CashDepositWithdraw", result);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            android.util.Log.e("oprest", String.valueOf(result));
            if (result != null) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String opres = jsonObject.getString("Pos");
                    android.util.Log.e("opres", opres);

                    // The entry form is restored first for every parsed reply, so an error leaves
                    // the amount rows and Pay button visible again.
                    radioGroup.setVisibility(View.VISIBLE);
                    LinearLayout lin1=(LinearLayout)findViewById(R.id.lin1);
                    LinearLayout lin2=(LinearLayout)findViewById(R.id.lin2);
                    LinearLayout lin3=(LinearLayout)findViewById(R.id.lin3);
                    LinearLayout lin4=(LinearLayout)findViewById(R.id.lin4);
                    LinearLayout lin5=(LinearLayout)findViewById(R.id.lin5);
                    LinearLayout paylin=(LinearLayout)findViewById(R.id.paylin);
                    lin1.setVisibility(View.VISIBLE);
                    lin2.setVisibility(View.VISIBLE);
                    lin3.setVisibility(View.VISIBLE);
                    lin4.setVisibility(View.VISIBLE);
                    lin5.setVisibility(View.VISIBLE);
                    paylin.setVisibility(View.VISIBLE);
                    confirm_pay.setVisibility(View.VISIBLE);
                    LinearLayout otp = (LinearLayout) findViewById(R.id.otp);
                    otp.setVisibility(View.GONE);
                    confirm_withdraw.setVisibility(View.GONE);
                    resendotp.setVisibility(View.GONE);

                    // The text must match the server's reply exactly as spelled, and it is checked
                    // before the generic "Error" match.
                    if (opres.contains("Insufficent Balance E-Wallet Account !!")) {
                        Toast.makeText(SBPayment.this, "Insufficent Balance !!", Toast.LENGTH_SHORT).show();
                    } else if (opres.contains("Error")) {
                        Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the entry rows are hidden and the OTP box, confirm and resend
                        // buttons are shown, with the server's "Pos" text in a toast.
                        radioGroup.setVisibility(View.GONE);
                        lin1.setVisibility(View.GONE);
                        lin2.setVisibility(View.GONE);
                        lin3.setVisibility(View.GONE);
                        lin4.setVisibility(View.GONE);
                        lin5.setVisibility(View.GONE);
                        paylin.setVisibility(View.GONE);
                        confirm_pay.setVisibility(View.GONE);
                        otp.setVisibility(View.VISIBLE);
                        confirm_withdraw.setVisibility(View.VISIBLE);
                        resendotp.setVisibility(View.VISIBLE);
                        Toast.makeText(SBPayment.this, opres, Toast.LENGTH_SHORT).show();
                        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The server's reply text is saved under "otpno".
                        editor.putString("otpno", opres);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result means the request itself failed in doInBackground.
                Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /******************************************************************
     * @CashDepositWithdrawConfirm
     ******************************/
    class Finalwithdraw extends AsyncTask<String, Void, String> {
        /**
         * Read at construction, as in Withdraw.
         */
        SharedPreferences Agent_Details = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        final String agentno = Agent_Details.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SBPayment.this);
            progressDialog.setTitle("processing..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            android.util.Log.e("Openingdate", Openingdate);
            android.util.Log.e("ledcod", ledcod);
            android.util.Log.e("Rdtype", Rdtype);
            android.util.Log.e("ReceiptDate", edittxt_rcp_dis);
            android.util.Log.e("DEPNUB", DEPNUB);
            android.util.Log.e("BRNCOD", BRNCOD);
            android.util.Log.e("username", username);
            android.util.Log.e("MobileNo", MobileNo);
            android.util.Log.e("TotalAmount", TotalAmount);
            android.util.Log.e("policy", policy);
            android.util.Log.e("ModeOfPayment", "TRANSFER");
            android.util.Log.e("PayAmount", edittxt_payamt);
            android.util.Log.e("agentno", agentno);
        }

        @Override
        protected String doInBackground(String... params) {
            String line, result;
            result = null;
            // Posts the confirmation to CashDepositWithdrawConfirm with the same amount, date and
            // ledger as Withdraw plus OTPno; here the mobile field is named "mobileno", not
            // "mobile", and the server expects each name as written.
            try {
                String go = getString(R.string.loginUrl).concat("CashDepositWithdrawConfirm");
                java.net.URL url = new URL(go);
                android.util.Log.e("url:", go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data =
                        URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(DEPNUB, "UTF-8") + "&" +
                                URLEncoder.encode("mobileno", "UTF-8") + "=" + URLEncoder.encode(MobileNo, "UTF-8") + "&" +
                                URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(edittxt_payamt, "UTF-8") + "&" +
                                URLEncoder.encode("ledcod", "UTF-8") + "=" + URLEncoder.encode(ledcod, "UTF-8") + "&" +
                                URLEncoder.encode("receiptdate", "UTF-8") + "=" + URLEncoder.encode(edittxt_rcp_dis, "UTF-8") + "&" +
                                URLEncoder.encode("paymentmode", "UTF-8") + "=" + URLEncoder.encode("TRANSFER", "UTF-8") + "&" +
                                URLEncoder.encode("bankname", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("bankbranch", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("chequeno", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("chequedate", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("remarks", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +

                                URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                                URLEncoder.encode("tranactiontype", "UTF-8") + "=" + URLEncoder.encode("Payment", "UTF-8") + "&" +
                                URLEncoder.encode("OTPno", "UTF-8") + "=" + URLEncoder.encode(typedotp, "UTF-8") + "&" +
                                URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                result = "";
                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }
                android.util.Log.e("CashDepositWdConfirm", result);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            android.util.Log.e("oprest", String.valueOf(result));

            try {
                if (result != null) {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String opres = jsonObject.getString("Pos");
                    android.util.Log.e("opres", opres);

                    // The OTP box and both OTP buttons are hidden for every parsed reply, whether
                    // it reports success or an error.
                    LinearLayout otp = (LinearLayout) findViewById(R.id.otp);
                    otp.setVisibility(View.GONE);
                    confirm_withdraw.setVisibility(View.GONE);
                    resendotp.setVisibility(View.GONE);
                    // Matched text here is "Insufficent Balance !!", a shorter string than the one
                    // Withdraw and Deposit look for.
                    if (opres.contains("Insufficent Balance !!")) {
                        Toast.makeText(SBPayment.this, "Insufficent Balance !!", Toast.LENGTH_SHORT).show();
                    } else if (opres.contains("Error")) {
                        Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // A reply that matches neither message is taken as the new receipt number,
                        // which DepositReceiptPrint and the printers read from "recptno".
                        editor.putString("recptno", opres);
                        editor.apply();
                        // DepositReceiptPrint fetches the new balance for the receipt, then opens
                        // device selection and the receipt dialog.
                        new DepositReceiptPrint().execute();
                    }
                } else {
                    Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*********************************************************
     * @ResendOTP
     ************/
    class Resendotp extends AsyncTask<String, Void, String> {
        /**
         * Read at construction, as in Withdraw.
         */
        SharedPreferences Agent_Details = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        final String agentno = Agent_Details.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SBPayment.this);
            progressDialog.setTitle("processing..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            android.util.Log.e("Openingdate", Openingdate);
            android.util.Log.e("ledcod", ledcod);
            android.util.Log.e("Rdtype", Rdtype);
            android.util.Log.e("ReceiptDate", edittxt_rcp_dis);
            android.util.Log.e("DEPNUB", DEPNUB);
            android.util.Log.e("BRNCOD", BRNCOD);
            android.util.Log.e("username", username);
            android.util.Log.e("MobileNo", MobileNo);
            android.util.Log.e("TotalAmount", TotalAmount);
            android.util.Log.e("policy", policy);
            android.util.Log.e("ModeOfPayment", "TRANSFER");
            android.util.Log.e("PayAmount", edittxt_payamt);
            android.util.Log.e("agentno", agentno);
        }

        @Override
        protected String doInBackground(String... params) {
            String line, result;
            result = null;
            // Sends the same fields as Withdraw to ResendOTP, so the server sees the amount and
            // date from the last confirm click.
            try {
                String go = getString(R.string.loginUrl).concat("ResendOTP");
                java.net.URL url = new URL(go);
                android.util.Log.e("url:", go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data =
                        URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(DEPNUB, "UTF-8") + "&" +
                                URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(MobileNo, "UTF-8") + "&" +
                                URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(edittxt_payamt, "UTF-8") + "&" +
                                URLEncoder.encode("ledcod", "UTF-8") + "=" + URLEncoder.encode(ledcod, "UTF-8") + "&" +
                                URLEncoder.encode("tranactiontype", "UTF-8") + "=" + URLEncoder.encode("Payment", "UTF-8") + "&" +
                                URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                                URLEncoder.encode("receiptdate", "UTF-8") + "=" + URLEncoder.encode(edittxt_rcp_dis, "UTF-8") + "&" +
                                URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                result = "";
                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }
                android.util.Log.e("ResendOTP", result);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            android.util.Log.e("oprest", String.valueOf(result));
            if (result != null) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String opres = jsonObject.getString("Pos");
                    android.util.Log.e("opres", opres);

                    if (opres.contains("Insufficent Balance !!")) {
                        Toast.makeText(SBPayment.this, "Insufficent Balance !!", Toast.LENGTH_SHORT).show();
                    } else if (opres.contains("Error")) {
                        Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the same OTP layout as Withdraw's success is set again,
                        // except the resend button, which stays hidden.
                        radioGroup.setVisibility(View.GONE);
                        LinearLayout lin1=(LinearLayout)findViewById(R.id.lin1);
                        LinearLayout lin2=(LinearLayout)findViewById(R.id.lin2);
                        LinearLayout lin3=(LinearLayout)findViewById(R.id.lin3);
                        LinearLayout lin4=(LinearLayout)findViewById(R.id.lin4);
                        LinearLayout lin5=(LinearLayout)findViewById(R.id.lin5);
                        LinearLayout paylin=(LinearLayout)findViewById(R.id.paylin);
                        lin1.setVisibility(View.GONE);
                        lin2.setVisibility(View.GONE);
                        lin3.setVisibility(View.GONE);
                        lin4.setVisibility(View.GONE);
                        lin5.setVisibility(View.GONE);
                        paylin.setVisibility(View.GONE);
                        confirm_pay.setVisibility(View.GONE);
                        LinearLayout otp = (LinearLayout) findViewById(R.id.otp);
                        otp.setVisibility(View.VISIBLE);
                        confirm_withdraw.setVisibility(View.VISIBLE);
                        Toast.makeText(SBPayment.this, opres, Toast.LENGTH_SHORT).show();
                        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The new reply replaces the earlier "otpno" value.
                        editor.putString("otpno", opres);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    // JSON failures are only printed, and a null result shows nothing, so the user
                    // sees no message in those cases.
                    e.printStackTrace();
                }
            }
        }
    }
    /*****************************************************
     * @CashDeposit
     **************************/
    class Deposit extends AsyncTask<String, Void, String> {
        /**
         * Read at construction, as in the other tasks.
         */
        SharedPreferences Agent_Details = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        final String agentno = Agent_Details.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SBPayment.this);
            progressDialog.setTitle("processing..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            android.util.Log.e("Openingdate", Openingdate);
            android.util.Log.e("ledcod", ledcod);
            android.util.Log.e("Rdtype", Rdtype);
            android.util.Log.e("ReceiptDate", edittxt_rcp_dis);
            android.util.Log.e("DEPNUB", DEPNUB);
            android.util.Log.e("BRNCOD", BRNCOD);
            android.util.Log.e("username", username);
            android.util.Log.e("MobileNo", MobileNo);
            android.util.Log.e("TotalAmount", TotalAmount);
            android.util.Log.e("policy", policy);
            android.util.Log.e("ModeOfPayment", "TRANSFER");
            android.util.Log.e("PayAmount", edittxt_payamt);
            android.util.Log.e("agentno", agentno);
        }

        @Override
        protected String doInBackground(String... params) {
            String line, result;
            result = null;
            try {
                // Posts to CashDeposit with transaction type "Deposite", mode "TRANSFER" and empty
                // bank, cheque and remark fields; deposits need no OTP.
                String go = getString(R.string.loginUrl).concat("CashDeposit");
                java.net.URL url = new URL(go);
                android.util.Log.e("url:", go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data =
                        URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(DEPNUB, "UTF-8") + "&" +
                                URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(edittxt_payamt, "UTF-8") + "&" +
                                URLEncoder.encode("ledcod", "UTF-8") + "=" + URLEncoder.encode(ledcod, "UTF-8") + "&" +
                                URLEncoder.encode("receiptdate", "UTF-8") + "=" + URLEncoder.encode(edittxt_rcp_dis, "UTF-8") + "&" +
                                URLEncoder.encode("paymentmode", "UTF-8") + "=" + URLEncoder.encode("TRANSFER", "UTF-8") + "&" +
                                URLEncoder.encode("bankname", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("bankbranch", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("chequeno", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("chequedate", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                                URLEncoder.encode("remarks", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +

                                URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                                URLEncoder.encode("tranactiontype", "UTF-8") + "=" + URLEncoder.encode("Deposite", "UTF-8") + "&" +
                                URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                result = "";
                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }
                android.util.Log.e("Deposit", result);

                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            android.util.Log.e("oprest", String.valueOf(result));

            try {
                if (result != null) {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    String opres = jsonObject.getString("Pos");
                    android.util.Log.e("opres", opres);
                    // The insufficient-balance text is checked before "Error"; any other reply is
                    // taken as the receipt number.
                    if (opres.contains("Insufficent Balance E-Wallet Account !!")) {
                        Toast.makeText(SBPayment.this, "Insufficent Balance !!", Toast.LENGTH_SHORT).show();
                    } else if (opres.contains("Error")) {
                        Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("recptno", opres);
                        editor.apply();
                        // Constructed only after apply(), which updates the in-memory preferences
                        // at once, so the new task's field initializers read the receipt number
                        // just stored.
                        new DepositReceiptPrint().execute();

                    }
                } else {
                    Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SBPayment.this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /***********************************************
     * @REcpeipt SB
     *********************************************/
    class DepositReceiptPrint extends AsyncTask<String, Void, String> {
        /**
         * These fields are read when the task is constructed, so "recptno" must already be
         * written, as Deposit and Finalwithdraw do just before.
         */
        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo",MODE_PRIVATE);
        final String vchno = sharedPreferences.getString("recptno", "");
        final String loan_no = sharedPreferences.getString("loan_no", "");
        SharedPreferences Agent_Details = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String customer = Agent_Details.getString("SB_username", "");
        String custid = Agent_Details.getString("SB_DEPNUB", "");

        final String agentno = Agent_Details.getString("agentno", "");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(SBPayment.this);
            progressDialog.setTitle("processing..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            android.util.Log.e("vchno", vchno);
            android.util.Log.e("ledcod", ledcod);
            android.util.Log.e("loan_no", loan_no);
            android.util.Log.e("agentno", agentno);
        }

        @Override
        protected String doInBackground(String... params) {
            String line, result;
            result = null;
            try
            {
                // Posts the receipt number, ledger code and appkey to DepositReceiptPrint to fetch
                // the data for the printed receipt.
                String go = getString(R.string.loginUrl).concat("DepositReceiptPrint");
                java.net.URL url = new URL(go);
                android.util.Log.e("url:", go);

                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data =
                        URLEncoder.encode("receiptno", "UTF-8") + "=" + URLEncoder.encode(vchno, "UTF-8") + "&" +
                                URLEncoder.encode("ledcod", "UTF-8") + "=" + URLEncoder.encode(ledcod, "UTF-8") + "&" +
                                URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");


                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));

                result = "";
                while ((line = bufferreader.readLine()) != null) {
                    result += line;
                }
                android.util.Log.e("Deposit", result);

                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return result;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                result = null;
            }
            return result;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            android.util.Log.e("oprest", String.valueOf(result));
            try
            {
                if (result!= null)
                {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // A reply with "Pos" is a status message: "No Record Found" and "Error" show a
                    // toast, and any other text shows nothing and opens no dialog.
                    if (jsonObject.has("Pos"))
                    {
                        String opres= jsonObject.getString("Pos");
                        android.util.Log.e("opres", opres);
                        if (opres.contains("No Record Found"))
                        {
                            Toast.makeText(SBPayment.this,"No Record Found",Toast.LENGTH_SHORT).show();
                        }
                        else if (opres.contains("Error"))
                        {
                            Toast.makeText(SBPayment.this,"Error",Toast.LENGTH_SHORT).show();

                        }
                    }
                    else
                    {
                        // A reply without "Pos" is treated as the receipt data and must carry
                        // TotalBalance, or JSONException is thrown and "Error" is shown.
                        String TotalBalance= jsonObject.getString("TotalBalance");
                        android.util.Log.e("sb_prnt_TotalBalance", TotalBalance);
                        SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Saved so the three print methods can print the total; each of them reads
                        // this key when the print button is tapped.
                        editor.putString("sb_prnt_TotalBalance", TotalBalance);
                        editor.apply();

                        //Printer
                        mBtp.showDeviceList(SBPayment.this);
                        // Opens the receipt dialog, whose print button reads the receipt number,
                        // balance, amount and date saved earlier.
                        initatedialog();
                    }
                }
                else
                {
                    Toast.makeText(SBPayment.this,"Error",Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(SBPayment.this,"Error",Toast.LENGTH_SHORT).show();

            }
        }
    }
}
