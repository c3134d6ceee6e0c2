package com.hd.fashion.adid;

import android.os.Parcel;

/**
 * Booleans in binder parcels travel as an int: 1 for true, 0 for false.
 */
public class ParcelUtils {

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
