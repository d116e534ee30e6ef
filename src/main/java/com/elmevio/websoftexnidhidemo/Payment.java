/*
 * Collects one deposit installment for the account picked on an earlier screen, sends it to the
 * server and prints a receipt or a mini statement on a Bluetooth printer. onCreate reads the
 * account figures from the shared preferences file and lays out the form by the "details" and
 * "details2" extras. For fixed plans the Calculate button runs a late-fee request that reveals the
 * pay button on success, and any edit to the amount hides it again. Paying saves the payment mode
 * to preferences, calls the pigmy or RD endpoint, fetches the receipt details into member fields
 * and opens a dialog whose print button picks one of three printer paths by the stored BT_Type.
 * The ePOS2 path runs initialize, build, connect and send, and its receive callback later
 * disconnects and releases the printer.
 */
package com.elmevio.websoftexnidhidemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.renvevel.BluetoothPrinter;
import com.renvevel.DebugLog;
import com.renvevel.mp100sdk.NGXPrinter;
import com.elmevio.websoftexnidhidemo.httpparsers.JSONParserGETRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements ReceiveListener so the ePOS2 Printer reports each finished print job to onPtrReceive.
 * That callback is where the connection opened by printData is ended and the printer object
 * released.
 */
public class Payment extends Activity implements ReceiveListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only when the
     * same value comes back.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * These three texts are what mHandler writes into tvStatus. The connected text has the device
     * name appended, giving "connected: " followed by the name reported in message 4.
     */
    public static final String title_connected_to = "connected: ";
    public static final String title_connecting = "connecting...";
    public static final String title_not_connected = "not connected";
    /**
     * Plan kind from the "details" extra. onCreate compares it with "Pigmy" and "RD" to choose the
     * layout, and BackgroundTaskForPayment uses it to choose the payment endpoint.
     */
    private String result;
    /**
     * Sub-kind from the "details2" extra. "Fixed", "Non Fixed" and the empty string decide which
     * checks the pay, Calculate and Continue buttons run; any other value makes those buttons do
     * nothing.
     */
    private String result2;
    private ImageView changechequeDate;
    private Context mContext = null;
    /**
     * ePOS2 printer used when BT_Type is "4". initializeObject sets it and finalizeObject clears
     * it, so while it is null the build, connect and send steps return false at once.
     */
    private Printer mPrinter = null;
    /**
     * Connect target for the ePOS2 printer. bluetoothadd fills it with "BT:" plus the paired
     * device's MAC address, and connectPrinter passes its text to Printer.connect.
     */
    private EditText mEditTarget = null;
    private Calendar calendar;
    private int year, month, day;
    private EditText Output;
    /**
     * Shared printer service instance. onCreate binds it to mHandler, the lifecycle callbacks
     * forward to it, and the default print paths for receipts and statements write through it.
     */
    public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
    /**
     * Printer used only by sendnixdateq and sendnixminidateq, which the print buttons choose when
     * BT_Type is "3".
     */
    private NGXPrinter mBtpNix = Nix.ngxPrinter;
    /**
     * Name delivered with handler message 4. bluetoothadd compares it with the names of bonded
     * devices to find the MAC address for mEditTarget.
     */
    private String mConnectedDeviceName = "";
    private TextView tvStatus, installtxt, totalamttxtn, unpaidamttxtn, totalamttxt, paidamttxt, unpaidamttxt, txt_latefee, textviewduedateshow, paytxt;
    private Button Continue, Calculate, mini, pay;
    private Toolbar toolbarpay;
    /**
     * appdate holds the application date from preferences. It fills the receipt-date field, and
     * the reset icon writes it back there.
     */
    private String noofdays, appdate;
    private EditText edittxt_totalamt, editxt_insttobepaid, editxt_amttobepaid;
    private TextView installamt, txt_noofdays;
    ProgressDialog progressDialog, RDprogressDialog;
    /**
     * The receipt fields from member_no to advisor_name are filled by PigmyPrintReceipt and read
     * by the receipt print paths; they stay null until a receipt fetch succeeds. totalamt is set
     * by the pay button to the entered amount minus the late fee, and the print paths add the late
     * fee back. MACADD is set by bluetoothadd.
     */
    private String member_no, deposit_date, receiptdate, ac_no, member_name, recpt_no, plan_name, amt_paid_till_now, current_deposit_amt, advisor_code, advisor_name, totalamt, total_amt, late_fees, recpt_printed_on,
            MACADD;
    /**
     * These three lists are parallel and are read together by index when printing. Each
     * mini-statement fetch clears them before adding its rows.
     */
    public ArrayList<String> datelist = new ArrayList<>();
    public ArrayList<String> remarklist = new ArrayList<>();
    public ArrayList<String> amtlist = new ArrayList<>();
    /**
     * Name field of the last statement row added by AccountMiniStatement. The statement printers
     * print it with its spaces removed.
     */
    private String accName = "";
    private String btpval;

    /**
     * The lint warning is suppressed for this anonymous Handler, which keeps a reference to the
     * activity. onCreate hands it to the printer service through initService, so the printer's
     * state messages reach tvStatus through here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message codes 1, 4 and 5 are handled; any other code is ignored.
            switch (msg.what) {
                // printer connection state changed
                case 1:
                    // For state messages arg1 picks the text: 3 shows the connected title plus the
                    // saved device name, 2 the connecting title, and 1 or 0 the not-connected
                    // title. Any other arg1 leaves tvStatus unchanged.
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

                // connected device name received
                case 4:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    // Resolving the address as soon as the name arrives means mEditTarget already
                    // holds the ePOS2 connect target before any print is tried. If no bonded
                    // device matches, the target stays as it was.
                    bluetoothadd();

                    break;
                // status text received
                case 5:
                    // Message 5 replaces the status line with the text sent under "status_text".
                    tvStatus.setText(msg.getData().getString("status_text"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // mContext is the context the ePOS2 Printer, its log settings and ShowMsg receive.
        mContext = this;

        tvStatus = (TextView) findViewById(R.id.tvStatus);

        mBtp.setDebugService(true);
        // initService binds the printer service to this activity and to mHandler. A failure is
        // only printed, so the form still works and only printing through mBtp is affected.
        try {
            mBtp.initService(this, mHandler);
        } catch (Exception e) {
            e.printStackTrace();

        }

        // result and result2 are compared with equals in onCreate and in every button handler, so
        // both extras are expected to be present.
        result = getIntent().getStringExtra("details");
        result2 = getIntent().getStringExtra("details2");
        Log.e("result", result);

        // Every read and write in this class uses this same preferences file.
        SharedPreferences sharedPreferences = this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        // Every figure below is a string saved by an earlier screen. depamt is used as the
        // installment amount, and sharedtotalunpaidamt is the upper limit the fixed pay check
        // uses. These strings are later passed to Double.parseDouble, so they are expected to hold
        // numbers.
        String depamt = sharedPreferences.getString("depamt", "");
        sharedPreferences.getString("depnub", "");
        String sharedtotalamt = sharedPreferences.getString("totalamt", "");
        String sharedtotalpaidamt = sharedPreferences.getString("totalpaidamt", "");
        String sharedtotalunpaidamt = sharedPreferences.getString("totalunpaid", "");
        String latefees = sharedPreferences.getString("latefee", "");
        String noofdays = sharedPreferences.getString("noofdays", "");
        String userName = sharedPreferences.getString("userName", "");
        String previousbal = sharedPreferences.getString("previousbal", "");
        String previousbaldate = sharedPreferences.getString("previousbaldate", "");
        String openingdate = sharedPreferences.getString("openingdate", "");
        String DueDate = sharedPreferences.getString("DueDate", "");
        appdate = sharedPreferences.getString("appdate", "");


        pay = (Button) findViewById(R.id.pay);
        Continue = (Button) findViewById(R.id.btnlatefee);
        Calculate = (Button) findViewById(R.id.btnRDlatefee);
        mini = (Button) findViewById(R.id.mini);
        // A stored colour must be text that Color.parseColor accepts, such as "#3F51B5", or it
        // throws. An empty value keeps the layout's own button colours.
        String col = sharedPreferences.getString("color", "");
        if (!col.equals("")) {
            pay.setBackgroundColor(Color.parseColor(col));
            Continue.setBackgroundColor(Color.parseColor(col));
            Calculate.setBackgroundColor(Color.parseColor(col));
            mini.setBackgroundColor(Color.parseColor(col));
        }

        TextView user = (TextView) findViewById(R.id.username);
        user.setText(userName);
        TextView txtpreviousbal = (TextView) findViewById(R.id.textviewpreviousbalshow);
        txtpreviousbal.setText(previousbal);
        TextView txtpreviousbaldate = (TextView) findViewById(R.id.textviewpreviousbaldateshow);
        txtpreviousbaldate.setText(previousbaldate);
        TextView textviewopeningdateshow = (TextView) findViewById(R.id.textviewopeningdateshow);
        textviewopeningdateshow.setText(openingdate);
        textviewduedateshow = (TextView) findViewById(R.id.textviewduedateshow);
        textviewduedateshow.setText(DueDate);
        txt_latefee = (TextView) findViewById(R.id.txt_latefee);
        txt_latefee.setText(latefees);
        txt_noofdays = (TextView) findViewById(R.id.txt_noofdays);
        txt_noofdays.setText(noofdays);

        Log.e("depamt", depamt);
        edittxt_totalamt = (EditText) findViewById(R.id.editxt_enteramt);
        editxt_insttobepaid = (EditText) findViewById(R.id.editxt_insttobepaid);
        editxt_amttobepaid = (EditText) findViewById(R.id.editxt_amttobepaid);
        paytxt = (TextView) findViewById(R.id.paytextview);
        totalamttxt = (TextView) findViewById(R.id.totalamt_txt2);
        totalamttxtn = (TextView) findViewById(R.id.totalamt_txt2n);
        paidamttxt = (TextView) findViewById(R.id.totalpaid_txt2);
        unpaidamttxt = (TextView) findViewById(R.id.totalunpaid_txt2);
        unpaidamttxtn = (TextView) findViewById(R.id.totalunpaid_txt2n);
        installtxt = (TextView) findViewById(R.id.install_txt2);
        installamt = (TextView) findViewById(R.id.install_txt);

        // The watcher is added before the fixed branches below prefill this field. Their setText
        // fires the watcher and hides pay, and each branch then sets pay visible again, so that
        // visibility call has to stay after the setText.
        editxt_amttobepaid.addTextChangedListener(textWatcher());


        LinearLayout insttobepaid = (LinearLayout) findViewById(R.id.lin_enter_insttobepaid);
        LinearLayout latefee = (LinearLayout) findViewById(R.id.lin_enter_latefee);
        LinearLayout duedays = (LinearLayout) findViewById(R.id.lin_enter_duedays);
        LinearLayout netamt = (LinearLayout) findViewById(R.id.lin_enter_amt);
        LinearLayout amttobepaid = (LinearLayout) findViewById(R.id.lin_enter_amttobepaid);
        ImageView changechequeDate = (ImageView) findViewById(R.id.changechequeDate);


        // The non-short-circuit & evaluates both equals calls. Non Fixed pigmy hides the fixed
        // summary and the late-fee rows, keeps the total field editable and shows only the pay
        // button, since it has no late-fee calculation step.
        if (result.equals("Pigmy") & result2.equals("Non Fixed")) {
            paytxt.setText("Pigmy Non Fixed Payment");
            paidamttxt.setText(sharedtotalpaidamt);
            totalamttxt.setVisibility(View.GONE);
            unpaidamttxt.setVisibility(View.GONE);
            totalamttxtn.setVisibility(View.GONE);
            unpaidamttxtn.setVisibility(View.GONE);
            installtxt.setVisibility(View.VISIBLE);
            installamt.setVisibility(View.VISIBLE);
            insttobepaid.setVisibility(View.GONE);
            latefee.setVisibility(View.GONE);
            duedays.setVisibility(View.GONE);
            amttobepaid.setVisibility(View.GONE);
            netamt.setVisibility(View.VISIBLE);
            edittxt_totalamt.setEnabled(true);
            // The date-reset icon gets a 45 by 45 pixel box placed above the amount row and to the
            // right, and at the end, of the receipt-date row, replacing the params it had in the
            // layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(45, 45);
            params.addRule(RelativeLayout.ABOVE, R.id.lin_enter_amt);
            params.addRule(RelativeLayout.END_OF, R.id.lin_receipt_date);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.lin_receipt_date);
            changechequeDate.setLayoutParams(params);

            Continue.setVisibility(View.GONE);
            Calculate.setVisibility(View.GONE);
            pay.setVisibility(View.VISIBLE);
            installtxt.setText("Rs " + depamt);
            // The prefilled total is the stored late fee plus one installment. For example, late
            // fee "20" and depamt "100" give "120.0"; the pay check subtracts the late fee again
            // before validating.
            double totamt = Double.parseDouble(latefees) + Double.parseDouble(depamt);
            edittxt_totalamt.setText(String.valueOf(totamt));


        } else if (result.equals("Pigmy") & result2.equals("Fixed")) {
            // Fixed pigmy shows the full summary, prefills amount-to-be-paid with one installment
            // and disables the total field. After that, the total changes only when a late-fee
            // calculation writes a new value.
            paytxt.setText("Pigmy Fixed Payment");
            totalamttxt.setText("Rs " + sharedtotalamt);
            paidamttxt.setText("Rs " + sharedtotalpaidamt);
            unpaidamttxt.setText("Rs " + sharedtotalunpaidamt);
            installtxt.setText("Rs " + depamt);
            editxt_amttobepaid.setText(depamt);
            double totamt = Double.parseDouble(latefees) + Double.parseDouble(depamt);
            edittxt_totalamt.setText(String.valueOf(totamt));
            totalamttxt.setVisibility(View.VISIBLE);
            unpaidamttxt.setVisibility(View.VISIBLE);
            insttobepaid.setVisibility(View.GONE);
            amttobepaid.setVisibility(View.VISIBLE);
            latefee.setVisibility(View.VISIBLE);
            duedays.setVisibility(View.VISIBLE);
            netamt.setVisibility(View.VISIBLE);
            edittxt_totalamt.setEnabled(false);

            Continue.setVisibility(View.GONE);
            Calculate.setVisibility(View.VISIBLE);
            pay.setVisibility(View.VISIBLE);

        } else if (result.equals("RD")) {
            paytxt.setText("Rd Fixed Payment");
            totalamttxt.setText("Rs " + sharedtotalamt);
            paidamttxt.setText("Rs " + sharedtotalpaidamt);
            unpaidamttxt.setText("Rs " + sharedtotalunpaidamt);
            installtxt.setText("Rs " + depamt);
            editxt_amttobepaid.setText(depamt);
            double totamt = Double.parseDouble(latefees) + Double.parseDouble(depamt);
            edittxt_totalamt.setText(String.valueOf(totamt));
            totalamttxt.setVisibility(View.VISIBLE);
            unpaidamttxt.setVisibility(View.VISIBLE);
            pay = (Button) findViewById(R.id.pay);

            insttobepaid.setVisibility(View.GONE);
            amttobepaid.setVisibility(View.VISIBLE);
            latefee.setVisibility(View.VISIBLE);
            duedays.setVisibility(View.VISIBLE);
            netamt.setVisibility(View.VISIBLE);
            edittxt_totalamt.setEnabled(false);

            Continue.setVisibility(View.GONE);
            Calculate.setVisibility(View.VISIBLE);
            pay.setVisibility(View.VISIBLE);

        }

        mini = (Button) findViewById(R.id.mini);

        // The mini statement fetch needs only the account number in preferences, so it can run
        // before or after a payment.
        mini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AccountMiniStatement().execute();
            }
        });


        Continue = (Button) findViewById(R.id.btnlatefee);

        // Installment-count flow. It acts only when details2 is "Fixed" or empty, and it stores
        // the receipt date first because the late-fee task sends that field as paiddate.
        Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText recpt = (EditText) findViewById(R.id.edittext_cheque_chequedate);
                receiptdate = recpt.getText().toString();

                if (result2.equals("Fixed") | result2.equals("")) {
                    if (editxt_insttobepaid.getText().toString().trim().length() == 0) {
                        Toast.makeText(Payment.this, "Enter Inst. to be paid",
                                Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(editxt_insttobepaid.getText().toString()) == Double.parseDouble("0.0")) {
                        Toast.makeText(Payment.this, "Enter valid Details",
                                Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(editxt_insttobepaid.getText().toString()) * Double.parseDouble(installtxt.getText().toString().replace("Rs ", "")) <= Double.parseDouble(unpaidamttxt.getText().toString().replace("Rs ", ""))) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Payment.this);

                        alertDialogBuilder.setMessage("Are you sure to continue for payment?");

                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // The installment amount and the count are passed as
                                        // strings; the task parses the count with
                                        // Integer.parseInt, so it has to be whole-number text.
                                        new BackgroundTaskForLateFeeCalculation().execute(installtxt.getText().toString().replace("Rs ", ""), editxt_insttobepaid.getText().toString());
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show alert
                        alertDialog.show();
                    } else {
                        Toast.makeText(Payment.this, "Enter valid Details",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        Calculate = (Button) findViewById(R.id.btnRDlatefee);
        // Amount flow used by fixed pigmy and RD. It acts only when details2 is "Fixed" or empty,
        // and it stores the receipt date for the late-fee request.
        Calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText recpt = (EditText) findViewById(R.id.edittext_cheque_chequedate);
                receiptdate = recpt.getText().toString();

                if (result2.equals("Fixed") | result2.equals("")) {
                    if (editxt_amttobepaid.getText().toString().trim().length() == 0) {
                        Toast.makeText(Payment.this, "Enter amt to be paid",
                                Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(editxt_amttobepaid.getText().toString()) == Double.parseDouble("0.0")) {
                        Toast.makeText(Payment.this, "Enter valid Details",
                                Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(editxt_amttobepaid.getText().toString()) <= Double.parseDouble(unpaidamttxt.getText().toString().replace("Rs ", ""))) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Payment.this);

                        alertDialogBuilder.setMessage("Are you sure to continue for payment?");

                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Sends the installment amount and the typed amount; the
                                        // RD task derives the installment count by dividing them.
                                        new BackgroundTaskForRDLateFeeCalculation().execute(installtxt.getText().toString().replace("Rs ", ""), editxt_amttobepaid.getText().toString());
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling hides pay, so an amount that was not recalculated
                                // cannot be paid from this state.
                                pay.setVisibility(View.GONE);
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show alert
                        alertDialog.show();
                    } else {
                        Toast.makeText(Payment.this, "Enter valid Details",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        pay = (Button) findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText recpt = (EditText) findViewById(R.id.edittext_cheque_chequedate);
                receiptdate = recpt.getText().toString();
                // The late fee shown is either the stored value set in onCreate or the one written
                // by the last calculation. It is subtracted from the total to get the amount paid
                // against installments.
                TextView txtlatefee = (TextView) findViewById(R.id.txt_latefee);
                // an empty amount is reported by the checks below
                Double netamt = edittxt_totalamt.getText().toString().trim().length() == 0 ? 0.0
                        : Double.parseDouble(edittxt_totalamt.getText().toString()) - Double.parseDouble(txtlatefee.getText().toString());

                // Fixed and empty details2 share this check, Non Fixed has its own branch below,
                // and any other value leaves the click without effect.
                if (result2.equals("Fixed") | result2.equals("")) {
                    if (edittxt_totalamt.getText().toString().trim().length() == 0) {
                        Toast.makeText(Payment.this, "Enter Amount",
                                Toast.LENGTH_SHORT).show();
                    } else if (netamt == Double.parseDouble("0.0")) {
                        Toast.makeText(Payment.this, "Enter valid amount",
                                Toast.LENGTH_SHORT).show();
                    } else if (((netamt % Double.parseDouble(depamt) == 0) | (netamt == Double.parseDouble(depamt))) && ((netamt == Double.parseDouble(sharedtotalunpaidamt)) | (netamt < Double.parseDouble(sharedtotalunpaidamt)))) {

                        // totalamt carries the net amount to the payment request, where it is sent
                        // as both TotalAmount and nettotalamount, and to the receipt printers,
                        // which add the late fee back.
                        totalamt = String.valueOf(netamt);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Payment.this);

                        alertDialogBuilder.setMessage("Are you sure to make the payment?");

                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        // The payment mode is the text of the checked radio
                                        // button. The print paths compare it with "Cheque" to
                                        // decide whether the bank name and cheque number lines
                                        // appear.
                                        RadioGroup rg = (RadioGroup) findViewById(R.id.myRadioGroup);
                                        int selectedId = rg.getCheckedRadioButtonId();
                                        RadioButton payadbtn = (RadioButton) findViewById(selectedId);
                                        String paymode1 = payadbtn.getText().toString();

                                        TextView txtpaymode = (TextView) findViewById(R.id.txtpaymode);
                                        String paymode = txtpaymode.getText().toString();
                                        EditText txtbnkname = (EditText) findViewById(R.id.editxt_bankname);
                                        String bankname = txtbnkname.getText().toString();
                                        EditText txtchqno = (EditText) findViewById(R.id.editxt_chequeno);
                                        String chequeno = txtchqno.getText().toString();

                                        // These values are saved before the task starts because
                                        // BackgroundTaskForPayment and the receipt printers read
                                        // the mode, bank and cheque number back from preferences.
                                        // apply updates the in-memory preferences at once, so the
                                        // task sees the new values even while the disk write is
                                        // still pending.
                                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor payeditor = sharedPreferences.edit();
                                        payeditor.putString("paymode", paymode1);
                                        payeditor.putString("bankname", bankname);
                                        payeditor.putString("chequeno", chequeno);
                                        payeditor.apply();

                                        new BackgroundTaskForPayment().execute();
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show alert
                        alertDialog.show();
                    } else {
                        Toast.makeText(Payment.this, "Enter valid amount",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (result2.equals("Non Fixed")) {
                    // Non Fixed needs only a nonzero total; it has no multiple-of-installment
                    // check and no unpaid limit.
                    if (edittxt_totalamt.getText().toString().equals("")) {
                        Toast.makeText(Payment.this, "Enter  amount",
                                Toast.LENGTH_SHORT).show();
                    } else if (Double.parseDouble(edittxt_totalamt.getText().toString()) == Double.parseDouble("0.0")) {
                        Toast.makeText(Payment.this, "Enter valid amount",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // As in the fixed path above, totalamt keeps the entered amount without
                        // the late fee that the total field was filled with.
                        totalamt = String.valueOf(Double.parseDouble(edittxt_totalamt.getText().toString()) - Double.parseDouble(txtlatefee.getText().toString()));
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Payment.this);

                        alertDialogBuilder.setMessage("Are you sure to make the payment?");

                        alertDialogBuilder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {

                                        RadioGroup rg = (RadioGroup) findViewById(R.id.myRadioGroup);
                                        int selectedId = rg.getCheckedRadioButtonId();
                                        RadioButton payadbtn = (RadioButton) findViewById(selectedId);
                                        String paymode1 = payadbtn.getText().toString();

                                        EditText txtbnkname = (EditText) findViewById(R.id.editxt_bankname);
                                        String bankname = txtbnkname.getText().toString();
                                        EditText txtchqno = (EditText) findViewById(R.id.editxt_chequeno);
                                        String chequeno = txtchqno.getText().toString();

                                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor payeditor = sharedPreferences.edit();
                                        payeditor.putString("paymode", paymode1);
                                        payeditor.putString("bankname", bankname);
                                        payeditor.putString("chequeno", chequeno);
                                        payeditor.apply();

                                        new BackgroundTaskForPayment().execute();
                                    }
                                });

                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show alert
                        alertDialog.show();
                    }
                }
            }
        });


        ImageView view1 = (ImageView) findViewById(R.id.changechequeDate);

        Output = (EditText) findViewById(R.id.edittext_cheque_chequedate);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The receipt date starts as the application date. The icon listener below resets the
        // field to that same value, undoing any manual edit.
        Output.setText(appdate);
        ImageView setdate = (ImageView) findViewById(R.id.changechequeDate);
        setdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Output.setText(appdate);
            }
        });


        try {
            // Sets up the ePOS2 library's own log output to device storage at the low log level. A
            // failure is shown through ShowMsg, and the rest of the screen is unaffected.
            com.epson.epos2.Log.setLogSettings(mContext, com.epson.epos2.Log.PERIOD_TEMPORARY, com.epson.epos2.Log.OUTPUT_STORAGE, null, 0, 1, com.epson.epos2.Log.LOGLEVEL_LOW);
        } catch (Exception e) {
            ShowMsg.showException(e, "setLogSettings", mContext);
        }

        // mEditTarget gets its text only from bluetoothadd, so the ePOS2 path connects to whatever
        // device the printer service last reported.
        mEditTarget = (EditText) findViewById(R.id.edtTarget);
    }

    /**
     * Only afterTextChanged acts. Every change to amount-to-be-paid hides pay until a successful
     * RD calculation shows it again.
     */
    private TextWatcher textWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pay.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Form-encodes one query value and turns the plus signs URLEncoder uses for spaces into %20;
     * for example "A 12" becomes "A%2012". String.valueOf turns a null value into the text "null".
     * UTF-8 is a charset every Java platform supports, so the wrapped exception is not expected.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reports whether write access to external storage is already granted; checklogo checks this
     * before printing the logo file on Android M and later.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    // Requesting permission
    private void requestPermission() {
        // When the system asks for a rationale, only a toast is shown and no request is made.
        // Otherwise the request goes out, and its answer comes back to onRequestPermissionsResult
        // under PERMISSION_REQUEST_CODE.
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
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Each navigation handler starts the target screen and finishes this one, so the payment form
     * is not left on the back stack.
     */
    public void payment_back(View view) {
        Intent intent = new Intent(Payment.this, Account.class);
        startActivity(intent);
        finish();
    }

    public void payment_home(View view) {
        Intent home = new Intent(Payment.this, Home.class);
        startActivity(home);
        finish();
    }

    public void payment_logout(View view) {
        new Logoutlo(Payment.this).logoutlo();
    }

    /**
     * Writes day/month/year into the receipt-date field with the month exactly as passed in.
     */
    private void showDate(int year, int month, int day) {
        Output.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
    }

    /**
     * The lint check is suppressed because this fragment is an inner class tied to the activity;
     * it writes the picked date into the activity's Output field.
     */
    @SuppressLint("ValidFragment")
    public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker opens on today's date, not on the date already in the field.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, yy, mm, dd);

        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // DatePicker months start at 0, so one is added before formatting; picking the third
            // month arrives as mm 2 and is written as 3.
            populateSetDate(yy, mm + 1, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            Output.setText(day + "/" + month + "/" + year);
        }
    }

    /**
     * Fetches the receipt details for one receipt number and stores them in the member fields read
     * by the receipt printers. BackgroundTaskForPayment starts it with the number the payment call
     * returned.
     */
    class PigmyPrintReceipt extends AsyncTask<String, Void, String> {
        private String recpt;

        /**
         * The receipt number is held in the task so doInBackground can send it.
         */
        private PigmyPrintReceipt(String recptno) {
            this.recpt = recptno;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Writes the shared progressDialog field; each task's onPostExecute dismisses whatever
            // dialog the field holds at that moment.
            progressDialog = new ProgressDialog(Payment.this);
            progressDialog.setTitle("getting printing details");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String s;
            try {
                SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                // currentdate is the application date from preferences, not the receipt-date field
                // on screen.
                String  receiptdate = sharedPreferences.getString("appdate", "");
                Log.e("rec", recpt);
                // The endpoint is the configured base URL with the method name appended directly.
                String uri = getString(R.string.loginUrl).concat("PigmyPrintReceipt");
                URL url = new URL(uri);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream os = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The POST body is form-encoded with three keys, receiptno, currentdate and
                // appkey, each key and value passed through URLEncoder.
                String Data = URLEncoder.encode("receiptno", "UTF-8") + "=" + URLEncoder.encode(recpt, "UTF-8") + "&" + URLEncoder.encode("currentdate", "UTF-8") + "=" + URLEncoder.encode(receiptdate, "UTF-8") + "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                // The response is decoded as ISO-8859-1 and its lines are joined without
                // separators, which is enough for the single JSON array expected back.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                s = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("print recpt", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
            } catch (Exception ex) {
                // Any network or IO failure returns null, and onPostExecute shows "Error". The
                // member fields then keep their earlier values, which are null before the first
                // successful fetch.
                s = null;
                ex.printStackTrace();
            }

            return s;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();


            if (result != null) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // Only the first object of the array is read; its values overwrite the receipt
                    // fields.
                    JSONObject jsonObj = jsonArray.getJSONObject(0);

                    member_no = jsonObj.getString("MEMNUB");
                    deposit_date = jsonObj.getString("date");
                    ac_no = jsonObj.getString("policyno");
                    member_name = jsonObj.getString("Membername");
                    recpt_no = jsonObj.getString("receiptno");
                    plan_name = jsonObj.getString("Planname");
                    amt_paid_till_now = jsonObj.getString("ws_totalpaidamount");
                    current_deposit_amt = jsonObj.getString("CurrentAmount");
                    advisor_code = jsonObj.getString("AgtNub");
                    advisor_name = jsonObj.getString("Agentname");
                    total_amt = jsonObj.getString("AgtNub");


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else {
                Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Asks the server for the late fee on a number of whole installments and, on success, writes
     * the late fee, day count and new total to the form and shows pay. It is started from the
     * installment-count confirmation dialog.
     */
    public class BackgroundTaskForLateFeeCalculation extends AsyncTask<String, String, JSONArray> {

        private String LateFeeAPI;
        private JSONArray jsonArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks the form until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(Payment.this);
            progressDialog.setTitle("Calculating");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONArray doInBackground(String... args) {
            SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            String policyno = sharedPreferences.getString("policyno", "");
            String BRNCOD = sharedPreferences.getString("brncod", "");

            Double emiamount = Double.parseDouble(args[0]);

            // args[1] has to be whole-number text, since it is parsed with Integer.parseInt.
            int insttobepaid = Integer.parseInt(args[1]);

            // The total sent is count times installment; for example, 3 and 100.0 give 300.0.
            Double totalamount = insttobepaid * emiamount;
            // rctdate is read from the field the button handler filled just before confirming.
            String rctdate = receiptdate;

            // This is a GET request whose query parameters are joined by "&&". The numbers are
            // appended as Java prints doubles, such as 100.0 and 300.0, and the text values go
            // through encodeQueryValue.
            LateFeeAPI = Payment.this.getResources().getString(R.string.loginUrl) +
                    "CalculateLateFees" + "?policyno=" + encodeQueryValue(policyno) + "&&emiamount=" + emiamount + "&&totalamount=" + totalamount + "&&paiddate=" +
                    encodeQueryValue(rctdate) + "&&recordcount=" + insttobepaid + "&&branchid=" + encodeQueryValue(BRNCOD) + "&&appkey=" +
                    getResources().getString(R.string.appkey);

            // Only the parts added without encoding, the base URL and the appkey, can still hold
            // spaces here, since encodeQueryValue already wrote encoded spaces as %20.
            LateFeeAPI = LateFeeAPI.replaceAll(" ", "%20");
            Log.e("pigmyAPI", LateFeeAPI);
            Log.e("policyno", policyno);
            Log.e("emiamount", emiamount.toString());
            Log.e("receiptdate", receiptdate);
            Log.e("totalamount", totalamount.toString());
            Log.e("rctdate", rctdate);
            Log.e("recordcount", String.valueOf(insttobepaid));
            Log.e("BRNCOD", BRNCOD);
            try {

                // Any exception from the request is logged and leaves jsonArray null, which
                // onPostExecute reports as an error.
                jsonArray = new JSONParserGETRequest().makeRequestForJSONArray(LateFeeAPI);

            } catch (Exception e) {
                Log.e("Exception Login Parse:", e.toString());
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            progressDialog.dismiss();
            Log.e("payment", String.valueOf(jsonArray));
            // A missing response hides pay so no payment goes ahead without a calculated late fee.
            if (jsonArray == null) {
                Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                pay.setVisibility(View.GONE);
                return;
            }
            JSONObject jsonObject = null;

            try {

                jsonObject = jsonArray.getJSONObject(0);

                // A first object carrying "Pos" is a server message. The multiple-of-EMI text gets
                // its own toast, every other message shows "Error", and each of these cases hides
                // pay.
                if (jsonObject.has("Pos")) {
                    String recptno = jsonObject.getString("Pos");
                    Log.e("recptno", recptno);
                    if (recptno.contains("Error")) {
                        Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                        pay.setVisibility(View.GONE);
                    } else if (recptno.contains("Pay Amount should be Multiples of EMI Amount !!")) {
                        Toast.makeText(Payment.this, "Pay Amount should be Multiples of EMI Amount !!", Toast.LENGTH_SHORT).show();
                        pay.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                        pay.setVisibility(View.GONE);
                    }
                } else {

                    String latefee = "", noofdays = "";

                    JSONObject jsonObj;

                    // If several objects come back, the values from the last one are kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObj = jsonArray.getJSONObject(i);

                        latefee = jsonObj.optString("Totalletfeesamount");
                        noofdays = jsonObj.optString("datedifference");

                    }

                    // The net amount is installments times installment amount plus the late fee.
                    // For example, 3 × 100.0 with late fee "25" gives 325.0, which is written into
                    // the disabled total field.
                    Double emi = Double.parseDouble(editxt_insttobepaid.getText().toString()) * Double.parseDouble(installtxt.getText().toString().replace("Rs ", ""));
                    Double netamt = emi + Double.parseDouble(latefee);
                    Log.e("latefee", latefee);
                    Log.e("netamt", netamt.toString());

                    TextView txt_latefee = (TextView) findViewById(R.id.txt_latefee);
                    EditText editxt_enteramt = (EditText) findViewById(R.id.editxt_enteramt);

                    txt_noofdays.setText(noofdays);
                    txt_latefee.setText(latefee);

                    editxt_enteramt.setText(netamt.toString());
                    // Pay becomes visible only here and in the RD task, after a successful
                    // calculation.
                    pay.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // A JSON error leaves pay in whatever state it already had.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same late-fee request as the installment-count task, but started from an amount. It derives
     * the installment count itself and keeps its progress dialog in RDprogressDialog instead of
     * the shared one.
     */
    public class BackgroundTaskForRDLateFeeCalculation extends AsyncTask<String, String, JSONArray> {

        private String LateFeeAPI;
        private JSONArray jsonArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any RD dialog left from an earlier run is dismissed and replaced, so
            // RDprogressDialog tracks at most one dialog.
            if (RDprogressDialog != null) {
                RDprogressDialog.dismiss();
                RDprogressDialog = null;
            }

            RDprogressDialog = new ProgressDialog(Payment.this);
            RDprogressDialog.setTitle("Processing..");
            RDprogressDialog.setMessage("please wait..");
            RDprogressDialog.setCancelable(false);
            RDprogressDialog.show();
        }

        @Override
        protected JSONArray doInBackground(String... args) {
            SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            String policyno = sharedPreferences.getString("policyno", "");
            String BRNCOD = sharedPreferences.getString("brncod", "");

            Double emiamount = Double.parseDouble(args[0]);
            Double totalamount = Double.parseDouble(args[1]);

            // The installment count is the amount divided by the installment, cut to an int. For
            // example, 350.0 / 100.0 is 3.5 and is sent as recordcount 3, while totalamount stays
            // 350.0.
            Double gettotinst = totalamount / emiamount;
            int insttobepaid = gettotinst.intValue();

            String rctdate = receiptdate;

            LateFeeAPI = Payment.this.getResources().getString(R.string.loginUrl) +
                    "CalculateLateFees" + "?policyno=" + encodeQueryValue(policyno) + "&&emiamount=" + emiamount + "&&totalamount=" + totalamount + "&&paiddate=" +
                    encodeQueryValue(rctdate) + "&&recordcount=" + insttobepaid + "&&branchid=" + encodeQueryValue(BRNCOD) + "&&appkey=" +
                    getResources().getString(R.string.appkey);

            LateFeeAPI = LateFeeAPI.replaceAll(" ", "%20");
            Log.e("pigmyAPI", LateFeeAPI);
            Log.e("policyno", policyno);
            Log.e("emiamount", emiamount.toString());
            Log.e("receiptdate", receiptdate);
            Log.e("totalamount", totalamount.toString());
            Log.e("rctdate", rctdate);
            Log.e("recordcount", String.valueOf(insttobepaid));
            Log.e("BRNCOD", BRNCOD);
            try {
                jsonArray = new JSONParserGETRequest().makeRequestForJSONArray(LateFeeAPI);
            } catch (Exception e) {
                Log.e("Exception Login Parse:", e.toString());
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            RDprogressDialog.dismiss();
            Log.e("payment", String.valueOf(jsonArray));
            if (jsonArray == null) {
                Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                pay.setVisibility(View.GONE);
                return;
            }
            JSONObject jsonObject = null;

            try {

                jsonObject = jsonArray.getJSONObject(0);

                // The same server messages as in the installment-count task hide pay and show a
                // toast.
                if (jsonObject.has("Pos")) {
                    String recptno = jsonObject.getString("Pos");
                    Log.e("recptno", recptno);
                    if (recptno.contains("Error")) {
                        Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                        pay.setVisibility(View.GONE);
                    } else if (recptno.contains("Pay Amount should be Multiples of EMI Amount !!")) {
                        Toast.makeText(Payment.this, "Pay Amount should be Multiples of EMI Amount !!", Toast.LENGTH_SHORT).show();
                        pay.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                        pay.setVisibility(View.GONE);
                    }
                } else {


                    String latefee = "", noofdays = "";

                    JSONObject jsonObj;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObj = jsonArray.getJSONObject(i);

                        latefee = jsonObj.optString("Totalletfeesamount");
                        noofdays = jsonObj.optString("datedifference");

                    }

                    // The RD net amount starts from the typed amount itself; 350 plus a late fee
                    // of "25" gives 375.0.
                    Double emi = Double.parseDouble(editxt_amttobepaid.getText().toString());
                    Double netamt = emi + Double.parseDouble(latefee);
                    Log.e("latefee", latefee);
                    Log.e("netamt", netamt.toString());

                    TextView txt_latefee = (TextView) findViewById(R.id.txt_latefee);
                    EditText editxt_enteramt = (EditText) findViewById(R.id.editxt_enteramt);

                    txt_noofdays.setText(noofdays);
                    txt_latefee.setText(latefee);

                    editxt_enteramt.setText(netamt.toString());
                    pay.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the payment to the pigmy or RD endpoint. On success it starts the receipt-detail fetch
     * and opens the device picker and the receipt dialog. It reads totalamt and receiptdate from
     * the activity, as set by the pay button.
     */
    public class BackgroundTaskForPayment extends AsyncTask<String, String, JSONArray> {

        private String pigmyAPI;
        private JSONArray jsonArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog keeps the form from being submitted twice while the
            // request runs.
            progressDialog = new ProgressDialog(Payment.this);
            progressDialog.setTitle("Paying");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONArray doInBackground(String... args) {
            SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            String policyno = sharedPreferences.getString("policyno", "");
            String plantype = sharedPreferences.getString("fixedtype", "");
            String planid = sharedPreferences.getString("planid", "");
            String InstallmentAmount = sharedPreferences.getString("depamt", "");
            String RenewalPaidid = sharedPreferences.getString("renewalPaidid", "");
            String BRNCOD = sharedPreferences.getString("brncod", "");
            String memnub = sharedPreferences.getString("membnum", "");
            String caaccountno = sharedPreferences.getString("ccaano", "");
            String agentno = sharedPreferences.getString("agentno", "");

            // paydetails is the same preferences file; it holds the mode, bank and cheque number
            // the pay dialog saved just before this task started.
            SharedPreferences paydetails = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
            String paymode = paydetails.getString("paymode", "");
            String bankname = paydetails.getString("bankname", "");
            String chequeno = paydetails.getString("chequeno", "");

            // The late fee shown on screen is sent as finecharge, beside the net amount in
            // totalamt.
            TextView txtlatefee = (TextView) findViewById(R.id.txt_latefee);

            // Pigmy and RD call different endpoints with the same parameters; both send totalamt
            // as TotalAmount and as nettotalamount.
            if (result.equals("Pigmy")) {
                pigmyAPI = getResources().getString(R.string.loginUrl) +
                        "PaidPigmyinstallment" + "?policyno=" + encodeQueryValue(policyno) + "&&plantype=" + encodeQueryValue(plantype) + "&&receiptdate=" +
                        encodeQueryValue(receiptdate) + "&&planid=" + encodeQueryValue(planid) + "&&InstallmentAmount=" + encodeQueryValue(InstallmentAmount) + "&&TotalAmount=" + encodeQueryValue(totalamt) + "&&" +
                        "RenewalPaidid=" + encodeQueryValue(RenewalPaidid) + "&&nettotalamount=" + encodeQueryValue(totalamt) + "&&BRNCOD=" + encodeQueryValue(BRNCOD) + "&&memnub=" + encodeQueryValue(memnub) + "&&caaccountno=" + encodeQueryValue(caaccountno) + "&&agentno=" + encodeQueryValue(agentno) + "&&paymentmode=" + encodeQueryValue(paymode) + "&&bankname=" + encodeQueryValue(bankname) + "&&chequeno=" + encodeQueryValue(chequeno) + "&&finecharge=" + encodeQueryValue(txtlatefee.getText().toString()) + "&&appkey=" + getResources().getString(R.string.appkey);

            } else if (result.equals("RD")) {
                pigmyAPI = getResources().getString(R.string.loginUrl) +
                        "PaidRDinstallment" + "?policyno=" + encodeQueryValue(policyno) + "&&plantype=" + encodeQueryValue(plantype) + "&&receiptdate=" +
                        encodeQueryValue(receiptdate) + "&&planid=" + encodeQueryValue(planid) + "&&InstallmentAmount=" + encodeQueryValue(InstallmentAmount) + "&&TotalAmount=" + encodeQueryValue(totalamt) + "&&" +
                        "RenewalPaidid=" + encodeQueryValue(RenewalPaidid) + "&&nettotalamount=" + encodeQueryValue(totalamt) + "&&BRNCOD=" + encodeQueryValue(BRNCOD) + "&&memnub=" + encodeQueryValue(memnub) + "&&caaccountno=" + encodeQueryValue(caaccountno) + "&&agentno=" + encodeQueryValue(agentno) + "&&paymentmode=" + encodeQueryValue(paymode) + "&&bankname=" + encodeQueryValue(bankname) + "&&chequeno=" + encodeQueryValue(chequeno) + "&&finecharge=" + encodeQueryValue(txtlatefee.getText().toString()) + "&&appKey=" + getResources().getString(R.string.appkey);

            }


            // As in the late-fee tasks, this only affects the unencoded base URL and appkey.
            pigmyAPI = pigmyAPI.replaceAll(" ", "%20");
            Log.e("pigmyAPI", pigmyAPI);
            Log.e("policyno", policyno);
            Log.e("plantype", plantype);
            Log.e("receiptdate", receiptdate);
            Log.e("planid", planid);
            Log.e("InstallmentAmount", InstallmentAmount);
            Log.e("TotalAmount", totalamt);
            Log.e("RenewalPaidid", RenewalPaidid);
            Log.e("nettotalamount", totalamt);
            Log.e("BRNCOD", BRNCOD);
            Log.e("memnub", memnub);
            Log.e("caaccountno", caaccountno);
            Log.e("agentno", agentno);

            try {

                jsonArray = new JSONParserGETRequest().makeRequestForJSONArray(pigmyAPI);

            } catch (Exception e) {
                Log.e("Exception Login Parse:", e.toString());
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);

            progressDialog.dismiss();
            Log.e("payment", String.valueOf(jsonArray));
            if (jsonArray == null) {
                Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                // Pos holds either the new receipt number or a server message. The receipt-detail
                // fetch is started for any Pos value, before the message checks below.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String recptno = jsonObject.getString("Pos");

                new PigmyPrintReceipt(recptno).execute();

                if (recptno.contains("Error")) {
                    Toast.makeText(Payment.this, "Error", Toast.LENGTH_SHORT).show();
                } else if (recptno.contains("Insufficent Balance !!")) {
                    Toast.makeText(Payment.this, "Insufficent Balance !!", Toast.LENGTH_SHORT).show();
                } else {
                    // On success the device picker opens and the full-screen receipt dialog is
                    // shown; the receipt fields are filled when PigmyPrintReceipt finishes.
                    mBtp.showDeviceList(Payment.this);

                    initatedialog();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle callback is forwarded to the printer service so it follows the activity's
        // pause, resume and destroy.
        mBtp.onActivityPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mBtp.onActivityResume();
        DebugLog.logTrace("onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {

        mBtp.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to the printer service together with this activity.
        mBtp.onActivityResult(requestCode, resultCode, data, this);
    }

    /**
     * Shows the full-screen dialog that follows a successful payment. Its print button chooses a
     * printer path by BT_Type, and leaving goes back to the account screen. The dialog cannot be
     * cancelled, so only its buttons close it.
     */
    private void initatedialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        // requestFeature has to be called before setContentView, which Android rejects otherwise,
        // so the no-title flag is set first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.getWindow()
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(getLayoutInflater().inflate(R.layout.custom,
                null));


        Button make_payment = (Button) dialog.findViewById(R.id.new_payment);
        // Starting a new payment returns to the account screen and finishes this one, dropping the
        // form state.
        make_payment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Payment.this, Account.class);
                startActivity(intent);
                finish();
            }
        });

        Button print = (Button) dialog.findViewById(R.id.print);
        print.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String bt_type = sp.getString("BT_Type", "");
                // BT_Type "4" runs the ePOS2 build, connect and send sequence, "3" prints through
                // the NGX printer, and any other value, including an unset one, prints through
                // mBtp. The ePOS2 result is ignored because failures are already shown through
                // ShowMsg.
                if(bt_type.equals("4")) {
                    if (!Payment.this.runPrintReceiptSequence()) {
                        // Do nothing.
                    }
                } else if(bt_type.equals("3")){
                    sendnixdateq();
                }
                else {
                    senddateq();
                }
            }
        });

        // Close behaves like new payment: back to the account screen and finish.
        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Payment.this, Account.class);
                startActivity(intent);
                finish();
            }
        });

        // Reopens the printer service's device list so another printer can be chosen without
        // leaving the dialog.
        Button conn = (Button) dialog.findViewById(R.id.conn);
        conn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtp.showDeviceList(Payment.this);
            }
        });

        SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String col = sharedPreferences.getString("color", "");
        if (!col.equals("")) {
            make_payment.setBackgroundColor(Color.parseColor(col));
            print.setBackgroundColor(Color.parseColor(col));
            conn.setBackgroundColor(Color.parseColor(col));

        }

        dialog.show();
    }

    /**
     * Prints the logo image from device storage through mBtp before the receipt. Any exception
     * opens a dialog that lets the user print the receipt without the logo.
     */
    private void checklogo() {
        try {


            // From Android M on, storage access is a runtime permission, so the image prints only
            // once it is granted; otherwise the permission is requested and the receipt is not
            // printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission()) {

                    // The image path is fixed; printImage receives the path part of this Uri.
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
                senddateq();
            }


        } catch (Exception e) {
            // The Yes button prints the receipt text alone, and No leaves everything as it was.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Logo Error !!");
            builder.setMessage("Please paste the logo in phone internal storage. Print Anyway");
            builder.setCancelable(false);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    senddateq();

                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing

                }
            });

            builder.create();
            builder.show();


            e.printStackTrace();
        }

    }

    /**
     * Prints the payment receipt through mBtp as separate blocks. Each block is one
     * printUnicodeText call with its own paint and alignment, and the blocks come out in the order
     * of the calls at the end.
     */
    private void senddateq() {


        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(true);
        tp.setTextSize(25f);

        TextPaint branch_franchise = new TextPaint();
        branch_franchise.setColor(Color.BLACK);
        branch_franchise.setFakeBoldText(true);
        branch_franchise.setTextSize(20f);

        TextPaint rec_no = new TextPaint();
        rec_no.setColor(Color.BLACK);
        rec_no.setFakeBoldText(true);
        rec_no.setTextSize(20f);

        TextPaint coll_name = new TextPaint();
        coll_name.setColor(Color.BLACK);
        coll_name.setFakeBoldText(true);
        coll_name.setTextSize(20f);

        TextPaint cust_name = new TextPaint();
        cust_name.setColor(Color.BLACK);
        cust_name.setFakeBoldText(true);
        cust_name.setTextSize(20f);

        TextPaint cust_id = new TextPaint();
        cust_id.setColor(Color.BLACK);
        cust_id.setFakeBoldText(true);
        cust_id.setTextSize(20f);

        TextPaint loannopaint = new TextPaint();
        loannopaint.setColor(Color.BLACK);
        loannopaint.setFakeBoldText(true);
        loannopaint.setTextSize(20f);

        TextPaint install = new TextPaint();
        install.setColor(Color.BLACK);
        install.setFakeBoldText(true);
        install.setTextSize(20f);

        TextPaint emi = new TextPaint();
        emi.setColor(Color.BLACK);
        emi.setFakeBoldText(true);
        emi.setTextSize(20f);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20f);

        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(19f);

        // The mode, bank and cheque number are the values the pay dialog saved.
        SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String paymode = sharedPreferences.getString("paymode", "");
        String bankname = sharedPreferences.getString("bankname", "");
        String chequeno = sharedPreferences.getString("chequeno", "");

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

        TextView txtlatefee = (TextView) findViewById(R.id.txt_latefee);
        // The late fee is parsed from the screen, so the receipt shows the fee from the last
        // calculation.
        Double latefee = Double.parseDouble(txtlatefee.getText().toString());
        // The printed deposit amount is the net amount plus the late fee; totalamt "200.0" with a
        // late fee of 40 prints "Rs. 240.0".
        Double netamt = Double.parseDouble(totalamt) + latefee;

            BILL0 = BILL0 + ("\n");
            BILL0 = BILL0 + (getResources().getString(R.string.print_title)) + "\n";
            BILL1 = BILL1 + ("MEMBER NO.                 :  " + member_no) + "\n";
            BILL2 = BILL2 + ("DEPOSIT DATE.             :  " + deposit_date) + "\n";
            BILL3 = BILL3 + ("A/C NO                            :  " + ac_no) + "\n";
            BILL4 = BILL4 + ("MEMEBER NAME         :  " + member_name) + "\n";
            BILL5 = BILL5 + ("RECEIPT NO.                  :  " + recpt_no) + "\n";
            BILL6 = BILL6 + ("PLAN NAME                   :  " + plan_name) + "\n";
            BILL7 = BILL7 + ("AMT PAID TILL NOW    :  " + "Rs. " + amt_paid_till_now) + "\n";
            BILL8 = BILL8 + ("CURRENT DEPOSIT AMT  :  " + "Rs. " + netamt.toString() + "\n");
            BILL9 = BILL9 + ("ADVISOR CODE               :  " + advisor_code + "\n\n");
            BILL9 = BILL9 + ("ADVISOR NAME             :  " + advisor_name) + "\n";
            BILL14 = BILL14 + ("PAYMENT MODE            :  " + paymode) + "\n";
            Log.e("paymode0", paymode);
        // Bank and cheque lines are built and printed only when the mode text is exactly "Cheque".
        if (paymode.equals("Cheque")) {
            Log.e("paymode", paymode);
            BILL15 = BILL15 + ("BANK NAME                   :  " + bankname) + "\n";
            BILL16 = BILL16 + ("CHEQUE NO.                   :  " + chequeno + "\n\n\n");
        }

            DateFormat df = new SimpleDateFormat("dd-MM-20yy");
            df.format(new Date());

            BILL10 = BILL10 + ("SIGNATURE") + "\n";
            BILL11 = BILL11 + ("THANK YOU FOR MAKING THE PAYMENT") + "\n";
            BILL12 = BILL12 + ("--------------------------------");
            BILL13 = BILL13 + ("\n\n");

            // The title is centred; the detail lines use normal alignment.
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
            mBtp.printUnicodeText(BILL14, Layout.Alignment.ALIGN_NORMAL, recp_date);
        if (paymode.equals("Cheque")) {
            Log.e("paymode1", paymode);
            mBtp.printUnicodeText(BILL15, Layout.Alignment.ALIGN_NORMAL, recp_date);
            mBtp.printUnicodeText(BILL16, Layout.Alignment.ALIGN_NORMAL, recp_date);
        }
            // SIGNATURE uses the opposite alignment, which puts it on the other side from the
            // detail lines.
            mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
            mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
            mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
            mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);

    }
    /**
     * Prints the same receipt as senddateq, block for block, through the NGX printer instead of
     * mBtp.
     */
    private void sendnixdateq() {


        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(true);
        tp.setTextSize(25f);

        TextPaint branch_franchise = new TextPaint();
        branch_franchise.setColor(Color.BLACK);
        branch_franchise.setFakeBoldText(true);
        branch_franchise.setTextSize(20f);

        TextPaint rec_no = new TextPaint();
        rec_no.setColor(Color.BLACK);
        rec_no.setFakeBoldText(true);
        rec_no.setTextSize(20f);

        TextPaint coll_name = new TextPaint();
        coll_name.setColor(Color.BLACK);
        coll_name.setFakeBoldText(true);
        coll_name.setTextSize(20f);

        TextPaint cust_name = new TextPaint();
        cust_name.setColor(Color.BLACK);
        cust_name.setFakeBoldText(true);
        cust_name.setTextSize(20f);

        TextPaint cust_id = new TextPaint();
        cust_id.setColor(Color.BLACK);
        cust_id.setFakeBoldText(true);
        cust_id.setTextSize(20f);

        TextPaint loannopaint = new TextPaint();
        loannopaint.setColor(Color.BLACK);
        loannopaint.setFakeBoldText(true);
        loannopaint.setTextSize(20f);

        TextPaint install = new TextPaint();
        install.setColor(Color.BLACK);
        install.setFakeBoldText(true);
        install.setTextSize(20f);

        TextPaint emi = new TextPaint();
        emi.setColor(Color.BLACK);
        emi.setFakeBoldText(true);
        emi.setTextSize(20f);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20f);

        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(19f);

        SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String paymode = sharedPreferences.getString("paymode", "");
        String bankname = sharedPreferences.getString("bankname", "");
        String chequeno = sharedPreferences.getString("chequeno", "");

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

        TextView txtlatefee = (TextView) findViewById(R.id.txt_latefee);
        Double latefee = Double.parseDouble(txtlatefee.getText().toString());
        Double netamt = Double.parseDouble(totalamt) + latefee;

        BILL0 = BILL0 + ("\n");
        BILL0 = BILL0 + (getResources().getString(R.string.print_title)) + "\n";
        BILL1 = BILL1 + ("MEMBER NO.                 :  " + member_no) + "\n";
        BILL2 = BILL2 + ("DEPOSIT DATE.             :  " + deposit_date) + "\n";
        BILL3 = BILL3 + ("A/C NO                            :  " + ac_no) + "\n";
        BILL4 = BILL4 + ("MEMEBER NAME         :  " + member_name) + "\n";
        BILL5 = BILL5 + ("RECEIPT NO.                  :  " + recpt_no) + "\n";
        BILL6 = BILL6 + ("PLAN NAME                   :  " + plan_name) + "\n";
        BILL7 = BILL7 + ("AMT PAID TILL NOW    :  " + "Rs. " + amt_paid_till_now) + "\n";
        BILL8 = BILL8 + ("CURRENT DEPOSIT AMT  :  " + "Rs. " + netamt.toString() + "\n");
        BILL9 = BILL9 + ("ADVISOR CODE               :  " + advisor_code + "\n\n");
        BILL9 = BILL9 + ("ADVISOR NAME             :  " + advisor_name) + "\n";
        BILL14 = BILL14 + ("PAYMENT MODE            :  " + paymode) + "\n";
        Log.e("paymode0", paymode);
        if (paymode.equals("Cheque")) {
            Log.e("paymode", paymode);
            BILL15 = BILL15 + ("BANK NAME                   :  " + bankname) + "\n";
            BILL16 = BILL16 + ("CHEQUE NO.                   :  " + chequeno + "\n\n\n");
        }

        DateFormat df = new SimpleDateFormat("dd-MM-20yy");
        df.format(new Date());

        BILL10 = BILL10 + ("SIGNATURE") + "\n";
        BILL11 = BILL11 + ("THANK YOU FOR MAKING THE PAYMENT") + "\n";
        BILL12 = BILL12 + ("--------------------------------");
        BILL13 = BILL13 + ("\n\n");

        // The order of calls, and the cheque-only pair, match senddateq exactly.
        mBtpNix.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtpNix.printUnicodeText(BILL1, Layout.Alignment.ALIGN_NORMAL, branch_franchise);
        mBtpNix.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtpNix.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtpNix.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtpNix.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtpNix.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL, loannopaint);
        mBtpNix.printUnicodeText(BILL7, Layout.Alignment.ALIGN_NORMAL, install);
        mBtpNix.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL, emi);
        mBtpNix.printUnicodeText(BILL9, Layout.Alignment.ALIGN_NORMAL, recp_date);
        mBtpNix.printUnicodeText(BILL14, Layout.Alignment.ALIGN_NORMAL, recp_date);
        if (paymode.equals("Cheque")) {
            Log.e("paymode1", paymode);
            mBtpNix.printUnicodeText(BILL15, Layout.Alignment.ALIGN_NORMAL, recp_date);
            mBtpNix.printUnicodeText(BILL16, Layout.Alignment.ALIGN_NORMAL, recp_date);
        }
        mBtpNix.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtpNix.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);

    }

    /**
     * Back goes to the account screen and finishes this one, just like the back and close buttons.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Account.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the mini statement for the account in preferences, fills the three parallel row
     * lists and opens the statement dialog once the last row is read.
     */
    class AccountMiniStatement extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Payment.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String s;
            try {
                SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                // depnub is the account number; spaces are removed from it before it is sent.
                String depnub = sharedPreferences.getString("depnub", "");

                String go = getString(R.string.loginUrl).concat("AccountMiniStatement");


                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                // The POST body carries Accountno and appkey, each form-encoded.
                String Data = URLEncoder.encode("Accountno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(depnub.toString().replaceAll(" ", "")), "UTF-8") + "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode("YOUR_APP_KEY", "UTF-8");
                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                // As in PigmyPrintReceipt, the lines are read as ISO-8859-1 and joined into one
                // JSON text.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                s = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("AccountMiniStatement", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
            } catch (Exception ex) {
                s = null;
                ex.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Log.e("xxxx", String.valueOf(result));
            if (result != null) {
                try {
                    JSONObject jsonObj;
                    JSONArray jarray = new JSONArray(result);
                    datelist.clear();
                    remarklist.clear();
                    amtlist.clear();
                    // For example, an array of four row objects adds four entries to each list and
                    // opens the dialog when i is 3.
                    for (int i = 0; i < jarray.length(); i++) {
                        jsonObj = jarray.getJSONObject(i);
                        // Only the first object can be a message: a "Pos" key there is shown as a
                        // toast. Any later object, with or without Pos, is taken as a row.
                        if (jsonObj.has("Pos") && i == 0) {
                            String Mess = jsonObj.optString("Pos");
                            Toast.makeText(Payment.this, Mess, Toast.LENGTH_LONG).show();
                        } else {

                            datelist.add(jsonObj.optString("dateval"));
                            remarklist.add(jsonObj.optString("remark"));
                            // The amount column joins Amount and SType with a space. getString
                            // throws when Amount, SType or Name is missing, which ends the loop
                            // through the catch below, keeping the rows already added and opening
                            // no dialog.
                            amtlist.add(jsonObj.getString("Amount") + " " + jsonObj.getString("SType"));
                            accName = jsonObj.getString("Name");

                            // The device picker and the statement dialog open once, when the last
                            // element is read as a row. A response holding only a message opens
                            // neither.
                            if (i == jarray.length() - 1) {
                                mBtp.showDeviceList(Payment.this);
                                initateminidialog();
                            }
                        }
                        Log.e("i", String.valueOf(i));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    JSONObject jsonObj;
                    // The response is parsed a second time only for the alert. getString throws
                    // when the first object has no "Pos", and the catch then skips the dialog, so
                    // the alert appears only for message responses, titled with the message.
                    JSONArray jarray = new JSONArray(result);

                    jsonObj = jarray.getJSONObject(0);
                    String pos = jsonObj.getString("Pos");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Payment.this);
                    // set title
                    alertDialogBuilder.setTitle(pos);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Enter valid A/c No.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show alert
                    alertDialog.show();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the full-screen statement dialog. Unlike the receipt dialog, its close button only
     * cancels the dialog and stays on this screen. Its print button chooses the printer path by
     * BT_Type.
     */
    private void initateminidialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        // requestFeature has to come before setContentView, as in initatedialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.getWindow()
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(getLayoutInflater().inflate(R.layout.custom1,
                null));

        Button print = (Button) dialog.findViewById(R.id.print);
        print.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String bt_type = sp.getString("BT_Type", "");
                // The same BT_Type choice as the receipt dialog: "4" for ePOS2, "3" for NGX,
                // anything else for mBtp.
                if(bt_type.equals("4")) {
                    if (!Payment.this.runPrintminiReceiptSequence()) {
                        // Do nothing.
                    }
                } else if(bt_type.equals("3")){
                    sendnixminidateq();
                }
                else{
                    sendminidateq();
                }

            }
        });

        ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button conn = (Button) dialog.findViewById(R.id.conn);
        conn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtp.showDeviceList(Payment.this);
            }
        });
        SharedPreferences sharedPreferences = Payment.this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String col = sharedPreferences.getString("color", "");
        if (!col.equals("")) {
            print.setBackgroundColor(Color.parseColor(col));
            conn.setBackgroundColor(Color.parseColor(col));
        }
        dialog.show();
    }

    /**
     * Prints the mini statement through mBtp from the parallel row lists filled by the last
     * AccountMiniStatement fetch. An empty list prints the header and footer with no rows.
     */
    private void sendminidateq() {

        SharedPreferences sharedPreferences = this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        sharedPreferences.getString("agentname", "");
        String depnub = sharedPreferences.getString("depnub", "");
        // Spaces are removed from both the account number and the holder name; "AB 12" becomes
        // "AB12".
        String accno = (depnub.toString().replaceAll(" ", ""));
        String acchldrname = (accName.toString().replaceAll(" ", ""));

        // The amount list sets the row count; the date and remark lists are read at the same
        // indexes.
        int itemsCount = amtlist.size();
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(true);
        tp.setTextSize(25f);

        TextPaint branch_franchise = new TextPaint();
        branch_franchise.setColor(Color.BLACK);
        branch_franchise.setFakeBoldText(true);
        branch_franchise.setTextSize(20f);

        TextPaint rec_no = new TextPaint();
        rec_no.setColor(Color.BLACK);
        rec_no.setFakeBoldText(true);
        rec_no.setTextSize(20f);

        TextPaint coll_name = new TextPaint();
        coll_name.setColor(Color.BLACK);
        coll_name.setFakeBoldText(true);
        coll_name.setTextSize(20f);

        TextPaint cust_name = new TextPaint();
        cust_name.setColor(Color.BLACK);
        cust_name.setFakeBoldText(true);
        cust_name.setTextSize(20f);

        TextPaint cust_id = new TextPaint();
        cust_id.setColor(Color.BLACK);
        cust_id.setFakeBoldText(true);
        cust_id.setTextSize(20f);

        TextPaint loannopaint = new TextPaint();
        loannopaint.setColor(Color.BLACK);
        loannopaint.setFakeBoldText(true);
        loannopaint.setTextSize(20f);

        TextPaint install = new TextPaint();
        install.setColor(Color.BLACK);
        install.setFakeBoldText(true);
        install.setTextSize(20f);

        TextPaint emi = new TextPaint();
        emi.setColor(Color.BLACK);
        emi.setFakeBoldText(true);
        emi.setTextSize(20f);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20f);

        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(19f);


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


        BILL0 = BILL0 + ("\n");
        BILL0 = BILL0 + (getResources().getString(R.string.print_title)) + "\n";
        BILL2 = BILL2 + ("A/c No.                      :  " + accno) + "\n";
        BILL3 = BILL3 + ("A/c Holder Name    :  " + acchldrname) + "\n\n";

        // The column header is followed by the rows block, which begins on the next line.
        BILL4 = BILL4 + ("     DATE       " + "        REMARK    " + "    AMOUNT   " + "") ;

        for (int i = 0; i < itemsCount; i++) {
            String pntdate = datelist.get(i);
            String pntremark = remarklist.get(i);
            String pntamt = amtlist.get(i);

            // A "Total Balance" row starts with tabs instead of a date, so its remark and amount
            // are pushed toward the amount column.
            if (pntremark.equals("Total Balance")) {
                BILL5 = BILL5 + ("\t\t\t\t\t" + "    " + pntremark + "     " + pntamt + "     " + "\n");
            } else {
                BILL5 = BILL5 + (pntdate + "    " + pntremark + "     " + pntamt + "     " + "\n");
            }
        }


        BILL10 = BILL10 + ("SIGNATURE") + "\n";
        BILL11 = BILL11 + ("THANK YOU") + "\n";
        BILL12 = BILL12 + ("--------------------------------");
        BILL13 = BILL13 + ("\n\n");

        // Blocks never filled stay empty strings and are still passed to printUnicodeText in this
        // order.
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
        mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);

    }
    /**
     * Prints the same statement through the NGX printer; only the blocks that receive text are
     * sent.
     */
    private void sendnixminidateq() {

        SharedPreferences sharedPreferences = this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        sharedPreferences.getString("agentname", "");
        String depnub = sharedPreferences.getString("depnub", "");
        String accno = (depnub.toString().replaceAll(" ", ""));
        String acchldrname = (accName.toString().replaceAll(" ", ""));

        int itemsCount = amtlist.size();
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setFakeBoldText(true);
        tp.setTextSize(25f);

        TextPaint branch_franchise = new TextPaint();
        branch_franchise.setColor(Color.BLACK);
        branch_franchise.setFakeBoldText(true);
        branch_franchise.setTextSize(20f);

        TextPaint rec_no = new TextPaint();
        rec_no.setColor(Color.BLACK);
        rec_no.setFakeBoldText(true);
        rec_no.setTextSize(20f);

        TextPaint coll_name = new TextPaint();
        coll_name.setColor(Color.BLACK);
        coll_name.setFakeBoldText(true);
        coll_name.setTextSize(20f);

        TextPaint cust_name = new TextPaint();
        cust_name.setColor(Color.BLACK);
        cust_name.setFakeBoldText(true);
        cust_name.setTextSize(20f);

        TextPaint cust_id = new TextPaint();
        cust_id.setColor(Color.BLACK);
        cust_id.setFakeBoldText(true);
        cust_id.setTextSize(20f);

        TextPaint loannopaint = new TextPaint();
        loannopaint.setColor(Color.BLACK);
        loannopaint.setFakeBoldText(true);
        loannopaint.setTextSize(20f);

        TextPaint install = new TextPaint();
        install.setColor(Color.BLACK);
        install.setFakeBoldText(true);
        install.setTextSize(20f);

        TextPaint emi = new TextPaint();
        emi.setColor(Color.BLACK);
        emi.setFakeBoldText(true);
        emi.setTextSize(20f);

        TextPaint recp_date = new TextPaint();
        recp_date.setColor(Color.BLACK);
        recp_date.setFakeBoldText(true);
        recp_date.setTextSize(20f);

        TextPaint tp3 = new TextPaint();
        tp3.setColor(Color.BLACK);
        tp3.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        tp3.setFakeBoldText(true);
        tp3.setTextSize(19f);


        String BILL0 = "";
        String BILL2 = "";
        String BILL3 = "";
        String BILL4 = "";
        String BILL5 = "";
        String BILL10 = "";
        String BILL11 = "";
        String BILL12 = "";
        String BILL13 = "";


        BILL0 = BILL0 + ("\n");
        BILL0 = BILL0 + (getResources().getString(R.string.print_title)) + "\n";
        BILL2 = BILL2 + ("A/c No.                      :  " + accno) + "\n";
        BILL3 = BILL3 + ("A/c Holder Name    :  " + acchldrname) + "\n\n";

        BILL4 = BILL4 + ("     DATE       " + "        REMARK    " + "    AMOUNT   " + "") ;

        for (int i = 0; i < itemsCount; i++) {
            String pntdate = datelist.get(i);
            String pntremark = remarklist.get(i);
            String pntamt = amtlist.get(i);

            if (pntremark.equals("Total Balance")) {
                BILL5 = BILL5 + ("\t\t\t\t\t" + "    " + pntremark + "     " + pntamt + "     " + "\n");
            } else {
                BILL5 = BILL5 + (pntdate + "    " + pntremark + "     " + pntamt + "     " + "\n");
            }
        }


        BILL10 = BILL10 + ("SIGNATURE") + "\n";
        BILL11 = BILL11 + ("THANK YOU") + "\n";
        BILL12 = BILL12 + ("--------------------------------");
        BILL13 = BILL13 + ("\n\n");

        // The call order matches the blocks that sendminidateq fills.
        mBtpNix.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, tp);
        mBtpNix.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
        mBtpNix.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
        mBtpNix.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
        mBtpNix.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
        mBtpNix.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, tp3);
        mBtpNix.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, tp3);
        mBtpNix.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, tp3);

    }

    /**
     * Runs the ePOS2 receipt print. It builds the printer, queues the receipt commands, then
     * connects and sends. A failure after the printer is built releases it through finalizeObject.
     */
    private boolean runPrintReceiptSequence() {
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

        // On success the printer stays connected and set; onPtrReceive ends the connection and
        // releases it when the job result arrives.
        return true;
    }

    /**
     * Creates the ePOS2 Printer for the TM-P20 model with the English language constant, taking
     * both through SpnModelsItem. A failure is shown and leaves mPrinter as it was.
     */
    private boolean initializeObject() {
        try {
            SpnModelsItem spnModel = new SpnModelsItem("TM-P20 Series", Printer.TM_P20);
            SpnModelsItem spnLang = new SpnModelsItem("ANK", Printer.LANG_EN);
            mPrinter = new Printer(spnModel.getModelConstant(), spnLang.getModelConstant(), mContext);
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", mContext);
            return false;
        }

        // This activity becomes the receive listener, so the print result reaches onPtrReceive.
        mPrinter.setReceiveEventListener(this);

        return true;
    }

    /**
     * Queues the receipt on the ePOS2 printer: centre alignment, the app logo, the receipt text
     * and a feed cut. It returns false if any step throws, and the caller then clears the queued
     * commands.
     */
    private boolean createReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();
        // The logo is decoded from app resources here, unlike the file path checklogo uses.
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.applogo60_60);

        SharedPreferences paydetails = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String paymode = paydetails.getString("paymode", "");
        String bankname = paydetails.getString("bankname", "");
        String chequeno = paydetails.getString("chequeno", "");

        TextView txtlatefee = (TextView) findViewById(R.id.txt_latefee);
        Double latefee = Double.parseDouble(txtlatefee.getText().toString());
        // As in senddateq, the printed deposit amount is the net amount plus the late fee on
        // screen.
        Double netamt = Double.parseDouble(totalamt) + latefee;

        if (mPrinter == null) {
            return false;
        }

        try {
            // method names the step in progress so the error shown by the catch says which printer
            // call failed.
            method = "addTextAlign";
            mPrinter.addTextAlign(Printer.ALIGN_CENTER);

            method = "addImage";
            // The whole bitmap is queued as monochrome with dither halftoning and automatic
            // compression.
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
            textData.append("MEMBER NO.                  :      " + member_no + "\n");
            textData.append("DEPOSIT DATE.               :  " + deposit_date + "\n");
            textData.append("A/C NO                       :  " + ac_no + "\n");
            textData.append("MEMEBER NAME           :  " + member_name + "\n");
            textData.append("RECEIPT NO.                    :  " + recpt_no + "\n");
            textData.append("PLAN NAME                :  " + plan_name + "\n");
            textData.append("AMT PAID TILL NOW            :  " + "Rs. " + amt_paid_till_now + "\n");
            textData.append("CURRENT DEPOSIT AMT            :  " + "Rs. " + netamt.toString() + "\n");
            textData.append("ADVISOR CODE                    :  " + advisor_code + "\n\n");
            textData.append("ADVISOR NAME                      :  " + advisor_name + "\n");
            textData.append("PAYMENT MODE                      :  " + paymode + "\n");
            if (paymode.equals("Cheque")) {
                Log.e("paymode", paymode);
                textData.append("BANK NAME                   :  " + bankname + "\n");
                textData.append("CHEQUE NO.                   :  " + chequeno + "\n\n\n");
            }

            DateFormat df = new SimpleDateFormat("dd-MM-20yy");
            df.format(new Date());
            textData.append("SIGNATURE\n");
            textData.append("THANK YOU FOR MAKING THE PAYMENT\n");
            textData.append("--------------------------------");
            textData.append("\n\n");

            method = "addText";
            // The text is queued as one addText call; the builder is emptied afterwards.
            mPrinter.addText(textData.toString());
            textData.delete(0, textData.length());

            method = "addCut";
            // The feed cut is queued last, so the paper is cut only after all the text.
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            ShowMsg.showException(e, method, mContext);
            return false;
        }

        return true;
    }

    /**
     * Clears any queued commands, detaches the listener and drops the printer, so the next print
     * starts from initializeObject. It does nothing when no printer is set.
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
     * Connects, checks the status, shows warnings and sends the queued commands. When the status
     * is not printable, or sending throws, it disconnects and returns false, and the caller then
     * finalizes.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        // Status is read after connecting, so isPrintable reflects the printer that was just
        // reached.
        PrinterStatusInfo status = mPrinter.getStatus();

        dispPrinterWarnings(status);

        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), mContext);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // sendData only starts the job; the outcome arrives later in onPtrReceive.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", mContext);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Opens the connection to the target in mEditTarget, such as "BT:" followed by a MAC address,
     * then begins a transaction. It returns true only when both succeed.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {
            mPrinter.connect(mEditTarget.getText().toString(), Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", mContext);
            return false;
        }

        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            // A failed beginTransaction is shown but does not return yet; the check below
            // disconnects first.
            ShowMsg.showException(e, "beginTransaction", mContext);
        }
        // Without a transaction the open connection is closed before returning false, so a later
        // attempt can connect again.
        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Ends the transaction, disconnects and releases the printer. It runs on a worker thread from
     * onPtrReceive, so errors are posted to the UI thread to be shown. finalizeObject runs even if
     * either step fails.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }

        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    ShowMsg.showException(e, "endTransaction", mContext);
                }
            });
        }

        try {
            mPrinter.disconnect();
        } catch (final Exception e) {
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
     * A printer counts as printable only when a status exists, it is connected and it is online;
     * paper and cover states do not block it here.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }

        return true;
    }

    //	 Displays the obtained warning status on the display.
    private void dispPrinterWarnings(PrinterStatusInfo status) {
        // Builds the warning text from near-end paper and battery level 1; with neither, the field
        // is cleared.
        EditText edtWarnings = (EditText) findViewById(R.id.edtWarnings);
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
     * Appends one message for each error found in the status, so several can combine; an offline
     * printer with its cover open yields both texts. An empty result means no listed error.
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
        // Mechanical and autocutter errors share one message plus the recovery hint.
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        // Auto-recover errors add a message for the specific cause; overheating adds a common text
        // followed by the part that overheated.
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
     * Receives the ePOS2 job result. The result and warnings are shown on the UI thread.
     */
    @Override
    public void onPtrReceive(Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), mContext);

                dispPrinterWarnings(status);

                // The disconnect runs on a new thread so the endTransaction and disconnect calls
                // stay off the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        disconnectPrinter();
                    }
                }).start();
            }
        });
    }

    /**
     * Finds the bonded device whose name equals mConnectedDeviceName and writes "BT:" plus its
     * address into mEditTarget. If several share the name, the last one in the set wins.
     */
    private void bluetoothadd() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Log.e("MACADD ", "not found");
        }
        //getting pairing device

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                // Names are compared exactly, so the name has to match the handler's device name
                // character for character.
                if (device.getName().equals(mConnectedDeviceName)) {
                    MACADD = device.getAddress();

                    mEditTarget.setText("BT:".concat(MACADD));
                }
            }
        }
    }


    /**
     * Same sequence as runPrintReceiptSequence, but it queues the mini statement instead of the
     * receipt.
     */
    private boolean runPrintminiReceiptSequence() {
        if (!initializeObject()) {
            return false;
        }

        if (!createminiReceiptData()) {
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
     * Queues the mini statement on the ePOS2 printer from the parallel row lists, with the same
     * logo, text and cut steps as createReceiptData.
     */
    private boolean createminiReceiptData() {
        String method = "";
        StringBuilder textData = new StringBuilder();
        Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.applogo60_60);

        SharedPreferences sharedPreferences = this.getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        sharedPreferences.getString("agentname", "");
        String depnub = sharedPreferences.getString("depnub", "");
        String accno = (depnub.toString().replaceAll(" ", ""));
        // Spaces are removed from the holder name, as in the other statement printers.
        String acchldrname = (accName.toString().replaceAll(" ", ""));

        int itemsCount = amtlist.size();

        if (mPrinter == null) {
            return false;
        }

        try {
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
            textData.append((getResources().getString(R.string.print_title) + "\n"));
            textData.append(("A/C No.                      :  " + accno) + "\n");
            textData.append(("A/C Holder Name           :  " + acchldrname) + "\n");
            // Unlike sendminidateq, the header here ends with its own newline.
            textData.append(("     DATE               " + "REMARK        " + "AMOUNT   " + ("\n")));

            for (int i = 0; i < itemsCount; i++) {
                String pntdate = datelist.get(i);
                String pntremark = remarklist.get(i);
                String pntamt = amtlist.get(i);

                // "Total Balance" rows are indented with tabs instead of a date, as in the
                // Bluetooth statement.
                if (pntremark.equals("Total Balance")) {
                    textData.append("\t\t\t\t\t" + "    " + pntremark + "     " + pntamt + "     " + "\n");
                } else {
                    textData.append(pntdate + "    " + pntremark + "     " + pntamt + "     " + "\n");
                }
            }

            textData.append("SIGNATURE\n");
            textData.append("THANK YOU" + "\n");
            textData.append("--------------------------------");
            textData.append("\n\n");

            method = "addText";
            mPrinter.addText(textData.toString());

            textData.delete(0, textData.length());

            method = "addCut";
            // The feed cut is queued after the statement text, so the paper is cut after the last
            // row.
            mPrinter.addCut(Printer.CUT_FEED);
        } catch (Exception e) {
            ShowMsg.showException(e, method, mContext);
            return false;
        }

        return true;
    }
}
