/*
 * Shows one loan's figures, takes an EMI payment for it and prints the receipt. onCreate parses
 * the loan JSON passed in the intent, fills the screen and copies key values into the
 * 9viewsUserinfo preferences, and a watcher on the payment box hides the confirm button when the
 * amount does not cover more than the charges. Confirming runs Emipayment, which saves the
 * returned voucher number as recptno and then opens a dialog whose Print button runs rctprint;
 * rctprint fetches the receipt figures and hands them to one of three printer paths chosen by the
 * BT_Type preference. Picking a receipt date reloads the bounce and penalty charges through
 * Loandetails2. The activity fields carry data between these steps, so the steps depend on running
 * in that order.
 */
package com.elmevio.websoftexnidhidemo;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.renvevel.BluetoothPrinter;
import com.renvevel.mp100sdk.NGXPrinter;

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
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReceiveListener so the ePOS2 printer can report the end of a print job back through
 * onPtrReceive.
 */
public class LoanDetails extends Activity implements ReceiveListener {

	/**
	 * ePOS2 printer for the current job. initializeObject creates it and finalizeObject sets it
	 * back to null, so every printer helper checks it for null first.
	 */
	private Printer mPrinter = null;
	private Context mContext = null;
	/**
	 * Holds the printer target text. bluetoothadd fills it with BT: plus the paired device
	 * address, and connectPrinter reads it.
	 */
	private EditText mEditTarget = null;
	/**
	 * Printer used when BT_Type is 3; sendnixdateq writes the receipt to it.
	 */
	public NGXPrinter mBtpNix = Nix.ngxPrinter;
	/**
	 * Loan figures kept as the raw strings from the server JSON. Bounce and penalty are later
	 * overwritten from the screen or by Loandetails2. Several of these are parsed with
	 * Double.parseDouble, so they must hold numeric text when they are summed.
	 */
	String Balanceamount, pendingamount, Emiamount, branch_userid, customercode, NoofPaidEMI, overdueamt, penalty, forclosureamount, tenure, overdueInterestday, interestamount,
			interestnoofday;
	String Advanceamt, Interes_type, interest_type, freq, Bounce, locale, ws_loanno, ws_currentdisbursement, ws_date, ws_clientname, ws_sanctionamount, ws_interes;
	String loandetails;
	private TextView tvStatus;
	Toolbar toolbar;
	public static final String title_not_connected = "not connected";
	public static final String title_connecting = "connecting...";
	public static final String title_connected_to = "connected: ";
	/**
	 * Set from the device-name message in mHandler and compared with paired device names in
	 * bluetoothadd.
	 */
	private String mConnectedDeviceName = "";
	/**
	 * Set when the penalty field fails to parse in alert1; while true, the payment confirmation
	 * dialog is not shown.
	 */
	private Boolean penaltyboolean = false;
	/**
	 * True only when the loan's Interestype is exactly Flat. It is static, so the value is shared
	 * by every instance of this activity.
	 */
	public static boolean pay_type = false;
	/**
	 * Shared by all three AsyncTasks. Each onPreExecute replaces it and each onPostExecute
	 * dismisses whatever it holds at that moment, so the tasks are meant to run one after another.
	 */
	ProgressDialog progressDialog;
	TextView sanctiontxt, datetxt, emiamttxt, loannotxt, bouncetxt, currentdisbursementtxt, clientnametxt, forclosureamttxt, advamttxt, overduetxt, customercodetxt, pendingtxt,
			balancetxt, interesttxt, inttypetxt;
	Button confirm_pay;
	EditText payment_dis, date_display, penaltytxt;
	/**
	 * edittxt_payamt and edittxt_rcp_dis are the amount and the receipt date with spaces removed;
	 * they feed both the payment request and the printed receipt.
	 */
	String multiplicant, edittxt_payamt, edittxt_rcp_dis;
	String appdate, agentno, ccaano;
	/**
	 * Single shared printer instance used by the default print path in senddateq. onCreate starts
	 * its service with mHandler as the callback.
	 */
	public static BluetoothPrinter mBtp = BluetoothPrinter.INSTANCE;
	static final int DATE_DIALOG_ID = 100;
	/**
	 * Today's date, read in onCreate and used as the initial selection of the date picker.
	 */
	private int year;
	private int month;
	private int day;
	private Calendar calendar;
	private DatePicker datePicker;
	/**
	 * Address of the paired device whose name matches the connected printer.
	 */
	private String MACADD;

	/**
	 * Receives connection events from mBtp, whose service is given this handler in onCreate. It is
	 * created with the no-argument constructor while the activity is built, so it is bound to the
	 * main looper and may touch views. A what of 1 carries a state in arg1, 4 carries a device
	 * name and 5 carries a status line.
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
							tvStatus.setText(title_connected_to);
							tvStatus.append(mConnectedDeviceName);
							break;
						// connecting
						case 2:
							tvStatus.setText(title_connecting);
							break;
						// listening or idle
						case 1:
						case 0:
							tvStatus.setText(title_not_connected);
							break;
					}
					break;
				// connected device name
				case 4:
					// The name must be saved before bluetoothadd runs, because bluetoothadd
					// matches paired devices against mConnectedDeviceName to build the ePOS2
					// target.
					mConnectedDeviceName = msg.getData().getString("device_name");
					bluetoothadd();
					break;
				// status text
				case 5:
					tvStatus.setText(msg.getData().getString("status_text"));
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_details);
		mContext = this;
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		// initService needs mHandler to exist already. A failure is only printed to the log, and
		// the status line stays as it was.
		mBtp.setDebugService(true);
		/*
		 * initialize service in onCreate
		 */
		try {
			mBtp.initService(this, mHandler);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Expected to be a JSON array whose first object holds the loan. When the extra is absent,
		// the JSON block below is skipped.
		loandetails = getIntent().getStringExtra("loandetails");
		Log.e("loandetailspage", loandetails);

		payment_dis = (EditText) findViewById(R.id.pay_amt);

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		// appdate from the NationalCooperative preferences becomes the default receipt date shown
		// in date_display.
		SharedPreferences sp = getSharedPreferences("NationalCooperative", Activity.MODE_PRIVATE);
		appdate = sp.getString("appdate", "");
		sanctiontxt = (TextView) findViewById(R.id.sanction_display);
		interesttxt = (TextView) findViewById(R.id.interest_display);
		inttypetxt = (TextView) findViewById(R.id.interest_type_display);
		balancetxt = (TextView) findViewById(R.id.balance_display);
		pendingtxt = (TextView) findViewById(R.id.pending_display);
		forclosureamttxt = (TextView) findViewById(R.id.forclosure_display);
		penaltytxt = (EditText) findViewById(R.id.penaltycharges_display);
		clientnametxt = (TextView) findViewById(R.id.clent_display);
		currentdisbursementtxt = (TextView) findViewById(R.id.disbursement_display);
		loannotxt = (TextView) findViewById(R.id.loanid_display);
		date_display = (EditText) findViewById(R.id.date_display);
		advamttxt = (TextView) findViewById(R.id.advamt_display);
		emiamttxt = (TextView) findViewById(R.id.emi_display);
		bouncetxt = (TextView) findViewById(R.id.bouncecharges_display);
		overduetxt = (TextView) findViewById(R.id.overduecharges_display);
		ImageButton change_date = (ImageButton) findViewById(R.id.change_date);
		// Id 999 goes through onCreateDialog to a DatePickerDialog preset to today.
		change_date.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				showDialog(999);
			}
		});
		confirm_pay = (Button) findViewById(R.id.confirm_payment);
		confirm_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reset on every click so that a penalty error from an earlier attempt does not
				// keep blocking the confirmation dialog.
				penaltyboolean = false;
				SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
				SharedPreferences.Editor et = lsp.edit();
				// Spaces are stripped before the values are parsed and before they are saved for
				// the receipt.
				edittxt_rcp_dis = date_display.getText().toString().replace(" ", "");
				edittxt_payamt = payment_dis.getText().toString().replace(" ", "");
				// The net amount is the entered payment minus the bounce, penalty and overdue
				// charges. Example: 1250 entered with charges of 100, 50 and 100 gives 1000.00 and
				// the payment proceeds; entering exactly 250 gives 0.00 and is rejected. All four
				// strings must be numeric text here.
				Double amt = Double.parseDouble(edittxt_payamt) - ((Double.parseDouble(Bounce)) + (Double.parseDouble(penalty)) + (Double.parseDouble(overdueamt)));
				String totamt = String.format("%.2f", amt);
				if (totamt.equals("0.00")) {
					Toast.makeText(LoanDetails.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
				}
				else if (totamt.trim().length() == 0) {
					Toast.makeText(LoanDetails.this, "Enter amount", Toast.LENGTH_SHORT).show();
				}
				else {
					// Stored in 9viewsUserinfo. edittxt_payamt here is the raw entered amount, not
					// the net amount, and it is the value Emipayment sends as PayAmount.
					et.putString("recpt_date", edittxt_rcp_dis);
					et.putString("final_amt", edittxt_payamt);
					et.apply();
					alert1();
				}
			}
		});

		// An optional theme colour string from preferences; Color.parseColor needs a form such as
		// #RRGGBB.
		SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Activity.MODE_PRIVATE);
		String col = sharedPreferences.getString("color", "");
		if (!col.equals("")) {
			confirm_pay.setBackgroundColor(Color.parseColor(col));
		}

		try {
			if (loandetails != null) {
				JSONArray jarray = new JSONArray(loandetails);
				// Only the first element of the array is read.
				JSONObject jsonObject = jarray.getJSONObject(0);
				SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
				final SharedPreferences.Editor et = lsp.edit();
				// thisDate is the device's current date formatted dd/MM/yyyy. It is stored as
				// loan_emi_date whatever receipt date is picked on screen.
				final SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy");
				final Date todayDate = new Date();
				final String thisDate = currentDate.format(todayDate);
				ws_sanctionamount = jsonObject.optString("ws_sanctionamount");
				sanctiontxt.setText("Rs. "+ws_sanctionamount);
				ws_interes = jsonObject.optString("ws_interest");
				interesttxt.setText(ws_interes);
				Balanceamount = jsonObject.optString("Balanceamount");
				balancetxt.setText("Rs. "+Balanceamount);
				et.putString("loan_bal_amt", Balanceamount);
				pendingamount = jsonObject.optString("pendingamount");
				pendingtxt.setText("Rs. "+pendingamount);
				forclosureamount = jsonObject.optString("forclosureamount");
				forclosureamttxt.setText("Rs. "+forclosureamount);
				// The penalty is shown in an editable field, so the user may change it; the
				// watcher and alert1 read it back from the view.
				penalty = jsonObject.optString("penaltyamount");
				penaltytxt.setText(penalty);
				ws_clientname = jsonObject.optString("ws_clientname");
				clientnametxt.setText(ws_clientname);
				et.putString("cust_name", ws_clientname);
				ws_currentdisbursement = jsonObject.optString("ws_currentdisbursement");
				currentdisbursementtxt.setText("Rs. "+ws_currentdisbursement);
				et.putString("loan_dispersement", ws_currentdisbursement);
				ws_loanno = jsonObject.optString("ws_loanno");
				loannotxt.setText(ws_loanno);
				et.putString("loan_no", ws_loanno);
				// ws_date is read, but the date box shows appdate instead.
				ws_date = jsonObject.optString("ws_date1");
				date_display.setText(appdate);
				et.putString("loan_emi_date", thisDate);

				// The advance amount comes from the lesscreditbalance key.
				Advanceamt = jsonObject.optString("lesscreditbalance");
				advamttxt.setText("Rs. "+Advanceamt);
				et.putString("adv_amt", Advanceamt);
				Emiamount = jsonObject.optString("Emiamount");
				emiamttxt.setText("Rs. "+Emiamount);
				et.putString("emi_amt", Emiamount);
				branch_userid = jsonObject.optString("branchuserid");
				et.putString("branchuserid", branch_userid);
				customercode = jsonObject.optString("customercode");
				et.putString("cust_code", customercode);
				Interes_type = jsonObject.optString("Interestype");
				inttypetxt.setText(Interes_type);
				et.putString("Interest_Type", Interes_type);
				// The comparison is exact and case-sensitive: Flat gives true and any other value
				// gives false.
				if(Interes_type.equals("Flat")){
					pay_type=true;
				}else{
					pay_type=false;
				}
				freq = jsonObject.optString("Frequency");
				et.putString("Frequency", freq);

				tenure = jsonObject.optString("Tenure");
				et.putString("tenure", tenure);
				// bouncecharge and overdueamount go into plain text views, while the penalty can
				// be edited.
				Bounce = jsonObject.optString("bouncecharge");
				bouncetxt.setText(Bounce);
				overdueamt = jsonObject.optString("overdueamount");
				et.putString("overdueamount", overdueamt);
				overduetxt.setText(overdueamt);
				NoofPaidEMI = jsonObject.optString("NoofPaidEMI");
				et.putString("noofpaidemi", NoofPaidEMI);
				overdueInterestday = jsonObject.optString("overdueInterestday");
				et.putString("overdueInterestday", overdueInterestday);
				interestamount = jsonObject.optString("interestamount");
				et.putString("interestamount", interestamount);
				interestnoofday = jsonObject.optString("interestnoofday");
				et.putString("interestnoofday", interestnoofday);
				// The suggested payment is the EMI plus all charges. Example: EMI 1000, bounce 0,
				// penalty 50 and overdue 100 give 1150.00, which is prefilled in the payment box.
				Double amt = Double.parseDouble(Emiamount) + (Double.parseDouble(Bounce)) + (Double.parseDouble(penalty))
						+ (Double.parseDouble(overdueamt));
				String totemiamt = String.format("%.2f", amt);
				Log.e("totemiamt", totemiamt);
				payment_dis.setText(totemiamt);
				// The watcher is added after setText, so the prefilled total does not set off the
				// validation toasts when the screen opens.
				payment_dis.addTextChangedListener(textWatcher());
				
				// When the paid instalments equal the tenure, the loan is settled and a
				// non-cancelable dialog sends the user back to Account. show does not block, so
				// the rest of this block still runs and the preferences are still applied.
				if(Double.parseDouble(tenure)-Double.parseDouble(NoofPaidEMI)==0){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoanDetails.this);
					// set alert dialog message
					alertDialogBuilder.setMessage("Payments Already Done");
					alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							startActivity(new Intent(LoanDetails.this, Account.class));
							finish();
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setCancelable(false);
					// show it
					alertDialog.show();
				}
				// Counts the instalments left after the current one. Tenure 12 with 3 paid gives
				// 12 - 3 - 1 = 8.0, stored as the string 8.0.
				multiplicant = String.valueOf((Double.parseDouble(tenure) - Double.parseDouble(NoofPaidEMI) - 1));
				Log.e("multiplicant", multiplicant);
				Log.e("tenure", tenure);
				Log.e("no of paid emi", NoofPaidEMI);
			
				// All the preference writes above are committed together here, asynchronously.
				et.apply();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Turns on ePOS2 logging to storage at a low level. A failure only shows an error
			// message and does not stop the screen.
			com.epson.epos2.Log.setLogSettings(mContext, com.epson.epos2.Log.PERIOD_TEMPORARY, com.epson.epos2.Log.OUTPUT_STORAGE, null, 0, 1, com.epson.epos2.Log.LOGLEVEL_LOW);
		}
		catch (Exception e) {
			ShowMsg.showException(e, "setLogSettings", mContext);
		}
		// edtTarget starts with whatever the layout holds and is replaced by bluetoothadd once a
		// device name arrives.
		mEditTarget = (EditText) findViewById(R.id.edtTarget);
	}

	/**
	 * Reports whether WRITE_EXTERNAL_STORAGE is already granted.
	 */
	private boolean checkPermission() {
		int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);

		if (result == PackageManager.PERMISSION_GRANTED) {

			return true;

		} else {

			return false;

		}

	}

	/**
	 * If the system says a rationale should be shown, only a toast appears and no request is made.
	 * Otherwise the runtime request is sent with PERMISSION_REQUEST_CODE.
	 */
	private void requestPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(LoanDetails.this, WRITE_EXTERNAL_STORAGE)) {
			Toast.makeText(LoanDetails.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.",
					Toast.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(LoanDetails.this, new String[] { WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
		}
	}

	private static final int PERMISSION_REQUEST_CODE = 1;

	/**
	 * Only logs the outcome for PERMISSION_REQUEST_CODE; an empty grant array counts as denied.
	 */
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
	 * Checks the payment box on every edit. It reads the charges from the screen again, so edits
	 * to the penalty take effect here. It hides the confirm button when the net amount rounds to
	 * zero or the box is empty.
	 */
	private TextWatcher textWatcher() {
		return new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
				SharedPreferences.Editor et1 = lsp.edit();
				edittxt_rcp_dis = date_display.getText().toString().replace(" ", "");
				edittxt_payamt = payment_dis.getText().toString().replace(" ", "");
				// These assignments overwrite the penalty and Bounce fields that the confirm click
				// and Emipayment use later.
				penalty = penaltytxt.getText().toString().replace(" ", "");
				Bounce = bouncetxt.getText().toString().replace(" ", "");

				Log.e("currpay", edittxt_payamt);
				Log.e("pen", penalty);
				Log.e("bnc", Bounce);
				Log.e("overdue", overdueamt);
				Log.e("emi12", String.valueOf(Double.parseDouble(Emiamount)));

				// An empty box is treated as 0 so the subtraction below can parse it.
				if (payment_dis.getText().toString().trim().length() == 0) {
					edittxt_payamt = "0";
				}
				// Example with an empty box: 0 minus charges of 0, 0 and 0 gives 0.00 and the
				// first branch fires. With charges of 100, 50 and 100 it gives -250.00, so the
				// second branch fires because the box is empty.
				Double chkamt = Double.parseDouble(edittxt_payamt) - ((Double.parseDouble(Bounce)) + (Double.parseDouble(penalty)) + (Double.parseDouble(overdueamt)));
				String chkamts = String.format("%.2f", chkamt);
				// edittxt_payamt holds the net amount only until the confirm click replaces it
				// with the raw text.
				edittxt_payamt = chkamts;
				Log.e("chkamts", chkamts);
				if (edittxt_payamt.equals("0.00")) {
					Toast.makeText(LoanDetails.this, "Enter valid amount", Toast.LENGTH_SHORT).show();
					confirm_pay.setVisibility(View.GONE);
				}
				else if (payment_dis.getText().toString().trim().length() == 0) {
					Toast.makeText(LoanDetails.this, "Enter amount", Toast.LENGTH_SHORT).show();
					confirm_pay.setVisibility(View.GONE);
				}

				else {

					// Any other result shows the button again, including a negative amount from a
					// non-empty box.
					confirm_pay.setVisibility(View.VISIBLE);
				}

			}
		};
	}

	/**
	 * Checks that the penalty field parses as a number before asking for confirmation. OK starts
	 * the payment request and Cancel does nothing.
	 */
	private void alert1() {
		try {
			String amtcheck = penaltytxt.getText().toString().replace(" ", "");
			Double amtcheck_due = Double.parseDouble(amtcheck);
			Log.e("pena", String.valueOf(amtcheck_due));
		}
		catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			Log.e("error", "error occured");
			penaltyboolean = true;
			alert2();

		}
		if (!penaltyboolean) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			// set alert dialog message
			alertDialogBuilder.setMessage("Are you sure to make the payment?");
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new Emipayment().execute();
				}
			});
			alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		}

	}

	/**
	 * Informational only; its OK button just closes it.
	 */
	private void alert2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoanDetails.this);
		builder.setTitle("Penlty Error !!");
		builder.setMessage("Enter correct value");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(LoanDetails.this, Account.class));
		finish();

	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 999:

				return new DatePickerDialog(this, myDateListener, year, month, day);
		}
		return null;
	}

	/**
	 * DatePicker months are zero-based, hence the +1 before formatting.
	 */
	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			showDate(year, month + 1, dayOfMonth);
		}
	};

	/**
	 * Writes day/month/year without zero padding: day 5 of month index 2 becomes 5/3/ followed by
	 * the year. It then asks the server for the charges as of that date.
	 */
	private void showDate(int year, int month, int day) {
		date_display.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
		new Loandetails2(new StringBuilder().append(day).append("/").append(month).append("/").append(year)).execute();

	}

	/**
	 * Fetches the bounce and penalty charges for ws_loanno on the chosen receipt date and puts
	 * them on screen.
	 */
	class Loandetails2 extends AsyncTask<String, Void, String> {
		/**
		 * These field initialisers run when the task is created on the UI thread, so the branch id
		 * is read once per task.
		 */
		SharedPreferences sharedPreferences = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
		String ws_branchidshared = sharedPreferences.getString("ws_branchid", "");
		String ws_fieldnoshared = sharedPreferences.getString("ws_fieldno", "");

		private StringBuilder date = null;

		/**
		 * The date is kept as the StringBuilder from showDate and turned into text with
		 * String.valueOf when the request is built.
		 */
		private Loandetails2(StringBuilder receiptDate) {
			date = receiptDate;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(LoanDetails.this);
			progressDialog.setTitle("getting loan details");
			progressDialog.setMessage("please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
			Log.e("loanno", ws_loanno);
			Log.e("branch", ws_branchidshared);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The endpoint is the loginUrl resource with the method name appended; the body is
				// form-encoded UTF-8.
				String link = getString(R.string.loginUrl).concat("Getloandtails");
				URL url = new URL(link);
				Log.e("url:", link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				String data = URLEncoder.encode("loanno", "UTF-8") + "=" + URLEncoder.encode(ws_loanno, "UTF-8") + "&" + URLEncoder.encode("receiptdate", "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(date), "UTF-8") + "&" + URLEncoder.encode("branch", "UTF-8") + "=" + URLEncoder.encode(ws_branchidshared, "UTF-8") + "&"
						+ URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");
				writer.write(data);
				writer.flush();
				writer.close();
				InputStream is = conn.getInputStream();
				// Response lines are joined with no separators. Any exception, including an HTTP
				// error status raised by getInputStream, makes the result null.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
				String line = null;
				String result = "";
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				Log.e("Loanid", result);
				reader.close();
				is.close();
				conn.disconnect();
				return result;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result leaves the charges unchanged and shows no message.
			progressDialog.dismiss();
			if (result != null) {
				try {
					JSONArray jarray = new JSONArray(result);
					JSONObject job = jarray.getJSONObject(0);
					// The value is discarded, but getString throws if ws_agentcode is missing, and
					// that skips both updates below.
					job.getString("ws_agentcode");
					// Setting these views does not run the payment watcher, so the confirm button
					// state is only worked out again on the next edit of the amount.
					Bounce = job.getString("bouncecharge");
					bouncetxt.setText(Bounce);
					penalty = job.getString("penaltyamount");
					penaltytxt.setText(penalty);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Submits the payment. It depends on the fields set in onCreate and on edittxt_payamt and
	 * edittxt_rcp_dis from the confirm click.
	 */
	class Emipayment extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(LoanDetails.this);
			progressDialog.setTitle("payment going on..");
			progressDialog.setMessage("please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
			Log.e("LoanNo", ws_loanno);
			Log.e("customercode", customercode);
			Log.e("MemberName", ws_clientname);
			Log.e("ReceiptDate", edittxt_rcp_dis);
			Log.e("SanctionedAmount", ws_sanctionamount);
			Log.e("DisbursedLoanAmount", ws_currentdisbursement);
			Log.e("ROI", ws_interes);
			Log.e("OutstandingAmount", Balanceamount);
			Log.e("PendingAmount", pendingamount);
			Log.e("ForecloserAmount", forclosureamount);
			Log.e("EmiAmount", Emiamount);
			Log.e("ModeOfPayment", "TRANSFER");
			Log.e("PayAmount", edittxt_payamt);
			Log.e("branchid", "1");
			Log.e("branchuserid", branch_userid);
			Log.e("bouncingcharges", bouncetxt.getText().toString().replace(" ", ""));
			// alert1 has already parsed this same penalty text before the task is started.
			Log.e("penaltycharges", String.valueOf(Double.parseDouble(penaltytxt.getText().toString().replaceAll(" ", ""))));
			Log.e("overdueInterestday", overdueInterestday);
			Log.e("interestamount", interestamount);
			Log.e("interestnoofday", interestnoofday);
			// agentno and ccaano are read on the UI thread before doInBackground uses them.
			SharedPreferences sp = getSharedPreferences("NationalCooperative", Activity.MODE_PRIVATE);
			agentno = sp.getString("agentno", "");
			ccaano = sp.getString("ccaano", "");
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String link = getString(R.string.loginUrl).concat("EMIpayment");
				URL url = new URL(link);
				Log.e("url:", link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				// PayAmount is the raw entered amount. penaltycharges is the penalty text passed
				// through Double, so 50 is sent as 50.0. branchid, other1 and other2 are fixed
				// values.
				String data = URLEncoder.encode("LoanNo", "UTF-8") + "=" + URLEncoder.encode(ws_loanno, "UTF-8") + "&" + URLEncoder.encode("customercode", "UTF-8") + "="
						+ URLEncoder.encode(customercode, "UTF-8") + "&" + URLEncoder.encode("ReceiptDate", "UTF-8") + "=" + URLEncoder.encode(edittxt_rcp_dis, "UTF-8") + "&"
						+ URLEncoder.encode("OutstandingAmount", "UTF-8") + "=" + URLEncoder.encode(Balanceamount, "UTF-8") + "&" + URLEncoder.encode("ForecloserAmount", "UTF-8")
						+ "=" + URLEncoder.encode(forclosureamount, "UTF-8") + "&" + URLEncoder.encode("EmiAmount", "UTF-8") + "=" + URLEncoder.encode(Emiamount, "UTF-8") + "&"
						+ URLEncoder.encode("ModeOfPayment", "UTF-8") + "=" + URLEncoder.encode("TRANSFER", "UTF-8") + "&" + URLEncoder.encode("PayAmount", "UTF-8") + "="
						+ URLEncoder.encode(edittxt_payamt, "UTF-8") + "&" + URLEncoder.encode("branchid", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8") + "&"
						+ URLEncoder.encode("penaltycharges", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(Double.parseDouble(penaltytxt.getText().toString().replaceAll(" ", ""))), "UTF-8")
						+ "&" + URLEncoder.encode("overduecharges", "UTF-8") + "=" + URLEncoder.encode(overdueamt, "UTF-8") + "&" + URLEncoder.encode("agentno", "UTF-8") + "="
						+ URLEncoder.encode(agentno, "UTF-8") + "&" + URLEncoder.encode("balanceinterestdays", "UTF-8") + "=" + URLEncoder.encode(interestnoofday, "UTF-8") + "&"
						+ URLEncoder.encode("interestamount", "UTF-8") + "=" + URLEncoder.encode(interestamount, "UTF-8") + "&" + URLEncoder.encode("overdueinterestdays", "UTF-8") + "="
						+ URLEncoder.encode(overdueInterestday, "UTF-8") + "&" + URLEncoder.encode("other1", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8") + "&"
						+ URLEncoder.encode("other2", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8") + "&" + URLEncoder.encode("caaccountno", "UTF-8") + "="
						+ URLEncoder.encode(ccaano, "UTF-8") + "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");
				writer.write(data);
				writer.flush();
				writer.close();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
				String line = null;
				String result = "";
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				Log.e("Emipayment", result);
				reader.close();
				is.close();
				conn.disconnect();
				return result;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			Log.e("oprest", String.valueOf(result));
			if (result != null) {
				try {
					// A body containing Pos is treated as a message array. Anything else must be
					// an object with a Table array whose first row carries Voucherno.
					if (result.contains("Pos")) {
						JSONArray jarray1 = new JSONArray(result);
						JSONObject job = jarray1.getJSONObject(0);
						String pos = job.getString("Pos");
						Log.e("opres", pos);
						if (pos.contains("Insufficent Balance !!")) {
							// Any message containing the insufficient-balance text gets a fixed
							// toast; other messages are shown as they are.
							Toast.makeText(LoanDetails.this, "Insufficent Balance !!", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(LoanDetails.this, pos, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject.getJSONArray("Table");
						JSONObject job1 = jsonArray.getJSONObject(0);
						String recptno = job1.getString("Voucherno");
						SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
						final SharedPreferences.Editor et = lsp.edit();
						// rctprint later sends recptno to fetch the receipt, so it must be saved
						// before the print dialog appears.
						et.putString("recptno", recptno);
						et.apply();
						// initialize connection using selected device
						mBtp.showDeviceList(LoanDetails.this);
						// The dialog stays up until the user leaves through the new payment or
						// close button.
						initatedialog();
					}
				}
				catch (JSONException e1) {
					// Malformed JSON and a null result both end with the same Error toast.
					e1.printStackTrace();
					Toast.makeText(LoanDetails.this, "Error", Toast.LENGTH_SHORT).show();
				}
			}
			else {
				Toast.makeText(LoanDetails.this, "Error", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Full-screen, non-cancelable result dialog. The only ways out are the new-payment and close
	 * buttons, and both open Account.
	 */
	private void initatedialog() {
		final Dialog dialog = new Dialog(LoanDetails.this);
		dialog.setCancelable(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(LoanDetails.this.getLayoutInflater().inflate(R.layout.custom, null));
		Button make_payment = (Button) dialog.findViewById(R.id.new_payment);
		make_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoanDetails.this, Account.class));
                finish();
			}
		});
		Button print = (Button) dialog.findViewById(R.id.print);
			print.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each tap starts a new receipt fetch and print, so repeated taps print
					// repeated copies.
					new rctprint().execute();
				}
			});
		ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoanDetails.this, Account.class));
				finish();

			}
		});
		Button conn = (Button) dialog.findViewById(R.id.conn);
		conn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lets the user pick a printer again, for example after a failed connection.
				mBtp.showDeviceList(LoanDetails.this);
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Activity.MODE_PRIVATE);
		String col = sharedPreferences.getString("color", "");
		// Uses the same optional theme colour as the confirm button.
		if (!col.equals("")) {
			make_payment.setBackgroundColor(Color.parseColor(col));
			print.setBackgroundColor(Color.parseColor(col));
			conn.setBackgroundColor(Color.parseColor(col));
		}
		dialog.show();
	}
    /**
     * The View parameter matches the signature Android requires for onClick handlers named in a
     * layout.
     */
    public void loan_home(View view) {
        startActivity(new Intent(LoanDetails.this, Home.class));
        finish();
    }
    public void loan_logout(View view) {
        // Logoutlo is given this activity as its context.
        new Logoutlo(LoanDetails.this).logoutlo();
    }
    public void loan_back(View view) {
		startActivity(new Intent(LoanDetails.this, Account.class));
        finish();
    }

	/**
	 * Default print path. It builds the receipt from the saved preferences and sends each line
	 * through mBtp with its own paint and alignment. The rct_ values must already have been stored
	 * by rctprint.
	 */
	private void senddateq() {
		SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
		String vchno = lsp.getString("recptno", "");
		String customer = lsp.getString("cust_name", "");
		String custid = lsp.getString("cust_code", "");
		String loan_no = lsp.getString("loan_no", "");

		String rct_emiamount = lsp.getString("rct_emiamount", "");
		String rct_penaltycharges = lsp.getString("rct_penaltycharges", "");
		String rct_overduecharges = lsp.getString("rct_overduecharges", "");
		String rct_Principaloutstanding = lsp.getString("rct_Principaloutstanding", "");
		String rct_EmiBalance = lsp.getString("rct_EmiBalance", "");
		String rct_paymentmode = lsp.getString("rct_paymentmode", "");

		SharedPreferences sp = getSharedPreferences("NationalCooperative", Activity.MODE_PRIVATE);
		String collname = sp.getString("agentname", "");
		TextPaint top = new TextPaint();
		top.setColor(Color.BLACK);
		top.setFakeBoldText(true);
		// TextPaint sizes are in pixels; the title is larger than the body lines.
		top.setTextSize(25);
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
		TextPaint bottom = new TextPaint();
		bottom.setColor(Color.BLACK);
		bottom.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		bottom.setFakeBoldText(true);
		bottom.setTextSize(19);
		// BILL1 and BILL7 never receive text but are still passed to the printer.
		String BILL0 = "", BILL1 = "", BILL2 = "", BILL3 = "", BILL4 = "", BILL5 = "", BILL6 = "", BILL7 = "", BILL8 = "", BILL9 = "", BILL10 = "", BILL11 = "", BILL12 = "", BILL13 = "", BILL14 = "", BILL15 = "", BILL16 = "", BILL17 = "", BILL18 = "";
		BILL0 = BILL0 + "\n";
		BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";
		BILL2 = BILL2 + "RECEIPT NO.               :  " + vchno + "\n";
		BILL3 = BILL3 + "COLLECTOR NAME    :  " + collname + "\n";
		BILL4 = BILL4 + "CUSTOMER NAME     :  " + customer + "\n";
		BILL5 = BILL5 + "CUSTOMER ID             :  " + custid + "\n";
		BILL6 = BILL6 + "LOAN NO                      :  " + loan_no + "\n";
		BILL14 = BILL14 + "EMI AMOUNT             :  " + rct_emiamount + "\n";
		BILL15 = BILL15 + "PENALTY CHARGES :  " + rct_penaltycharges + "\n";
		BILL16 = BILL16 + "OVERDUE CHARGES :  " + rct_overduecharges + "\n";
		BILL17 = BILL17 + "PAYMENT MODE       :  " + rct_paymentmode + "\n";
		// The amount is parsed again, so it prints in Java double form: 1150.00 comes out as
		// 1150.0. edittxt_payamt must be numeric text.
		BILL8 = BILL8 + "AMOUNT                     :  " + "Rs. " + Double.parseDouble(String.valueOf(edittxt_payamt)) + "\n";
		BILL18 = BILL18 + "P. OUT. AMT.               :  " + rct_Principaloutstanding + "\n";
		BILL9 = BILL9 + "RECEIPT DATE          :  " + edittxt_rcp_dis + "\n";
		BILL10 = BILL10 + "SIGNATURE" + "\n";
		BILL11 = BILL11 + "THANK YOU FOR MAKING THE PAYMENT" + "\n";
		BILL12 = BILL12 + "--------------------------------";
		BILL13 = BILL13 + "\n\n";

		mBtp.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, top);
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
		// ALIGN_OPPOSITE puts the signature line on the side opposite to normal text.
		mBtp.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, bottom);
		mBtp.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, bottom);
		mBtp.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, bottom);
		mBtp.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, bottom);
	}
	
	/**
	 * Prints the same receipt as senddateq on mBtpNix for BT_Type 3, leaving out the two empty
	 * lines.
	 */
	private void sendnixdateq() {
		SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
		String vchno = lsp.getString("recptno", "");
		String customer = lsp.getString("cust_name", "");
		String custid = lsp.getString("cust_code", "");
		String loan_no = lsp.getString("loan_no", "");

		String rct_emiamount = lsp.getString("rct_emiamount", "");
		String rct_penaltycharges = lsp.getString("rct_penaltycharges", "");
		String rct_overduecharges = lsp.getString("rct_overduecharges", "");
		String rct_Principaloutstanding = lsp.getString("rct_Principaloutstanding", "");
		String rct_EmiBalance = lsp.getString("rct_EmiBalance", "");
		String rct_paymentmode = lsp.getString("rct_paymentmode", "");

		SharedPreferences sp = getSharedPreferences("NationalCooperative", Activity.MODE_PRIVATE);
		String collname = sp.getString("agentname", "");
		TextPaint top = new TextPaint();
		top.setColor(Color.BLACK);
		top.setFakeBoldText(true);
		top.setTextSize(25);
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
		TextPaint bottom = new TextPaint();
		bottom.setColor(Color.BLACK);
		bottom.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		bottom.setFakeBoldText(true);
		bottom.setTextSize(19);
		String BILL0 = "", BILL2 = "", BILL3 = "", BILL4 = "", BILL5 = "", BILL6 = "", BILL8 = "", BILL9 = "", BILL10 = "", BILL11 = "", BILL12 = "", BILL13 = "", BILL14 = "", BILL15 = "", BILL16 = "", BILL17 = "", BILL18 = "";
		BILL0 = BILL0 + "\n";
		BILL0 = BILL0 + getResources().getString(R.string.print_title) + "\n";
		BILL2 = BILL2 + "RECEIPT NO.               :  " + vchno + "\n";
		BILL3 = BILL3 + "COLLECTOR NAME    :  " + collname + "\n";
		BILL4 = BILL4 + "CUSTOMER NAME     :  " + customer + "\n";
		BILL5 = BILL5 + "CUSTOMER ID             :  " + custid + "\n";
		BILL6 = BILL6 + "LOAN NO                      :  " + loan_no + "\n";
		BILL14 = BILL14 + "EMI AMOUNT             :  " + rct_emiamount + "\n";
		BILL15 = BILL15 + "PENALTY CHARGES :  " + rct_penaltycharges + "\n";
		BILL16 = BILL16 + "OVERDUE CHARGES :  " + rct_overduecharges + "\n";
		BILL17 = BILL17 + "PAYMENT MODE       :  " + rct_paymentmode + "\n";
		BILL8 = BILL8 + "AMOUNT                     :  " + "Rs. " + Double.parseDouble(String.valueOf(edittxt_payamt)) + "\n";
		BILL18 = BILL18 + "P. OUT. AMT.               :  " + rct_Principaloutstanding + "\n";
		BILL9 = BILL9 + "RECEIPT DATE          :  " + edittxt_rcp_dis + "\n";
		BILL10 = BILL10 + "SIGNATURE" + "\n";
		BILL11 = BILL11 + "THANK YOU FOR MAKING THE PAYMENT" + "\n";
		BILL12 = BILL12 + "--------------------------------";
		BILL13 = BILL13 + "\n\n";

		mBtpNix.printUnicodeText(BILL0, Layout.Alignment.ALIGN_CENTER, top);
		mBtpNix.printUnicodeText(BILL2, Layout.Alignment.ALIGN_NORMAL, rec_no);
		mBtpNix.printUnicodeText(BILL3, Layout.Alignment.ALIGN_NORMAL, coll_name);
		mBtpNix.printUnicodeText(BILL4, Layout.Alignment.ALIGN_NORMAL, cust_name);
		mBtpNix.printUnicodeText(BILL5, Layout.Alignment.ALIGN_NORMAL, cust_id);
		mBtpNix.printUnicodeText(BILL6, Layout.Alignment.ALIGN_NORMAL, loannopaint);
		mBtpNix.printUnicodeText(BILL14, Layout.Alignment.ALIGN_NORMAL, emi);
		mBtpNix.printUnicodeText(BILL15, Layout.Alignment.ALIGN_NORMAL, emi);
		mBtpNix.printUnicodeText(BILL16, Layout.Alignment.ALIGN_NORMAL, emi);
		mBtpNix.printUnicodeText(BILL17, Layout.Alignment.ALIGN_NORMAL, emi);
		mBtpNix.printUnicodeText(BILL8, Layout.Alignment.ALIGN_NORMAL, emi);
		mBtpNix.printUnicodeText(BILL18, Layout.Alignment.ALIGN_NORMAL, emi);
		mBtpNix.printUnicodeText(BILL9, Layout.Alignment.ALIGN_NORMAL, recp_date);
		mBtpNix.printUnicodeText(BILL10, Layout.Alignment.ALIGN_OPPOSITE, bottom);
		mBtpNix.printUnicodeText(BILL11, Layout.Alignment.ALIGN_CENTER, bottom);
		mBtpNix.printUnicodeText(BILL12, Layout.Alignment.ALIGN_CENTER, bottom);
		mBtpNix.printUnicodeText(BILL13, Layout.Alignment.ALIGN_NORMAL, bottom);
	}
	
	/**
	 * Fetches the receipt figures for the saved recptno, saves them as rct_ preferences and then
	 * prints.
	 */
	class rctprint extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(LoanDetails.this);
			progressDialog.setTitle("Fetching Details");
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
				String vchno = lsp.getString("recptno", "");
				String link = getString(R.string.loginUrl).concat("printEmipaymentreceipt");
				URL url = new URL(link);
				Log.e("url:", link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				String data = URLEncoder.encode("Receptno", "UTF-8") + "=" + URLEncoder.encode(vchno, "UTF-8") + "&" + URLEncoder.encode("appkey", "UTF-8") + "="
						+ URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");
				writer.write(data);
				writer.flush();
				writer.close();
				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"));
				String line = null;
				String result = "";
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				Log.e("rct_prnt", result);
				reader.close();
				is.close();
				conn.disconnect();
				return result;
			}
			catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				if (result != null) {
					// A body containing Pos carries a server message, and No Records Found gets a
					// second toast. Nothing is printed in this branch.
					if (result.contains("Pos")) {
						JSONArray jarray = new JSONArray(result);
						JSONObject job = jarray.getJSONObject(0);
						String pos = job.getString("Pos");
						Toast.makeText(LoanDetails.this, pos, Toast.LENGTH_SHORT).show();
						if (pos.equals("No Records Found")) {
							Toast.makeText(LoanDetails.this, "No Records Found", Toast.LENGTH_SHORT).show();
						}
					}
					else {
						// The values must be saved before printing because every print path reads
						// them back from preferences.
						JSONArray jarray = new JSONArray(result);
						JSONObject job = jarray.getJSONObject(0);
						SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
						SharedPreferences.Editor et = lsp.edit();
						final String emiamount = job.getString("emiamount");
						final String penaltycharges = job.getString("penaltycharges");
						final String overduecharges = job.getString("overduecharges");
						final String Principaloutstanding = job.getString("Principaloutstanding");
						final String EmiBalance = job.getString("EmiBalance");
						final String paymentmode = job.getString("paymentmode");
						et.putString("rct_emiamount", emiamount);
						et.putString("rct_penaltycharges", penaltycharges);
						et.putString("rct_overduecharges", overduecharges);
						et.putString("rct_Principaloutstanding", Principaloutstanding);
						et.putString("rct_EmiBalance", EmiBalance);
						et.putString("rct_paymentmode", paymentmode);
						// apply updates the in-memory preferences at once, so the print call that
						// follows reads the new values.
						et.apply();
						SharedPreferences bt_set = getSharedPreferences("NationalCooperative",Activity.MODE_PRIVATE);
						String bt_type = bt_set.getString("BT_Type","");
						// BT_Type 4 uses the ePOS2 sequence, 3 uses the mBtpNix printer, and any
						// other value, including an unset one, uses mBtp.
						if(bt_type.equals("4")){
							runPrintReceiptSequence();
						}else if(bt_type.equals("3")){
							sendnixdateq();
						}else{
							senddateq();
						}
					}
				}
				else {
					// This toast is shown when the network step returned null.
					Toast.makeText(LoanDetails.this, "Enter proper details", Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// -------------------------------------------------- //
	//		function for printing								 //
	// -------------------------------------------------- //
	private boolean runPrintReceiptSequence() {
		// The steps must run in this order: create the printer, fill its command buffer, then
		// connect and send. A failure after creation frees the printer. On success it stays alive
		// until onPtrReceive disconnects and finalizes it.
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

	private boolean initializeObject() {
		try {
			// The model and language constants are fixed to the TM-P20 and ANK values passed to
			// the Printer constructor.
			SpnModelsItem spnModel = new SpnModelsItem("TM-P20 Series", Printer.TM_P20);
			SpnModelsItem spnLang = new SpnModelsItem("ANK", Printer.MODEL_ANK);
			mPrinter = new Printer(spnModel.getModelConstant(), spnLang.getModelConstant(), mContext);
		}
		catch (Exception e) {
			ShowMsg.showException(e, "Printer", mContext);
			return false;
		}

		// Registers this activity so onPtrReceive is called when the job finishes.
		mPrinter.setReceiveEventListener(this);

		return true;
	}

	private boolean createReceiptData() {
		// method records the call in progress, so an exception message names the step that failed.
		String method = "";
		Bitmap logoData = BitmapFactory.decodeResource(getResources(), R.drawable.applogo60_60);
		StringBuilder textData = new StringBuilder();

		SharedPreferences lsp = getSharedPreferences("9viewsUserinfo", Activity.MODE_PRIVATE);
		String vchno = lsp.getString("recptno", "");
		String customer = lsp.getString("cust_name", "");
		String custid = lsp.getString("cust_code", "");
		String loan_no = lsp.getString("loan_no", "");

		String rct_emiamount = lsp.getString("rct_emiamount", "");
		String rct_penaltycharges = lsp.getString("rct_penaltycharges", "");
		String rct_overduecharges = lsp.getString("rct_overduecharges", "");
		String rct_Principaloutstanding = lsp.getString("rct_Principaloutstanding", "");
		String rct_EmiBalance = lsp.getString("rct_EmiBalance", "");
		String rct_paymentmode = lsp.getString("rct_paymentmode", "");

		SharedPreferences sp = getSharedPreferences("NationalCooperative", Activity.MODE_PRIVATE);
		String collname = sp.getString("agentname", "");

		// Checked after the preferences are read; with no printer, nothing is buffered.
		if (mPrinter == null) {
			return false;
		}

		try {
			method = "addTextAlign";
			// These calls only add commands to the printer's buffer; nothing is sent until
			// printData calls sendData.
			mPrinter.addTextAlign(Printer.ALIGN_CENTER);

			method = "addImage";
			mPrinter.addImage(logoData, 0, 0, logoData.getWidth(), logoData.getHeight(), Printer.COLOR_1, Printer.MODE_MONO, Printer.HALFTONE_DITHER, Printer.PARAM_DEFAULT,
					Printer.COMPRESS_AUTO);

			method = "addText";
			textData.append("\n");
			textData.append(getResources().getString(R.string.print_title) + "\n");
			textData.append("RECEIPT NO.                    :  " + vchno + "\n");
			textData.append("COLLECTOR NAME          :  " + collname + "\n");
			textData.append("CUSTOMER NAME           :  " + customer + "\n");
			textData.append("CUSTOMER ID                  :      " + custid + "\n");
			textData.append("LOAN NO                      :  " + loan_no + "\n");
			textData.append("EMI AMOUNT                    :  " + rct_emiamount + "\n");
			textData.append("PENALTY CHARGES         :  " + rct_penaltycharges + "\n");
			textData.append("OVERDUE CHARGES         :  " + rct_overduecharges + "\n");
			textData.append("PAYMENT MODE           :  " + rct_paymentmode + "\n");
			textData.append("AMOUNT                       :  " + "Rs. " + Double.parseDouble(String.valueOf(edittxt_payamt)) + "\n");
			textData.append("P. OUT. AMT.                 :  " + rct_Principaloutstanding + "\n");
			textData.append("RECEIPT DATE           :  " + edittxt_rcp_dis + "\n");
			textData.append("SIGNATURE\n");
			textData.append("THANK YOU FOR MAKING THE PAYMENT\n");
			textData.append("--------------------------------");
			textData.append("\n\n");
			method = "addText";
			mPrinter.addText(textData.toString());
			// Clearing the builder leaves it empty for any later addText.
			textData.delete(0, textData.length());

			method = "addCut";
			// Feeds and then cuts the paper at the end of the receipt.
			mPrinter.addCut(Printer.CUT_FEED);
		}
		catch (Exception e) {
			ShowMsg.showException(e, method, mContext);
			return false;
		}

		return true;
	}

	/**
	 * Releases the printer: it clears the buffered commands, drops the listener and nulls mPrinter
	 * so every helper treats the printer as absent.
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
	 * Connects, checks the status and sends the buffered job. On any failure after connecting it
	 * disconnects. The result of a sent job arrives later in onPtrReceive.
	 */
	private boolean printData() {
		if (mPrinter == null) {
			return false;
		}

		if (!connectPrinter()) {
			return false;
		}

		// The status is read once after connecting, and warnings are shown even when printing goes
		// ahead.
		PrinterStatusInfo status = mPrinter.getStatus();

		dispPrinterWarnings(status);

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
			// sendData queues the job; its completion is reported asynchronously through the
			// listener set in initializeObject.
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
	 * Connects to the target text in edtTarget and then opens a transaction. If the transaction
	 * fails, the connection is closed again and false is returned.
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

		if (!isBeginTransaction) {
			try {
				mPrinter.disconnect();
			}
			catch (Epos2Exception e) {
				// Do nothing
				return isBeginTransaction;
			}
			return false;
		}


		return true;
	}

	/**
	 * Ends the transaction and disconnects, reporting each failure on the UI thread, and then
	 * finalizes the printer whatever happened. It runs on a worker thread started by onPtrReceive.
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
	 * Shows the low-paper and low-battery warnings in edtWarnings. Both messages are joined when
	 * both apply, and the field is cleared when neither does; a null status leaves the field as it
	 * was.
	 */
	private void dispPrinterWarnings(PrinterStatusInfo status) {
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
	 * A job can be sent only when the status reports both a connection and an online state; a null
	 * status counts as not printable.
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
	 * Joins one message per detected problem, so several can appear together, and a status with no
	 * problem gives an empty string. Example: an open cover with empty paper adds the cover-open
	 * message and then the receipt-end message.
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
		if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
			msg += getString(R.string.handlingmsg_err_autocutter);
			msg += getString(R.string.handlingmsg_err_need_recover);
		}
		if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
			msg += getString(R.string.handlingmsg_err_unrecover);
		}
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
	 * Job result callback. It shows the code and any error text and refreshes the warnings on the
	 * UI thread, then disconnects on a new thread so endTransaction and disconnect stay off the UI
	 * thread.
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
					public void run() {
						disconnectPrinter();
					}
				}).start();
			}
		});
	}

	/**
	 * Finds the paired device whose name equals mConnectedDeviceName and sets edtTarget to the
	 * text BT: followed by that device's address, the form connectPrinter passes to the ePOS2
	 * connect call.
	 */
	private void bluetoothadd() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Log.e("MACADD ", "not found");
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				// With no paired devices or no name match, edtTarget is left unchanged; if several
				// devices share the name, the last one checked wins.
				if (device.getName().equals(mConnectedDeviceName)) {
					MACADD = device.getAddress();// address
					mEditTarget.setText("BT:".concat(MACADD));
				}
			}
		}
	}
}
