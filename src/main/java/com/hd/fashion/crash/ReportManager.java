package com.hd.fashion.crash;

import java.io.File;

public final class ReportManager {

    /**
     * Lists the crash report files waiting in each source; either array may be null.
     */
    public interface ReportFilesProvider {
        File[] getJavaReportFiles();

        File[] getNativeReportFiles();
    }
}
