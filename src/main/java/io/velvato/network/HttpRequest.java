/*
 * Runs one HTTP request on a background thread and passes the response body to onResponse on the
 * UI thread, which subclasses override. doInBackground turns the parameter map into a form-encoded
 * string. For method code 1 it appends that string to the URL, otherwise it writes it as the body,
 * and it reads the body only on a 200 reply. A non-200 status or a caught URL or I/O error yields
 * an empty string.
 */
package io.velvato.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest extends AsyncTask<HttpCall, String, String> {
    /**
     * HTTP Request Class
     *
     * @param httpCall           : Call information (RequestMethod (GET, POST ...), url, parameters)
     */

    private final static String UTF_8 = "UTF-8";

    @Override
    protected String doInBackground(HttpCall... httpCall) {

        // Only the first call is executed; any further arguments are ignored.
        HttpCall request = httpCall[0];
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpConn = null;
        String data;

        try {
            data = getDataString(request.getParams(), request.getMethodtype());

            // GET requests carry the parameters in the query string
            String url = request.getMethodtype() == 1 ? request.getUrl() + data : request.getUrl();

            URL Url = new URL(url);

            httpConn = (HttpURLConnection) Url.openConnection();

            // Codes 1 to 4 map to GET, POST, PUT and DELETE; any other code leaves the method
            // string empty.
            String methodtype = "";

            switch (request.getMethodtype()) {
                case 1:
                    methodtype = "GET";
                    break;
                case 2:
                    methodtype = "POST";
                    break;
                case 3:
                    methodtype = "PUT";
                    break;
                case 4:
                    methodtype = "DELETE";
                    break;
            }

            httpConn.setRequestMethod(methodtype);
            httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            // Reads wait up to 10 seconds and connects up to 15. A timeout is an IOException,
            // caught below, so the result is then empty.
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(15000);

            // A null map sends no body, and GET already carries the data in its URL, so only
            // non-GET requests with parameters write it out.
            if (request.getParams() != null && request.getMethodtype() != 1) {
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, UTF_8));
                writer.append(data);
                writer.flush();
                writer.close();
                os.close();
            }

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                String line = null;

                // readLine strips line endings, so a body with the lines "a" and "b" comes back as
                // "ab".
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return sb.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        onResponse(s);
    }

    /**
     * Form-encodes the map and prefixes ? only for type 1, so the result can follow the URL. For
     * example, {a=1, b=x y} gives ?a=1&b=x+y for a GET and a=1&b=x+y otherwise. Pair order follows
     * HashMap iteration, and a null map gives the empty string.
     */
    private String getDataString(HashMap<String, String> param, int type) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        if (param == null) {
            return result.toString();
        }

        boolean first = true;
        for (Map.Entry<String, String> entry : param.entrySet()) {

            if (first) {
                first = false;
                if (type == 1) {
                    result.append("?");
                }
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), UTF_8));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), UTF_8));
        }

        return result.toString();
    }

    /**
     * Override this method to response server's return string
     *
     * @param response : Server's return string
     */

    public void onResponse(String response) {
    }
}
