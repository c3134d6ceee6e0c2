/*
 * A crash report of type NATIVE, stored in a file that remove() deletes.
 */
package com.hd.fashion.report;

import java.io.File;

public class NativeCrashReport extends CrashReport {

    public NativeCrashReport(File file) {
        super(file);
    }

    @Override
    public Type getType() {
        return Type.NATIVE;
    }
}
