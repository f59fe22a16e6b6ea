/*
 * Reacts to any broadcast it receives by checking the active network and, when one is connected,
 * asking the app's CombatRecordManager to save its records.
 */
package com.rentatra.chinesechecker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentatra.chinesechecker.MyApp;
import com.rentatra.chinesechecker.model.CombatRecordManager;

/**
 * Uploads the records still waiting for the server when the network comes back.
 */
public class MyNetWorkMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        CombatRecordManager recordManager = MyApp.instance().getCombatRecordManager();
        // Skipping while an upload task runs keeps repeated broadcasts from starting a second one.
        if (info != null && info.isConnected() && !recordManager.isTaskExecuting()) {
            recordManager.save();
        }
    }
}
