package org.brivavio.brivavio;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads a feed over http or https and parses it. Any failure, a network error or bad JSON,
 * gives null, which the callers' own catch blocks turn into their error dialogs.
 */
public class JSONfunctions {

    public static JSONArray getJSONfromURL(String url) {
        try {
            return new JSONArray(download(url));
        } catch (Exception e) {
            Log.e("JSONfunctions", "Error reading " + url, e);
            return null;
        }
    }

    public static JSONObject getJSONObjectfromURL(String url) {
        try {
            return new JSONObject(download(url));
        } catch (Exception e) {
            Log.e("JSONfunctions", "Error reading " + url, e);
            return null;
        }
    }

    private static String download(String url) throws Exception {
        // The stream is closed on both success and exception.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read gives -1 only at the end of the stream; each pass copies just the n bytes it
            // filled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
