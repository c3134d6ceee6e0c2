/*
 * Client-side proxy that turns each AdIdService call into a Binder transaction: it builds a
 * request already carrying the interface token, sends it with a per-method code, reads the typed
 * reply, then recycles the reply parcel, while transactForReply recycles the request.
 */
package com.hd.fashion.adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends RemoteProxyBase implements AdIdService {
    AdIdServiceProxy(IBinder binder) {
        //Binder Interface Descriptor
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel request = this.createRequestParcel();
        // The code must match what the remote side expects for this method; transactForReply has
        // already consumed the reply's exception header, so the next read is the result.
        Parcel response = this.transactForReply(6, request);
        boolean retValue = ParcelUtils.readBoolean(response);
        response.recycle();
        return retValue;
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel request = this.createRequestParcel();
        Parcel response = this.transactForReply(1, request);
        String adId = response.readString();
        response.recycle();
        return adId;
    }

    @Override
    public final boolean setLimitAdTracking(boolean disable) throws RemoteException {
        Parcel request = this.createRequestParcel();
        ParcelUtils.writeBoolean(request, disable);
        Parcel response = this.transactForReply(2, request);
        boolean retValue = ParcelUtils.readBoolean(response);
        response.recycle();
        return retValue;
    }
}
