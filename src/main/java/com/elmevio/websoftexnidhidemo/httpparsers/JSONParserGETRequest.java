package com.elmevio.websoftexnidhidemo.httpparsers;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an HTTP GET to the URL as given and parses the reply as a JSONArray. A failed request or a
 * reply that is not a JSON array throws; the callers catch it.
 */
public class JSONParserGETRequest {

    public JSONArray makeRequestForJSONArray(String url) throws IOException, JSONException {
        HttpURLConnection httpurlconnection = (HttpURLConnection) new URL(url).openConnection();
        httpurlconnection.setRequestMethod("GET");
        StringBuilder data = new StringBuilder();
        try {
            BufferedReader bufferreader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream(), "iso-8859-1"));
            String line;
            while ((line = bufferreader.readLine()) != null) {
                data.append(line);
            }
            bufferreader.close();
        } finally {
            httpurlconnection.disconnect();
        }
        return new JSONArray(data.toString());
    }
}
