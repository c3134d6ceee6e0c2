/*
 * Checks ObjectWrapper.Stub.asInterface in three cases. A stub's own binder gives back the same
 * stub. A plain Binder is wrapped in a Stub.Proxy that returns that binder. Null gives null.
 */
package com.hd.fashion.dynamic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectWrapperTest {

    @Test
    public void asInterfaceGivesTheLocalStubOrAProxy() {
        ObjectWrapper.Stub stub = new ObjectWrapper.Stub();
        assertSame(stub, ObjectWrapper.Stub.asInterface(stub.asBinder()));

        // A fresh Binder has no local interface attached, so asInterface must take the proxy
        // branch.
        Binder remote = new Binder();
        ObjectWrapper proxy = ObjectWrapper.Stub.asInterface(remote);
        assertTrue(proxy instanceof ObjectWrapper.Stub.Proxy);
        assertSame(remote, proxy.asBinder());
        assertNull(ObjectWrapper.Stub.asInterface(null));
    }
}
