/*
 * On any broadcast delivered to it, reuses the incoming Intent and retargets it to
 * RootStatusActivity as a MAIN action. NEW_TASK is required because a receiver's context has no
 * activity task. setFlags replaces any flags the broadcast carried.
 */
package com.ralneza.permissiondetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RootStatusBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "permissiondetection.RootStatusBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setClass(context, com.ralneza.permissiondetection.RootStatusActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
