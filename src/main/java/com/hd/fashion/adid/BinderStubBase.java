package com.hd.fashion.adid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A local binder that serves as its own interface object.
 */
public class BinderStubBase extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
