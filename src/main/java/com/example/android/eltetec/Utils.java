package com.example.android.eltetec;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and services: trace file, md5 of the password, last GPS fix and
 * the in-memory session held by Global.
 */
public class Utils {
    private Context context;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Appends a line to TraceFile.txt in the app's external files folder. Called from worker
     * threads too, so it shows nothing on screen.
     */
    public synchronized void saveFile(String texto) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            File file = new File(context.getExternalFilesDir(null), "TraceFile.txt");
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            buf.write(sdf.format(new Date()) + texto + "\r\n");
            buf.close();
        } catch (IOException e) {
            Log.e("com.example.FileTest", "Unable to write to the TraceFile.txt file.");
        }
    }

    /**
     * Lowercase hex md5 of the text, as the server stores the password.
     */
    public String md5(String texto) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(texto.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            saveFile(e.toString());
            return "";
        }
    }

    /**
     * Turns the \\uXXXX escapes of a reply into their characters and drops a byte order mark, so
     * that the text parses as JSON.
     */
    public String removeUTFCharacters(String data) {
        Matcher m = Pattern.compile("\\\\u(\\p{XDigit}{4})").matcher(data);
        StringBuffer buf = new StringBuffer(data.length());
        while (m.find()) {
            String ch = String.valueOf((char) Integer.parseInt(m.group(1), 16));
            m.appendReplacement(buf, Matcher.quoteReplacement(ch));
        }
        m.appendTail(buf);
        return buf.toString().replace("\uFEFF", "");
    }

    /**
     * Queries only the enabled providers and returns the most accurate cached fix, or null.
     */
    public Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Clears only session and usuario of Global. imei and urlBase stay.
     */
    public void setGlobal() {
        Global globalVariable = (Global) context.getApplicationContext();
        globalVariable.setSession("");
        globalVariable.setUsuario("");
    }
}
