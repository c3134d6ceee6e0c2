/*
 * Drives CrashReportChecker through a stub ReportFilesProvider that returns fixed arrays of Java
 * and native report files. One test checks that the found files become reports typed JAVA then
 * NATIVE, and that deleteReports removes them from disk. The other checks how null and empty
 * arrays are treated.
 */
package com.hd.fashion.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.hd.fashion.report.CrashReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashReportCheckerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The provider returns the given arrays as they are, null included, so each test sets both
     * sources directly.
     */
    private static CrashReportChecker checker(File[] javaFiles, File[] nativeFiles) {
        return new CrashReportChecker(new ReportManager.ReportFilesProvider() {
            public File[] getJavaReportFiles() {
                return javaFiles;
            }

            public File[] getNativeReportFiles() {
                return nativeFiles;
            }
        });
    }

    @Test
    public void findsListsAndDeletesJavaAndNativeReports() throws Exception {
        File javaReport = folder.newFile("session.cls");
        File nativeReport = folder.newFile("native.dmp");
        CrashReportChecker checker = checker(new File[]{javaReport}, new File[]{nativeReport});

        assertTrue(checker.hasCrashReports());
        List<CrashReport> reports = checker.getCrashReports();
        // One file in each source gives two reports, and the Java one comes first in the list.
        assertEquals(2, reports.size());
        assertEquals(CrashReport.Type.JAVA, reports.get(0).getType());
        assertEquals(CrashReport.Type.NATIVE, reports.get(1).getType());

        checker.deleteReports(reports);
        assertFalse(javaReport.exists());
        assertFalse(nativeReport.exists());
    }

    @Test
    public void missingOrEmptySourcesHaveNoReports() {
        // A null Java source with an empty native array gives no reports. With both sources null,
        // getCrashReports gives an empty list rather than failing. A single native entry named "n"
        // is enough for hasCrashReports to answer true.
        assertFalse(checker(null, new File[0]).hasCrashReports());
        assertTrue(checker(null, null).getCrashReports().isEmpty());
        assertTrue(checker(null, new File[]{new File("n")}).hasCrashReports());
    }
}
