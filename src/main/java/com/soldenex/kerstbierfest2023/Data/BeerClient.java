/*
 * Sends HTTP requests for beer data and returns the response body as one string. getJSONFromServer
 * does a GET with the application id header and rewrites IDKEY to _id. postJSONToServer POSTs a
 * JSON body as UTF-8. Both read the reply line by line and close the connection and reader in
 * finally. They report failure differently: the GET returns an empty string and the POST returns
 * null. Both block on the network, so callers must run them off the main thread, where Android
 * rejects network access.
 */
package com.soldenex.kerstbierfest2023.Data;

import android.net.Uri;
import android.util.Log;

import com.soldenex.kerstbierfest2023.Model.Config;
import com.soldenex.kerstbierfest2023.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

public class BeerClient {

    private final static String LOG_TAG = "BeerClient";

    public static String getJSONFromServer(Uri uri) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String bierJsonStr;

        try{
            URL url = new URL(uri.toString());
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Config.applicationID is sent on every GET as the X-Application-Id header.
            urlConnection.addRequestProperty("X-Application-Id",Config.applicationID);
            urlConnection.connect();

            // HttpURLConnection throws IOException here for error status codes such as 404, so
            // those cases end in the catch and return "".
            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();

            if(inputStream == null){
                return "";
            }

            // No charset is given, so the platform default applies, which is UTF-8 on Android.
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            // readLine strips line endings and each line gets "\n" back, so "a\r\nb" becomes
            // "a\nb\n".
            while((line = reader.readLine()) != null){
                buffer.append(line).append("\n");
            }

            if(buffer.length() == 0){
                return "";
            }

            // The replace below hits every occurrence of IDKEY in the whole body, values included,
            // not only field names.
            bierJsonStr = buffer.toString();

            // map the server's IDKEY field name back to "_id"
            bierJsonStr = bierJsonStr.replace("IDKEY","_id");

        }catch (IOException e){
            // Any network or read error gives an empty string, the same result as an empty body,
            // so callers cannot tell the two apart.
            Utility.log(LOG_TAG , "Error " + e.getMessage());
            return "";
        }finally{
            // finally also runs for the early empty-string returns above.
            if(urlConnection != null){
                urlConnection.disconnect();
            }
            if(reader != null){
                try{
                    reader.close();
                }catch(IOException e){
                    Utility.log(Log.ERROR,LOG_TAG, "Error closing stream " +e.getMessage());
                }
            }
        }

        return bierJsonStr;
    }

    public static String postJSONToServer(String spec, String jsonString){

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        String urlResponseString = "";

        try{
            URL connectionURL = new URL(spec);
            connection = (HttpURLConnection)connectionURL.openConnection();

            connection.setDoOutput(true);
            // A length of 0 picks the default chunk size, so the body streams without a
            // Content-Length.
            connection.setChunkedStreamingMode(0);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");

            // Closing the writer ends the request body. It must happen before getInputStream,
            // which sends the request and waits for the reply.
            Writer writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(jsonString);
            writer.close();

            // Error status codes throw here, and the method then returns null.
            InputStream inputStream = connection.getInputStream();
            StringBuffer buffer = new StringBuffer();

            if(inputStream == null){
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while((line = reader.readLine()) != null){
                buffer.append(line + "\n");
            }

            if(buffer.length() == 0){
                return null;
            }

            urlResponseString = buffer.toString();

            Utility.log(LOG_TAG,"post response " + urlResponseString);
        }catch(IOException e){
            // Errors return null here, unlike the GET method, which returns "".
            e.printStackTrace();
            return null;
        }finally{
            if(connection != null){
                connection.disconnect();
            }
            if(reader != null){
                try{
                    reader.close();
                }catch(final IOException e){
                    Utility.log(LOG_TAG,"Error closing stream:" + e.getLocalizedMessage());
                }
            }
        }
        // Reached only after a non-empty body was read, because every failure or empty reply has
        // already returned null.
        return urlResponseString;
    }
}
