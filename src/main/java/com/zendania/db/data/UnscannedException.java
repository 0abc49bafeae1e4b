/*
 * Keeps a string-to-string map persisted as one JSON object under the key "exception" in the
 * private preferences file "UnscannedBarcodeException". Every method reopens the preferences. The
 * save and remove methods read the whole map back through loadHashtable, change one entry, then
 * serialize the full map and write it synchronously with commit. deleteData wipes the whole file.
 */
package com.zendania.db.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zendania.android.app.mainApp;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UnscannedException {

    /**
     * Reassigned on every call, so it only holds the most recently opened preferences and carries
     * no state between calls.
     */
    static SharedPreferences preferences;

    /**
     * Key and value must be non-null, because Hashtable rejects null keys and values; saving an
     * existing key overwrites its value.
     */
    public static void saveHashtable(String key, String value) {
        preferences = mainApp.getInstance().getSharedPreferences("UnscannedBarcodeException", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        Hashtable<String, String> exData = new Hashtable<>();
        exData.putAll(loadHashtable());

        if (exData.contains(key)) {
            // replace needs API level 24, so older devices get the same result by removing and
            // then putting.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                exData.replace(key, value);
            else {
                exData.remove(key);
                exData.put(key, value);
            }
        } else {
            exData.put(key, value);
        }

        if (preferences != null) {
            edit.putString("exception", new JSONObject(exData).toString());
            edit.commit();
        }
    }

    public static Hashtable<String, String> loadHashtable() {
        preferences = mainApp.getInstance().getSharedPreferences("UnscannedBarcodeException", Context.MODE_PRIVATE);

        Hashtable<String, String> hashtable = new Hashtable<>();

        try {
            if (preferences != null) {
                // Defaults to an empty JSON object, so a missing entry yields an empty map.
                String exceptionStr = preferences.getString("exception", new JSONObject().toString());
                if (exceptionStr != null) {
                    JSONObject jsonObject = new JSONObject(exceptionStr);
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String key = it.next();
                        hashtable.put(key, jsonObject.getString(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashtable;
    }

    public static void removeData(String key) {
        preferences = mainApp.getInstance().getSharedPreferences("UnscannedBarcodeException", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();

        Hashtable<String, String> exData = new Hashtable<>();
        exData.putAll(loadHashtable());

        // A missing key leaves the map unchanged, but the map is still written back.
        if (exData.containsKey(key)) {
            exData.remove(key);
        }

        if (preferences != null) {
            edit.putString("exception", new JSONObject(exData).toString());
            edit.commit();
        }
    }

    public static void deleteData() {
        preferences = mainApp.getInstance().getSharedPreferences("UnscannedBarcodeException", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // clear removes every entry in this preferences file, not only the "exception" key.
        edit.clear();
        edit.apply();
        edit.commit();
    }
}
