package com.ralneza.permissiondetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the check service once the device has booted; MainActivity's "ignore" disables it.
 */
public class IntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent delivered here starts the service; the action is never checked.
        context.startService(new Intent(context, CheckService.class));
    }
}
