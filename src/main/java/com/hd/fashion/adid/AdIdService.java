/*
 * Binder interface for reading an advertising ID and the limit-ad-tracking flag, and for setting
 * that flag.
 */
package com.hd.fashion.adid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    boolean isLimitAdTrackingEnabled() throws RemoteException;

    String getId() throws RemoteException;

    boolean setLimitAdTracking(boolean disable) throws RemoteException;
}
