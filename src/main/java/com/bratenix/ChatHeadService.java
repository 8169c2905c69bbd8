package com.bratenix;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The floating-bubbles service. Settings binds to it to read whether bubbles open maximized,
 * which it takes from the setting "maximizeBubblesWhenOpened" (on by default).
 */
public class ChatHeadService extends Service {

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        ChatHeadService getService() {
            return ChatHeadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isMaximizeBubblesWhenOpened() {
        return new TinyDB(this).getBoolean("maximizeBubblesWhenOpened", true);
    }
}
