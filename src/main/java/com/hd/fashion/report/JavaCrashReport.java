/*
 * A crash report of type JAVA; dispatchers choose their handling by this type.
 */
package com.hd.fashion.report;

import java.io.File;

public class JavaCrashReport extends CrashReport {

    public JavaCrashReport(File file) {
        super(file);
    }

    @Override
    public Type getType() {
        return Type.JAVA;
    }
}
