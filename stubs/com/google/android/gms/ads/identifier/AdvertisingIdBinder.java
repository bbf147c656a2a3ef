// Stand-in for Google Play services' advertising-id service (a device service, not rebuilt): the
// binder that a run registers with Robolectric for the service's intent. Code 1 answers the id,
// code 2 the limit-ad-tracking flag.
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdvertisingIdBinder extends Binder {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String mId;
    private final boolean mLimitAdTracking;

    public AdvertisingIdBinder(String id, boolean limitAdTracking) {
        mId = id;
        mLimitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(mId);
        } else {
            reply.writeInt(mLimitAdTracking ? 1 : 0);
        }
        return true;
    }
}
