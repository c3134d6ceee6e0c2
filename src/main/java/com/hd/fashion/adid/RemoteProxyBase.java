package com.hd.fashion.adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder proxies. Every request starts with the interface token, so the remote stub can
 * check which interface the call is for.
 */
public class RemoteProxyBase implements IInterface {
    private final IBinder binder;

    private final String descriptor;

    /**
     * Sets the base binder and descriptor for the proxy.
     */
    protected RemoteProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Obtains a request parcel with the interface token already written.
     */
    protected final Parcel createRequestParcel() {
        Parcel request = Parcel.obtain();
        // The token must be the first thing in the parcel, before any arguments.
        request.writeInterfaceToken(descriptor);
        return request;
    }

    /**
     * Sends a request parcel and returns the reply parcel. The request parcel is always recycled.
     */
    protected final Parcel transactForReply(int code, Parcel request) throws RemoteException {
        // On success the caller owns the returned reply and must recycle it after reading.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, before a result is
            // read.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
