/*
 * Turns a raw IBinder into an AdIdService: null for a null binder, the same-process object when
 * the descriptor is registered locally, otherwise a new proxy.
 */
package com.hd.fashion.adid;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdIdServiceStub extends BinderStubBase implements AdIdService {

    public static AdIdService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (localInterface instanceof AdIdService) {
            return (AdIdService) localInterface;
        }
        return new AdIdServiceProxy(binder);
    }
}
