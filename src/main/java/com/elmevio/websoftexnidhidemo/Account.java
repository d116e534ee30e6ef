/*
 * Lets an agent look up customer accounts in four ways: by customer id or mobile number, by
 * account number, by loan number, or as a full list of one account type. Each lookup is an
 * AsyncTask that POSTs URL-encoded form fields to an endpoint named by appending a method name to
 * the loginUrl string resource. It reads the whole reply as text and, on the UI thread, parses it
 * as a JSON array whose first object holds either result fields or a "Pos" message. Single-account
 * replies are written to shared preferences and handed to SBPayment, Payment or LoanDetails. List
 * replies are sorted into four AccountM lists shown through MyListAdaper, whose row buttons start
 * the single-account tasks again. The tasks share policyno, type, the lists and the progress
 * dialog fields, and the balance refresh starts first in onCreate.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elmevio.websoftexnidhidemo.Model.AccountM;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Screen state lives in fields that the inner AsyncTask classes read and write directly, so every
 * task runs against whatever the user last entered or selected when its background step starts.
 */
public class Account extends Activity {
    /**
     * Trimmed text of the input field, set by the submit handler before a task is started;
     * binddataAccount, alert1 and DepositAccountReport read it, while the row-button tasks get
     * their number through a constructor instead.
     */
    private String policyno;
    private TextView agent_name, agent_bal, textView2;
    /**
     * progressDialog is reused by five tasks: each onPreExecute replaces the field with a new
     * dialog and each onPostExecute dismisses whatever dialog the field holds at that moment; the
     * other two dialogs belong to one task each.
     */
    private ProgressDialog progressDialog, typeprogressDialog, balprogressDialog;
    private RadioGroup radioGroup;
    private RadioButton custidradio, accnoradio, loanradio, allradio;
    private Button submit, btnClear;
    Calendar cal;
    private LinearLayout spintype;
    private EditText custid;
    /**
     * Report type code sent by AllDepositAccountReport as the "type" field; 0 stands for the
     * "Type" placeholder and makes the submit handler ask for a selection instead of running the
     * report.
     */
    private int type;
    /**
     * One list per screen section (RD, Pigmy, Loan, Deposit); each list object is passed to its
     * own MyListAdaper, so the adapter and this field share the same data.
     */
    private ArrayList<AccountM> arraylistrd = new ArrayList<>();
    private ArrayList<AccountM> arraylistpigmy = new ArrayList<>();
    private ArrayList<AccountM> arraylistloan = new ArrayList<>();
    private ArrayList<AccountM> arraylistdeposit = new ArrayList<>();
    /**
     * Parallel lists holding only the DEPNUB values of the rows above; their sizes decide whether
     * each section is shown, and their contents are only logged.
     */
    private ArrayList<String> arraylistrdduplicate = new ArrayList<>();
    private ArrayList<String> arraylistpigmyduplicate = new ArrayList<>();
    private ArrayList<String> arraylistloanduplicate = new ArrayList<>();
    private ArrayList<String> arraylistdepositduplicate = new ArrayList<>();
    private LinearLayout linpigmy, linrd, linloan, lindeposit;
    private ListView listpigmy, listrd, listloan, listdeposit;
    private Boolean agentbal = false;
    /**
     * Read from shared preferences in onCreate and sent as "agtnub" by both report tasks; empty
     * when the preference is missing.
     */
    private String agentno;

    /**
     * Binds the views, starts the balance refresh, shows the cached name and balance, sets up the
     * type spinner and the radio modes, and hides every result section until a report fills one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        agent_name = (TextView) findViewById(R.id.agent_name_txtview);
        agent_bal = (TextView) findViewById(R.id.agentbal_txtview);
        // execute returns at once and onPostExecute runs later on the UI thread, so the cached
        // balance set a few lines below is what shows first and is replaced once the server
        // answers.
        new getAgentBal().execute();
        SharedPreferences checkacc = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentname = checkacc.getString("agentname", "");
        String accbalhome = checkacc.getString("accbal", "");
        agentno = checkacc.getString("agentno", "");
        agent_name.setText(agentname);
        // An empty cache shows "Rs 0.0"; a cached value such as "1500" shows as "Rs 1500" with no
        // formatting applied.
        if (accbalhome.equals("")) {
            agent_bal.setText("Rs 0.0");
        } else {
            agent_bal.setText("Rs " + accbalhome);
        }

        // Starts empty so alert1 and the report tasks never see a value left from an earlier
        // screen.
        policyno = "";
        linpigmy = (LinearLayout) findViewById(R.id.lin_pigmy);
        linrd = (LinearLayout) findViewById(R.id.lin_rd);
        linloan = (LinearLayout) findViewById(R.id.lin_loan);
        lindeposit = (LinearLayout) findViewById(R.id.lin_deposit);
        custid = (EditText) findViewById(R.id.editxt_custid);
        btnClear = (Button) findViewById(R.id.btn_clear);
        custid.requestFocus();
        textView2 = (TextView) findViewById(R.id.textView2);
        // The watcher only toggles the Clear button, so the button appears as soon as the field
        // has any text and hides when it is emptied.
        custid.addTextChangedListener(textWatcher());
        btnClear.setOnClickListener(onClickListener());

        listpigmy = (ListView) findViewById(R.id.list_pigmy_accounts);
        listrd = (ListView) findViewById(R.id.list_rd_accounts);
        listloan = (ListView) findViewById(R.id.list_loan_accounts);
        listdeposit = (ListView) findViewById(R.id.list_deposit_accounts);
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        custidradio = (RadioButton) findViewById(R.id.custid_radiobutton);
        accnoradio = (RadioButton) findViewById(R.id.acc_no_radiobutton);
        loanradio = (RadioButton) findViewById(R.id.loan_no_radiobutton);
        allradio = (RadioButton) findViewById(R.id.all_radiobutton);
        spintype = (LinearLayout) findViewById(R.id.lin0);
        // The type spinner row belongs to the "All" mode only and stays hidden until that radio
        // button is chosen.
        spintype.setVisibility(GONE);
        submit = (Button) findViewById(R.id.renewalsubmit);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // Entry order matters: the item listener maps positions 0 to 5 to report codes, and
        // position 0 is the "Type" placeholder that counts as no choice.
        List<String> categories = new ArrayList<>();
        categories.add("Type");
        categories.add("Pigmy");
        categories.add("Rd");
        categories.add("PigmyWithdraw");
        categories.add("Deposit");
        categories.add("Loan");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.custom_textview_to_spinner, categories);
        dataAdapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);
        spinner.setAdapter(dataAdapter);
        spinner.setPopupBackgroundResource(R.drawable.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e("ddlpos", String.valueOf(position));
                // map spinner position to the server's report type code (Loan is 6)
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
                    // "Loan" sits at position 5 but is sent as 6, so no position yields code 5;
                    // for example choosing "Deposit" (position 4) sends 4 and choosing "Loan"
                    // sends 6.
                    type = 6;
                } else {
                    type = 7;
                }
                Log.e("ddltype", String.valueOf(type));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falling back to 0 makes the submit handler show "Select Type" rather than run a
                // report with a stale code.
                type = 0;

            }
        });

        // Account-number mode is the starting mode; the change listener is registered after this,
        // so it does not fire for this initial check and the default layout set up above stays as
        // it is.
        accnoradio.toggle();
        accnoradio.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The three typed-input modes differ only in label and hint: each shows the field
                // and submit button, drops old results and hides the spinner row, so results from
                // one mode never stay on screen under another.
                if (checkedId == R.id.custid_radiobutton) {
                    textView2.setVisibility(VISIBLE);
                    custid.setVisibility(VISIBLE);
                    submit.setVisibility(VISIBLE);
                    allarraylistclear();
                    allviewsgone();
                    textView2.setText("Enter Customer Id/Mob No.");
                    custid.setHint("Enter cust id/mob no.");
                    spintype.setVisibility(GONE);

                } else if (checkedId == R.id.acc_no_radiobutton) {
                    textView2.setVisibility(VISIBLE);
                    custid.setVisibility(VISIBLE);
                    submit.setVisibility(VISIBLE);
                    allarraylistclear();
                    allviewsgone();
                    textView2.setText("Enter Account No.");
                    custid.setHint("Enter A/c No.");
                    spintype.setVisibility(GONE);

                } else if (checkedId == R.id.loan_no_radiobutton) {
                    textView2.setVisibility(VISIBLE);
                    custid.setVisibility(VISIBLE);
                    submit.setVisibility(VISIBLE);
                    allarraylistclear();
                    allviewsgone();
                    textView2.setText("Enter Loan No.");
                    custid.setHint("Enter Loan No.");
                    spintype.setVisibility(GONE);

                } else if (checkedId == R.id.all_radiobutton) {
                    // "All" needs no typed input, so the field, its label and the Clear button are
                    // hidden and the spinner row is shown instead.
                    textView2.setVisibility(GONE);
                    custid.setVisibility(GONE);
                    spintype.setVisibility(VISIBLE);
                    submit.setVisibility(VISIBLE);
                    btnClear.setVisibility(GONE);
                    allarraylistclear();
                    allviewsgone();
                    // setSelection delivers its item callback later, so type is also set directly
                    // to make sure the report started on the next line sends the Pigmy code 1
                    // rather than the earlier value.
                    Spinner spinner = (Spinner) findViewById(R.id.spinner);
                    spinner.setSelection(1);
                    type = 1;
                    // Choosing "All" fetches the Pigmy list right away, without a press of submit.
                    new AllDepositAccountReport().execute();

                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the checked radio button; the input is read fresh on each press,
                // so editing the field after a lookup affects only the next lookup.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                if (selectedId == custidradio.getId()) {
                    // Every space is removed, not just leading and trailing ones, so "12 34" is
                    // sent as "1234"; an empty result is refused here with a toast.
                    policyno = custid.getText().toString().replaceAll(" ", "");
                    if (policyno.equals("")) {
                        Toast.makeText(Account.this, "Enter Cust Id/mob no", Toast.LENGTH_LONG).show();
                    } else {
                        new DepositAccountReport().execute();
                    }


                } else if (selectedId == accnoradio.getId()) {
                    policyno = custid.getText().toString().replaceAll(" ", "");
                    // This mode has no empty check before the request; the "Enter Account number"
                    // message comes from alert1, which runs only after a reply without "Pos".
                    new binddataAccount().execute();


                } else if (selectedId == loanradio.getId()) {
                    policyno = custid.getText().toString().replaceAll(" ", "");
                    if (policyno.equals("")) {
                        Toast.makeText(Account.this, "Enter Loan number", Toast.LENGTH_LONG).show();
                    } else {

                        // The loan number goes straight to the loan task; there is no ledger-code
                        // lookup first as in account-number mode.
                        new Loandetails(policyno).execute();

                    }
                } else if (selectedId == allradio.getId()) {
                    // 0 is the placeholder entry, so a report is only requested once a real type
                    // is chosen.
                    if (type == 0) {
                        Toast.makeText(Account.this, "Select Type", Toast.LENGTH_LONG).show();
                    } else {
                        new AllDepositAccountReport().execute();
                    }

                } else if (!custidradio.isChecked() && !accnoradio.isChecked() && !loanradio.isChecked() && !allradio.isChecked()) {
                    Toast.makeText(Account.this, "Choose anything", Toast.LENGTH_LONG).show();
                }

            }
        });

        //get color from shared preferenc

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        // The stored color goes through Color.parseColor, which accepts forms such as "#RRGGBB"
        // and throws IllegalArgumentException on text it cannot parse; an empty value keeps the
        // layout's own background.
        String col = sharedPreferences.getString("color", "");
        if (!col.equals("")) {
            submit.setBackgroundColor(Color.parseColor(col));
        }


        // Sections stay hidden until a report reply shows the ones that received rows.
        allviewsgone();
    }

    /**
     * Clearing the text also fires the text watcher, which hides the Clear button; the result
     * lists keep their data and are only hidden.
     */
    private View.OnClickListener onClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                custid.setText("");
                allviewsgone();
            }
        };
    }

    private TextWatcher textWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Reads the field itself rather than the s argument; both hold the new text at this
            // point, so the button shows whenever at least one character remains.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!custid.getText().toString().equals("")) {
                    btnClear.setVisibility(VISIBLE);

                } else {
                    btnClear.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    public void logout_account(View view) {
        new Logoutlo(this).logoutlo();
    }

    /**
     * Finishing removes this screen from the back stack, so back from Home does not return here.
     */
    public void home_account(View v) {
        startActivity(new Intent(this, Home.class));
        finish();
    }

    /**
     * Hides the four section containers only; the adapters and list data are left in place until a
     * new report replaces them.
     */
    private void allviewsgone() {
        linpigmy.setVisibility(GONE);
        linrd.setVisibility(GONE);
        linloan.setVisibility(GONE);
        lindeposit.setVisibility(GONE);

    }

    /**
     * Clears both the AccountM lists and the number lists; MyListAdaper holds these same list
     * objects, so any adapter still attached loses its rows too.
     */
    private void allarraylistclear() {
        arraylistrd.clear();
        arraylistpigmy.clear();
        arraylistloan.clear();
        arraylistdeposit.clear();
        arraylistrdduplicate.clear();
        arraylistpigmyduplicate.clear();
        arraylistloanduplicate.clear();
        arraylistdepositduplicate.clear();
    }

    /**
     * Back always opens Home and closes this screen, matching the home button rather than
     * returning to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Home.class));
        finish();
    }

    /**
     * Row view cache stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView accno;
        Button button;
        TextView name;
    }

    /**
     * Renders one AccountM per row with its number, name and a button that opens that account;
     * mObjects is the same list given to the super constructor.
     */
    private class MyListAdaper extends ArrayAdapter<AccountM> {
        private List<AccountM> mObjects;
        private int layout;

        private MyListAdaper(Context context, int resource, ArrayList<AccountM> objects) {
            super(context, resource, objects);
            mObjects = objects;
            layout = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflation, lookups and the color read from preferences happen only for new rows; a
            // recycled row reuses its holder and keeps the color it was given then.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(layout, parent, false);
                ViewHolder viewHolder = new ViewHolder(); // view lookup cache stored in tag
                viewHolder.accno = (TextView) convertView.findViewById(R.id.accnotoshow);
                viewHolder.name = (TextView) convertView.findViewById(R.id.fnametoshow);
                viewHolder.button = (Button) convertView.findViewById(R.id.printrec);
                SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String col = sharedPreferences.getString("color", "");
                if (!col.equals("")) {
                    viewHolder.button.setBackgroundColor(Color.parseColor(col));
                }
                convertView.setTag(viewHolder);

            }

            // The click listener is replaced on every bind, so a recycled button always acts on
            // the position it currently shows instead of the one it was created for.
            final ViewHolder mainViewholder = (ViewHolder) convertView.getTag();
            mainViewholder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String poli = mObjects.get(position).getAccno();

                    Log.e("which", String.valueOf(position));
                    // Routes by the row's DepositType: "LOAN" goes to the loan task, "SB" and "LS"
                    // to the SB check, and every other type, such as RD, PIGMY or PIGMYWITHDRAW,
                    // to the renewal task.
                    if (mObjects.get(position).getAcctype().equals("LOAN")) {
                        new Loandetails(poli).execute();
                    } else if (mObjects.get(position).getAcctype().equals("SB") || mObjects.get(position).getAcctype().equals("LS")) {
                        new CheckSBAccount(poli).execute();
                    } else {
                        new GetRenewalDetails(poli).execute();

                    }

                }


            });
            mainViewholder.accno.setText(mObjects.get(position).getAccno());
            mainViewholder.name.setText(mObjects.get(position).getName());


            return convertView;
        }
    }


    /**
     * Asks the server for the ledger code of the entered account number, stores it, and lets
     * alert1 pick the follow-up task from it.
     */
    class binddataAccount extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            typeprogressDialog = new ProgressDialog(Account.this);
            typeprogressDialog.setTitle("Fetching Data");
            typeprogressDialog.setMessage("Please wait..");
            // The dialog cannot be dismissed by the user, so the screen stays blocked until
            // onPostExecute dismisses it.
            typeprogressDialog.setCancelable(false);
            typeprogressDialog.show();


        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                String ur = getString(R.string.loginUrl);
                // The method name is appended with no separator, so the loginUrl resource must
                // already end with whatever separator the server paths need.
                String go = ur.concat("binddataAccount");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                // Form body of two URL-encoded pairs, accountno and appkey; URLEncoder turns
                // characters such as "/" into "%2F", so "12/3" goes out as "12%2F3".
                String Data = URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(policyno, "UTF-8")
                        + "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");
                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                // The reply is decoded as ISO-8859-1 whatever the response headers say, and
                // readLine drops line breaks, so a multi-line reply is joined into one string.
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("binddataAccount", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, including a connection error or an error status that makes
                // getInputStream throw, yields null, which onPostExecute treats as "do nothing"
                // after closing the dialog.
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            typeprogressDialog.dismiss();

            if (s != null) {
                try {
                    // Only the first array element is read; an empty array makes getJSONObject(0)
                    // throw, which the catch below logs without telling the user.
                    JSONArray jarray = new JSONArray(s);
                    JSONObject jsonObject = jarray.getJSONObject(0);
                    // A "Pos" key marks a server message, which is shown as a toast and ends the
                    // lookup without calling alert1.
                    if (jsonObject.has("Pos")) {
                        String mess = jsonObject.getString("Pos");
                        if (mess != null) {
                            Toast.makeText(Account.this, mess, Toast.LENGTH_LONG).show();
                        }


                    } else {
                        // getString throws if LEDCOD is missing, skipping both the save and
                        // alert1; apply updates the in-memory preferences at once, so alert1 reads
                        // the new value straight away.
                        String accLEDCOD = jsonObject.getString("LEDCOD");
                        Log.e("accLEDCODgen", accLEDCOD);
                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("accLEDCOD", accLEDCOD);
                        editor.apply();
                        alert1();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // route the entered account by its ledger code: renewal deposits, SB accounts or loans
    private void alert1() {

        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String accLEDCODfet = sharedPreferences.getString("accLEDCOD", "");
        Log.e("accLEDCODfet", accLEDCODfet);

        // Empty input is only rejected here, after the server has already been asked about it.
        if (policyno.equals("")) {
            Toast.makeText(Account.this, "Enter Account number", Toast.LENGTH_LONG).show();
        } else {

            // Ledger code picks the task: "DP06" opens the renewal task, "DP11" the SB check,
            // "LOAN" the loan task; any other code, including the "" default when the key is
            // missing, shows "Invalid Account".
            if (accLEDCODfet.equals("DP04") || accLEDCODfet.equals("DP06") || accLEDCODfet.equals("DP10")) {
                new GetRenewalDetails(policyno).execute();

            } else if (accLEDCODfet.equals("DP01") || accLEDCODfet.equals("DP08") || accLEDCODfet.equals("DP11") || accLEDCODfet.equals("DP14")) {
                new CheckSBAccount(policyno).execute();

            } else if (accLEDCODfet.equals("LOAN")) {


                new Loandetails(policyno).execute();

            } else {
                Toast.makeText(Account.this, "Invalid Account", Toast.LENGTH_LONG).show();
            }


        }

    }

    /**
     * Refreshes the agent's balance from the server, shows it, and caches it in preferences so the
     * next onCreate can show it before this task returns.
     */
    class getAgentBal extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            balprogressDialog = new ProgressDialog(Account.this);
            balprogressDialog.setTitle("Updating balance");
            balprogressDialog.setMessage("please wait..");
            balprogressDialog.setCancelable(false);
            balprogressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {

                SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                // A missing "ccaano" preference is sent as an empty value rather than stopping the
                // request.
                String ccaano = sharedPreferences.getString("ccaano", "");
                String ur = getString(R.string.loginUrl);
                String go = ur.concat("CheckAgentBalance");

                URL url = new URL(go);

                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();

                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data = URLEncoder.encode("caaccountno", "UTF-8") + "=" + URLEncoder.encode(ccaano, "UTF-8")
                        + "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("Agent balance", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }

            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            balprogressDialog.dismiss();

            if (s != null) {
                try {
                    // First parse assumes a balance reply; if "accbal" is absent getString throws,
                    // the catch logs it, and the screen keeps the value set in onCreate.
                    JSONArray jarray = new JSONArray(s);
                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String accbal = jsonObject.getString("accbal");
                    agent_bal.setText("Rs " + accbal);
                    SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("accbal", accbal);
                    editor.apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply is parsed again for a "Pos" message, which replaces the shown balance
                // with "Rs 0.0"; a normal balance reply has no "Pos", so this block throws and is
                // silently logged.
                try {
                    JSONArray jarray = new JSONArray(s);
                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String pos = jsonObject.getString("Pos");
                    agent_bal.setText("Rs 0.0");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches SB-type account details for a given number, saves them under "SB_" preference keys
     * and opens SBPayment; on a "Pos" reply it shows the message in a dialog instead.
     */
    class CheckSBAccount extends AsyncTask<String, Void, String> {

        /**
         * Captured in the constructor, so a row button's account number is fixed when the task is
         * created, independent of later edits to policyno.
         */
        String policy;

        public CheckSBAccount(String poli) {
            this.policy = poli;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Account.this);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String agentno = sharedPreferences.getString("agentno", "");

                String ur = getString(R.string.loginUrl);
                String go = ur.concat("CheckSBAccount");

                URL url = new URL(go);

                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();

                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                String Data = URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode(policy, "UTF-8")
                        + "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("CheckSBAccount", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }

            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            if (s != null) {
                try {
                    // All ten fields use getString, so a reply missing any of them throws before
                    // anything is stored and neither the save nor the navigation happens.
                    JSONArray jarray = new JSONArray(s);
                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String Openingdate = jsonObject.getString("Openingdate");
                    String ledcod = jsonObject.getString("ledcod");
                    String Rdtype = jsonObject.getString("Rdtype");
                    String DEPNUB = jsonObject.getString("DEPNUB");
                    String BRNCOD = jsonObject.getString("BRNCOD");
                    String username = jsonObject.getString("username");
                    String MobileNo = jsonObject.getString("MobileNo");
                    String TotalAmount = jsonObject.getString("TotalAmount");
                    String MEMNUB = jsonObject.getString("MEMNUB");
                    String hidetype = jsonObject.getString("hidetype");


                    // Saved with an "SB_" prefix, including the looked-up number, so these values
                    // sit beside the renewal keys without overwriting them.
                    SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("SB_Openingdate", Openingdate);
                    editor.putString("SB_ledcod", ledcod);
                    editor.putString("SB_Rdtype", Rdtype);
                    editor.putString("SB_DEPNUB", DEPNUB);
                    editor.putString("SB_BRNCOD", BRNCOD);
                    editor.putString("SB_username", username);
                    editor.putString("SB_MobileNo", MobileNo);
                    editor.putString("SB_TotalAmount", TotalAmount);
                    editor.putString("SB_MEMNUB", MEMNUB);
                    editor.putString("SB_hidetype", hidetype);
                    editor.putString("SB_policyno", policy);
                    editor.apply();
                    // Account is finished after SBPayment starts, so back from SBPayment does not
                    // return to this screen.
                    startActivity(new Intent(getApplicationContext(), SBPayment.class));
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Second parse covers the message case: with a "Pos" key the text is shown in a
                // non-cancelable dialog whose Ok button only closes it; a success reply lacks
                // "Pos" and the exception is logged.
                try {
                    JSONArray jarray = new JSONArray(s);

                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String pos = jsonObject.getString("Pos");

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Account.this);
                    alertDialogBuilder.setTitle("Invalid Details");
                    alertDialogBuilder.setMessage(pos);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches loan details for a loan number and forwards the raw reply to LoanDetails; the
     * preference read happens in the field initializers, on the thread that constructs the task.
     */
    class Loandetails extends AsyncTask<String, Void, String> {
        private String strDate;
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
        String agentno = sharedPreferences.getString("agentno", "");
        private String poli;

        public Loandetails(String poli) {
            this.poli = poli;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Account.this);
            progressDialog.setTitle("getting loan details");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();


            Log.e("loanno", poli);
            Log.e("branch", "1");

            Log.e("agentno", agentno);

            Calendar calendar = Calendar.getInstance();
            // The pattern ends in a space, so the formatted date carries a trailing space that
            // URLEncoder later sends as "+".
            SimpleDateFormat mdformat = new SimpleDateFormat("dd/MM/yyyy ");
            strDate = mdformat.format(calendar.getTime());
            Log.e("recptdate", strDate);
        }

        @Override
        protected String doInBackground(String... params) {

            String s = null;
            try {
                String ur = getString(R.string.loginUrl);
                String go = ur.concat("Getloandtails");
                URL url = new URL(go);
                Log.e("url:", go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();

                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                // Five URL-encoded pairs: loan number, receipt date, agent number, a fixed branch
                // value of "1" and the app key.
                String Data = URLEncoder.encode("loanno", "UTF-8") + "=" + URLEncoder.encode(poli, "UTF-8") + "&" +
                        URLEncoder.encode("receiptdate", "UTF-8") + "=" + URLEncoder.encode(strDate, "UTF-8") + "&" +
                        URLEncoder.encode("agtnub", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                        URLEncoder.encode("branch", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8") + "&" +
                        URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("Loandetails", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }

            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                try {
                    JSONArray jarray = new JSONArray(s);
                    // Success is recognized by the presence of "ws_agentcode"; its value is not
                    // used, and the whole raw reply string, not the parsed object, is passed on
                    // for LoanDetails to read.
                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String ws_agentcode = jsonObject.getString("ws_agentcode");
                    Intent intent = new Intent(Account.this, LoanDetails.class);
                    intent.putExtra("loandetails", s);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With a "Pos" key the message is shown; its Ok button clears the input and returns
            // the spinner to the placeholder, whose item callback resets type to 0.
            if (s != null) {
                try {
                    JSONArray jarray = new JSONArray(s);
                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String pos = jsonObject.getString("Pos");


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Account.this);
                    alertDialogBuilder.setMessage(pos);

                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            custid.setText("");
                            Spinner spinner = (Spinner) findViewById(R.id.spinner);
                            spinner.setSelection(0);

                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fetches renewal details for a deposit number, saves them to preferences and opens Payment,
     * or shows a dialog when nothing is unpaid or when the server returns a "Pos" message.
     */
    class GetRenewalDetails extends AsyncTask<String, Void, String> {
        String policy;

        public GetRenewalDetails(String poli) {
            this.policy = poli;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Account.this);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                String agentno = sharedPreferences.getString("agentno", "");

                String ur = getString(R.string.loginUrl);
                String go = ur.concat("GetRenewalDetails");

                URL url = new URL(go);

                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();

                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                // Sends the number as "policyno" together with the agent number read from
                // preferences and the app key.
                String Data = URLEncoder.encode("policyno", "UTF-8") + "=" + URLEncoder.encode(policy, "UTF-8")
                        + "&" + URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") +
                        "&" + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getResources().getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("GetRenewalDetails", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }

            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            if (s != null) {
                try {
                    JSONArray jarray = new JSONArray(s);

                    JSONObject jsonObject = jarray.getJSONObject(0);
                    // Keys read with getString are required, and a missing one skips the whole
                    // success path; the four optString fields give "" when absent, so older
                    // replies without them still work.
                    String depamt = jsonObject.getString("DEPAMT");
                    String Rdtype = jsonObject.getString("Rdtype");
                    String noofdays = jsonObject.getString("noofdays");
                    String planid = jsonObject.getString("planid");
                    String depnub = jsonObject.getString("DEPNUB");
                    String brncod = jsonObject.getString("BRNCOD");
                    String userName = jsonObject.getString("username");
                    String PERPHO = jsonObject.getString("PERPHO");
                    String firmname = jsonObject.getString("firmname");
                    String planname = jsonObject.getString("planname");
                    String fixedtype = jsonObject.getString("fixedtype");
                    String renewalPaidid = jsonObject.getString("RenewalPaidid");
                    String TotalAmount = jsonObject.getString("TotalAmount");
                    String TotPaidAmt = jsonObject.getString("TotPaidAmt");
                    String TotUnpaidamt = jsonObject.getString("TotUnpaidamt");
                    String openingdate = jsonObject.optString("Openingdate");
                    String latefee = jsonObject.optString("Totalletfeesamount");
                    String TotDueondateamt = jsonObject.optString("TotDueondateamt");
                    String DueDate = jsonObject.optString("DueDate");

                    // Most values are saved under their JSON names, but the three totals move to
                    // "totalamt", "totalpaidamt" and "totalunpaid", and the looked-up number is
                    // saved as "policyno".
                    SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("depamt", depamt);
                    editor.putString("Rdtype", Rdtype);
                    editor.putString("noofdays", noofdays);
                    editor.putString("planid", planid);
                    editor.putString("depnub", depnub);
                    editor.putString("brncod", brncod);
                    editor.putString("userName", userName);
                    editor.putString("PERPHO", PERPHO);
                    editor.putString("firmname", firmname);
                    editor.putString("planname", planname);
                    editor.putString("fixedtype", fixedtype);
                    editor.putString("renewalPaidid", renewalPaidid);
                    editor.putString("totalamt", TotalAmount);
                    editor.putString("totalpaidamt", TotPaidAmt);
                    editor.putString("totalunpaid", TotUnpaidamt);
                    editor.putString("openingdate", openingdate);
                    editor.putString("latefee", latefee);
                    editor.putString("TotDueondateamt", TotDueondateamt);
                    editor.putString("DueDate", DueDate);
                    editor.putString("policyno", policy);
                    editor.apply();

                    // A non-fixed Pigmy account always opens Payment whatever the unpaid amount;
                    // the single "&" evaluates both comparisons, which makes no difference here
                    // because neither has side effects.
                    if (Rdtype.equals("Pigmy") & fixedtype.equals("Non Fixed")) {
                        Intent payment = new Intent(getApplicationContext(), Payment.class);
                        payment.putExtra("details", Rdtype);
                        payment.putExtra("details2", fixedtype);
                        startActivity(payment);
                    } else {

                        // Other accounts open Payment only when something is unpaid: "0" or "0.00"
                        // both parse to 0.0 and show "All Renewals Paid for this No." instead,
                        // while "150.00" opens Payment.
                        if (Double.parseDouble(TotUnpaidamt) == Double.parseDouble("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Account.this);
                            builder.setMessage("All Renewals Paid for this No.");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.create();
                            builder.show();

                        } else {
                            Intent payment = new Intent(getApplicationContext(), Payment.class);
                            payment.putExtra("details", Rdtype);
                            payment.putExtra("details2", fixedtype);
                            startActivity(payment);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same two-pass pattern as CheckSBAccount: a "Pos" reply makes the success block
                // throw on its first missing key, and this block then shows the message; a success
                // reply makes this block throw quietly.
                try {
                    JSONArray jarray = new JSONArray(s);

                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String pos = jsonObject.getString("Pos");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Account.this);
                    alertDialogBuilder.setTitle("Invalid Details");
                    alertDialogBuilder.setMessage(pos);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests every account of the selected type for this agent and shows the rows in the
     * matching section; all search fields except the agent number and the type are sent empty.
     */
    class AllDepositAccountReport extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Account.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Lists are emptied and sections hidden before the request, so rows from an earlier
            // report cannot mix with the new reply.
            allarraylistclear();
            allviewsgone();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                Log.e("agxxxx", agentno);
                Log.e("ddltype", String.valueOf(type));

                String ur = getString(R.string.loginUrl);
                String go = ur.concat("DepositAccountReport");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                // Seven URL-encoded pairs; type is sent as its decimal code, for example "6" for
                // the Loan entry.
                String Data = URLEncoder.encode("agtnub", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                        URLEncoder.encode("memnub", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("mobileno", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(type), "UTF-8") + "&" +
                        URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode("YOUR_APP_KEY", "UTF-8");
                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("DepositAccountReport", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Log.e("xxxx", String.valueOf(s));
            if (s != null) {
                try {
                    // Adapters are detached first so the lists do not show the rows just cleared
                    // in onPreExecute while the new data is built.
                    listpigmy.setAdapter(null);
                    listrd.setAdapter(null);
                    listloan.setAdapter(null);
                    listdeposit.setAdapter(null);
                    ListView list_pigmy = (ListView) findViewById(R.id.list_pigmy_accounts);
                    ListView list_rd = (ListView) findViewById(R.id.list_rd_accounts);
                    ListView list_dep = (ListView) findViewById(R.id.list_deposit_accounts);
                    ListView list_loan = (ListView) findViewById(R.id.list_loan_accounts);

                    Log.e("typex", String.valueOf(type));
                    // Only the section for the chosen type gets a 500-pixel list; types 1 and 3
                    // share the Pigmy list because PIGMY and PIGMYWITHDRAW rows both go there,
                    // type 6 uses the Loan list, and code 0 matches no branch and leaves the
                    // heights unchanged.
                    if (String.valueOf(type).equals("1") || String.valueOf(type).equals("3")) {
                        list_pigmy.getLayoutParams().height = 500;
                        list_rd.getLayoutParams().height = 0;
                        list_dep.getLayoutParams().height = 0;
                        list_loan.getLayoutParams().height = 0;
                    } else if (String.valueOf(type).equals("2")) {
                        list_pigmy.getLayoutParams().height = 0;
                        list_rd.getLayoutParams().height = 500;
                        list_dep.getLayoutParams().height = 0;
                        list_loan.getLayoutParams().height = 0;
                    } else if (String.valueOf(type).equals("4")) {
                        list_pigmy.getLayoutParams().height = 0;
                        list_rd.getLayoutParams().height = 0;
                        list_dep.getLayoutParams().height = 500;
                        list_loan.getLayoutParams().height = 0;

                    } else if (String.valueOf(type).equals("6")) {
                        list_pigmy.getLayoutParams().height = 0;
                        list_rd.getLayoutParams().height = 0;
                        list_dep.getLayoutParams().height = 0;
                        list_loan.getLayoutParams().height = 500;

                    }


                    // Each row is sorted by DepositType: "RD" to RD, "PIGMY" or "PIGMYWITHDRAW" to
                    // Pigmy, "LOAN" to Loan, "LS" or "SB" to Deposit; any other type is skipped,
                    // and a row missing DepositType, Name or DEPNUB throws and ends the loop
                    // before the sections are shown.
                    JSONArray jarray = new JSONArray(s);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsonObject = jarray.getJSONObject(i);
                        if (jsonObject.getString("DepositType").equals("RD")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistrd.add(report);
                            arraylistrdduplicate.add(jsonObject.getString("DEPNUB"));


                        }
                        if (jsonObject.getString("DepositType").equals("PIGMY") || jsonObject.getString("DepositType").equals("PIGMYWITHDRAW")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistpigmy.add(report);
                            arraylistpigmyduplicate.add(jsonObject.getString("DEPNUB"));
                            Log.e("pdep", jsonObject.optString("DEPNUB"));
                            Log.e("pdep1", jsonObject.getString("Name"));
                            Log.e("pdep2", jsonObject.getString("DepositType"));

                        }
                        if (jsonObject.getString("DepositType").equals("LOAN")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistloan.add(report);
                            arraylistloanduplicate.add(jsonObject.getString("DEPNUB"));

                        }
                        if (jsonObject.getString("DepositType").equals("LS") || jsonObject.getString("DepositType").equals("SB")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistdeposit.add(report);
                            arraylistdepositduplicate.add(jsonObject.getString("DEPNUB"));


                        }
                        Log.e("i", String.valueOf(i));
                    }

                    // A section is shown only when its number list received at least one row; for
                    // a Pigmy report with three rows only the Pigmy section becomes visible.
                    if (arraylistpigmyduplicate.size() == 0) {
                        linpigmy.setVisibility(GONE);
                    } else {
                        linpigmy.setVisibility(VISIBLE);
                    }
                    if (arraylistrdduplicate.size() == 0) {
                        linrd.setVisibility(GONE);
                    } else {
                        linrd.setVisibility(VISIBLE);
                    }
                    if (arraylistloanduplicate.size() == 0) {
                        linloan.setVisibility(GONE);
                    } else {
                        linloan.setVisibility(VISIBLE);
                    }
                    if (arraylistdepositduplicate.size() == 0) {
                        lindeposit.setVisibility(GONE);
                    } else {
                        lindeposit.setVisibility(VISIBLE);
                    }
                    // New adapters are built over the same list objects each time, so a later
                    // allarraylistclear empties them along with the fields.
                    listpigmy.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistpigmy));
                    listrd.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistrd));
                    listloan.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistloan));
                    listdeposit.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistdeposit));


                    Log.e("pigmy", String.valueOf(arraylistpigmyduplicate));
                    Log.e("rd", String.valueOf(arraylistrdduplicate));
                    Log.e("loan", String.valueOf(arraylistloanduplicate));
                    Log.e("deposit", String.valueOf(arraylistdepositduplicate));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A "Pos" reply ends up here with the server text as the title and a fixed prompt;
                // Ok clears the input and returns the spinner to the placeholder, which sets type
                // back to 0.
                try {
                    JSONArray jarray = new JSONArray(s);

                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String pos = jsonObject.getString("Pos");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Account.this);
                    alertDialogBuilder.setTitle(pos);
                    alertDialogBuilder.setMessage("Enter valid customer Id/mob no");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            custid.setText("");
                            Spinner spinner = (Spinner) findViewById(R.id.spinner);
                            spinner.setSelection(0);

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Customer search: sends the entered customer id or mobile number as "memnub" with an empty
     * type, and shows the agent's matching accounts of every type at once.
     */
    class DepositAccountReport extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Account.this);
            progressDialog.setTitle("getting details..");
            progressDialog.setMessage("please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            allarraylistclear();
            allviewsgone();
        }

        @Override
        protected String doInBackground(String... params) {
            String s = null;
            try {
                Log.e("agxxxx", agentno);
                String ur = getString(R.string.loginUrl);
                String go = ur.concat("DepositAccountReport");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);

                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));
                // Unlike the type report, the customer number goes in "memnub" and "type" is sent
                // empty, so the reply is not limited to one type.
                String Data = URLEncoder.encode("agtnub", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&" +
                        URLEncoder.encode("memnub", "UTF-8") + "=" + URLEncoder.encode(policyno, "UTF-8") + "&" +
                        URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("mobileno", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("accountno", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8") + "&" +
                        URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode("YOUR_APP_KEY", "UTF-8");
                bufferwriter.write(Data);

                bufferwriter.flush();
                bufferwriter.close();

                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                s = "";
                String line = "";
                while ((line = bufferreader.readLine()) != null) {
                    s = s + line;
                }
                Log.e("DepositAccountReport", s);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Log.e("xxxx", String.valueOf(s));
            if (s != null) {
                try {
                    listpigmy.setAdapter(null);
                    listrd.setAdapter(null);
                    listloan.setAdapter(null);
                    listdeposit.setAdapter(null);
                    ListView list_pigmy = (ListView) findViewById(R.id.list_pigmy_accounts);
                    ListView list_rd = (ListView) findViewById(R.id.list_rd_accounts);
                    ListView list_dep = (ListView) findViewById(R.id.list_deposit_accounts);
                    ListView list_loan = (ListView) findViewById(R.id.list_loan_accounts);


                    // All four lists get the same fixed 60-pixel height here; visibility below
                    // still hides any section that received no rows.
                    list_pigmy.getLayoutParams().height = 60;
                    list_rd.getLayoutParams().height = 60;
                    list_dep.getLayoutParams().height = 60;
                    list_loan.getLayoutParams().height = 60;


                    // Same sorting as the type report: each row goes to the section for its
                    // DepositType, and one row missing a required key stops the loop before any
                    // section is made visible.
                    JSONArray jarray = new JSONArray(s);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsonObject = jarray.getJSONObject(i);
                        if (jsonObject.getString("DepositType").equals("RD")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistrd.add(report);
                            arraylistrdduplicate.add(jsonObject.getString("DEPNUB"));


                        }
                        if (jsonObject.getString("DepositType").equals("PIGMY") || jsonObject.getString("DepositType").equals("PIGMYWITHDRAW")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistpigmy.add(report);
                            arraylistpigmyduplicate.add(jsonObject.getString("DEPNUB"));
                            Log.e("pdep", jsonObject.optString("DEPNUB"));
                            Log.e("pdep1", jsonObject.getString("Name"));
                            Log.e("pdep2", jsonObject.getString("DepositType"));

                        }
                        if (jsonObject.getString("DepositType").equals("LOAN")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistloan.add(report);
                            arraylistloanduplicate.add(jsonObject.getString("DEPNUB"));

                        }
                        if (jsonObject.getString("DepositType").equals("LS") || jsonObject.getString("DepositType").equals("SB")) {
                            AccountM report = new AccountM();
                            report.setAccno(jsonObject.optString("DEPNUB"));
                            report.setName(jsonObject.getString("Name"));
                            report.setAcctype(jsonObject.getString("DepositType"));
                            arraylistdeposit.add(report);
                            arraylistdepositduplicate.add(jsonObject.getString("DEPNUB"));


                        }
                        Log.e("i", String.valueOf(i));
                    }

                    // Each section's visibility follows its own count, so a customer with one RD
                    // account and one loan sees exactly those two sections.
                    if (arraylistpigmyduplicate.size() == 0) {
                        linpigmy.setVisibility(GONE);
                    } else {
                        linpigmy.setVisibility(VISIBLE);
                    }
                    if (arraylistrdduplicate.size() == 0) {
                        linrd.setVisibility(GONE);
                    } else {
                        linrd.setVisibility(VISIBLE);
                    }
                    if (arraylistloanduplicate.size() == 0) {
                        linloan.setVisibility(GONE);
                    } else {
                        linloan.setVisibility(VISIBLE);
                    }
                    if (arraylistdepositduplicate.size() == 0) {
                        lindeposit.setVisibility(GONE);
                    } else {
                        lindeposit.setVisibility(VISIBLE);
                    }
                    // Rows are attached after all sections are decided; tapping a row's button
                    // starts the task chosen from that row's DepositType.
                    listpigmy.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistpigmy));
                    listrd.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistrd));
                    listloan.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistloan));
                    listdeposit.setAdapter(new MyListAdaper(Account.this, R.layout.list_row_acc, arraylistdeposit));

                    Log.e("pigmy", String.valueOf(arraylistpigmyduplicate));
                    Log.e("rd", String.valueOf(arraylistrdduplicate));
                    Log.e("loan", String.valueOf(arraylistloanduplicate));
                    Log.e("deposit", String.valueOf(arraylistdepositduplicate));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A "Pos" reply means the number matched nothing usable; the dialog repeats the
                // server text as title, and Ok empties the field so the user can type a new
                // number.
                try {
                    JSONArray jarray = new JSONArray(s);

                    JSONObject jsonObject = jarray.getJSONObject(0);
                    String pos = jsonObject.getString("Pos");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Account.this);
                    alertDialogBuilder.setTitle(pos);
                    alertDialogBuilder.setMessage("Enter valid customer Id/mob no");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            custid.setText("");
                            Spinner spinner = (Spinner) findViewById(R.id.spinner);
                            spinner.setSelection(0);

                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
