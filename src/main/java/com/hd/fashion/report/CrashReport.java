package com.hd.fashion.report;

import java.io.File;

/**
 * A pending crash report stored in a file.
 */
public abstract class CrashReport {
    public enum Type {
        JAVA,
        NATIVE
    }

    private final File file;

    protected CrashReport(File file) {
        this.file = file;
    }

    public abstract Type getType();

    /**
     * Deletes the report's file.
     */
    public void remove() {
        file.delete();
    }
}
