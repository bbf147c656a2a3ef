/*
 * Binds to the advertising-id service, waits on a one-shot latch for its binder, then makes two
 * binder calls on it. The first call's reply gives the id as a string. The second call's reply
 * gives an int that becomes the flag. The binding is released on every path once the bind has been
 * accepted.
 */
package com.calsario.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id and the limit-ad-tracking flag from Google Play services'
 * advertising-id service, over its binder. It waits for the service, so it must not run on the
 * main thread, where the connection is delivered.
 */
class AdvertisingIdClient {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /**
     * Immutable pair of the two values read from the service. It is built once, after both replies
     * have been read.
     */
    static final class AdInfo {
        private final String mId;
        private final boolean mLimitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            mId = id;
            mLimitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        String getId() {
            return mId;
        }

        boolean isLimitAdTrackingEnabled() {
            return mLimitAdTrackingEnabled;
        }
    }

    /**
     * Throws IllegalStateException on the main thread. Throws IOException when the bind is
     * refused, when no connection arrives within 10 seconds, or when it arrives with a null
     * binder. Any exception a binder call raises passes to the caller unchanged.
     */
    static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo called on the main thread");
        }
        // The anonymous callback can only write to a final variable, so a one-element array
        // carries the binder out of it. The latch makes the waiting thread see the write before it
        // reads binder[0].
        final IBinder[] binder = new IBinder[1];
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // A refused bind throws before the try block is entered, so no unbindService is made for a
        // connection that never existed.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services is not available");
        }
        try {
            // await returns false on timeout. The null check covers a connection delivered with no
            // binder, which is how ChannelTestBase simulates a device without Play services.
            if (!connected.await(10, TimeUnit.SECONDS) || binder[0] == null) {
                throw new IOException("advertising id service did not connect");
            }
            // Each reply belongs to this method once transact returns it, so it is recycled right
            // after its one value is read.
            Parcel reply = transact(binder[0], 1, false);
            String id = reply.readString();
            reply.recycle();
            reply = transact(binder[0], 2, true);
            boolean limitAdTracking = reply.readInt() != 0;
            reply.recycle();
            return new AdInfo(id, limitAdTracking);
        } finally {
            // Unbinding in finally releases the service whether both reads succeed or one throws.
            context.unbindService(connection);
        }
    }

    /**
     * The data parcel is always recycled. The reply is recycled only when the call fails;
     * otherwise it is returned and the caller must recycle it. readException rethrows an exception
     * that the remote side wrote into the reply.
     */
    private static Parcel transact(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withFlag) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (Exception e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
