// Stand-in for Firebase's Unity messaging service (a push service, not rebuilt): it takes the
// forwarded intent and logs its action and extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MessageForwarding", intent.getAction() + " " + intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
