/*
 * Signs an agent in: login checks both fields, then AgentLogin posts the username, password and
 * app key as a form off the main thread, and reads the first object of the JSON array reply back
 * on the main thread. A reply holding "Pos" is shown as a message and ends the attempt. Otherwise
 * the agent's fields are copied into two preference files and Home replaces this screen. The
 * progress dialog in the shared field spans the request, from onPreExecute to onPostExecute.
 */
package com.elmevio.websoftexnidhidemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The launcher: signs the agent in through AgentLogin and stores the session that the other
 * screens read from "NationalCooperative" and "9viewsUserinfo".
 */
public class LoginActivity extends Activity {
    private EditText username, password;
    /**
     * Set on the main thread by login before the task starts; doInBackground reads them from this
     * instance, so they must be assigned before execute.
     */
    private String user, pwd;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.login_username);
        password = (EditText) findViewById(R.id.login_password);
    }

    public void login(View view) {
        // Only the username is trimmed; the password is sent exactly as typed, spaces included.
        user = username.getText().toString().trim();
        pwd = password.getText().toString();
        if (user.equals("") || pwd.equals("")) {
            Toast.makeText(LoginActivity.this, "Enter username and password", Toast.LENGTH_SHORT).show();
            return;
        }
        new AgentLogin().execute();
    }

    public void forgotpwd(View view) {
        startActivity(new Intent(LoginActivity.this, ForgotPwd.class));
        finish();
    }

    class AgentLogin extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setTitle("Signing in");
            progressDialog.setMessage("please wait..");
            // It cannot be cancelled, so it stays up until onPostExecute dismisses it, on success
            // and on failure alike.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                // The path is appended with no separator, so the loginUrl string must already end
                // where "AgentLogin" belongs.
                String go = getString(R.string.loginUrl).concat("AgentLogin");
                URL url = new URL(go);
                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoInput(true);
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                BufferedWriter bufferwriter = new BufferedWriter(new OutputStreamWriter(outputstream, "UTF-8"));

                // Each name and value is URL-encoded, so a "&" or "=" in the username or password
                // becomes %26 or %3D and cannot split the form; for example, the user "a b" is
                // sent as username=a+b.
                String Data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(user, "UTF-8") + "&"
                        + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8") + "&"
                        + URLEncoder.encode("appkey", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.appkey), "UTF-8");

                bufferwriter.write(Data);
                bufferwriter.flush();
                bufferwriter.close();
                // Closing the writer completes the body; getInputStream then sends the request and
                // waits for the reply, and throws on an error status or a network failure.
                InputStream inputStream = httpurlconnection.getInputStream();
                BufferedReader bufferreader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line = "";
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before parsing.
                while ((line = bufferreader.readLine()) != null) {
                    data = data + line;
                }
                Log.e("Login", data);
                bufferreader.close();
                inputStream.close();
                httpurlconnection.disconnect();
                return data;
            } catch (Exception ex) {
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
                    // The reply must be a JSON array whose first element is an object; an empty
                    // array or any other shape throws JSONException, which is only printed.
                    JSONObject jsonobject = new JSONArray(s).getJSONObject(0);
                    // A reply holding "Pos" is treated as a message rather than as an agent: it is
                    // shown, and nothing is stored or opened.
                    if (jsonobject.has("Pos")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("Message");
                        builder.setMessage(jsonobject.getString("Pos"));
                        builder.setPositiveButton("OK", null);
                        builder.create().show();
                        return;
                    }
                    // optString stores "" for any field the reply lacks. apply writes to disk in
                    // the background but updates the in-memory values at once, so Home can read
                    // agentname immediately. These keys must stay in step with Logoutlo's lists,
                    // or they will outlive logout.
                    SharedPreferences.Editor editor = getSharedPreferences("NationalCooperative", Context.MODE_PRIVATE).edit();
                    editor.putString("agentno", jsonobject.optString("AgentNo"));
                    editor.putString("agentname", jsonobject.optString("AgentName"));
                    editor.putString("username", user);
                    editor.putString("AGPwd", pwd);
                    editor.putString("AGMobile", jsonobject.optString("Mobile"));
                    editor.putString("AGDOB", jsonobject.optString("DOB"));
                    editor.putString("AGAddress", jsonobject.optString("Address"));
                    editor.putString("ccaano", jsonobject.optString("CAAccountNo"));
                    editor.putString("accbal", jsonobject.optString("Balance"));
                    editor.putString("color", jsonobject.optString("Color"));
                    editor.putString("appdate", jsonobject.optString("AppDate"));
                    editor.putString("BT_Type", jsonobject.optString("BT_Type"));
                    editor.putString("membnum", jsonobject.optString("MemberNo"));
                    editor.apply();

                    SharedPreferences.Editor info = getSharedPreferences("9viewsUserinfo", MODE_PRIVATE).edit();
                    info.putString("collector_name", jsonobject.optString("AgentName"));
                    info.putString("branchname", jsonobject.optString("BranchName"));
                    info.putString("ws_branchid", jsonobject.optString("BranchId"));
                    info.apply();

                    // Login finishes after starting Home, so pressing back on Home does not return
                    // to the login form.
                    startActivity(new Intent(LoginActivity.this, Home.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
