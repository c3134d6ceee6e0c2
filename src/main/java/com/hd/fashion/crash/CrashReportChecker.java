/*
 * Finds crash reports by asking a provider for two file arrays, one for Java crash reports and one
 * for native ones. Each file is wrapped in the matching CrashReport subclass. A null array is
 * treated as empty. Deletion simply asks each report to remove itself.
 */
package com.hd.fashion.crash;

import com.hd.fashion.report.CrashReport;
import com.hd.fashion.report.JavaCrashReport;
import com.hd.fashion.report.NativeCrashReport;
import com.hd.fashion.ads.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CrashReportChecker {
    private static final String TAG = "CrashReportChecker";
    private final ReportManager.ReportFilesProvider reportSource;

    public CrashReportChecker(ReportManager.ReportFilesProvider reportSource) {
        this.reportSource = reportSource;
    }

    /**
     * Returns true if either array has at least one file. For example, if the Java array is null
     * and the native array has 2 files, the result is true.
     */
    public boolean hasCrashReports() {
        File[] javaReportFiles = this.reportSource.getJavaReportFiles();
        File[] nativeFiles = this.reportSource.getNativeReportFiles();
        if (javaReportFiles != null && javaReportFiles.length > 0) {
            return true;
        }
        if (nativeFiles == null || nativeFiles.length <= 0) {
            return false;
        }
        return true;
    }

    public void deleteReport(CrashReport crashReport) {
        crashReport.remove();
    }

    /**
     * The reports are removed one after another in list order. An exception from one report stops
     * the loop before the reports after it.
     */
    public void deleteReports(List<CrashReport> list) {
        Iterator<CrashReport> it = list.iterator();
        while (it.hasNext()) {
            deleteReport(it.next());
        }
    }

    /**
     * Each call builds a fresh list from the provider. Java reports come first, then native
     * reports, each in the order of its array. The result is empty, never null, when no files are
     * found.
     */
    public List<CrashReport> getCrashReports() {
        Logger.logDebug(TAG, "Checking for crash reports...");
        File[] javaReportFiles = this.reportSource.getJavaReportFiles();
        File[] nativeFiles = this.reportSource.getNativeReportFiles();
        LinkedList<CrashReport> reports = new LinkedList<>();
        if (javaReportFiles != null) {
            for (File file : javaReportFiles) {
                Logger.logDebug(TAG, "Found crash report " + file.getPath());
                reports.add(new JavaCrashReport(file));
            }
        }
        if (nativeFiles != null) {
            for (File file : nativeFiles) {
                reports.add(new NativeCrashReport(file));
            }
        }
        if (reports.isEmpty()) {
            Logger.logDebug(TAG, "No reports found.");
        }
        return reports;
    }
}
