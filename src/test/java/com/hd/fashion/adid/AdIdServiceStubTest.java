/*
 * Tests the hand-written Binder stub for the advertising-id service. asInterface returns an object
 * that registered itself locally unchanged, returns null for null, and wraps any other binder in
 * AdIdServiceProxy. That proxy turns each call into a transaction on the remote binder.
 */
package com.hd.fashion.adid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdIdServiceStubTest {
    /**
     * Both sides must use this exact descriptor: the local object registers under it and the fake
     * remote enforces it on each request.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    @Test
    public void asInterfaceReturnsALocalServiceAsIs() {
        AdIdServiceStub local = new AdIdServiceStub() {
            {
                // Registering under the descriptor lets asInterface find this object locally and
                // return it without a proxy.
                attachInterface(this, DESCRIPTOR);
            }

            public boolean isLimitAdTrackingEnabled() {
                return false;
            }

            public String getId() {
                return "local";
            }

            public boolean setLimitAdTracking(boolean disable) {
                return false;
            }
        };
        assertSame(local, AdIdServiceStub.asInterface(local));
        assertNull(AdIdServiceStub.asInterface(null));
    }

    @Test
    public void proxySendsEachCallToTheRemoteBinder() throws Exception {
        List<Integer> codes = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                codes.add(code);
                // Enforcing the interface fails a transaction whose request was not written with
                // the same descriptor.
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                // Code 1 answers with a string for getId. Code 2 echoes its int argument, so
                // setLimitAdTracking(true) returns true. Any other code answers 0, read back as
                // false.
                if (code == 1) {
                    reply.writeString("ad-id-42");
                } else {
                    reply.writeInt(code == 2 ? data.readInt() : 0);
                }
                return true;
            }
        };
        AdIdService service = AdIdServiceStub.asInterface(remote);
        assertTrue(service instanceof AdIdServiceProxy);
        assertSame(remote, service.asBinder());
        assertEquals("ad-id-42", service.getId());
        assertTrue(service.setLimitAdTracking(true));
        assertFalse(service.setLimitAdTracking(false));
        assertFalse(service.isLimitAdTrackingEnabled());
        // Calls map to codes 1 for getId, 2 for each setLimitAdTracking and 6 for
        // isLimitAdTrackingEnabled, recorded in call order.
        assertEquals(Arrays.asList(1, 2, 2, 6), codes);
    }
}
