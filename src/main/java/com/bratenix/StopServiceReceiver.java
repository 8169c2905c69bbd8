/*
 * Broadcast receiver that stops ChatHeadService each time it receives a broadcast, whatever the
 * intent holds.
 */
package com.bratenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopServiceReceiver extends BroadcastReceiver {
    public static final int REQUEST_CODE = 333;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, ChatHeadService.class));
    }
}
