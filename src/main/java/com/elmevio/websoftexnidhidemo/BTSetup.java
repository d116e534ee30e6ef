/*
 * Lets the user pick a printer model from a spinner and, after a confirmation dialog, registers
 * that choice with the server. The spinner listener keeps the chosen position in the type field.
 * The Submit button's OK action starts the btsetup task, which shows a blocking progress dialog
 * and posts the agent number from shared preferences together with type. On a success reply it
 * stores type under BT_Type in the same preferences. The button tint also comes from a colour
 * saved in those preferences.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTSetup extends Activity {
    /**
     * Selected spinner position, 0 to 4, where 0 is the "Type" placeholder entry and also the
     * fallback value; it is written on selection and read by both the background request and the
     * success handler.
     */
    private int type;


    private Button submit;
    /**
     * Shared between onPreExecute, which creates and shows it, and onPostExecute, which dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_setup);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        // Spinner Drop down elements
        List<String> categories = new ArrayList<String>();
        // Position 0 is a prompt rather than a model, so the order of this list fixes the numbers
        // sent as BT_type: the entry at index 2 is sent as 2.
        categories.add("Type");
        categories.add("NGX BTP-110");
        categories.add("NGX BTP-120");
        categories.add("NGX NIX");
        categories.add("EPSON TM-P20 Series");

        // Creating adapter for spinner

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.custom_textview_to_spinner, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.custom_textview_to_spinner);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
        spinner.setPopupBackgroundResource(R.drawable.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.e("ddlpos", String.valueOf(position));

                // Maps positions 0 to 4 straight onto type; any other position falls back to 0.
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
                } else {
                    type = 0;
                }
                Log.e("ddltype", String.valueOf(type));
            }

            // Clearing the selection resets type to the placeholder value 0.
            public void onNothingSelected(AdapterView<?> parent) {
                type = 0;
            }
        });

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(BTSetup.this);
                alertDialogBuilder1.setMessage("Are you sure to use this printer?");
                // Only OK starts the request; Cancel just closes the dialog.
                alertDialogBuilder1.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                new btsetup().execute();
                            }
                        });

                alertDialogBuilder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder1.create();

                // show it
                alertDialog.show();
            }
        });
        // An empty saved colour keeps the layout default; a non-empty value must be in a form
        // Color.parseColor accepts or it throws IllegalArgumentException.
        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
        String col = sharedPreferences.getString("color", "");
        if (!col.equals("")) {
            submit.setBackgroundColor(Color.parseColor(col));
        }

    }

    /**
     * Opens Home and finishes this activity, so Back does not return here.
     */
    public void goHome(View view) {
        Intent home = new Intent(BTSetup.this, Home.class);
        startActivity(home);
        finish();
    }

    /**
     * Hands logout to Logoutlo with this activity as its context.
     */
    public void logout_agentaccdetails(View view) {
        new Logoutlo(BTSetup.this).logoutlo();
    }

    class btsetup extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BTSetup.this);
            progressDialog.setTitle("Trying to setup");
            progressDialog.setMessage("please wait..");
            // Not cancellable, so the screen stays blocked until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                // A missing agent number is sent as an empty string.
                SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
                String agentno = sharedPreferences.getString("agentno", "");
                // The endpoint is the loginUrl string resource with SetPrinter appended.
                String go = getString(R.string.loginUrl).concat("SetPrinter");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));


                // Form-encoded body of three fields; type is read here when the task runs, so it
                // carries whatever the spinner holds at that moment.
                String Data = URLEncoder.encode("agentno", "UTF-8") + "=" + URLEncoder.encode(agentno, "UTF-8") + "&"
                        + URLEncoder.encode("BT_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(type), "UTF-8") + "&"
                        + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode("123456", "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                // Closing the writer ends the request body before the response is read.
                bufferwriter.close();
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                // Lines are joined without separators, so a reply split over several lines reaches
                // the JSON parser as one string.
                while ((line = bufferreader.readLine()) != null) {
                    data = data + line;
                }
                Log.e("Login", data);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return data;
            } catch (Exception ex) {
                // Any network or I/O failure returns null, which onPostExecute reports as Error.
                ex.printStackTrace();
                return null;

            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (s != null) {
                try {
                    // Expects a JSON array whose first object has a Pos field; an empty array or a
                    // missing field throws JSONException and is reported as Error.
                    JSONArray jsonarray = new JSONArray(s);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    String res = jsonobject.getString("Pos");
                    // This is a substring test, so any Pos text containing this phrase counts as
                    // success.
                    if (res.contains("Printer SetUp sucessfully")) {
                        SharedPreferences sharedPreferences = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        Log.e("ddltype1", String.valueOf(type));
                        // Saved as text, so type 2 is stored as "2"; apply writes it
                        // asynchronously.
                        editor.putString("BT_Type", String.valueOf(type));
                        editor.apply();

                        Toast.makeText(BTSetup.this, "Printer SetUp sucessful", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(BTSetup.this, "Error", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BTSetup.this, "Error", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(BTSetup.this, "Error", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
