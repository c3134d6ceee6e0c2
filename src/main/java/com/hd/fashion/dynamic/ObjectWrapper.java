/*
 * Binder interface under the descriptor com.google.android.gms.dynamic.IObjectWrapper. Stub is the
 * local side and Proxy wraps a remote binder. asInterface picks which one a caller gets.
 */
package com.hd.fashion.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

public interface ObjectWrapper extends IInterface {

    class Stub extends com.hd.fashion.adid.BinderStubBase implements ObjectWrapper {
        public static final class Proxy extends com.hd.fashion.adid.RemoteProxyBase implements ObjectWrapper {
            Proxy(IBinder iBinder) {
                super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
            }
        }

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        @NonNull
        public static ObjectWrapper asInterface(@NonNull IBinder iBinder) {
            // A null binder yields null, whatever the annotation says.
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns the object when the binder lives in this process under
            // the same descriptor, so it is used directly. Otherwise calls go through a new Proxy.
            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (localInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) localInterface;
            }
            return new Proxy(iBinder);
        }
    }
}
