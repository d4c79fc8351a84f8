/*
 * Requests a whitelist for a game id, reads the "whitelist" JSON array of strings, hands it to a
 * native method and logs each entry. IO and JSON errors are logged and swallowed, so the caller
 * gets neither a result nor an exception.
 */
package com.netease.ntunisdk.whitelist;

import logging.ConsoleLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhitelistWriter {
    public static void fetchWhitelist(String gid, boolean debug) {
        try {
            String response = WhitelistDecoder.requestWhitelist(gid, debug);
            // A response without a "whitelist" array raises JSONException, so the native method is
            // not called.
            JSONArray appchannelNames = new JSONObject(response).getJSONArray("whitelist");
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < appchannelNames.length(); i++) {
                list.add(appchannelNames.getString(i));
            }
            String[] pkgWhitelists = list.toArray(new String[0]);
            // The native method receives the whole array before anything is logged, so entries are
            // logged only after it returns.
            IOI0II0OoIIO0O(pkgWhitelists);
            for (String tag : pkgWhitelists) {
                ConsoleLog.info("get writeList :%s", tag);
            }
        } catch (IOException e) {
            ConsoleLog.d("Request writeList error :%s", e.getMessage());
        } catch (JSONException e) {
            ConsoleLog.d("parse writeList error :%s", e.getMessage());
        }
    }

    private static native void IOI0II0OoIIO0O(String[] whitelist);
}
