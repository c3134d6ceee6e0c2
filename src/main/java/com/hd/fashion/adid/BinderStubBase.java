package com.hd.fashion.adid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A local binder that serves as its own interface object.
 */
public class BinderStubBase extends Binder implements IInterface {

    public BinderStubBase() {
    }

    /**
     * Registers this object as the local interface for the descriptor, so that
     * queryLocalInterface(descriptor) in the same process returns it without a proxy.
     */
    public BinderStubBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
